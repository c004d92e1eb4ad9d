// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it: whether an object may be changed.
package org.teleal.cling.support.model;

public enum WriteStatus {
    WRITABLE, NOT_WRITABLE, UNKNOWN
}
