package com.norsatix.stub;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The web pages that WebViewActivity loads (terms, privacy policy, contact, about us under
 * /aPP/UserFront/, and the restaurant's portal home page on port 81), served as plain HTML by a
 * route on the whole path. seed-user.json "userPages" maps each path to the page's title; the
 * page names the restaurant of the seed settings.
 */
final class PagesApi {
    private PagesApi() {
    }

    static void register() {
        JSONObject pages = StubServer.seed().optJSONObject("userPages");
        if (pages == null) {
            return;
        }
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String path = it.next();
            String title = pages.optString(path);
            StubServer.route(path, req -> Reply.html("<html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + Catalog.settings().optString("RestaurantName") + "</p></body></html>"));
        }
    }
}
