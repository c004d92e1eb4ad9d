// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// the name and maker details a device is shown with.
package org.teleal.cling.model.meta;

public class DeviceDetails {
    final String friendlyName;
    final ManufacturerDetails manufacturerDetails;
    final ModelDetails modelDetails;

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
        this.friendlyName = friendlyName;
        this.manufacturerDetails = manufacturerDetails;
        this.modelDetails = modelDetails;
    }
}
