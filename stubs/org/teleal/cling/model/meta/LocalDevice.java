// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// the device's identity, type, details and its one service.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.UDADeviceType;

public class LocalDevice {
    final DeviceIdentity identity;
    final UDADeviceType type;
    final DeviceDetails details;
    final LocalService<?> service;

    /**
     * This never throws, while Cling's constructor validates the device and throws on errors.
     */
    public LocalDevice(DeviceIdentity identity, UDADeviceType type, DeviceDetails details, LocalService<?> service) throws ValidationException {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.service = service;
    }
}
