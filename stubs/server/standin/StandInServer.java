/*
 * Backend stand-in (not part of the app; used by the tests and for a manual start): a small HTTP
 * server on 127.0.0.1 that plays the company-key service and the company servers the app talks to.
 * It answers the key lookup (…/GetKeyInfo, reached through the JVM proxy setting), dispatches every
 * other request on its `action` parameter to the Store, and serves stored files and pages.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    private final int mRequestedPort;
    private final Store mStore;
    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final AtomicInteger mUploadSeq = new AtomicInteger();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private File mFilesDir;
    /** Prints each request when true (the manual start sets it). */
    public boolean log;

    /** A stand-in on a free port, with the seed data of standin/seed.json. */
    public StandInServer() throws IOException {
        this(0);
    }

    public StandInServer(int port) throws IOException {
        mRequestedPort = port;
        InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json");
        if (in == null) throw new IOException("standin/seed.json not on the class path");
        try {
            mStore = Store.load(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    public synchronized StandInServer start() throws IOException {
        mFilesDir = Files.createTempDirectory("standin-files").toFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mRequestedPort), 0);
        mStore.base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mStore.filesDir = mFilesDir;
        for (String ref : mStore.seedFiles()) write(ref, png(64, 64, ref.hashCode()));
        write("apk/" + mStore.release.file, apk());
        mServer.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer == null) return;
        mServer.stop(0);
        mExecutor.shutdownNow();
        delete(mFilesDir);
        mServer = null;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return mStore.base;
    }

    /** The url the key lookup gives for a company key, or null. */
    public String companyUrl(String key) {
        for (Store.Company c : mStore.companies) if (c.key.equals(key)) return mStore.base + "/" + c.path + "/";
        return null;
    }

    public Store store() {
        return mStore;
    }

    /** The stand-in no longer knows any issued token: every later call answers code 2. */
    public void forgetTokens() {
        mStore.forgetTokens();
    }

    // ---- routing ----

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path == null) path = "/";
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        if (path.endsWith("/GetKeyInfo")) {
            List<Object> list = new ArrayList<>();
            for (Store.Company c : mStore.companies) list.add(Store.map("key", c.key, "url", companyUrl(c.key)));
            json(ex, Store.map("dataList", list));
        } else if (path.startsWith("/files/")) {
            String ref = path.substring("/files/".length());
            File f = new File(mFilesDir, ref);
            if (Arrays.asList(ref.split("/")).contains("..") || !f.isFile()) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            if (f.getName().endsWith(".apk")) type = "application/vnd.android.package-archive";
            if (f.getName().endsWith(".csv")) type = "text/csv; charset=utf-8";
            send(ex, HttpURLConnection.HTTP_OK, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
        } else if (path.equals("/share/safelog")) {
            html(ex, mStore.safeLogPage(Store.arg(query(ex), "date")));
        } else if (path.startsWith("/site/")) {
            html(ex, mStore.sitePage(path.substring("/site/".length()), Store.arg(query(ex), "q")));
        } else {
            Map<String, String> params = query(ex);
            List<String> files = new ArrayList<>();
            readBody(ex, params, files);
            Store.Reply r = mStore.call(params.get("action"), params, files);
            if (r.bare) {
                json(ex, r.result);
            } else {
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("code", r.code);
                env.put("message", r.message);
                env.put("count", r.count);
                env.put("result", r.result);
                json(ex, env);
            }
        }
    }

    private Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        return params;
    }

    /** Merges a urlencoded or multipart body into params; stored file parts go to files. */
    private void readBody(HttpExchange ex, Map<String, String> params, List<String> files) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (lower.startsWith("multipart/")) {
            Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2), params, files);
        } else if (lower.startsWith("image/") || lower.startsWith("application/octet-stream")) {
            files.add(saveUpload("img0", body));
        }
    }

    private static void parseForm(String raw, Map<String, String> params) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k.toLowerCase(Locale.ROOT), v);
        }
    }

    private void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<String> files)
            throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2;
            int h = indexOf(body, headEnd, start);
            if (h >= 0 && h <= end) {
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, end));
                String name = attr(headers, "(?:^|[;\\s])name"), fileName = attr(headers, "filename");
                if (fileName != null) {
                    if (content.length > 0) files.add(saveUpload(fileName.isEmpty() ? name : fileName, content));
                } else if (name != null) {
                    params.put(name.toLowerCase(Locale.ROOT), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Stores an uploaded file under uploads/ and returns its reference (served at /files/<ref>). */
    private String saveUpload(String name, byte[] content) throws IOException {
        String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!safe.contains(".")) {
            boolean png = content.length > 3 && content[1] == 'P' && content[2] == 'N' && content[3] == 'G';
            safe += png ? ".png" : ".jpg";
        }
        String ref = "uploads/" + mUploadSeq.incrementAndGet() + "_" + safe;
        write(ref, content);
        return ref;
    }

    // ---- responses ----

    private void json(HttpExchange ex, Object body) throws IOException {
        send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void html(HttpExchange ex, String page) throws IOException {
        if (page == null) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- files ----

    private void write(String ref, byte[] content) throws IOException {
        File f = new File(mFilesDir, ref);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** The release package the update check offers: a small zip archive named like an APK. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("release.txt"));
        zip.write(("stand-in release " + mStore.release.appName + " " + mStore.release.publishVersion
                + " (versionCode " + mStore.release.releaseVersion + ")\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Manual start: java standin.StandInServer [port] (default 8089; 0 = a free port). */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.log = true;
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server on port " + s.port() + " (" + s.baseUrl() + ")");
        System.out.println("Start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }
}
