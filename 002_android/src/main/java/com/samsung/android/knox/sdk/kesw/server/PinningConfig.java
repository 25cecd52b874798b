/*
 * Builds the list of agent server addresses for the pinning setup from a Device model that callers
 * assign to the public field, reached through the holder's shared instance. Each address is
 * reduced to host:port, with the primary agent first and the secondary agents after it.
 */
package com.samsung.android.knox.sdk.kesw.server;

import com.samsung.android.knox.sdk.kesw.models.mdm.Agent;
import com.samsung.android.knox.sdk.kesw.models.mdm.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the agent URLs of the device.
 */
public final class PinningConfig extends OperationDispatcher {
    public Device device;
    public AsyncNetworkClient httpClient = null;
    public List<String> agentUrls = null;


    public PinningConfig() {
    }

    public static final class DeviceUrlManagerHolder {
        public static final PinningConfig INSTANCE = new PinningConfig();

        public static PinningConfig getInstance() {
            return INSTANCE;
        }
    }


    /**
     * Gets the main and secondary agent url from the device and adds them to the list.
     */
    public final List<String> getAgentUrls() {
        // A fresh list is built on every call and also stored in the field. It stays empty when
        // the device, its management, its agent or the agent href is missing or empty.
        agentUrls = new ArrayList<>();
        if (device != null && device.getManagement() != null
                && device.getManagement().getAgent() != null && device.getManagement().getAgent().getHref() != null && !device.getManagement().getAgent().getHref().isEmpty()) {
            final String primaryAgent = ServerConfig2.normalizeServerUrl(device.getManagement().getAgent().getHref());
            agentUrls.add(primaryAgent);
            for (Agent secondary : device.getManagement().getSecondaryAgents()) {
                if (secondary.getHref() != null && !secondary.getHref().isEmpty()) {
                    agentUrls.add(ServerConfig2.normalizeServerUrl(secondary.getHref()));
                }
            }
        }

        return agentUrls;
    }
}
