// The callback an SDK client registers with the agent; the agent calls it with the action ids
// 0x820001 to 0x820005, 0x820101 and 0x820103.
package com.samsung.android.mateservice;

import android.os.Bundle;

interface IAgentServiceCallback {
    Bundle executeAction(int action, in Bundle args);
}
