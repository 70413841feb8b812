/*
 * Stand-in for the HTTP hosts behind the operator's WAP proxy (the real hosts are not rebuilt).
 * The client talks to its proxy (net2/HttpRequest, net2/LoginTask) with the real host in the
 * X-Online-Host header; pointed at http://127.0.0.1:PORT, this one small HTTP/1.0 server answers
 * for all of them, routed by that header and the path:
 *   - gateway login  /bizcontrol/LoginOnlineGame  -> "hRet=0\r\nstatus=0\r\nuserId=<n>\r\nkey=<k>\r\n"
 *                                                    (the field order and 2-char separators LoginTask cuts by)
 *   - portal login   /login.do?username=&password= (ui/LoginForm mode 5, HttpRequest type 4)
 *   - forum          dpjavabbs.jsp, dpjavatop.jsp, topiclist.jsp, newtopic.jsp in the tag format
 *                    app/clothing/DanceScreen.handleResponse parses; posted topics kept in memory
 *   - anything else  a song download: a small valid MIDI file ("MThd" first), generated in code.
 * No body ever contains "GPRS"/"gprs" (the client would repeat the request forever).
 *
 * Start: java -cp CLASSES standin.HttpStandIn [port]   (default 8080, bound to 127.0.0.1)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Answers one HTTP/1.0 request per connection: an accept thread hands each loopback socket to a
 * daemon thread, which reads the request line, at most 100 headers and a body capped at 64 KiB,
 * and takes the host from X-Online-Host, then the absolute target, then Host. Routing and all use
 * of the board and post maps, the user-id counter and the key generator run under the instance
 * lock. Body parameters override query ones; lists show eight rows a page with the page clamped
 * into range, so page 99 of nine posts gives page 2, and each board keeps its newest 200 posts.
 */
public final class HttpStandIn {

    static final int MAX_HEADER_LINES = 100;
    static final int MAX_LINE = 8192;
    static final int MAX_BODY = 65536;
    static final int PAGE = 8;

    private final int port;
    private ServerSocket server;
    private final Random random = new Random();
    private int nextUserId = 10001;
    /** Set by a test: what the gateway login answers instead of a userId and key. */
    public volatile String gatewayAnswer;
    /** The query string of the last portal login, for a test. */
    public volatile String loginQuery;

    /** Forum boards: id -> {name, type, parent[, url]}; type 1 opens messages, 2 a sub-list, 3 a link. */
    private final Map<Integer, Object[]> boards = new LinkedHashMap<Integer, Object[]>();
    /** Forum messages by board id: {sender, text}, oldest first. */
    private final Map<Integer, List<String[]>> posts = new HashMap<Integer, List<String[]>>();

    public HttpStandIn(int port) {
        this.port = port;
        board(1, "Thông báo", 1, 0);
        board(2, "Giao lưu", 1, 0);
        board(3, "Góc nhảy", 1, 0);
        board(10, "Chuyên mục khác", 2, 0);
        board(11, "Bài hát", 1, 10);
        board(12, "Trang phục", 1, 10);
        boards.put(4, new Object[] {"Trang chủ", 3, 0, "dance.example/javadance/index.jsp"});
        post(1, "Hệ thống", "Chào mừng bạn đến với diễn đàn!");
        for (int i = 1; i <= PAGE + 1; i++) {
            post(2, "Tuan", "Bài " + i);
        }
    }

    private void board(int id, String name, int type, int parent) {
        boards.put(id, new Object[] {name, type, parent});
    }

    private void post(int board, String sender, String text) {
        List<String[]> list = posts.get(board);
        if (list == null) {
            list = new ArrayList<String[]>();
            posts.put(board, list);
        }
        list.add(new String[] {sender, text});
        if (list.size() > 200) {
            list.remove(0);
        }
    }

    public int getPort() {
        return server != null ? server.getLocalPort() : port;
    }

