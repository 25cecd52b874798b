/*
 * Setup completion states, each with a numeric code; the codes don't follow declaration order, so
 * ordinal() differs from state.
 */
package com.samsung.android.mateagent.model.setup;

public enum SetupCompleteState {
    NOT_COMPLETED(0),
    COMPLETED(1),
    WRITE_ON_DB_REQUIRED(4),
    UNREGISTER_REQUIRED(2),
    INSTALL_APP_REQUIRED(3);

    public final int state;

    SetupCompleteState(int state) {
        this.state = state;
    }

}
