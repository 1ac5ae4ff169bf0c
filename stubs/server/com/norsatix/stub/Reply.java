package com.norsatix.stub;

import java.nio.charset.StandardCharsets;

/** An HTTP answer of the stand-in server: status, content type and body bytes. */
public final class Reply {
    public static final String JSON = "application/json; charset=utf-8";
    public static final String HTML = "text/html; charset=utf-8";
    public static final String PNG = "image/png";

    final int status;
    final String contentType;
    final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** JSON text (a JSONObject, JSONArray or String; its toString() is sent) with a status. */
    public static Reply json(int status, Object json) {
        return new Reply(status, JSON, String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(Object json) {
        return json(200, json);
    }

    /** An HTML page, for the WebView pages under /aPP/UserFront/. */
    public static Reply html(String html) {
        return new Reply(200, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply png(byte[] bytes) {
        return new Reply(200, PNG, bytes);
    }

    public int status() {
        return status;
    }

    public String contentType() {
        return contentType;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
