// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// keeps the device it is given and shuts down; it announces nothing on the network.
package org.teleal.cling;

import org.teleal.cling.registry.Registry;

public interface UpnpService {
    Registry getRegistry();

    void shutdown();
}
