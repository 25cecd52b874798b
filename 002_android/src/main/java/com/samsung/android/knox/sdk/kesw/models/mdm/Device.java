package com.samsung.android.knox.sdk.kesw.models.mdm;

import java.util.List;

/**
 * The MDM's device document; its management block names the agents the device talks to, whose
 * URLs are pinned.
 */
public class Device {
    public Management management;

    public Management getManagement() {
        return this.management;
    }

    public static class Management {
        public Agent agent;
        public List<Agent> secondaryAgents;

        public Agent getAgent() {
            return this.agent;
        }

        public List<Agent> getSecondaryAgents() {
            return this.secondaryAgents;
        }
    }
}
