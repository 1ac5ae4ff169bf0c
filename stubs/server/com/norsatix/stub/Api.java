package com.norsatix.stub;

/**
 * One endpoint of the stand-in server. Registered with {@link StubServer#route(String, Api)}.
 *
 * <p>The handler may return:
 * <ul>
 *   <li>a {@link Reply}, sent as it is;</li>
 *   <li>an org.json {@code JSONObject} or {@code JSONArray}, or a {@code String} of JSON text,
 *       sent as 200 application/json; charset=utf-8;</li>
 *   <li>a {@code byte[]}, sent as 200 image/png.</li>
 * </ul>
 * An exception thrown by the handler becomes a 500 answer with a JSON body
 * {"Success":false,"Message":"..."}.
 */
public interface Api {
    Object handle(Request request) throws Exception;
}
