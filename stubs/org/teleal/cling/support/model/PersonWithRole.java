// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it: a person and the role they have on a track.
package org.teleal.cling.support.model;

public class PersonWithRole {
    final String name;
    final String role;

    public PersonWithRole(String name, String role) {
        this.name = name;
        this.role = role;
    }
}
