// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it: an audio file with its album and artist.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {
    final String album;
    final PersonWithRole artist;

    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, new Class("object.item.audioItem.musicTrack"), resources);
        this.album = album;
        this.artist = artist;
    }
}
