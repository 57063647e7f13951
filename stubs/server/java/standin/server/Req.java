/*
 * Gathers query, form and multipart fields into plain maps. Multipart bodies are split on the
 * boundary text as ISO-8859-1, and each non-file value is then re-read as UTF-8 whatever charset
 * its part header declares.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stand-in server: its query, form or multipart fields and files. */
public class Req {
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Store store;

    private Req(Store store) {
        this.store = store;
    }

    static Req parse(HttpExchange ex, Store store) throws Exception {
        Req req = new Req(store);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            req.form(query);
        }
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = ApiServer.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                req.multipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                req.form(new String(body, StandardCharsets.UTF_8));
            }
        }
        return req;
    }

    private void form(String text) throws Exception {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start, String end) {
        int a = s.indexOf(start) + start.length();
        return s.substring(a, s.indexOf(end, a));
    }

    public String str(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** A required field: empty -> ApiError with the given message. */
    public String need(String key, String message) throws ApiError {
        String value = str(key);
        if (value.isEmpty()) {
            throw new ApiError(message);
        }
        return value;
    }

    public int integer(String key, int def) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double number(String key, double def) {
        try {
            return Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A field that carries JSON text (arrays or objects sent by the app). */
    public JsonElement json(String key) {
        String value = str(key);
        return value.isEmpty() ? null : JsonParser.parseString(value);
    }

    /** The member of a valid member_id + session_id pair; else code 0, log in again. */
    public JsonObject member() throws ApiError {
        JsonObject member = store.memberBySession(integer("member_id", -1), str("session_id"));
        if (member == null) {
            throw new ApiError(0, "Session expired, please log in again");
        }
        return member;
    }

    /** Paging: [from, to) of a list of size n for pageindex (from 0 or 1 as the app sends) and pagesize. */
    public int[] page(int n, int defaultSize) {
        int size = Math.max(1, integer("pagesize", defaultSize));
        int index = Math.max(0, integer("pageindex", 0));
        int from = Math.min(n, index * size);
        return new int[]{from, Math.min(n, from + size)};
    }

    public Map<String, String> copy() {
        return new HashMap<>(params);
    }
}
