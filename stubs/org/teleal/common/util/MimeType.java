// Stand-in for Cling 1.0's MimeType (teleal-common, not served by any registry): a type and subtype.
package org.teleal.common.util;

public class MimeType {
    final String type;
    final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String toString() {
        return type + "/" + subtype;
    }
}
