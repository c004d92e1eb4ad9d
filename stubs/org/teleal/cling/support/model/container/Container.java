// Stand-in for Cling 1.0's DIDL content model (not served by any registry): it holds what the
// media server puts in it: a folder with its subfolders and items.
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {
    Integer childCount;
    List<Container> containers = new ArrayList<Container>();
    List<Item> items = new ArrayList<Item>();

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public List<Container> getContainers() {
        return containers;
    }

    public Container addContainer(Container container) {
        containers.add(container);
        return this;
    }

    public Container addItem(Item item) {
        items.add(item);
        return this;
    }
}
