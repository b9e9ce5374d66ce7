// Stands in for the conference server (configuration, favourites and consultant messages over HTTP
// with ETags), which can't be had: a small HTTP server on a loopback port.
package conference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import us.elrotro.conferenceapp2.Constant;

/**
 * Serves each document (text or bytes) it is handed under its path, with an ETag computed from
 * the document's bytes; a request whose If-None-Match holds that ETag gets 304. Documents handed
 * with Basic authentication are served only to requests carrying the server's credentials, others
 * get 401. Unknown paths get 404. Every requested path is recorded.
 */
public class ConferenceServer {

    private final HttpServer server;
    private final String authorization;
    private final Map<String, byte[]> documents = new ConcurrentHashMap<>();
    private final Set<String> authenticatedPaths = ConcurrentHashMap.newKeySet();
    private final List<String> requestedPaths = new CopyOnWriteArrayList<>();

    /**
     * Starts serving on the loopback port. credentials ("user:password") guard the documents
     * handed with Basic authentication; null lets no request reach them.
     */
    public ConferenceServer(int port, String credentials) throws IOException {
        authorization = credentials == null ? null
                : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void put(String path, String document, boolean basicAuthentication) {
        put(path, document.getBytes(StandardCharsets.UTF_8), basicAuthentication);
    }

    public void put(String path, byte[] document, boolean basicAuthentication) {
        documents.put(path, document);
        if (basicAuthentication) {
            authenticatedPaths.add(path);
        } else {
            authenticatedPaths.remove(path);
        }
    }

    public List<String> getRequestedPaths() {
        return requestedPaths;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestedPaths.add(path);
        byte[] document = documents.get(path);
        if (document == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (authenticatedPaths.contains(path)
                && (authorization == null || !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"conference\"");
            exchange.sendResponseHeaders(401, -1);
        } else {
            String etag = "\"" + Integer.toHexString(Arrays.hashCode(document)) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, document.length);
                exchange.getResponseBody().write(document);
            }
        }
        exchange.close();
    }

    /**
     * Serves files on the port of the app's setting "conference.server.url", with the credentials
     * of "conference.server.credentials". Arguments are "path=file" pairs, served without
     * authentication; none serves the sample configuration at the app's configuration path.
     */
    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("conference.server.url", "http://localhost:8765")).getPort();
        ConferenceServer server = new ConferenceServer(port, System.getProperty("conference.server.credentials"));
        if (args.length == 0) {
            args = new String[]{"/configuration/" + Constant.APP_ID + "=stubs/conference/configuration.json"};
        }
        for (String arg : args) {
            int split = arg.indexOf('=');
            server.put(arg.substring(0, split), Files.readAllBytes(Paths.get(arg.substring(split + 1))), false);
        }
        System.out.println("Conference server listening on port " + port);
    }
}
