// Stand-in for the wireme media server classes (not served by any registry): one node of
// the shared content tree: a container, or an item with the path of the file it serves.
package com.wireme.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentNode {
    private final String id;
    private final Container container;
    private final Item item;
    private final String fullPath;

    public ContentNode(String id, Container container) {
        this.id = id;
        this.container = container;
        this.item = null;
        this.fullPath = null;
    }

    public ContentNode(String id, Item item, String fullPath) {
        this.id = id;
        this.container = null;
        this.item = item;
        this.fullPath = fullPath;
    }

    public String getId() {
        return id;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {
        return item;
    }

    public String getFullPath() {
        return fullPath;
    }

    public boolean isItem() {
        return item != null;
    }
}
