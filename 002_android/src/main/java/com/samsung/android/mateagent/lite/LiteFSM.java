/*
 * A fixed transition table. EventStart goes to Retention when retention is true and to Close
 * otherwise. Retention and ReStart go to Quit, and Close goes to ReStart. Quit has no entry in the
 * map, so transition returns null for it, and for any other state not in the map.
 */
package com.samsung.android.mateagent.lite;

import java.util.HashMap;
import java.util.Map;

public class LiteFSM {

    public enum State {
        EventStart,
        Retention,
        Close,
        ReStart,
        Quit,
    }

    private static final Map<State,State> map;

    static {
        map = new HashMap<>();

        map.put(State.Retention,    State.Quit);
        map.put(State.Close,        State.ReStart);
        map.put(State.ReStart,      State.Quit);
    }

    /**
     * Alias of transition; the retention flag only matters for EventStart.
     */
    public static State nextState(State curr, boolean retention) { return transition(curr, retention); }

    public static State transition(State curr, boolean retention) {

        if (State.EventStart == curr) {
            return retention ? State.Retention : State.Close;
        }

        return map.get(curr);
    }
}
