// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// keeps the device it is given and shuts down; it announces nothing on the network.
package org.teleal.cling;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {
    private final Registry registry = new Registry();

    /**
     * The configuration is ignored, while Cling's constructor builds its network stack from it.
     */
    public UpnpServiceImpl(AndroidUpnpServiceConfiguration configuration) {
    }

    public Registry getRegistry() {
        return registry;
    }

    public void shutdown() {
        registry.removeAllLocalDevices();
    }
}
