// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it: one resource of an item, its type, size and URL.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {
    final MimeType mimeType;
    final Long size;
    final String value;
    String duration;
    String resolution;

    public Res(MimeType mimeType, Long size, String value) {
        this.mimeType = mimeType;
        this.size = size;
        this.value = value;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public String getValue() {
        return value;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
