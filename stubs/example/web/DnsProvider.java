// Stand-in for a dynamic DNS provider, which can't be had here. It takes update GETs with the
// hostname and myip query parameters, checks the Basic credentials it was started with, answers
// 'good <ip>' or 'badauth' as dynamic DNS providers do, and keeps each accepted update as
// "<hostname> <ip>".
package example.web;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsProvider extends NanoHTTPD {
    public final List<String> updates = new CopyOnWriteArrayList<String>();
    private final String credentials;

    public DnsProvider(int port, String username, String password) throws IOException {
        super("127.0.0.1", port);
        credentials = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!credentials.equals(session.getHeaders().get("authorization")))
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "badauth");
        List<String> hostname = session.getParameters().get("hostname");
        List<String> ip = session.getParameters().get("myip");
        // A missing myip gives notfqdn here, where dynamic DNS providers use the caller's own
        // address.
        if (hostname == null || ip == null)
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "notfqdn");
        updates.add(hostname.get(0) + " " + ip.get(0));
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "good " + ip.get(0));
    }
}
