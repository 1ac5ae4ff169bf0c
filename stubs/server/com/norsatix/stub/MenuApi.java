package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Menu, browsing, search, offers and the coupon list.
 *
 * <ul>
 *   <li>GetAppOfferImage?restaurantid=1 (MainCategoryFragment reads BannerPath,
 *       SelectDateFragment reads ImagePath)</li>
 *   <li>GetMasterCategoryListForPlaceOrder?restaurantId=1&amp;dateTime= (MainCategoryFragment,
 *       CategoryFragment)</li>
 *   <li>GetAllItemCategoriesForMobile?restaurantid=1&amp;MasterCategoryId=&lt;id|0&gt;&amp;dateTime=&amp;ordertypeid=
 *       (CategoryFragment, SubCategoryFragment, MenuListContentFragment); 0 or no id: all
 *       categories</li>
 *   <li>GetAllItemsForMobile?categoryId=&lt;id|-2&gt;&amp;restaurantId=1&amp;dateTime=&amp;orderTypeId=[&amp;mastercategoryid=]&amp;ishighertolower=
 *       (MenuListFragment, OfferListFragment, SelectDateFragment); -2: the discounted items
 *       (revised price below base price) after the promoted categories</li>
 *   <li>GetItemListForSearching?restaurantid=1&amp;searchtext=&amp;orderTypeId=&amp;datetime=
 *       (SearchNavigationProductsFragment, SearchProductsFragment)</li>
 *   <li>GetCouponListForMobile?RestaurantId=1 (DealsFragment)</li>
 * </ul>
 *
 * "Closed" answers: when seed settings.IsRestaurantAvailabile is false and the request names no
 * dateTime, list answers carry AdvanceOrderDateTime = settings.NextOpenDateTime (the app then
 * shows "Restaurant Closed"); otherwise "". DeliveryAvailableMessage is non-empty when the order
 * type is delivery (1, the default) and settings.AcceptDeliveryOrder is false.
 */
final class MenuApi {
    /** categoryId the Offers tab asks for: discounted items and promoted categories. */
    static final int OFFERS_CATEGORY_ID = -2;

    private MenuApi() {
    }

    static void register() {
        StubServer.route("GetAppOfferImage", MenuApi::offerImages);
        StubServer.route("GetMasterCategoryListForPlaceOrder", MenuApi::masterCategories);
        StubServer.route("GetAllItemCategoriesForMobile", MenuApi::itemCategories);
        StubServer.route("GetAllItemsForMobile", MenuApi::allItems);
        StubServer.route("GetItemListForSearching", MenuApi::search);
        StubServer.route("GetCouponListForMobile", MenuApi::couponList);
    }

    // ================================================================== endpoints

