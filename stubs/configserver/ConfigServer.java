// Stand-in for the app's config server (the hosts named in
// com.drarinor.downloaderlib.utils.Constants) and for any other host the app fetches: a small
// HTTP server that serves files from a folder. Point the app's JVM at it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT: a request for http://HOST/PATH (absolute URI
// as a proxy receives it, or a plain path with a Host header) is answered with FOLDER/HOST/PATH
// when that exists, else FOLDER/PATH (a folder gives its index.html), 404 when neither exists.
// A single "Range: bytes=a-b" is answered with 206. Only plain http: no CONNECT, so no https.
//
// Usage: java -cp CLASSES configserver.ConfigServer PORT FOLDER   (PORT 0 picks a free port)
// In a test: int port = ConfigServer.start(0, folder); ... ConfigServer.stop();
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigServer implements HttpHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private final File mFolder;

    private ConfigServer(File inFolder) {
        mFolder = inFolder;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ConfigServer PORT FOLDER");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ConfigServer on 127.0.0.1:" + port + " serving " + new File(args[1]).getAbsolutePath());
    }

    /**
     * Starts serving inFolder on the loopback address and returns the bound port (a free one
     * when port is 0). A server already running is stopped first.
     */
    public static synchronized int start(int port, File inFolder) throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ConfigServer(inFolder.getCanonicalFile()));
        sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ConfigServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            File file = resolve(exchange);
            if (file == null) {
                send(exchange, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
                return;
            }
            long length = file.length();
            long from = 0;
            long to = length - 1;
            int code = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                Matcher matcher = RANGE.matcher(range.trim());
                if (matcher.matches()) {
                    from = Long.parseLong(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        to = Math.min(to, Long.parseLong(matcher.group(2)));
                    }
                    if (from > to) {
                        exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                        send(exchange, 416, "text/plain", new byte[0]);
                        return;
                    }
                    code = 206;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
                }
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            long count = to - from + 1;
            if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
                exchange.sendResponseHeaders(code, -1);
                return;
            }
            exchange.sendResponseHeaders(code, count == 0 ? -1 : count);
            RandomAccessFile input = new RandomAccessFile(file, "r");
            OutputStream output = exchange.getResponseBody();
            try {
                input.seek(from);
                byte[] buffer = new byte[8192];
                while (count > 0) {
                    int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    count -= read;
                }
            } finally {
                input.close();
                output.close();
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * FOLDER/HOST/PATH for the request when it exists, else FOLDER/PATH; a folder gives its
     * index.html. Null when neither exists or the path leaves FOLDER.
     */
    private File resolve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (host != null) {
            File file = inFolder(host.toLowerCase(Locale.ROOT) + "/" + path);
            if (file != null) {
                return file;
            }
        }
        return inFolder(path);
    }

    private File inFolder(String inPath) throws IOException {
        File file = new File(mFolder, inPath).getCanonicalFile();
        if (!file.getPath().startsWith(mFolder.getPath() + File.separator)) {
            return null;
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        return file.isFile() ? file : null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream output = exchange.getResponseBody();
            output.write(body);
            output.close();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (lower.endsWith(".json")) {
            return "application/json";
        } else if (lower.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.indexOf('.') < 0) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
