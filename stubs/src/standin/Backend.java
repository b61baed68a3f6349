// Stand-in for the maker's server, not the real one: a small working replacement for xml.php on
// Utility's API host, for service/xml.php on the verify host (which always refuses: a code is needed
// and every code is refused), for the placeholder images and (through CardGateway) the card gateway.
// Replies are built from the records in the data dir (stubs/data/*.xml: each child of the root is a
// record of the table named by its tag, each child of a record a field), selected by the request's
// parameters. What the app sends is kept in memory and shows in the next reply that reads it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {
    /** Parameters every request carries; left out of stored records. */
    private static final Set<String> COMMON = Set.of("order", "auth_id", "mobile_type", "mobile_imei", "mobile_width", "mobile_height");
    /** {day+N} in the data is replied as the date N days from today (yyyy-MM-dd). */
    private static final Pattern DAY = Pattern.compile("\\{day\\+(\\d+)\\}");

    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, List<Map<String, String>>> log = new HashMap<String, List<Map<String, String>>>();
    private final Path dataDir;
    private final HttpServer server;
    private int nextId = 90001;

    private Backend(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/xml.php", xml(this::api));
        server.createContext("/service/xml.php", xml(this::verify));
        server.createContext("/images/", this::image);
        server.createContext("/Ws_CardAuthorise.asmx", new CardGateway());
        server.start();
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static Backend start(int port, Path dataDir) throws IOException {
        return new Backend(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request of this order so far, decoded (verify host: "verify:" + order); add_shopcar_order_over also gets "lines". */
    public synchronized List<Map<String, String>> received(String order) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> q : log.getOrDefault(order, Collections.<Map<String, String>>emptyList())) {
            out.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(q)));
        }
        return out;
    }

    /** The parameters of the last request of this order, or null. */
    public synchronized Map<String, String> lastRequest(String order) {
        List<Map<String, String>> all = received(order);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Sets a field in every record of a table, e.g. set("get_account", "laid", "3"). */
    public synchronized void set(String table, String field, String value) {
        for (Map<String, String> r : table(table)) {
            r.put(field, value);
        }
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("http://127.0.0.1:" + b.port());
    }

    // ---- the API host (xml.php) ----

    private synchronized String api(Map<String, String> q) {
        String order = q.getOrDefault("order", "");
        log.computeIfAbsent(order, k -> new ArrayList<Map<String, String>>()).add(q);
        Map<String, String> set = setting(q);
        StringBuilder x = new StringBuilder();
        switch (order) {
        case "get_time":
            x.append("<get_time><time>").append(System.currentTimeMillis() / 1000).append("</time></get_time>");
            break;
        case "get_account":
            wrap(x, "get_account", first(sel("get_account", q, "aid")));
            break;
        case "get_wmid_info": {
            Map<String, String> m = first(sel("member", q, "mobile_imei"));
            if (m.isEmpty()) {
                m = kv("mobile_imei", q.get("mobile_imei"), "wmid", id());
                table("member").add(m);
            }
            wrap(x, "get_wmid_info", kv("wmid", m.get("wmid")));
            break;
        }
        case "get_client_module_list":
            list(x, sel("module", q, "aid"));
            break;
        case "get_theme":
            list(x, sel("theme", q, "pid"));
            break;
        case "get_module_content":
            fields(x, set);
            content(x, q);
            break;
        case "get_reply_list":
            paged(x, q, sel("reply", q, "cid"));
            break;
        case "get_topic_list3":
            paged(x, q, sel("comment", q, "cl_id"));
            break;
        case "get_shopcar_message":
        case "get_bookings_store_pic":
        case "get_bookings_store_info":
        case "get_hospital_clinic_pic":
        case "get_hospital_clinic_info":
            fields(x, set);
            break;
        case "get_content_shopcar_order": {
            List<Map<String, String>> cart = sel("cart", q, "fb_id", "cid");
            int total = 0;
            for (Map<String, String> c : cart) {
                total += num(c.get("price"), 0) * num(c.get("user_count"), 0);
            }
            if (cart.isEmpty()) {
                tag(x, "message", set.get("empty"));
            } else {
                list(x, cart);
                tag(x, "sg_total", String.valueOf(total));
            }
            break;
        }
        case "get_shopcar_order_user_info": {
            Map<String, String> last = first(sel("order", q, "fb_id")), p = profile(q);
            wrap(x, order, kv("name", last.getOrDefault("name", p.get("fb_name")), "address", last.getOrDefault("address", "null"),
                    "tel", last.getOrDefault("tel", ""), "email", last.getOrDefault("email", p.getOrDefault("fb_email", "null")),
                    "memo", last.getOrDefault("memo", "null")));
            break;
        }
        case "update_user_push_token":
            table("push_token").add(params(q));
            break;
        case "set_fb_info":
            table("profile").add(0, params(q));
            break;
        case "add_survey_list_content":
            table("survey").add(params(q));
            message(x, set, order);
            break;
        case "add_topic_list_content":
            table("message").add(0, post(q, null, "user_pic", false));
            message(x, set, order);
            break;
        case "add_reply_list_content":
            table("reply").add(0, post(q, "user_memo", "user_icon", false));
            message(x, set, order);
            break;
        case "add_topic_list3_content":
            table("comment").add(0, post(q, "user_memo", "user_icon", true));
            message(x, set, order);
            break;
        case "add_shopcar_order": {
            Map<String, String> line = first(sel("cart", q, "fb_id", "sg_id"));
            if (line.isEmpty()) {
                Map<String, String> p = first(sel("product", q, "sg_id"));
                line = kv("oc_id", id(), "cst_id", q.get("cst_id"), "title", p.get("title"), "cid", q.get("cid"), "price", p.get("price"),
                        "user_count", "", "sg_id", q.get("sg_id"), "sg_count", p.get("count"), "wmid", q.get("wmid"), "fb_id", q.get("fb_id"));
                table("cart").add(line);
            }
            line.put("user_count", q.get("count"));
            message(x, set, order);
            break;
        }
        case "del_shopcar_order":
            table("cart").removeAll(sel("cart", q, "oc_id"));
            break;
        case "add_shopcar_order_over": {
            List<Map<String, String>> cart = sel("cart", q, "fb_id", "cid");
            List<String> lines = new ArrayList<String>();
            for (Map<String, String> c : cart) {
                lines.add(c.get("sg_id") + "x" + c.get("user_count"));
            }
            q.put("lines", String.join(",", lines));
            table("order").add(0, params(q));
            table("cart").removeAll(cart);
            message(x, set, order);
            break;
        }
        case "add_content_booking_order":
            book(x, q, set, "booking", "bsid");
            break;
        case "add_content_hospital_order":
            book(x, q, set, "clinic_order", "hcid");
            break;
        default:
            break;
        }
        return x.toString();
    }

    /** get_module_content: the module's setting (already written) and then what its type and the parameters select. */
    private void content(StringBuilder x, Map<String, String> q) {
        switch (q.getOrDefault("moid", "")) {
        case "1":
            wrap(x, "get_module_content", first(counted(sel("article", q, "apid"), "guest_list_count", "reply", "cid", "cid")));
            break;
        case "2":
            if (q.containsKey("cid")) {
                wrap(x, "get_module_content", first(counted(sel("article", q, "cid"), "guest_list_count", "reply", "cid", "cid")));
            } else {
                paged(x, q, sel("article", q, "apid"));
            }
            break;
        case "4":
            list(x, sel("album", q, "apid"));
            break;
        case "7":
        case "17":
            list(x, sel("place", q, "apid"));
            break;
        case "8":
            if (q.containsKey("ct_id")) {
                fields(x, first(sel("message", q, "ct_id")));
                list(x, select("message", "re_ct_id", q.get("ct_id")));
            } else {
                list(x, counted(select("message", "apid", q.get("apid"), "re_ct_id", "0"), "ct_count", "message", "re_ct_id", "ct_id"));
            }
            break;
        case "11":
            list(x, sel("link", q, "apid"));
            break;
        case "12":
            list(x, sel("question", q, "apid"));
            break;
        case "14":
            if (q.containsKey("sg_id")) {
                wrap(x, "get_module_content", first(sel("product", q, "sg_id")));
            } else if (q.containsKey("storelist")) {
                paged(x, q, sel("product", q, "apid", "cst_id"));
            } else {
                paged(x, q, counted(sel("shop_type", q, "apid"), "sum", "product", "cst_id", "cst_id"));
            }
            break;
        case "15":
            if (q.containsKey("cl_id")) {
                wrap(x, "get_module_content", first(counted(sel("topic", q, "cl_id"), "ct_count", "comment", "cl_id", "cl_id")));
            } else if (q.containsKey("clt_id")) {
                paged(x, q, sel("topic", q, "apid", "clt_id"));
            } else {
                list(x, sel("category", q, "apid"));
            }
            break;
        case "16":
            list(x, q.containsKey("bsid") ? sel("slot", q, "bsid", "week") : sel("store", q, "apid"));
            break;
        case "19":
            if (q.containsKey("week")) {
                list(x, sel("hours", q, "hcid", "week"));
            } else {
                list(x, q.containsKey("hcid") ? sel("open", q, "hcid") : sel("clinic", q, "apid"));
            }
            break;
        default:
            break;
        }
    }

    /** A page of records from "start", filtered by "search"; count and page (the page size, from the setting) come first. */
    private void paged(StringBuilder x, Map<String, String> q, List<Map<String, String>> rs) {
        int size = num(setting(q).get("page"), 10), start = num(q.get("start"), 0);
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rs) {
            String text = (r.get("title") + " " + r.get("memo") + " " + r.get("intro")).toLowerCase();
            boolean all = true;
            for (String w : q.getOrDefault("search", "").toLowerCase().trim().split("\\s+")) {
                all &= text.contains(w);
            }
            if (all) {
                hits.add(r);
            }
        }
        List<Map<String, String>> page = hits.subList(Math.min(start, hits.size()), Math.min(start + size, hits.size()));
        tag(x, "count", String.valueOf(page.size()));
        tag(x, "page", String.valueOf(size));
        list(x, page);
    }

    /** Stores a booking unless its slot (bsid or hcid with booktime) is taken; answers the setting's message or error. */
    private void book(StringBuilder x, Map<String, String> q, Map<String, String> set, String table, String slot) {
        if (!sel(table, q, slot, "booktime").isEmpty()) {
            tag(x, "error", set.get("booked"));
        } else {
            table(table).add(params(q));
            tag(x, "message", set.get(q.get("order")));
        }
    }

    /** A posted message, reply or comment with its poster (the last set_fb_info of this wmid). */
    private Map<String, String> post(Map<String, String> q, String memo, String pic, boolean facebook) {
        Map<String, String> r = params(q), p = profile(q);
        if (memo != null) {
            r.put(memo, q.get("answer"));
        }
        r.put("ct_id", id());
        r.put("user_name", p.get("fb_name"));
        r.put(pic, facebook ? "http://graph.facebook.com/" + p.get("fb_id") + "/picture" : p.get("profile_imageurl"));
        r.put("user_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return r;
    }

    private Map<String, String> profile(Map<String, String> q) {
        List<Map<String, String>> p = sel("profile", q, "wmid");
        return first(p.isEmpty() ? select("profile", "wmid", "") : p);
    }

    /** The module's setting record: by apid, or by cid when the order carries no apid. */
    private Map<String, String> setting(Map<String, String> q) {
        return first(sel("setting", q, q.containsKey("apid") ? "apid" : "cid"));
    }

    private void message(StringBuilder x, Map<String, String> set, String order) {
        if (set.get(order) != null) {
            tag(x, "message", set.get(order));
        }
    }

    // ---- the verify host (service/xml.php): always refuses ----

    private synchronized String verify(Map<String, String> q) {
        String order = q.getOrDefault("order", "");
        log.computeIfAbsent("verify:" + order, k -> new ArrayList<Map<String, String>>()).add(q);
        StringBuilder x = new StringBuilder();
        if (order.equals("get_account")) {
            x.append("<vertify>1</vertify>");
        } else if (order.equals("get_aid_token")) {
            tag(x, "code", "0");
            tag(x, "message", first(table("verify")).get("message"));
        }
        return x.toString();
    }

    // ---- records ----

    private void load() throws IOException {
        List<Path> files = new ArrayList<Path>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir, "*.xml")) {
            ds.forEach(files::add);
        }
        Collections.sort(files);
        for (Path f : files) {
            Element root;
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement();
            } catch (Exception e) {
                throw new IOException(f + ": " + e, e);
            }
            for (Node r = root.getFirstChild(); r != null; r = r.getNextSibling()) {
                if (r instanceof Element) {
                    Map<String, String> rec = new LinkedHashMap<String, String>();
                    for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            rec.put(c.getNodeName(), c.getTextContent().trim());
                        }
                    }
                    table(r.getNodeName()).add(rec);
                }
            }
        }
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
    }

    /** Records whose fields match the pairs (field, value): equal, or one of a comma list such as "1,2,3". */
    private List<Map<String, String>> select(String name, String... kv) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table(name)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) {
                ok &= kv[i + 1] != null && r.containsKey(kv[i]) && Arrays.asList(r.get(kv[i]).split(",")).contains(kv[i + 1]);
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    /** Records whose named fields match the request's parameters of the same names. */
    private List<Map<String, String>> sel(String name, Map<String, String> q, String... keys) {
        String[] kv = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            kv[2 * i] = keys[i];
            kv[2 * i + 1] = q.get(keys[i]);
        }
        return select(name, kv);
    }

    /** Copies of the records with field = the number of records of table whose key equals the record's own field. */
    private List<Map<String, String>> counted(List<Map<String, String>> rs, String field, String table, String key, String own) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rs) {
            Map<String, String> c = new LinkedHashMap<String, String>(r);
            c.put(field, String.valueOf(select(table, key, r.get(own)).size()));
            out.add(c);
        }
        return out;
    }

    private static Map<String, String> first(List<Map<String, String>> rs) {
        return rs.isEmpty() ? new LinkedHashMap<String, String>() : rs.get(0);
    }

    private static Map<String, String> params(Map<String, String> q) {
        Map<String, String> r = new LinkedHashMap<String, String>(q);
        r.keySet().removeAll(COMMON);
        return r;
    }

    private static Map<String, String> kv(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- XML out ----

    private static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>').append(value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private static void fields(StringBuilder x, Map<String, String> r) {
        for (Map.Entry<String, String> e : r.entrySet()) {
            tag(x, e.getKey(), e.getValue());
        }
    }

    private static void wrap(StringBuilder x, String name, Map<String, String> r) {
        x.append('<').append(name).append('>');
        fields(x, r);
        x.append("</").append(name).append('>');
    }

    private static void list(StringBuilder x, List<Map<String, String>> rs) {
        for (Map<String, String> r : rs) {
            wrap(x, "list", r);
        }
    }

    // ---- HTTP ----

    private HttpHandler xml(Function<Map<String, String>, String> reply) {
        return ex -> {
            int code = 200;
            String body;
            try {
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>" + reply.apply(query(ex.getRequestURI().getRawQuery())) + "</xml>";
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                body = String.valueOf(e);
            }
            body = body.replace("{host}", "http://127.0.0.1:" + port());
            Matcher m = DAY.matcher(body);
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(b, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
            }
            m.appendTail(b);
            send(ex, code, "text/xml; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
        };
    }

    private void image(HttpExchange ex) throws IOException {
        Path f = dataDir.resolve("img").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(f)) {
            send(ex, 200, "image/png", Files.readAllBytes(f));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Query parameters, the first of a repeated name winning; %XX and + are decoded and raw UTF-8 bytes kept. */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            m.putIfAbsent(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int h = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, l = h < 0 ? -1 : Character.digit(b[i + 2], 16);
            if (b[i] == '%' && l >= 0) {
                o.write(h * 16 + l);
                i += 2;
            } else {
                o.write(b[i] == '+' ? ' ' : b[i]);
            }
        }
        return new String(o.toByteArray(), StandardCharsets.UTF_8);
    }
}
