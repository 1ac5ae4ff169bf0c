package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Cities, areas and Google's reverse geocoding, from the seed-user.json sections
 * locationCountries[{Id, Name}], locationStates[{Id, Name, CountryId}],
 * locationCities[{Id, Name, StateId}], locationAreas[{Id, Name, CityId}] and
 * locationPlaces[{Latitude, Longitude, Route, AreaId}].
 *
 * <ul>
 *   <li>GetAllCities?stateId= (RegisterFragment(Second), ProfileFragment, ProfileAdapter,
 *       CheckOutDetailFragment): Data[] {Id, Name} of the state's cities.</li>
 *   <li>GetAllAreas?cityId=: Data[] {Id, Name} of the city's areas.</li>
 *   <li>geocode (maps.googleapis.com/maps/api/geocode/json?address=LAT,LNG): the nearest seed
 *       place within 20 km as results[0].address_components (route, sublocality,
 *       administrative_area_level_2 = city, administrative_area_level_1 = state, country);
 *       status ZERO_RESULTS when none is near, INVALID_REQUEST when address is no LAT,LNG.</li>
 * </ul>
 */
final class LocationApi {
    private static final double NEAR_KM = 20;

    private LocationApi() {
    }

    static void register() {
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

    private static JSONArray idNames(List<JSONObject> list, String parentKey, int parentId) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject o : list) {
            if (o.optInt(parentKey) == parentId) {
                data.put(new JSONObject().put("Id", o.getInt("Id")).put("Name", o.getString("Name")));
            }
        }
        return data;
    }

    private static Object geocode(Request req) throws Exception {
        JSONObject answer = new JSONObject().put("results", new JSONArray());
        String[] latLng = String.valueOf(req.query("address")).split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (RuntimeException e) {
            return answer.put("status", "INVALID_REQUEST");
        }
        JSONObject nearest = null;
        double best = NEAR_KM;
        for (JSONObject p : Catalog.list("locationPlaces")) {
            double km = distanceKm(lat, lng, p.getDouble("Latitude"), p.getDouble("Longitude"));
            if (km <= best) {
                best = km;
                nearest = p;
            }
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
                .put("types", new JSONArray().put("street_address"));
        answer.getJSONArray("results").put(result);
        return answer.put("status", "OK");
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
