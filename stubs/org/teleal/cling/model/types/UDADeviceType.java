// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// a device type by name and version.
package org.teleal.cling.model.types;

public class UDADeviceType {
    final String type;
    final int version;

    public UDADeviceType(String type, int version) {
        this.type = type;
        this.version = version;
    }
}
