package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access to the restaurant, menu and coupons of the seed (stubs/server/seed.json), shared by
 * the area classes. Seed items may leave out flags and units: the defaults are filled in here.
 *
 * <p>Seed shapes: settings{RestaurantId, ...}; masterCategories[{MasterCategoryId,
 * MasterCategoryName, MasterCategoryDescription, ImagePath}]; categories[{CategoryId,
 * MasterCategoryId, CategoryName, CategoryDescription, ImagePath, PromotionDescription?}];
 * items[{ItemId, CategoryId, ItemName, ItemDescription, ImagePath, Images?[], BasePrice,
 * RevisedPrice (null = no discount), UnitDescription?, Units?[{UnitId, UnitName,
 * UnitDescription, SellingPrice, RevisedSellingPrice}], IsVegItem?, IsVegNonVegSpecific?,
 * Spicyness?, IsRecommended?, IsNew?, OutOfStock?, IsVisibleOnlyMinPrice?,
 * PromotionDescription?}]; coupons[{CouponId, RestaurantId, Code, ...}]; offerImages[{...}].
 */
final class Catalog {
    private Catalog() {
    }

    // ------------------------------------------------------------------ sections

    static JSONObject settings() {
        return StubServer.seed().optJSONObject("settings");
    }

    static int restaurantId() {
        return settings().optInt("RestaurantId", 1);
    }

    static List<JSONObject> masterCategories() {
        return list("masterCategories");
    }

    static List<JSONObject> categories() {
        return list("categories");
    }

    static List<JSONObject> items() {
        return list("items");
    }

    static List<JSONObject> coupons() {
        return list("coupons");
    }

    static List<JSONObject> offerImages() {
        return list("offerImages");
    }

    static List<JSONObject> list(String section) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = StubServer.seed().optJSONArray(section);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ lookups

    static JSONObject masterCategory(int id) {
        return byId(masterCategories(), "MasterCategoryId", id);
    }

    static JSONObject category(int id) {
        return byId(categories(), "CategoryId", id);
    }

    static JSONObject item(int id) {
        return byId(items(), "ItemId", id);
    }

    static JSONObject coupon(int id) {
        return byId(coupons(), "CouponId", id);
    }

    static JSONObject byId(List<JSONObject> list, String key, int id) {
        for (JSONObject o : list) {
            if (o.optInt(key, Integer.MIN_VALUE) == id) {
                return o;
            }
        }
        return null;
    }

    static List<JSONObject> categoriesOf(int masterCategoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : categories()) {
            if (c.optInt("MasterCategoryId") == masterCategoryId) {
                out.add(c);
            }
        }
        return out;
    }

    static List<JSONObject> itemsOf(int categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : items()) {
            if (i.optInt("CategoryId") == categoryId) {
                out.add(i);
            }
        }
        return out;
    }

    /** The master category of an item or category (by its MasterCategoryId or CategoryId). */
    static JSONObject masterOf(JSONObject itemOrCategory) {
        if (itemOrCategory.has("MasterCategoryId")) {
            return masterCategory(itemOrCategory.optInt("MasterCategoryId"));
        }
        JSONObject c = category(itemOrCategory.optInt("CategoryId"));
        return c == null ? null : masterCategory(c.optInt("MasterCategoryId"));
    }

    // ------------------------------------------------------------------ item facts

    static double basePrice(JSONObject item) {
        return item.optDouble("BasePrice", 0.0);
    }

    /** The revised (discounted) price, or null when the item has none. */
    static Double revisedPrice(JSONObject item) {
        return item.isNull("RevisedPrice") ? null : item.optDouble("RevisedPrice");
    }

    /** The price a customer pays: the revised price if any, else the base price. */
    static double effectivePrice(JSONObject item) {
        Double r = revisedPrice(item);
        return r != null ? r : basePrice(item);
    }

    /** Discounted: a revised price below the base price. */
    static boolean isDiscounted(JSONObject item) {
        Double r = revisedPrice(item);
        return r != null && r < basePrice(item);
    }

    /**
     * The item's units: its seed "Units", or one default unit "Regular" (UnitId = ItemId*10+1)
     * priced as the item. Each: UnitId, UnitName, UnitDescription, UnitPrice, SellingPrice,
     * RevisedSellingPrice (number or JSON null).
     */
    static List<JSONObject> units(JSONObject item) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = item.optJSONArray("Units");
        try {
            if (a != null && a.length() > 0) {
                for (int i = 0; i < a.length(); i++) {
                    JSONObject u = a.getJSONObject(i);
                    JSONObject unit = new JSONObject();
                    double selling = u.has("SellingPrice") ? u.optDouble("SellingPrice")
                            : u.optDouble("UnitPrice", basePrice(item));
                    unit.put("UnitId", u.getInt("UnitId"));
                    unit.put("UnitName", u.optString("UnitName", "Regular"));
                    unit.put("UnitDescription", u.optString("UnitDescription", u.optString("UnitName", "Regular")));
                    unit.put("UnitPrice", u.has("UnitPrice") ? u.optDouble("UnitPrice") : selling);
                    unit.put("SellingPrice", selling);
                    unit.put("RevisedSellingPrice", u.isNull("RevisedSellingPrice")
                            ? JSONObject.NULL : (Object) u.optDouble("RevisedSellingPrice"));
                    out.add(unit);
                }
            } else {
                JSONObject unit = new JSONObject();
                unit.put("UnitId", item.getInt("ItemId") * 10 + 1);
                unit.put("UnitName", "Regular");
                unit.put("UnitDescription", item.optString("UnitDescription", "Regular"));
                unit.put("UnitPrice", basePrice(item));
                unit.put("SellingPrice", basePrice(item));
                Double r = revisedPrice(item);
                unit.put("RevisedSellingPrice", r == null ? JSONObject.NULL : (Object) r);
                out.add(unit);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad units in seed item " + item, e);
        }
        return out;
    }

    static double minUnitPrice(JSONObject item) {
        double min = Double.MAX_VALUE;
        for (JSONObject u : units(item)) {
            min = Math.min(min, u.optDouble("SellingPrice"));
        }
        return min == Double.MAX_VALUE ? basePrice(item) : min;
    }

    static double maxUnitPrice(JSONObject item) {
        double max = -Double.MAX_VALUE;
        for (JSONObject u : units(item)) {
            max = Math.max(max, u.optDouble("SellingPrice"));
        }
        return max == -Double.MAX_VALUE ? basePrice(item) : max;
    }

    /** The unit description shown under an item: its own, else its first unit's. */
    static Object unitDescription(JSONObject item) {
        if (!item.isNull("UnitDescription")) {
            return item.optString("UnitDescription");
        }
        List<JSONObject> units = units(item);
        return units.isEmpty() ? JSONObject.NULL : units.get(0).optString("UnitDescription");
    }

    /** The item's image paths: its "Images", else its ImagePath alone. */
    static List<String> images(JSONObject item) {
        List<String> out = new ArrayList<>();
        JSONArray a = item.optJSONArray("Images");
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                out.add(a.optString(i));
            }
        }
        if (out.isEmpty() && !item.isNull("ImagePath")) {
            out.add(item.optString("ImagePath"));
        }
        return out;
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A seed value or JSON null (Android's put(key, null) would drop the key). */
    static Object valueOrNull(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null ? JSONObject.NULL : v;
    }

    static Object nullable(Object v) {
        return v == null ? JSONObject.NULL : v;
    }
}
