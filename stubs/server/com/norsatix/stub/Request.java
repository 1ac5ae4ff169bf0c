package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the stand-in server saw it. Parameter names are looked up without regard to
 * case, as the app spells them in several ways (restaurantId, restaurantid, RestaurantId).
 */
public final class Request {
    /** GET, POST, ... */
    public final String method;
    /** The absolute URL of the proxy request line, e.g. http://203.0.113.10:744/aPi/api/X?a=1. */
    public final String url;
    /** Lower-case host name the app aimed at, e.g. 203.0.113.10 or maps.googleapis.com. */
    public final String host;
    /** Port the app aimed at (744, 81, 80, ...). */
    public final int port;
    /** Decoded path, e.g. /aPi/api/GetCouponData, exactly as sent (case and double slashes kept). */
    public final String path;
    /** Last non-empty path segment, e.g. GetCouponData. */
    public final String endpoint;
    /** Undecoded query string, or "" when there is none. */
    public final String rawQuery;
    /** Request body as text (UTF-8), "" when there is none. */
    public final String body;
    /** Content-Type header, "" when absent. */
    public final String contentType;

    private final Map<String, String> query;      // lower-case name -> decoded value (first wins)
    private final Map<String, String> rawValues;  // lower-case name -> undecoded value
    private final Map<String, String> form;       // lower-case name -> decoded value
    private final Map<String, String> headers;    // lower-case name -> value
    private final JSONObject json;
    private final JSONArray jsonArray;

    Request(String method, String url, String host, int port, String path, String rawQuery,
            Map<String, String> headers, String body) {
        this.method = method == null ? "GET" : method.toUpperCase(Locale.ROOT);
        this.url = url;
        this.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        this.port = port;
        this.path = path == null ? "/" : path;
        this.rawQuery = rawQuery == null ? "" : rawQuery;
        this.body = body == null ? "" : body;
        this.headers = headers;
        String ct = header("Content-Type");
        this.contentType = ct == null ? "" : ct;
        this.endpoint = lastSegment(this.path);

        this.query = new LinkedHashMap<>();
        this.rawValues = new LinkedHashMap<>();
        parsePairs(this.rawQuery, query, rawValues);

        this.form = new LinkedHashMap<>();
        if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parsePairs(this.body, form, new LinkedHashMap<String, String>());
        }

        JSONObject o = null;
        JSONArray a = null;
        String trimmed = this.body.trim();
        if (trimmed.startsWith("{")) {
            try {
                o = new JSONObject(trimmed);
            } catch (Exception ignored) {
                // not JSON after all
            }
        } else if (trimmed.startsWith("[")) {
            try {
                a = new JSONArray(trimmed);
            } catch (Exception ignored) {
                // not JSON after all
            }
        }
        this.json = o;
        this.jsonArray = a;
    }

    // ------------------------------------------------------------------ lookups

    /** Decoded query parameter (case-insensitive name), or null when absent. */
    public String query(String name) {
        return query.get(name.toLowerCase(Locale.ROOT));
    }

    /** Undecoded query parameter value (case-insensitive name), or null when absent. */
    public String rawQuery(String name) {
        return rawValues.get(name.toLowerCase(Locale.ROOT));
    }

    /** Form parameter of an application/x-www-form-urlencoded body, or null. */
    public String form(String name) {
        return form.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * A parameter from the query, else the form body, else a top-level field of a JSON object
     * body (its text; JSON null gives "null"). Null when none has it.
     */
    public String param(String name) {
        String v = query(name);
        if (v == null) {
            v = form(name);
        }
        if (v == null && json != null) {
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equalsIgnoreCase(name)) {
                    Object value = json.opt(k);
                    v = value == null ? null : String.valueOf(value);
                    break;
                }
            }
        }
        return v;
    }

    public boolean has(String name) {
        return param(name) != null;
    }

    /** True when the parameter is absent, empty, blank or the text "null" (any case). */
    public boolean isBlank(String name) {
        return blank(param(name));
    }

    /** Integer parameter; absent, blank, "null" or not a number give {@code def}. "3.0" gives 3. */
    public int intParam(String name, int def) {
        Integer v = intOrNull(name);
        return v == null ? def : v;
    }

    /** Integer parameter, or null when absent, blank, "null" or not a number. */
    public Integer intOrNull(String name) {
        String v = param(name);
        if (blank(v)) {
            return null;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(v.trim());
                return (int) d;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /** Double parameter; absent, blank, "null" or not a number give {@code def}. */
    public double doubleParam(String name, double def) {
        String v = param(name);
        if (blank(v)) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Boolean parameter: "true"/"false" (any case), "1"/"0"; anything else gives {@code def}. */
    public boolean boolParam(String name, boolean def) {
        Boolean v = boolOrNull(name);
        return v == null ? def : v;
    }

    /** Boolean parameter, or null when absent, blank, "null" or not a boolean. */
    public Boolean boolOrNull(String name) {
        String v = param(name);
        if (blank(v)) {
            return null;
        }
        String t = v.trim();
        if (t.equalsIgnoreCase("true") || t.equals("1")) {
            return Boolean.TRUE;
        }
        if (t.equalsIgnoreCase("false") || t.equals("0")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** Decoded query parameters, names as the app spelled them lower-cased, in order. */
    public Map<String, String> queryParams() {
        return Collections.unmodifiableMap(query);
    }

    /** Form parameters (lower-case names). */
    public Map<String, String> formParams() {
        return Collections.unmodifiableMap(form);
    }

    /** The JSON object body, or null when the body is not a JSON object. */
    public JSONObject json() {
        return json;
    }

    /** The JSON array body, or null when the body is not a JSON array. */
    public JSONArray jsonArray() {
        return jsonArray;
    }

    /** A request header (case-insensitive name), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The Authorization header as sent, e.g. "amx KEY", or null. */
    public String authorization() {
        return header("Authorization");
    }

    /** The key of the Authorization header without its "amx " scheme, or "" when absent. */
    public String authKey() {
        String a = authorization();
        if (a == null) {
            return "";
        }
        a = a.trim();
        int sp = a.indexOf(' ');
        return sp < 0 ? a : a.substring(sp + 1).trim();
    }

    public boolean isPost() {
        return "POST".equals(method);
    }

    @Override
    public String toString() {
        return method + " " + url + (body.isEmpty() ? "" : " body=" + body);
    }

    // ------------------------------------------------------------------ helpers

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty() || v.trim().equalsIgnoreCase("null");
    }

    static String lastSegment(String path) {
        String p = path;
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        int i = p.lastIndexOf('/');
        return i < 0 ? p : p.substring(i + 1);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parsePairs(String text, Map<String, String> decoded, Map<String, String> raw) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            String key = decode(k).toLowerCase(Locale.ROOT);
            if (!decoded.containsKey(key)) {
                decoded.put(key, decode(v));
                raw.put(key, v);
            }
        }
    }
}
