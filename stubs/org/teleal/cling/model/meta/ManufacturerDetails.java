// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// the device maker's name.
package org.teleal.cling.model.meta;

public class ManufacturerDetails {
    final String manufacturer;

    public ManufacturerDetails(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
