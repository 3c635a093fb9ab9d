package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app's apps/ads web service (AppConfig.serviceUrl, imagesUrl): an HTTP server on
 * 127.0.0.1 serving the documents in stubs/service. `<serviceUrl>app_link/<name>/<appId>` answers
 * <name>.json; any other path answers the file of its last segment (icons, banners, privacy page).
 * "{base}" in a document becomes this server's address.
 */
public final class ServiceHost {
    static final File DOCUMENTS = new File("stubs/service");
    private static String base;

    /** Starts the server once; returns its address, e.g. http://127.0.0.1:40123 */
    static synchronized String start() {
        if (base != null) return base;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String[] path = exchange.getRequestURI().getPath().split("/");
                int link = java.util.Arrays.asList(path).indexOf("app_link");
                String name = link >= 0 && link + 1 < path.length ? path[link + 1] + ".json" : path[path.length - 1];
                File file = new File(DOCUMENTS, name);
                byte[] body = new byte[0];
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        body = Host.readAll(in);
                    }
                    if (!name.endsWith(".png")) body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                        : name.endsWith(".png") ? "image/png" : "text/html");
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            return base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
