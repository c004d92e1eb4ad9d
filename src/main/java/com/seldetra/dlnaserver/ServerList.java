/*
 * Serializable holder of a mutable list of ServerConfig entries that starts out empty.
 */
package com.seldetra.dlnaserver;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServerList implements Serializable {
    public ArrayList<ServerConfig> servers = new ArrayList<ServerConfig>();

    public ServerList() {
    }
}
