package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Countries, states, cities, areas and Google's geocoding: the one set of places that the
 * account screens and the checkout share, from the seed-user.json sections
 * locationCountries[{Id, Name, CountryCode}], locationStates[{Id, Name, Value, CountryId}],
 * locationCities[{Id, Name, StateId}], locationAreas[{Id, Name, CityId, DeliveryCharge,
 * DeliveryTime, ExpressDeliveryCharge}] and locationPlaces[{Latitude, Longitude, Route, AreaId}].
 *
 * <ul>
 *   <li>GetAllCountries, getcountryCode?CountryId= (Message[0] the dialling code as a string),
 *       GetAllStates?countryId= (Data[] also Value) (CheckOutDetailFragment).</li>
 *   <li>GetAllCities?stateId= (RegisterFragment(Second), ProfileFragment, ProfileAdapter,
 *       CheckOutDetailFragment): Data[] {Id, Name} of the state's cities.</li>
 *   <li>GetAllAreas?cityId=: Data[] {Id, Name} of the city's areas.</li>
 *   <li>geocode (maps.googleapis.com/maps/api/geocode/json?address=LAT,LNG): the nearest seed
 *       place within 20 km; address=text: the place whose route is named in it, else the first
 *       place of the city named in it. results[0] has address_components (route, sublocality,
 *       administrative_area_level_2 = city, administrative_area_level_1 = state, country),
 *       formatted_address and geometry.location; status ZERO_RESULTS when none is found,
 *       INVALID_REQUEST without an address.</li>
 * </ul>
 */
final class LocationApi {
    private static final double NEAR_KM = 20;

    private LocationApi() {
    }

    static void register() {
        StubServer.route("GetAllCountries", r -> StubServer.ok(idNames(Catalog.list("locationCountries"), null, 0)));
        StubServer.route("getcountryCode", LocationApi::countryCode);
        StubServer.route("GetAllStates", r -> StubServer.ok(idNames(Catalog.list("locationStates"), "CountryId", r.intParam("countryId", 0))));
        StubServer.route("GetAllCities", LocationApi::cities);
        StubServer.route("GetAllAreas", LocationApi::areas);
        StubServer.route("geocode", LocationApi::geocode);
    }

    private static Object cities(Request req) throws Exception {
        Integer stateId = req.intOrNull("stateId");
        if (stateId == null) {
            return StubServer.fail("stateId is required");
        }
        return StubServer.ok(idNames(Catalog.list("locationCities"), "StateId", stateId));
    }

    private static Object areas(Request req) throws Exception {
        Integer cityId = req.intOrNull("cityId");
        if (cityId == null) {
            return StubServer.fail("cityId is required");
        }
        return StubServer.ok(idNames(Catalog.list("locationAreas"), "CityId", cityId));
    }

    private static Object countryCode(Request req) throws Exception {
        JSONObject c = name("locationCountries", req.intParam("CountryId", 0));
        return c == null ? CartApi.failList("No country " + req.param("CountryId")) : CartApi.okList(c.getString("CountryCode"));
    }

    private static JSONArray idNames(List<JSONObject> list, String parentKey, int parentId) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject o : list) {
            if (parentKey == null || o.optInt(parentKey) == parentId) {
                JSONObject entry = new JSONObject().put("Id", o.getInt("Id")).put("Name", o.getString("Name"));
                data.put(o.has("Value") ? entry.put("Value", o.getString("Value")) : entry);
            }
        }
        return data;
    }

    private static Object geocode(Request req) throws Exception {
        JSONObject answer = new JSONObject().put("results", new JSONArray());
        String asked = req.query("address");
        if (asked == null || asked.trim().isEmpty()) {
            return answer.put("status", "INVALID_REQUEST");
        }
        JSONObject nearest = null;
        String[] latLng = asked.split(",");
        try {
            double lat = Double.parseDouble(latLng[0].trim());
            double lng = Double.parseDouble(latLng[1].trim());
            double best = NEAR_KM;
            for (JSONObject p : Catalog.list("locationPlaces")) {
                double km = distanceKm(lat, lng, p.getDouble("Latitude"), p.getDouble("Longitude"));
                if (km <= best) {
                    best = km;
                    nearest = p;
                }
            }
        } catch (RuntimeException notCoordinates) {
            nearest = named(asked.toLowerCase(Locale.ROOT));
        }
        if (nearest == null) {
            return answer.put("status", "ZERO_RESULTS");
        }
        JSONObject area = name("locationAreas", nearest.getInt("AreaId"));
        JSONObject city = name("locationCities", area.getInt("CityId"));
        JSONObject state = name("locationStates", city.getInt("StateId"));
        JSONObject country = name("locationCountries", state.getInt("CountryId"));
        JSONArray components = new JSONArray()
                .put(component(nearest.getString("Route"), "route"))
                .put(component(area.getString("Name"), "political", "sublocality", "sublocality_level_1"))
                .put(component(city.getString("Name"), "locality", "political"))
                .put(component(city.getString("Name"), "administrative_area_level_2", "political"))
                .put(component(state.getString("Name"), "administrative_area_level_1", "political"))
                .put(component(country.getString("Name"), "country", "political"));
        JSONObject result = new JSONObject()
                .put("address_components", components)
                .put("formatted_address", nearest.getString("Route") + ", " + area.getString("Name") + ", "
                        + city.getString("Name") + ", " + country.getString("Name"))
                .put("types", new JSONArray().put("street_address"))
                .put("geometry", new JSONObject().put("location", new JSONObject()
                        .put("lat", nearest.getDouble("Latitude")).put("lng", nearest.getDouble("Longitude"))));
        answer.getJSONArray("results").put(result);
        return answer.put("status", "OK");
    }

    /** The place whose route the text names, else the first place of the city it names. */
    private static JSONObject named(String text) {
        for (JSONObject p : Catalog.list("locationPlaces")) {
            if (text.contains(p.optString("Route").toLowerCase(Locale.ROOT))) {
                return p;
            }
        }
        for (JSONObject p : Catalog.list("locationPlaces")) {
            JSONObject city = name("locationCities", name("locationAreas", p.optInt("AreaId")).optInt("CityId"));
            if (text.contains(city.optString("Name").toLowerCase(Locale.ROOT))) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject component(String name, String... types) throws Exception {
        JSONArray t = new JSONArray();
        for (String type : types) {
            t.put(type);
        }
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", t);
    }

    /** The seed entry of a location section with that Id. */
    static JSONObject name(String section, int id) {
        return Catalog.byId(Catalog.list(section), "Id", id);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
