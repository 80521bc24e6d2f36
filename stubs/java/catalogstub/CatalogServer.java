package catalogstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app catalog server that CallAPI asks: on loopback it answers
 * GET /splash_17/&lt;appID&gt; and /exit_17/&lt;appID&gt; with that list of stubs/catalog/apps.json
 * ({"ac_link", "privacy_link", "data": [{"application_name", "application_link", "icon"}]});
 * any other path gets 404.
 */
public class CatalogServer {

    /** Starts the catalog on the given loopback port (0: a free one); getAddress() tells the port. */
    public static HttpServer start(int port) throws IOException {
        JSONObject lists;
        try {
            lists = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog/apps.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            JSONObject list = parts.length == 3 && parts[2].length() > 0 ? lists.optJSONObject(parts[1]) : null;
            byte[] body = (list == null ? "{\"error\":\"not found\"}" : list.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(list == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Starts the catalog by hand (from the project folder) on the port given, else 8090. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Catalog at http://localhost:" + server.getAddress().getPort() + "/");
    }
}