    /** Binds 127.0.0.1:port and starts accepting on a daemon thread. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "http-accept");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "http-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    // ================================================================ HTTP/1.0 plumbing

    private void serve(Socket s) {
        try {
            s.setSoTimeout(15000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.length() == 0) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 0; i < MAX_HEADER_LINES; i++) {
                String line = readLine(in);
                if (line == null || line.length() == 0) {
                    break;
                }
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            byte[] body = readBody(in, headers);

            String host = headers.get("x-online-host");
            if (target.startsWith("http://")) { // absolute form, as sent to a proxy
                int slash = target.indexOf('/', 7);
                if (host == null) {
                    host = slash > 0 ? target.substring(7, slash) : target.substring(7);
                }
                target = slash > 0 ? target.substring(slash) : "/";
            }
            if (host == null) {
                host = headers.get("host");
            }
            String path = target;
            String query = "";
            int q = target.indexOf('?');
            if (q >= 0) {
                path = target.substring(0, q);
                query = target.substring(q + 1);
            }
            Object[] reply;
            synchronized (this) {
                reply = route(method, host == null ? "" : host, path, query, new String(body, "UTF-8"));
            }
            log(method + " " + host + " " + target + " -> " + reply[0] + " (" + ((byte[]) reply[2]).length + " bytes)");
            respond(s.getOutputStream(), (Integer) reply[0], (String) reply[1], (byte[]) reply[2]);
        } catch (IOException e) {
            log("connection failed: " + e.getMessage());
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < MAX_LINE; i++) {
            int c = in.read();
            if (c < 0) {
                return b.size() == 0 ? null : b.toString("UTF-8");
            }
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString("UTF-8");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String te = headers.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).indexOf("chunked") >= 0) {
            for (int chunks = 0; chunks < 1000; chunks++) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                if (size <= 0) {
                    readLine(in);
                    break;
                }
                copy(in, b, size);
                readLine(in);
            }
            return b.toByteArray();
        }
        String cl = headers.get("content-length");
        if (cl != null) {
            copy(in, b, Integer.parseInt(cl.trim()));
        }
        return b.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        n = Math.min(n, MAX_BODY - b.size());
        byte[] buf = new byte[4096];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                break;
            }
            b.write(buf, 0, r);
            n -= r;
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    // ================================================================ routing

    private Object[] route(String method, String host, String path, String query, String body) throws UnsupportedEncodingException {
        Map<String, String> params = params(query);
        params.putAll(params(body));
        String h = host.toLowerCase(Locale.ROOT);
        if (path.startsWith("/bizcontrol/") || h.startsWith("gmp.i139.cn")) {
            return text(gatewayAnswer != null ? gatewayAnswer : gatewayLogin());
        }
        if (path.endsWith("/login.do")) {
            loginQuery = query;
            return text(portalLogin(params));
        }
        if (path.endsWith("dpjavabbs.jsp")) {
            return text(boardList(0, intParam(params, "pageno")));
        }
        if (path.endsWith("dpjavatop.jsp")) {
            return text(boardList(intParam(params, "id"), intParam(params, "pageno")));
        }
        if (path.endsWith("topiclist.jsp")) {
            return text(messages(intParam(params, "categoryid"), intParam(params, "pageno")));
        }
        if (path.endsWith("newtopic.jsp")) {
            return text(newTopic(params));
        }
        return new Object[] {200, "audio/midi", Media.midi(seedOf(path))};
    }

    private static Object[] text(String s) throws UnsupportedEncodingException {
        return new Object[] {200, "text/plain; charset=utf-8", s.getBytes("UTF-8")};
    }

    /** Splits a=b&&c=d (empty pieces skipped) and %-decodes as UTF-8. */
    private static Map<String, String> params(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null) {
            return m;
        }
        String[] pieces = s.split("&");
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i].length() == 0) {
                continue;
            }
            int eq = pieces[i].indexOf('=');
            String k = eq >= 0 ? pieces[i].substring(0, eq) : pieces[i];
            String v = eq >= 0 ? pieces[i].substring(eq + 1) : "";
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static int intParam(Map<String, String> m, String k) {
        try {
            return Integer.parseInt(m.get(k).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int seedOf(String path) {
        int seed = 0;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c >= '0' && c <= '9') {
                seed = seed * 10 + (c - '0');
            }
        }
        return seed != 0 ? seed : path.hashCode();
    }

    /** Strips what would break the tag format, and the words that make the client retry forever. */
    private static String clean(String s) {
        if (s == null) {
            return "";
        }
        String t = s.replace('<', '(').replace('>', ')').replace('\r', ' ').replace('\n', ' ');
        t = t.replace("GPRS", "G.P.R.S").replace("gprs", "g.p.r.s");
        return t;
    }

    // ================================================================ gateway and portal

    private String gatewayLogin() {
        int userId = nextUserId++;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append("0123456789abcdef".charAt(random.nextInt(16)));
        }
        return "hRet=0\r\nstatus=0\r\nuserId=" + userId + "\r\nkey=" + key + "\r\n";
    }

    private static String portalLogin(Map<String, String> params) {
        String user = clean(params.get("username")).trim();
        String pwd = params.get("password");
        boolean ok = user.length() > 0 && pwd != null && pwd.length() > 0;
        return "hRet=" + (ok ? 0 : 1) + "\r\nstatus=" + (ok ? 0 : 1) + "\r\nusername=" + user + "\r\n";
    }

    // ================================================================ forum

    /** dpjavabbs.jsp (parent 0) and dpjavatop.jsp (parent = id): the boards under a parent. */
    private String boardList(int parent, int page) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, Object[]> e : boards.entrySet()) {
            if ((Integer) e.getValue()[2] == parent) {
                ids.add(e.getKey());
            }
        }
        int pages = Math.max(1, (ids.size() + PAGE - 1) / PAGE);
        page = page < 1 ? 1 : (page > pages ? pages : page);
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (int i = (page - 1) * PAGE; i < ids.size() && n < PAGE; i++, n++) {
            Object[] b = boards.get(ids.get(i));
            items.append("<id>").append(ids.get(i)).append("</id><name>").append(clean((String) b[0]))
                    .append("</name><type>").append(b[1]).append("</type>");
            if (b.length > 3) { // a link row (type 3) carries its address
                items.append("<url>").append(b[3]).append("</url>");
            }
        }
        if (n == 0) { // the client shows nothing for 0 entries, so say so in one plain line
            items.append("<id>0</id><name>Chưa có mục nào</name><type>0</type>");
            n = 1;
        }
        return "<page>" + page + "</page><allpage>" + pages + "</allpage><num>" + n + "</num>" + items;
    }

    /** topiclist.jsp: the messages of a board, newest first. */
    private String messages(int board, int page) {
        List<String[]> list = posts.get(board);
        if (list == null) {
            list = new ArrayList<String[]>();
        }
        int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
        page = page < 1 ? 1 : (page > pages ? pages : page);
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (int i = (page - 1) * PAGE; i < list.size() && n < PAGE; i++, n++) {
            String[] m = list.get(list.size() - 1 - i);
            items.append("<sender>").append(clean(m[0])).append("</sender><msg>").append(clean(m[1])).append("</msg>");
        }
        if (n == 0) {
            items.append("<sender>Hệ thống</sender><msg>Chưa có bài viết.</msg>");
            n = 1;
        }
        return "<page>" + page + "</page><allpage>" + pages + "</allpage><num>" + n + "</num>" + items;
    }

    /** newtopic.jsp: username, password, categoryid, content -> the post is kept; result 0 or 1. */
    private String newTopic(Map<String, String> params) {
        String user = clean(params.get("username")).trim();
        String content = clean(params.get("content")).trim();
        int board = intParam(params, "categoryid");
        Object[] b = boards.get(board);
        if (user.length() == 0 || content.length() == 0 || b == null || (Integer) b[1] != 1) {
            return "<result>1</result>";
        }
        post(board, user, content);
        return "<result>0</result>";
    }

    static void log(String s) {
        if (GameServer.VERBOSE) {
            System.out.println("[http] " + s);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpStandIn h = new HttpStandIn(port);
        h.start();
        System.out.println("http stand-in listening on 127.0.0.1:" + h.getPort());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
