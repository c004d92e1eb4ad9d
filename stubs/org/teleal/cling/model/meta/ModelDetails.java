// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// the device model's name, description and number.
package org.teleal.cling.model.meta;

public class ModelDetails {
    final String modelName;
    final String modelDescription;
    final String modelNumber;

    public ModelDetails(String modelName, String modelDescription, String modelNumber) {
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.modelNumber = modelNumber;
    }
}
