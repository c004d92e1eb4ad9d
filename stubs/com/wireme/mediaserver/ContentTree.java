// Stand-in for the wireme media server classes (not served by any registry): the content tree
// that every DLNA server of the app shares, a map from object id to node under one root container.
package com.wireme.mediaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

public class ContentTree {
    public final static String ROOT_ID = "0";

    public static Map<String, ContentNode> contentMap = new ConcurrentHashMap<String, ContentNode>();

    private static final ContentNode rootNode = createRootNode();

    private static ContentNode createRootNode() {
        Container root = new Container();
        root.setId(ROOT_ID);
        root.setParentID("-1");
        root.setTitle("Root");
        root.setClazz(new DIDLObject.Class("object.container"));
        root.setRestricted(true);
        root.setWriteStatus(WriteStatus.NOT_WRITABLE);
        root.setChildCount(0);
        ContentNode node = new ContentNode(ROOT_ID, root);
        contentMap.put(ROOT_ID, node);
        return node;
    }

    public static ContentNode getRootNode() {
        return rootNode;
    }

    public static void addNode(String id, ContentNode node) {
        contentMap.put(id, node);
    }
}
