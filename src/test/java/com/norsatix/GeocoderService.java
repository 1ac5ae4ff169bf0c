/*
 * Shadows Geocoder's listener-based getFromLocationName with an HTTP request to the geocoding JSON
 * endpoint, turning each result's formatted address and location into an Address for the listener.
 * Any failure is reported through onError instead of a result.
 */
package com.norsatix;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The device's geocoder service, which Robolectric lacks (its Geocoder.getFromLocationName waits
 * for a service that never answers): like a phone's network geocoder it asks Google's geocoding
 * for the place named, which here is the stand-in (stubs/server, through the proxy).
 */
@Implements(Geocoder.class)
public class GeocoderService {

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                       double lowerLeftLongitude, double upperRightLatitude,
                                       double upperRightLongitude, Geocoder.GeocodeListener listener) {
        try {
            // Only the URL-encoded name is sent; the bounding-box arguments are not used.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://maps.googleapis.com/maps/api/geocode/json?address="
                    + URLEncoder.encode(locationName, "UTF-8")).openConnection();
            String text;
            // The \A delimiter makes one next() return the whole body; an empty body becomes an
            // empty string, which then fails as JSON and goes to onError.
            try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                text = s.hasNext() ? s.next() : "";
            }
            JSONArray results = new JSONObject(text).getJSONArray("results");
            List<Address> found = new ArrayList<>();
            // At most maxResults addresses are kept, in the order the server lists them.
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
                Address address = new Address(Locale.US);
                address.setAddressLine(0, results.getJSONObject(i).getString("formatted_address"));
                address.setLatitude(location.getDouble("lat"));
                address.setLongitude(location.getDouble("lng"));
                found.add(address);
            }
            listener.onGeocode(found);
        } catch (Exception e) {
            // Network and parse exceptions alike reach the listener as their string form, so the
            // caller never sees a throw.
            listener.onError(String.valueOf(e));
        }
    }
}
