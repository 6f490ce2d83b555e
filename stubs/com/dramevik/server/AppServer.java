/*
 * Stands in for the app's own server (the PHP back end behind URLSupporter's placeholder hosts), which can't be had.
 * A plain JDK HTTP/1.1 server on 127.0.0.1 that the app reaches through the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=PORT): it gets the full URL as the request target and answers by
 * script name and the `do` parameter, whatever the host and folder. The JDK's com.sun.net.httpserver is not used
 * because it refuses (400) the raw, unencoded query strings the app sends (spaces, quotes, braces, stray '%').
 * Start: java -cp CLASSES com.dramevik.server.AppServer PORT [FOLDER_OF_FILES_TO_SERVE_UNDER_/uploads/]
 */
package com.dramevik.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AppServer {

    /** One served call: computes the JSON answer from the request and the store. */
    interface Call {
        String answer(Req r);
    }

    /** Calls by "script?do", filled by the handler groups. */
    static final Map<String, Call> CALLS = new HashMap<>();
    /** Scripts that take a multipart POST of a file (URLSupporter's upload URLs). */
    static final Set<String> UPLOADS = new HashSet<>(Arrays.asList("fileuploads3.php", "image_small.php",
            "image_medium.php", "image_large.php", "usr_img_sml.php", "usr_img_medum.php", "usr_img_larg.php",
            "uploadfile.php", "mediaupload.php"));
    /** A video's thumbnail comes in three sizes, each held in its own folder of the uploads, as the app reads them. */
    static final Map<String, String> FOLDERS = new HashMap<>();

    static {
        for (String size : new String[]{"small", "medium", "large"}) FOLDERS.put("image_" + size + ".php", "images/video/" + size + "/");
    }

    static {
        Accounts.register();
        Videos.register();
        Social.register();
        Explore.register();
        Challenges.register();
        Stickers.register();
    }

    static void on(String script, String call, Call c) {
        CALLS.put(script + "?" + call, c);
    }

    /** The data of this run. */
    public final Store store = new Store();
    private final ServerSocket socket;
    private final Thread acceptor;

    private AppServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(this::acceptLoop, "AppServer-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server with an empty store on 127.0.0.1:port (0 picks a free port). */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    /** Holds a file served under /uploads/ (e.g. login_video.mp4, the login screens' video). */
    public void addFile(String name, byte[] bytes) {
        synchronized (store) {
            store.addFile(name, bytes);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        if (args.length > 1) s.store.load(new File(args[1]));
        System.out.println("AppServer on 127.0.0.1:" + s.port() + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        s.acceptor.join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The parsed request the calls see. */
    static final class Req {
        final String method, host, path, script;
        final Map<String, String> q;
        final Map<String, String> headers;
        final byte[] body;
        final Store s;

        Req(String method, String host, String path, Map<String, String> q, Map<String, String> headers, byte[] body, Store s) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.script = path.substring(path.lastIndexOf('/') + 1);
            this.q = q;
            this.headers = headers;
            this.body = body;
            this.s = s;
        }

        /** A query parameter, "" when absent. */
        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        /** Where held files are served, under the host the app used. */
        String files() {
            return "http://" + host + "/uploads/";
        }
    }

    private void serve(Socket c) {
        try (Socket sock = c) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String line = new String(readLine(in), StandardCharsets.UTF_8);
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            if (a < 0) return;
            String method = line.substring(0, a);
            String target = b > a && line.substring(b + 1).startsWith("HTTP/") ? line.substring(a + 1, b) : line.substring(a + 1);
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = new String(readLine(in), StandardCharsets.ISO_8859_1)).isEmpty(); ) {
                int k = h.indexOf(':');
                if (k > 0) headers.put(h.substring(0, k).trim().toLowerCase(Locale.ROOT), h.substring(k + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String host = headers.containsKey("host") ? headers.get("host") : "localhost";
            if (target.regionMatches(true, 0, "http://", 0, 7)) {
                int slash = target.indexOf('/', 7);
                host = slash < 0 ? target.substring(7) : target.substring(7, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            Map<String, String> q = parseQuery(qm < 0 ? "" : target.substring(qm + 1));
            Req r = new Req(method, host, decode(path), q, headers, body, store);
            respond(sock.getOutputStream(), r);
        } catch (IOException ignored) {
        }
    }

    private void respond(OutputStream out, Req r) throws IOException {
        if ((r.path.contains("/uploads/") || r.path.contains("/catgstkr/")) && !"POST".equals(r.method)) {
            byte[] f;
            synchronized (store) {
                f = store.files.get(r.path.contains("/uploads/") ? r.path.substring(r.path.indexOf("/uploads/") + 9) : r.script);
            }
            if (f == null) write(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null, r.method);
            else sendFile(out, r, f);
            return;
        }
        String page;
        synchronized (store) {
            page = r.q.containsKey("do") ? null : store.pages.get(r.script);
        }
        if (page != null) {
            write(out, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8), null, r.method);
            return;
        }
        String json;
        synchronized (store) {
            if ("POST".equals(r.method) && UPLOADS.contains(r.script)) {
                json = upload(r);
            } else {
                Call call = CALLS.get(r.script + "?" + r.p("do"));
                json = call == null ? fail("Unknown call " + r.script + " do=" + r.p("do")) : call.answer(r);
            }
        }
        write(out, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), null, r.method);
    }

    static String fail(String msg) {
        return new J().put("ResponseCode", "0").put("ResponseMsg", msg).toString();
    }

    /** Stores each file part of a multipart body under its file name and answers with the name and URL of the first. */
    private static String upload(Req r) {
        String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
        int bi = type.indexOf("boundary=");
        if (bi < 0) return fail("No file sent");
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String first = null;
        int at = indexOf(r.body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            int next = indexOf(r.body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
                int fn = head.indexOf("filename=\"");
                if (fn >= 0) {
                    String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                    int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
                    String folder = FOLDERS.containsKey(r.script) ? FOLDERS.get(r.script) : "";
                    String stored = r.s.addFile(folder, name, Arrays.copyOfRange(r.body, headEnd + 4, end));
                    if (first == null) first = stored;
                }
            }
            at = next;
        }
        if (first == null) return fail("No file sent");
        return new J().put("ResponseCode", "1").put("ResponseMsg", "File uploaded")
                .put("file_name", first).put("media_url", r.files() + first).toString();
    }

    private static void sendFile(OutputStream out, Req r, byte[] f) throws IOException {
        String type = Store.contentType(r.script);
        String range = r.headers.get("range");
        if (range != null && range.startsWith("bytes=") && f.length > 0) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            try {
                long from = se[0].isEmpty() ? f.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
                long to = se[0].isEmpty() || se[1].isEmpty() ? f.length - 1 : Math.min(Long.parseLong(se[1]), f.length - 1);
                if (from >= 0 && from <= to) {
                    write(out, 206, type, Arrays.copyOfRange(f, (int) from, (int) to + 1),
                            "Content-Range: bytes " + from + "-" + to + "/" + f.length, r.method);
                    return;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        write(out, 200, type, f, null, r.method);
    }

    private static void write(OutputStream out, int code, String type, byte[] body, String extra, String method) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : "Not Found";
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nAccept-Ranges: bytes\r\n" + (extra == null ? "" : extra + "\r\n") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) out.write(body);
        out.flush();
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toByteArray();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(new String(readLine(in), StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16)) > 0; ) {
                b.write(readN(in, n));
                readLine(in);
            }
            while (readLine(in).length > 0) ;
        } else if (headers.containsKey("content-length")) {
            b.write(readN(in, Integer.parseInt(headers.get("content-length"))));
        }
        return b.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, k; off < n; off += k) if ((k = in.read(buf, off, n - off)) < 0) throw new IOException("short body");
        return buf;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Splits on '&' and the first '='; values may be encoded, half encoded or raw. */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!q.containsKey(k)) q.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    /** Percent-decoding that keeps a '%' not followed by two hex digits as it is. */
    static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else out.write(c);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    /** A JSON object under construction; values are strings, numbers, lists or other J objects. */
    static final class J {
        private final StringBuilder sb = new StringBuilder("{");

        J put(String k, Object v) {
            if (sb.length() > 1) sb.append(',');
            str(sb, k);
            sb.append(':');
            val(sb, v);
            return this;
        }

        @Override
        public String toString() {
            return sb + "}";
        }

        private static void val(StringBuilder sb, Object v) {
            if (v == null) sb.append("null");
            else if (v instanceof J || v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof List) {
                sb.append('[');
                int i = 0;
                for (Object o : (List<?>) v) {
                    if (i++ > 0) sb.append(',');
                    val(sb, o);
                }
                sb.append(']');
            } else str(sb, v.toString());
        }

        private static void str(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
