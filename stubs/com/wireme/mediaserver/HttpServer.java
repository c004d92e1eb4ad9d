// Stand-in for the wireme media server classes (not served by any registry): the HTTP
// server of one DLNA server. It serves each item of the shared content tree by its id
// (GET /<id>) with the file's bytes and type, answers 404 for an unknown id, and reports each
// request to the server's log with the client's address. NanoHTTPD does the HTTP work.
package com.wireme.mediaserver;

import com.seldetra.dlnaserver.DlnaServer;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HttpServer extends NanoHTTPD {
    private final DlnaServer server;

    public HttpServer(int port, DlnaServer server) throws IOException {
        super(port);
        this.server = server;
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String id = session.getUri().substring(1);
        String client = session.getRemoteIpAddress();
        ContentNode node = ContentTree.contentMap.get(id);
        if (node == null || !node.isItem()) {
            server.sendUpdate("Not found: " + session.getUri(), client);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        File file = new File(node.getFullPath());
        try {
            Response response = newFixedLengthResponse(Response.Status.OK,
                    node.getItem().getResources().get(0).getMimeType().toString(), new FileInputStream(file), file.length());
            server.sendUpdate("Sending \"" + file.getName() + "\"...", client);
            return response;
        } catch (IOException e) {
            server.sendUpdate("Can't read \"" + file.getName() + "\": " + e.getMessage(), client);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
