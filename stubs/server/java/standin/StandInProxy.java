/*
 * Stand-in network for tests and the example: one proxy on 127.0.0.1 that the JVM's own proxy settings
 * (http.proxyHost/Port, https.proxyHost/Port) point at. Plain http requests arrive in absolute form; https
 * arrives as CONNECT, answered "200 Connection established", then TLS as server with the stand-in key
 * (the trust store that the build makes and the run names in javax.net.ssl.trustStore; its certificate
 * names every https host). Each request goes to the Host registered for its host name; an unknown host
 * gets 502.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StandInProxy {

    /** One stand-in server: answers the requests sent to its host names. */
    public interface Host {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as application/x-www-form-urlencoded pairs. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<String, String>();
            parsePairs(bodyText(), form);
            return form;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final Map<String, Host> HOSTS = new ConcurrentHashMap<String, Host>();
    private static ServerSocket server;
    private static SSLSocketFactory tls;

    private StandInProxy() {
    }

    /** Starts the proxy once per JVM and points the JVM's proxy settings at it. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            KeyStore store = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                store.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(StandInProxy::acceptLoop, "standin-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    public static int port() {
        return server.getLocalPort();
    }

    public static void register(String hostName, Host host) {
        HOSTS.put(hostName.toLowerCase(Locale.ROOT), host);
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "standin-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String first = readLine(in);
            if (first == null) {
                return;
            }
            if (first.startsWith("CONNECT ")) {
                String host = first.split(" ")[1].split(":")[0];
                readHeaders(in);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.createSocket(s, host, s.getPort(), false);
                secure.setUseClientMode(false);
                try (SSLSocket t = secure) {
                    InputStream tin = t.getInputStream();
                    String line;
                    while ((line = readLine(tin)) != null && !line.isEmpty()) {
                        if (!exchange(line, host, tin, t.getOutputStream())) {
                            return;
                        }
                    }
                }
                return;
            }
            String line = first;
            while (line != null && !line.isEmpty()) {
                if (!exchange(line, null, in, s.getOutputStream())) {
                    return;
                }
                line = readLine(in);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads one request after its request line, answers it, and tells whether the connection stays open. */
    private static boolean exchange(String requestLine, String tunnelHost, InputStream in, OutputStream out)
            throws IOException {
        String[] parts = requestLine.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        request.headers.putAll(readHeaders(in));
        if (target.startsWith("http://") || target.startsWith("https://")) {
            String rest = target.substring(target.indexOf("//") + 2);
            int slash = rest.indexOf('/');
            request.host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        } else {
            request.host = tunnelHost != null ? tunnelHost : request.header("host");
        }
        request.host = request.host.split(":")[0].toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            parsePairs(target.substring(q + 1), request.query);
        }
        String length = request.header("content-length");
        if (length != null) {
            request.body = readFully(in, Integer.parseInt(length.trim()));
        } else if ("chunked".equalsIgnoreCase(request.header("transfer-encoding"))) {
            request.body = readChunked(in);
        }
        Response response;
        Host host = HOSTS.get(request.host);
        try {
            response = host == null ? Response.text(502, "no stand-in for " + request.host) : host.handle(request);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        // The connection stays open unless the client sends "close". The request line's version is
        // never read, so an HTTP/1.0 request without "Connection: keep-alive" is also kept open
        // here, unlike HTTP/1.0, where such a connection closes after the reply.
        boolean keepAlive = !"close".equalsIgnoreCase(request.header("connection"))
                && !"close".equalsIgnoreCase(request.header("proxy-connection"));
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(" Stand-in\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
        return keepAlive;
    }

    private static void parsePairs(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new IOException("short body");
        }
        return data;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
            if (size == 0) {
                readHeaders(in);
                return body.toByteArray();
            }
            body.write(readFully(in, size));
            readLine(in);
        }
    }
}
