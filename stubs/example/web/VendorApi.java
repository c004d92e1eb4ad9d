// Stand-in for the app vendor's web API (www.brightfieldlabs.example, www.appvendor.example), which
// can't be had here. It answers the form posts of PublicIpResolver and viewServerDyDNS:
// .../data_locations.html gives the two locations the callers read (the address service, then the
// dynamic DNS provider list), .../ip.html gives the caller's own address as this server sees it,
// and .../dyndns_list.html gives the providers it was started with as name*()()()*url entries.
// Every answer ends with the marker the callers check. stubs/hosts points the vendor's hosts at this
// machine; the stand-in listens where those URLs lead (port 80).
package example.web;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;

public class VendorApi extends NanoHTTPD {
    static final String END = "!()()()()!";
    static final String SEPARATOR = "@####@";

    private final String[][] providers;

    /** Each provider is a name and its update URL. */
    public VendorApi(int port, String[]... providers) throws IOException {
        super("127.0.0.1", port);
        this.providers = providers;
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "err_request:" + e.getMessage() + END);
        }
        String uri = session.getUri();
        String folder = "http://" + session.getHeaders().get("host") + uri.substring(0, uri.lastIndexOf('/') + 1);
        StringBuilder answer = new StringBuilder();
        if (uri.endsWith("/data_locations.html")) {
            answer.append(folder).append("ip.html").append(SEPARATOR).append(folder).append("dyndns_list.html");
        } else if (uri.endsWith("/ip.html")) {
            answer.append(session.getRemoteIpAddress());
        } else if (uri.endsWith("/dyndns_list.html")) {
            for (String[] provider : providers)
                answer.append(provider[0]).append("*()()()*").append(provider[1]).append(SEPARATOR);
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "err_notfound" + END);
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, answer.append(END).toString());
    }
}
