package com.samsung.android.mateagentsvc.core;

import android.os.Bundle;
import android.os.RemoteException;

public interface AgentBinder {
    void destroy();

    Bundle execute(int i, Bundle bundle) throws RemoteException, SecurityException, UnsupportedOperationException;
}
