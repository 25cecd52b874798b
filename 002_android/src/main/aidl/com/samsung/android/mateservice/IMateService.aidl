// The mate system service ("mate_service"), the fallback channel of the mate-service client
// (action ids 0x120001 to 0x120013).
package com.samsung.android.mateservice;

import android.os.Bundle;

interface IMateService {
    Bundle executeAction(int action, in Bundle args);
}
