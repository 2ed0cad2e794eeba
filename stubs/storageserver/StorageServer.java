package storageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Firebase Storage server: serves a folder of objects on this machine over the
 * paths the storage stand-in asks for, /v0/b/{bucket}/o/{object}: the object's metadata as JSON,
 * or with ?alt=media its bytes (a "Range: bytes=n-" header is honoured). Any bucket name maps to
 * the same folder.
 */
public class StorageServer {
    private final HttpServer server;
    private final File root;

    public StorageServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v0/b/", this::handle);
        server.start();
    }

    /** The value for the "firebase.storage.url" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v0";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        int objectStart = path.indexOf("/o/");
        File file = objectStart < 0 ? null : new File(root, path.substring(objectStart + 3));
        if (file == null || !file.isFile()) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found.\"}}".getBytes(StandardCharsets.UTF_8));
        } else if (uri.getQuery() != null && uri.getQuery().contains("alt=media")) {
            String range = exchange.getRequestHeaders().getFirst("Range");
            long start = range == null ? 0 : Long.parseLong(range.replaceAll("[^0-9]", ""));
            byte[] bytes = new byte[(int) (file.length() - start)];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                in.readFully(bytes);
            }
            send(exchange, range == null ? 200 : 206, bytes);
        } else {
            String name = path.substring(objectStart + 3);
            String json = "{\"name\":\"" + name + "\",\"size\":\"" + file.length() + "\"}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
