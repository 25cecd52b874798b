// The agent's binder service that the friends SDK binds to and sends its actions to.
package com.samsung.android.mateservice;

import android.os.Bundle;

interface IAgentService {
    Bundle executeAction(int action, in Bundle args);
}
