// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// the checked exception that a device's constructor declares.
package org.teleal.cling.model;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