    /** Data[]: OfferImageId, BannerPath and ImagePath (the same "~/..." path). */
    private static Object offerImages(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        JSONArray data = new JSONArray();
        for (JSONObject b : Catalog.offerImages()) {
            JSONObject o = new JSONObject();
            String path = b.has("BannerPath") ? b.getString("BannerPath") : b.optString("ImagePath", "");
            o.put("OfferImageId", b.optInt("OfferImageId"));
            o.put("BannerPath", path);
            o.put("ImagePath", path);
            data.put(o);
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    /**
     * Data[]: MasterCategoryId (int), MasterCategoryName, MasterCategoryDescription, ImagePath,
     * AdvanceOrderDateTime, DeliveryAvailableMessage.
     */
    private static Object masterCategories(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        String advance = advanceOrderDateTime(req);
        String delivery = deliveryMessage(req);
        JSONArray data = new JSONArray();
        for (JSONObject m : Catalog.masterCategories()) {
            JSONObject o = masterJson(m);
            o.put("AdvanceOrderDateTime", advance);
            o.put("DeliveryAvailableMessage", delivery);
            data.put(o);
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    /**
     * Data[]: CategoryId (int), CategoryName, CategoryDescription, ImagePath, MasterCategoryId,
     * MasterCategoryName, PromotionDescription, AdvanceOrderDateTime, DeliveryAvailableMessage.
     * MasterCategoryId 0, "null" or absent: every category.
     */
    private static Object itemCategories(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        int master = req.intParam("MasterCategoryId", 0);
        List<JSONObject> cats = master == 0 ? Catalog.categories() : Catalog.categoriesOf(master);
        String advance = advanceOrderDateTime(req);
        String delivery = deliveryMessage(req);
        JSONArray data = new JSONArray();
        for (JSONObject c : cats) {
            JSONObject o = categoryJson(c);
            o.put("AdvanceOrderDateTime", advance);
            o.put("DeliveryAvailableMessage", delivery);
            data.put(o);
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    /**
     * Data[] rows as MenuListFragment / OfferListFragment / SelectDateFragment read them (see
     * {@link #itemRow} and {@link #categoryRow}). categoryId -2: promoted categories (seed
     * PromotionDescription) then discounted items; otherwise that category's items. A numeric
     * mastercategoryid keeps only rows of that master category. ishighertolower true/false sorts
     * the items by the price paid, high to low / low to high; absent or "null" keeps seed order.
     */
    private static Object allItems(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        Integer categoryId = req.intOrNull("categoryId");
        if (categoryId == null) {
            return StubServer.fail("categoryId is required");
        }
        Integer master = req.intOrNull("mastercategoryid");
        if (master != null && master == 0) {
            master = null;
        }

        List<JSONObject> categoryRows = new ArrayList<>();
        List<JSONObject> items = new ArrayList<>();
        if (categoryId == OFFERS_CATEGORY_ID) {
            for (JSONObject c : Catalog.categories()) {
                if (!c.isNull("PromotionDescription") && !c.optString("PromotionDescription").trim().isEmpty()
                        && (master == null || c.optInt("MasterCategoryId") == master)) {
                    categoryRows.add(c);
                }
            }
            for (JSONObject i : Catalog.items()) {
                if (Catalog.isDiscounted(i) && inMaster(i, master)) {
                    items.add(i);
                }
            }
        } else {
            JSONObject cat = Catalog.category(categoryId);
            if (cat != null && (master == null || cat.optInt("MasterCategoryId") == master)) {
                items.addAll(Catalog.itemsOf(categoryId));
            }
        }

        Boolean highToLow = req.boolOrNull("ishighertolower");
        if (highToLow != null) {
            final int sign = highToLow ? -1 : 1;
            Collections.sort(items, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return sign * Double.compare(Catalog.effectivePrice(a), Catalog.effectivePrice(b));
                }
            });
        }

        JSONArray data = new JSONArray();
        for (JSONObject c : categoryRows) {
            data.put(categoryRow(c));
        }
        for (JSONObject i : items) {
            data.put(itemRow(i));
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    /**
     * Items, categories and master categories whose name contains the search text (no case).
     * Data[] rows (see {@link #searchItemRow}): Tag 0 items, then Tag 1 categories, then Tag 2
     * master categories. No match: Success true with an empty Data. Blank text: Success false.
     */
    private static Object search(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        String text = req.param("searchtext");
        if (text == null || text.trim().isEmpty()) {
            return StubServer.fail("Search text is required");
        }
        String needle = text.trim().toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        for (JSONObject i : Catalog.items()) {
            if (contains(i.optString("ItemName"), needle)) {
                data.put(searchItemRow(i));
            }
        }
        for (JSONObject c : Catalog.categories()) {
            if (contains(c.optString("CategoryName"), needle)) {
                data.put(searchCategoryRow(c));
            }
        }
        for (JSONObject m : Catalog.masterCategories()) {
            if (contains(m.optString("MasterCategoryName"), needle)) {
                data.put(searchMasterRow(m));
            }
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    /** Data[]: the restaurant's active coupons (see SettingsApi.couponJson). */
    private static Object couponList(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        JSONArray data = new JSONArray();
        for (JSONObject c : Catalog.coupons()) {
            if (c.optBoolean("IsActive", true)
                    && c.optInt("RestaurantId", Catalog.restaurantId()) == Catalog.restaurantId()) {
                data.put(SettingsApi.couponJson(c));
            }
        }
        return StubServer.ok(data.length() > 0 ? "Success" : "No record found", data);
    }

    // ================================================================== rows

    static JSONObject masterJson(JSONObject m) throws Exception {
        JSONObject o = new JSONObject();
        o.put("MasterCategoryId", m.getInt("MasterCategoryId"));
        o.put("MasterCategoryName", m.getString("MasterCategoryName"));
        o.put("MasterCategoryDescription", Catalog.valueOrNull(m, "MasterCategoryDescription"));
        o.put("ImagePath", m.optString("ImagePath", ""));
        return o;
    }

    static JSONObject categoryJson(JSONObject c) throws Exception {
        JSONObject o = new JSONObject();
        JSONObject m = Catalog.masterCategory(c.optInt("MasterCategoryId"));
        o.put("CategoryId", c.getInt("CategoryId"));
        o.put("CategoryName", c.getString("CategoryName"));
        o.put("CategoryDescription", Catalog.valueOrNull(c, "CategoryDescription"));
        o.put("ImagePath", c.optString("ImagePath", ""));
        o.put("MasterCategoryId", c.optInt("MasterCategoryId"));
        o.put("MasterCategoryName", m == null ? JSONObject.NULL : m.optString("MasterCategoryName"));
        o.put("PromotionDescription", Catalog.valueOrNull(c, "PromotionDescription"));
        return o;
    }

    /**
     * An item row of GetAllItemsForMobile: ItemId, Spicyness (ints); ItemName, ItemDescription,
     * ImagePath, PromotionDescription (string or null), UnitDescription (string or null);
     * IsVegItem, OutOfStock, IsVegNonVegSpecific, IsRecommended, IsNew, IsVisibleOnlyMinPrice,
     * IsItem=true (booleans); ItemImage[{ImagePath}]; ItemPrice (base), RevisedSellingPrice (number
     * or null), MinPrice, MaxPrice (over the units); CategoryId, CategoryName, MasterCategoryId.
     */
    static JSONObject itemRow(JSONObject i) throws Exception {
        JSONObject o = new JSONObject();
        JSONObject c = Catalog.category(i.optInt("CategoryId"));
        o.put("ItemId", i.getInt("ItemId"));
        o.put("Spicyness", i.optInt("Spicyness", 0));
        o.put("ItemName", i.getString("ItemName"));
        o.put("ItemDescription", Catalog.valueOrNull(i, "ItemDescription"));
        o.put("IsVegItem", i.optBoolean("IsVegItem", false));
        o.put("OutOfStock", i.optBoolean("OutOfStock", false));
        o.put("IsVegNonVegSpecific", i.optBoolean("IsVegNonVegSpecific", false));
        o.put("IsRecommended", i.optBoolean("IsRecommended", false));
        o.put("IsNew", i.optBoolean("IsNew", false));
        o.put("ImagePath", i.optString("ImagePath", ""));
        JSONArray images = new JSONArray();
        for (String p : Catalog.images(i)) {
            JSONObject img = new JSONObject();
            img.put("ImagePath", p);
            images.put(img);
        }
        o.put("ItemImage", images);
        o.put("PromotionDescription", Catalog.valueOrNull(i, "PromotionDescription"));
        o.put("IsVisibleOnlyMinPrice", i.optBoolean("IsVisibleOnlyMinPrice", false));
        o.put("IsItem", true);
        o.put("UnitDescription", Catalog.unitDescription(i));
        Double revised = Catalog.revisedPrice(i);
        o.put("RevisedSellingPrice", revised == null ? JSONObject.NULL : (Object) revised);
        o.put("ItemPrice", Catalog.basePrice(i));
        o.put("MinPrice", Catalog.minUnitPrice(i));
        o.put("MaxPrice", Catalog.maxUnitPrice(i));
        o.put("CategoryId", i.optInt("CategoryId"));
        o.put("CategoryName", c == null ? JSONObject.NULL : c.optString("CategoryName"));
        o.put("MasterCategoryId", c == null ? 0 : c.optInt("MasterCategoryId"));
        return o;
    }

    /**
     * A category row of GetAllItemsForMobile (IsItem=false): the item fields the callers read for
     * every row (ItemId 0, flags false, ItemName/ItemDescription/ImagePath of the category, no
     * prices), plus CategoryId and CategoryName, which they read for such rows.
     */
    static JSONObject categoryRow(JSONObject c) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ItemId", 0);
        o.put("Spicyness", 0);
        o.put("ItemName", c.getString("CategoryName"));
        o.put("ItemDescription", Catalog.valueOrNull(c, "CategoryDescription"));
        o.put("IsVegItem", false);
        o.put("OutOfStock", false);
        o.put("IsVegNonVegSpecific", false);
        o.put("IsRecommended", false);
        o.put("IsNew", false);
        o.put("ImagePath", c.optString("ImagePath", ""));
        o.put("ItemImage", new JSONArray());
        o.put("PromotionDescription", Catalog.valueOrNull(c, "PromotionDescription"));
        o.put("IsVisibleOnlyMinPrice", false);
        o.put("IsItem", false);
        o.put("UnitDescription", JSONObject.NULL);
        o.put("RevisedSellingPrice", JSONObject.NULL);
        o.put("ItemPrice", JSONObject.NULL);
        o.put("MinPrice", JSONObject.NULL);
        o.put("MaxPrice", JSONObject.NULL);
        o.put("CategoryId", c.getInt("CategoryId"));
        o.put("CategoryName", c.getString("CategoryName"));
        o.put("MasterCategoryId", c.optInt("MasterCategoryId"));
        return o;
    }

    /**
     * A search row, Tag 0: Id = ItemId, Name, ItemDescription, ImagePath, Spicyness,
     * RevisedSellingPrice (number or null), ItemPrice, MinPrice, MaxPrice (numbers), the six
     * flags, Tag, MasterCategoryId, MasterCategoryName, PromotionDescription; also CategoryId and
     * CategoryName.
     */
    static JSONObject searchItemRow(JSONObject i) throws Exception {
        JSONObject c = Catalog.category(i.optInt("CategoryId"));
        JSONObject m = c == null ? null : Catalog.masterCategory(c.optInt("MasterCategoryId"));
        JSONObject o = new JSONObject();
        o.put("Id", i.getInt("ItemId"));
        o.put("Tag", 0);
        o.put("Name", i.getString("ItemName"));
        o.put("ItemDescription", Catalog.valueOrNull(i, "ItemDescription"));
        o.put("ImagePath", i.optString("ImagePath", ""));
        o.put("Spicyness", i.optInt("Spicyness", 0));
        Double revised = Catalog.revisedPrice(i);
        o.put("RevisedSellingPrice", revised == null ? JSONObject.NULL : (Object) revised);
        o.put("ItemPrice", Catalog.basePrice(i));
        o.put("MinPrice", Catalog.minUnitPrice(i));
        o.put("MaxPrice", Catalog.maxUnitPrice(i));
        o.put("IsVegItem", i.optBoolean("IsVegItem", false));
        o.put("OutOfStock", i.optBoolean("OutOfStock", false));
        o.put("IsVegNonVegSpecific", i.optBoolean("IsVegNonVegSpecific", false));
        o.put("IsRecommended", i.optBoolean("IsRecommended", false));
        o.put("IsNew", i.optBoolean("IsNew", false));
        o.put("IsVisibleOnlyMinPrice", i.optBoolean("IsVisibleOnlyMinPrice", false));
        o.put("PromotionDescription", Catalog.valueOrNull(i, "PromotionDescription"));
        o.put("MasterCategoryId", m == null ? 0 : m.getInt("MasterCategoryId"));
        o.put("MasterCategoryName", m == null ? "" : m.getString("MasterCategoryName"));
        o.put("CategoryId", i.optInt("CategoryId"));
        o.put("CategoryName", c == null ? "" : c.getString("CategoryName"));
        return o;
    }

    /**
     * A search row, Tag 1: Id = CategoryId, Name = CategoryName, ItemDescription = its
     * description, its master category; prices 0 (the callers read them with getDouble for every
     * row, so they are numbers), flags false, RevisedSellingPrice null.
     */
    static JSONObject searchCategoryRow(JSONObject c) throws Exception {
        JSONObject m = Catalog.masterCategory(c.optInt("MasterCategoryId"));
        JSONObject o = blankSearchRow();
        o.put("Id", c.getInt("CategoryId"));
        o.put("Tag", 1);
        o.put("Name", c.getString("CategoryName"));
        o.put("ItemDescription", Catalog.valueOrNull(c, "CategoryDescription"));
        o.put("ImagePath", c.optString("ImagePath", ""));
        o.put("PromotionDescription", Catalog.valueOrNull(c, "PromotionDescription"));
        o.put("MasterCategoryId", c.optInt("MasterCategoryId"));
        o.put("MasterCategoryName", m == null ? "" : m.getString("MasterCategoryName"));
        o.put("CategoryId", c.getInt("CategoryId"));
        o.put("CategoryName", c.getString("CategoryName"));
        return o;
    }

    /** A search row, Tag 2: Id = MasterCategoryId, Name = its name; otherwise as Tag 1. */
    static JSONObject searchMasterRow(JSONObject m) throws Exception {
        JSONObject o = blankSearchRow();
        o.put("Id", m.getInt("MasterCategoryId"));
        o.put("Tag", 2);
        o.put("Name", m.getString("MasterCategoryName"));
        o.put("ItemDescription", Catalog.valueOrNull(m, "MasterCategoryDescription"));
        o.put("ImagePath", m.optString("ImagePath", ""));
        o.put("PromotionDescription", JSONObject.NULL);
        o.put("MasterCategoryId", m.getInt("MasterCategoryId"));
        o.put("MasterCategoryName", m.getString("MasterCategoryName"));
        return o;
    }

    private static JSONObject blankSearchRow() throws Exception {
        JSONObject o = new JSONObject();
        o.put("Spicyness", 0);
        o.put("RevisedSellingPrice", JSONObject.NULL);
        o.put("ItemPrice", 0.0);
        o.put("MinPrice", 0.0);
        o.put("MaxPrice", 0.0);
        o.put("IsVegItem", false);
        o.put("OutOfStock", false);
        o.put("IsVegNonVegSpecific", false);
        o.put("IsRecommended", false);
        o.put("IsNew", false);
        o.put("IsVisibleOnlyMinPrice", false);
        return o;
    }

    // ================================================================== helpers

    private static boolean inMaster(JSONObject item, Integer master) {
        if (master == null) {
            return true;
        }
        JSONObject c = Catalog.category(item.optInt("CategoryId"));
        return c != null && c.optInt("MasterCategoryId") == master;
    }

    private static boolean contains(String haystack, String lowerNeedle) {
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(lowerNeedle);
    }

    /**
     * settings.NextOpenDateTime when the restaurant is not available now
     * (settings.IsRestaurantAvailabile false) and the request names no dateTime; else "".
     */
    static String advanceOrderDateTime(Request req) {
        JSONObject s = Catalog.settings();
        boolean available = s.optBoolean("IsRestaurantAvailabile", true);
        if (available || !req.isBlank("dateTime")) {
            return "";
        }
        return s.isNull("NextOpenDateTime") ? "" : s.optString("NextOpenDateTime", "");
    }

    /** A message when delivery (order type 1, the default) is asked for and not accepted; else "". */
    static String deliveryMessage(Request req) {
        int orderType = req.intParam("orderTypeId", 1);
        boolean acceptsDelivery = Catalog.settings().optBoolean("AcceptDeliveryOrder", true);
        return orderType == 1 && !acceptsDelivery ? "Delivery is not available at the selected time" : "";
    }
}
