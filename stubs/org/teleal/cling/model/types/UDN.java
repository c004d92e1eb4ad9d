// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// a unique device name, the same for the same salt.
package org.teleal.cling.model.types;

import java.util.UUID;

public class UDN {
    final UUID identifier;

    UDN(UUID identifier) {
        this.identifier = identifier;
    }

    public static UDN uniqueSystemIdentifier(String salt) {
        return new UDN(UUID.nameUUIDFromBytes(salt.getBytes()));
    }
}
