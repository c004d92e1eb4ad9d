// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// keeps the devices it is given until the service shuts down.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.LocalDevice;

public class Registry {
    private final List<LocalDevice> localDevices = new ArrayList<LocalDevice>();

    public synchronized void addDevice(LocalDevice localDevice) {
        localDevices.add(localDevice);
    }

    public synchronized void removeAllLocalDevices() {
        localDevices.clear();
    }
}
