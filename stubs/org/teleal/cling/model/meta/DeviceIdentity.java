// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// a device's unique name.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {
    final UDN udn;

    public DeviceIdentity(UDN udn) {
        this.udn = udn;
    }
}
