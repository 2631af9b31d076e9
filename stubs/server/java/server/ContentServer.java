// Stand-in for the maker's content server: the HTTP API that db.Conn and MyConn call (project package and update check,
// events, sights, national values, tours, games, packs, push channels, rated pages). JDK only; every answer is computed
// from the data files in stubs/server/data; push registrations and ratings (set by the tests, as the maker's website
// would) are kept in memory while it runs.
// Protocol: paths under the base URL, parameters in the query or a POST form; answers are JSON, packs and files bytes.
//   project/size|update|package?ids=&versions=   package size, update check (projects.json), the package zip
//   events?since=                                {"table":[rows]} of data/events/*.json changed since (ms or date)
//   push/register|unregister?token=&channel=     {"success":bool};  rated?token=  the token's rated page ids
//   <kind>/<name>.zip                            the files of data/<kind>/packs/<name>/;  files/<path>  a data file
//   <dir>/<file>[/check|/deleted|/info]?lang=&since=&ids=   rows of data/<dir>/<file>.json, {"update":bool},
//                                                deleted ids, or [{id, updatedAt}]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    private static final String END_MARK = "<!-- CONTENT_END -->";
    private final HttpServer http;
    private final Path data;
    private final Map<String, Set<String>> registrations = new ConcurrentHashMap<>();
    private final Map<String, Set<Integer>> ratings = new ConcurrentHashMap<>();

    private ContentServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on port (0 = a free one) serving stubs/server/data, or the directory named by System property "server.data". */
    public static ContentServer start(int port) {
        return start(port, Paths.get(System.getProperty("server.data", "stubs/server/data")));
    }

    public static ContentServer start(int port, Path data) {
        try {
            return new ContentServer(port, data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Push token -> registered channel ids. */
    public Map<String, Set<String>> registrations() {
        return registrations;
    }

    /** Push token -> rated page ids. */
    public Map<String, Set<Integer>> ratings() {
        return ratings;
    }

    public static void main(String[] args) {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("content server at " + s.getUrl() + " serving " + s.data.toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String p = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()))
                q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object answer;
            try {
                answer = answer(p, q);
            } catch (RuntimeException | IOException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (answer == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else if (answer instanceof byte[]) send(ex, 200, "application/octet-stream", (byte[]) answer);
            else send(ex, 200, "application/json; charset=utf-8", text(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String p, Map<String, String> q) throws IOException {
        List<Integer> ids = ints(q.get("ids"));
        String token = q.getOrDefault("token", "");
        switch (p) {
            case "project/size": return Map.of("size", projectPackage(ids).length);
            case "project/update": return update(ids, ints(q.get("versions")));
            case "project/package": return projectPackage(ids);
            case "events": return tables(data.resolve("events"), q, null);
            case "push/register":
            case "push/unregister":
                if (token.isEmpty() || q.get("channel") == null) return Map.of("success", false);
                Set<String> set = registrations.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet());
                if (p.endsWith("unregister")) set.remove(q.get("channel")); else set.add(q.get("channel"));
                return Map.of("success", true);
            case "rated": return new ArrayList<>(ratings.getOrDefault(token, Set.of()));
        }
        if (p.endsWith(".zip")) {
            // "<kind>/<name>.zip": the files of data/<kind>/packs/<name>/
            int slash = p.lastIndexOf('/');
            Path dir = data.resolve(p.substring(0, Math.max(slash, 0))).resolve("packs").resolve(p.substring(slash + 1, p.length() - 4)).normalize();
            return dir.startsWith(data) && Files.isDirectory(dir) ? zip(Map.of(), Map.of(dir, "")) : null;
        }
        if (p.startsWith("files/")) {
            Path f = data.resolve(p).normalize();
            return f.startsWith(data.resolve("files")) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        // "<dir>/<file>[/check|/deleted|/info]": rows of data/<dir>/<file>.json
        String op = p.substring(p.lastIndexOf('/') + 1);
        boolean isOp = Arrays.asList("check", "deleted", "info").contains(op);
        Path f = data.resolve((isOp ? p.substring(0, p.lastIndexOf('/')) : p) + ".json").normalize();
        if (!f.startsWith(data) || !Files.isRegularFile(f)) return null;
        long since = since(q.get("since"));
        List<Map<String, Object>> all = rows(f);
        if (op.equals("check"))
            return Map.of("update", all.stream().anyMatch(r -> time(r.get("updatedAt")) > since || time(r.get("deletedAt")) > since));
        if (op.equals("deleted"))
            return all.stream().filter(r -> lang(r, q) && time(r.get("deletedAt")) > since).map(r -> r.get("id")).collect(Collectors.toList());
        List<Map<String, Object>> rows = filter(all, q);
        if (op.equals("info")) return rows.stream().map(r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.get("id"));
            m.put("updatedAt", r.getOrDefault("updatedAt", r.get("updated_at")));
            return m;
        }).collect(Collectors.toList());
        if ("false".equals(q.get("images"))) rows.forEach(r -> r.remove("images"));
        return rows;
    }

    /** Rows in the language asked for, newer than since, not deleted, among the ids asked for. */
    private List<Map<String, Object>> filter(List<Map<String, Object>> rows, Map<String, String> q) {
        long since = since(q.get("since"));
        List<Integer> ids = ints(q.get("ids"));
        return rows.stream().filter(r -> lang(r, q) && r.get("deletedAt") == null
                && (!r.containsKey("updatedAt") || time(r.get("updatedAt")) > since)
                && (ids.isEmpty() || !r.containsKey("id") || ids.contains(((Number) r.get("id")).intValue())))
                .collect(Collectors.toList());
    }

    private static boolean lang(Map<String, Object> r, Map<String, String> q) {
        return q.get("lang") == null || r.get("lang") == null || q.get("lang").equals(r.get("lang"));
    }

    /** {"<table>":[rows]} from every <table>.json of dir; rows of other projects are left out. */
    private Map<String, Object> tables(Path dir, Map<String, String> q, List<Integer> projects) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.filter(x -> x.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                List<Map<String, Object>> rows = filter(rows(f), q);
                String key = f.getFileName().toString().equals("Project.json") ? "id" : "projectId";
                if (projects != null) rows.removeIf(r -> r.get(key) != null && !projects.contains(((Number) r.get(key)).intValue()));
                out.put(f.getFileName().toString().replace(".json", ""), rows);
            }
        }
        return out;
    }

    private List<Map<String, Object>> update(List<Integer> ids, List<Integer> versions) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> meta : rows(data.resolve("projects.json"))) {
            int id = ((Number) meta.get("id")).intValue(), at = ids.indexOf(id);
            if (at < 0) continue;
            int version = ((Number) meta.get("version")).intValue();
            Map<String, Object> m = new LinkedHashMap<>(meta);
            m.put("updateable", version > (at < versions.size() ? versions.get(at) : 0));
            m.put("size", projectPackage(List.of(id)).length / 1024);
            out.add(m);
        }
        return out;
    }

    /** The project package (no ids = every project of projects.json): package.json with the rows of data/project/*.json, the project files and the template files. */
    private byte[] projectPackage(List<Integer> ids) throws IOException {
        if (ids.isEmpty()) for (Map<String, Object> meta : rows(data.resolve("projects.json"))) ids.add(((Number) meta.get("id")).intValue());
        Map<String, Object> tables = tables(data.resolve("project"), Map.of(), ids);
        Map<Object, Object> versions = new HashMap<>();
        for (Map<String, Object> meta : rows(data.resolve("projects.json"))) versions.put(meta.get("id"), meta.get("version"));
        for (Map.Entry<String, Object> t : tables.entrySet())
            for (Object o : (List<?>) t.getValue()) {
                @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) o;
                if (t.getKey().equals("Project") && versions.containsKey(r.get("id"))) r.put("version", versions.get(r.get("id")));
                Object tpl = r.remove("template");
                if (tpl == null) continue;
                Path file = data.resolve("templates").resolve(String.valueOf(r.get("lang"))).resolve(tpl.toString());
                if (!Files.isRegularFile(file)) file = data.resolve("templates").resolve(tpl.toString());
                String html = Files.readString(file);
                int end = html.indexOf(END_MARK);
                r.put("content_start", end < 0 ? html : html.substring(0, end));
                r.put("content_end", end < 0 ? "" : html.substring(end + END_MARK.length()));
            }
        Map<Path, String> dirs = new LinkedHashMap<>();
        for (int id : ids) {
            dirs.put(data.resolve("project").resolve("files"), id + "/files/");
            dirs.put(data.resolve("templates"), id + "/templates/");
        }
        // Walk pages' tracks, named by the walk page's content id, go to the app's tours dir.
        dirs.put(data.resolve("project").resolve("tours"), "tours/");
        return zip(Map.of("package.json", text(tables)), dirs);
    }

    /** JSON text of v, with "{server}/" in the data (images, links) made into this server's URL. */
    private String text(Object v) {
        return Json.write(v).replace("{server}/", getUrl());
    }

    /** A zip of the given texts plus every file under each directory (html templates left out), each under its prefix. */
    private byte[] zip(Map<String, String> texts, Map<Path, String> dirs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> t : texts.entrySet()) {
                z.putNextEntry(new ZipEntry(t.getKey()));
                z.write(t.getValue().getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<Path, String> d : dirs.entrySet()) {
                if (!Files.isDirectory(d.getKey())) continue;
                try (Stream<Path> files = Files.walk(d.getKey())) {
                    for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                        String rel = d.getKey().relativize(f).toString().replace('\\', '/');
                        if (!d.getValue().isEmpty() && rel.endsWith(".html")) continue;
                        z.putNextEntry(new ZipEntry(d.getValue() + rel));
                        // pack rows (tours' <id>.json) name files on this server too
                        z.write(rel.endsWith(".json") ? Files.readString(f).replace("{server}/", getUrl()).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f));
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Path f) throws IOException {
        return (List<Map<String, Object>>) Json.parse(Files.readString(f));
    }

    private static List<Integer> ints(String csv) {
        List<Integer> l = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.isBlank()) l.add(Integer.parseInt(s.trim()));
        return l;
    }

    /** since= as epoch ms or "yyyy-MM-dd HH:mm[:ss]"; absent = everything. */
    private static long since(String s) {
        if (s == null || s.isBlank()) return Long.MIN_VALUE;
        return s.matches("-?\\d+") ? Long.parseLong(s) : time(s);
    }

    /** "yyyy-MM-dd HH:mm[:ss]" in local time; absent = never. */
    private static long time(Object s) {
        if (s == null) return Long.MIN_VALUE;
        String t = s.toString().trim();
        try {
            return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + t);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.skip() < s.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return v;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private Object value() {
            char c = s.charAt(skip());
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (s.charAt(skip()) == '}') { i++; return m; }
                do {
                    skip();
                    String k = string();
                    if (s.charAt(skip()) != ':') throw new IllegalArgumentException("JSON: ':' expected at " + i);
                    i++;
                    m.put(k, value());
                } while (s.charAt(skip()) == ',' && ++i > 0);
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (s.charAt(skip()) == ']') { i++; return l; }
                do l.add(value()); while (s.charAt(skip()) == ',' && ++i > 0);
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: value expected at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(skip()) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Iterable) {
                b.append('[');
                String sep = "";
                for (Object o : (Iterable<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else b.append(v);
        }
    }
}
