/*
 * One callback maps a request Bundle and the caller's pid and uid to a reply Bundle.
 */
package com.samsung.android.matecommon;

import android.os.Bundle;

public interface BundleHandler {
    Bundle execute(Bundle request, int callingPid, int callingUid);
}
