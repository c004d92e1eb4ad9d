/*
 * Serializable record of one shared folder: a path keyed by a unique id, with alias, label and
 * flags. The constructor sets only the id and the path.
 */
package com.seldetra.dlnaserver;

import java.io.Serializable;

public final class SharedRoot implements Serializable {
    public String alias = "";
    public boolean hidden = false;
    public String label = "";
    public String path = "";
    public boolean recursive = true;
    public String uniqueId = "";
    public boolean visible = true;
    
    public SharedRoot(String uniqueId, String path) {
    	this.uniqueId = uniqueId;
    	this.path = path;
    }
}
