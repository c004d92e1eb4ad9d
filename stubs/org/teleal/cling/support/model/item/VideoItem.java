// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it: a video file.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.Res;

public class VideoItem extends Item {
    public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, new Class("object.item.videoItem"), resources);
    }
}
