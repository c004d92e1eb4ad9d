// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
    public static class Class {
        final String value;

        public Class(String value) {
            this.value = value;
        }
    }

    String id;
    String parentID;
    String title;
    String creator;
    boolean restricted;
    WriteStatus writeStatus;
    Class clazz;
    List<Res> resources = new ArrayList<Res>();

    protected DIDLObject() {
    }

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz, Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
        for (Res res : resources)
            this.resources.add(res);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public List<Res> getResources() {
        return resources;
    }
}
