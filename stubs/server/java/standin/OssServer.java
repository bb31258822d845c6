/*
 * Stand-in for the OSS object service (HTTP 8820) that util/OssUtil downloads from (UpdateManager's
 * version.json, DownloadService's APK): the real bucket can't be had. It serves GET of the
 * objects of a bucket from the folder stubs/server/oss/<bucket>/. With an IP endpoint such as
 * http://127.0.0.1:8820/ the OSS Android SDK asks path style, GET /<bucket>/<objectKey>; a missing
 * object answers 404 with OSS's XML error body (Code NoSuchKey), which the SDK reports as a
 * ServiceException. Request signatures are not checked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class OssServer {

    private final HttpServer server;
    private final Path root;

    private OssServer(int port, File folder) throws IOException {
        root = folder.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(System.getProperty("healthmate.host", "127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Serves the buckets that are folders of the given folder. */
    public static OssServer start(int port, File folder) throws IOException {
        return new OssServer(port, folder);
    }

    public static OssServer start(int port) throws IOException {
        return start(port, new File("stubs/server/oss"));
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // path style: /<bucket>/<objectKey>, the key already URL-decoded
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        System.out.println("oss: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " Host: " + exchange.getRequestHeaders().getFirst("Host"));
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (!"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.", key);
            return;
        }
        File object = slash < 0 ? null : root.resolve(path.substring(1)).normalize().toFile();
        if (object == null || !object.toPath().startsWith(root) || !object.isFile()) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
            return;
        }
        byte[] content = Files.readAllBytes(object.toPath());
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Content-Type", object.getName().endsWith(".json")
                ? "application/json" : "application/octet-stream");
        exchange.getResponseHeaders().set("Last-Modified", rfc822.format(new Date(object.lastModified())));
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(content)) + "\"");
        send(exchange, 200, content);
    }

    private void error(HttpExchange exchange, int status, String code, String message, String key)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code
                + "</Code>\n  <Message>" + message + "</Message>\n  <RequestId>"
                + exchange.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId>\n  <HostId>"
                + exchange.getRequestHeaders().getFirst("Host") + "</HostId>\n  <Key>" + key
                + "</Key>\n</Error>\n";
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        send(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
