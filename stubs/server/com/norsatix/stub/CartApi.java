package com.norsatix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Customising an item and the cart: a temp order per cart in {@link State#tempOrders}.
 *
 * <ul>
 *   <li>GetItemCustomizationsByItemId?itemId=&amp;date=&amp;userId= (CustomiseOrderFragment): Data[0]
 *       IsCrossSell (boolean), ItemCrossSellItemId (int or null) from seed-cart.json.</li>
 *   <li>GetUnitListByItem?itemId= : Data[] UnitId, UnitName, UnitDescription, UnitPrice,
 *       SellingPrice, RevisedSellingPrice (number or null).</li>
 *   <li>GetItemByItemId?itemId= (the cross-sell dialog): Data[0] ItemId, ItemName, ItemDescription,
 *       ImagePath, ItemPrice, RevisedSellingPrice, IsVegItem, IsVegNonVegSpecific.</li>
 *   <li>InsertOrderTempDetails?RestaurantId=1, JSON body {OrderId?, OrderTypeId, OrderDate, ItemId,
 *       Quantity, ItemUnitId, SpecialInstruction, IsOrderingForNow, IsCrossSellItem, RefDetailsId,
 *       CreatedBy, OrderItemOptionRecord[], OrderOptionAmount}: adds a line to the temp order (a
 *       new one when OrderId is absent); Data[0] OrderId, OrderPreparationTime, OrderDetailsId.</li>
 *   <li>GetOrderDetails?orderId=&amp;restaurantId=&amp;areaId=&amp;branchid=&amp;IsExpressDelivery=
 *       (CartFragment, CheckOutFragment): one Data row per line with the order's amounts
 *       (CheckoutApi.amounts) repeated on each row; Success false for an unknown or empty order.</li>
 *   <li>IncreaseDecreaseItemQuantity?restaurantId=&amp;orderId=&amp;orderDetailsId=&amp;isIncrease=:
 *       one more or one less (a line going to 0 is removed); at most cart.MaxLineQuantity.
 *       Message[0] is the order's preparation time, which the app keeps as its "time".</li>
 *   <li>DeleteOrderDetails?OrderDetailId=&amp;restaurantid=&amp;orderid=&amp;ordertype=: removes the
 *       line; Message[0] as above. The emptied temp order is kept: the app goes on using its id.</li>
 * </ul>
 *
 * A temp order: OrderId, OrderTypeId, OrderDate, IsOrderingForNow, CreatedBy, Lines[] (OrderDetailsId,
 * ItemId, ItemUnitId, ItemName, UnitName, Quantity, Price = the unit's revised price or else its
 * selling price, SpecialInstruction, IsCrossSellItem, RefDetailsId, OrderItemOptionRecord,
 * OrderOptionAmount). A line's amount is (Price + OrderOptionAmount) x Quantity. No item in the
 * seed has options, so an option value id in a request is refused.
 */
final class CartApi {
    private static int lastOrderDetailsId = 5000;

    private CartApi() {
    }

    static void register() {
        StubServer.route("GetItemCustomizationsByItemId", CartApi::customizations);
        StubServer.route("GetUnitListByItem", CartApi::units);
        StubServer.route("GetItemByItemId", CartApi::itemById);
        StubServer.route("InsertOrderTempDetails", CartApi::insert);
        StubServer.route("GetOrderDetails", CartApi::orderDetails);
        StubServer.route("IncreaseDecreaseItemQuantity", CartApi::increaseDecrease);
        StubServer.route("DeleteOrderDetails", CartApi::deleteLine);
    }

    // ================================================================== endpoints

    private static Object customizations(Request req) throws Exception {
        JSONObject item = Catalog.item(req.intParam("itemId", 0));
        if (item == null) {
            return StubServer.fail("No item with id " + req.param("itemId"));
        }
        JSONObject cart = cartItem(item.getInt("ItemId"));
        JSONObject o = new JSONObject();
        boolean crossSell = cart != null && cart.has("CrossSellItemId");
        o.put("ItemId", item.getInt("ItemId"));
        o.put("IsCrossSell", crossSell);
        o.put("ItemCrossSellItemId", crossSell ? (Object) cart.getInt("CrossSellItemId") : JSONObject.NULL);
        return StubServer.ok("Success", o);
    }

    private static Object units(Request req) throws Exception {
        JSONObject item = Catalog.item(req.intParam("itemId", 0));
        if (item == null) {
            return StubServer.fail("No item with id " + req.param("itemId"));
        }
        JSONArray data = new JSONArray();
        for (JSONObject u : Catalog.units(item)) {
            data.put(u);
        }
        return StubServer.ok(data);
    }

    private static Object itemById(Request req) throws Exception {
        JSONObject item = Catalog.item(req.intParam("itemId", 0));
        if (item == null) {
            return StubServer.fail("No item with id " + req.param("itemId"));
        }
        JSONObject o = new JSONObject();
        o.put("ItemId", item.getInt("ItemId"));
        o.put("ItemName", item.getString("ItemName"));
        o.put("ItemDescription", Catalog.valueOrNull(item, "ItemDescription"));
        o.put("ImagePath", item.optString("ImagePath", ""));
        o.put("ItemPrice", Catalog.basePrice(item));
        o.put("RevisedSellingPrice", Catalog.nullable(Catalog.revisedPrice(item)));
        o.put("IsVegItem", item.optBoolean("IsVegItem", false));
        o.put("IsVegNonVegSpecific", item.optBoolean("IsVegNonVegSpecific", false));
        return StubServer.ok("Success", o);
    }

    private static Object insert(Request req) throws Exception {
        String wrong = SettingsApi.wrongRestaurant(req);
        if (wrong != null) {
            return StubServer.fail(wrong);
        }
        JSONObject body = req.json();
        if (body == null) {
            return StubServer.fail("A JSON body is required");
        }
        JSONObject item = Catalog.item(body.optInt("ItemId", 0));
        if (item == null) {
            return StubServer.fail("No item with id " + body.opt("ItemId"));
        }
        if (item.optBoolean("OutOfStock", false)) {
            return StubServer.fail(item.getString("ItemName") + " is out of stock");
        }
        JSONObject unit = null;
        for (JSONObject u : Catalog.units(item)) {
            if (u.getInt("UnitId") == body.optInt("ItemUnitId", 0)) {
                unit = u;
            }
        }
        if (unit == null) {
            return StubServer.fail("Unit " + body.opt("ItemUnitId") + " is not a unit of " + item.getString("ItemName"));
        }
        int quantity = body.optInt("Quantity", 0);
        if (quantity < 1 || quantity > maxQuantity()) {
            return StubServer.fail("Quantity must be 1 to " + maxQuantity());
        }
        JSONArray options = body.optJSONArray("OrderItemOptionRecord");
        if (options != null && options.length() > 0) {
            return StubServer.fail("Unknown option value " + options.getJSONObject(0).opt("ItemOptionsValueId"));
        }

        JSONObject order;
        if (body.isNull("OrderId") || body.optInt("OrderId", 0) == 0) {
            order = new JSONObject();
            order.put("OrderId", nextOrderId());
            order.put("Lines", new JSONArray());
            State.tempOrders.put(order.getInt("OrderId"), order);
        } else {
            order = State.tempOrders.get(body.optInt("OrderId"));
            if (order == null) {
                return StubServer.fail("No open order with id " + body.opt("OrderId"));
            }
        }
        order.put("OrderTypeId", body.optInt("OrderTypeId", 1));
        order.put("OrderDate", body.optString("OrderDate", ""));
        order.put("IsOrderingForNow", body.optBoolean("IsOrderingForNow", true));
        order.put("CreatedBy", body.optInt("CreatedBy", 0));

        JSONObject line = new JSONObject();
        line.put("OrderDetailsId", nextOrderDetailsId());
        line.put("ItemId", item.getInt("ItemId"));
        line.put("ItemUnitId", unit.getInt("UnitId"));
        line.put("ItemName", item.getString("ItemName"));
        line.put("UnitName", unit.getString("UnitName"));
        line.put("Quantity", quantity);
        line.put("Price", unit.isNull("RevisedSellingPrice") ? unit.getDouble("SellingPrice") : unit.getDouble("RevisedSellingPrice"));
        line.put("SpecialInstruction", body.optString("SpecialInstruction", ""));
        line.put("IsCrossSellItem", body.optBoolean("IsCrossSellItem", false));
        line.put("RefDetailsId", body.opt("RefDetailsId") == null ? "" : body.opt("RefDetailsId"));
        line.put("OrderItemOptionRecord", new JSONArray());
        line.put("OrderOptionAmount", 0.0);
        order.getJSONArray("Lines").put(line);

        JSONObject o = new JSONObject();
        o.put("OrderId", order.getInt("OrderId"));
        o.put("OrderPreparationTime", preparationTime(order));
        o.put("OrderDetailsId", line.getInt("OrderDetailsId"));
        return StubServer.ok("Success", o);
    }

    /**
     * Data[]: per line ItemId, ItemName, ItemUnitName, Quantity, Price, OrderOptionAmount,
     * OrderItemOptionRecord[], OrderDetailsId, SpecialInstruction, IsVegItem, IsVegNonVegSpecific;
     * on every row the order's amounts (SubTotal, TaxAmount, Deliveryfee, TotalAmount, ...).
     */
    static Object orderDetails(Request req) throws Exception {
        JSONObject order = State.tempOrders.get(req.intParam("orderId", 0));
        if (order == null || order.getJSONArray("Lines").length() == 0) {
            return StubServer.fail("No items in the cart");
        }
        JSONArray lines = order.getJSONArray("Lines");
        JSONObject amounts = CheckoutApi.amounts(order, req);
        JSONArray data = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject item = Catalog.item(l.getInt("ItemId"));
            JSONObject o = new JSONObject();
            o.put("OrderDetailsId", l.getInt("OrderDetailsId"));
            o.put("ItemId", l.getInt("ItemId"));
            o.put("ItemName", l.getString("ItemName"));
            o.put("ItemUnitName", l.getString("UnitName"));
            o.put("Quantity", l.getInt("Quantity"));
            o.put("Price", l.getDouble("Price"));
            o.put("OrderOptionAmount", l.getDouble("OrderOptionAmount"));
            o.put("OrderItemOptionRecord", l.getJSONArray("OrderItemOptionRecord"));
            o.put("SpecialInstruction", l.getString("SpecialInstruction"));
            o.put("IsVegItem", item.optBoolean("IsVegItem", false));
            o.put("IsVegNonVegSpecific", item.optBoolean("IsVegNonVegSpecific", false));
            for (java.util.Iterator<String> keys = amounts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                o.put(key, amounts.get(key));
            }
            data.put(o);
        }
        return CheckoutApi.decimals(StubServer.ok(data));
    }

    private static Object increaseDecrease(Request req) throws Exception {
        JSONObject order = State.tempOrders.get(req.intParam("orderId", 0));
        if (order == null) {
            return failList("No open order with id " + req.param("orderId"));
        }
        JSONArray lines = order.getJSONArray("Lines");
        int index = lineIndex(lines, req.intParam("orderDetailsId", 0));
        Boolean increase = req.boolOrNull("isIncrease");
        if (index < 0 || increase == null) {
            return failList("No line " + req.param("orderDetailsId") + " in order " + order.getInt("OrderId"));
        }
        JSONObject line = lines.getJSONObject(index);
        int quantity = line.getInt("Quantity") + (increase ? 1 : -1);
        if (quantity > maxQuantity()) {
            return failList("You Can not Add Quantity More than " + maxQuantity());
        }
        if (quantity == 0) {
            lines.remove(index);
        } else {
            line.put("Quantity", quantity);
        }
        return okList(String.valueOf(preparationTime(order)));
    }

    private static Object deleteLine(Request req) throws Exception {
        JSONObject order = State.tempOrders.get(req.intParam("orderid", 0));
        if (order == null) {
            return failList("No open order with id " + req.param("orderid"));
        }
        JSONArray lines = order.getJSONArray("Lines");
        int index = lineIndex(lines, req.intParam("OrderDetailId", 0));
        if (index < 0) {
            return failList("No line " + req.param("OrderDetailId") + " in order " + order.getInt("OrderId"));
        }
        lines.remove(index);
        return okList(String.valueOf(preparationTime(order)));
    }

    // ================================================================== helpers

    /** The sum of the line amounts, (Price + OrderOptionAmount) x Quantity, to the cent. */
    static double subTotal(JSONObject order) throws Exception {
        double sum = 0;
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            sum += (l.getDouble("Price") + l.getDouble("OrderOptionAmount")) * l.getInt("Quantity");
        }
        return Math.round(sum * 100) / 100.0;
    }

    /** The longest preparation time of the order's items (seed cart.items, else the default); 0 when empty. */
    static int preparationTime(JSONObject order) throws Exception {
        int time = 0;
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject c = cartItem(lines.getJSONObject(i).getInt("ItemId"));
            int t = c != null && c.has("PreparationTime") ? c.getInt("PreparationTime")
                    : cartSeed().optInt("DefaultPreparationTime", 20);
            time = Math.max(time, t);
        }
        return time;
    }

    private static JSONObject cartSeed() {
        JSONObject c = StubServer.seed().optJSONObject("cart");
        return c == null ? new JSONObject() : c;
    }

    private static int maxQuantity() {
        return cartSeed().optInt("MaxLineQuantity", 25);
    }

    private static JSONObject cartItem(int itemId) {
        JSONArray a = cartSeed().optJSONArray("items");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i).optInt("ItemId") == itemId) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    private static int lineIndex(JSONArray lines, int orderDetailsId) throws Exception {
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getInt("OrderDetailsId") == orderDetailsId) {
                return i;
            }
        }
        return -1;
    }

    /** One more than the highest order id among the temp and placed orders, at least 1001. */
    private static int nextOrderId() {
        int max = 1000;
        for (int id : State.tempOrders.keySet()) {
            max = Math.max(max, id);
        }
        List<JSONObject> placed = State.orders;
        for (JSONObject o : placed) {
            max = Math.max(max, o.optInt("OrderId"));
        }
        return max + 1;
    }

    private static int nextOrderDetailsId() {
        return ++lastOrderDetailsId;
    }

    /** {"Success":true,"Message":[message],"Data":[]}: these callers read Message as an array. */
    static JSONObject okList(String message) throws Exception {
        JSONObject o = StubServer.ok(new JSONArray());
        o.put("Message", new JSONArray().put(message));
        return o;
    }

    static JSONObject failList(String message) throws Exception {
        JSONObject o = StubServer.fail(message);
        o.put("Message", new JSONArray().put(message));
        return o;
    }
}
