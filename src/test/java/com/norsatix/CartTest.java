/*
 * Robolectric tests that go from the main screen into a category's menu, customise an item, and
 * then check the result in three places. The first is the lines the stub server holds for the
 * cart's order id, in State.tempOrders. The second is the quantities and totals in the local
 * DBHelper store. The third is what the screens show: the cart bar, the badge, the Basket tab and
 * the cart screen. Each test starts the main screen and opens a category through OrderingTest's
 * helpers. Server-driven loading is waited out with idleUntil or idleAWhile before any assertion
 * that depends on a reply. The private helpers at the end tap cart rows, open the cart, press
 * checkout and count recorded stub requests.
 */
package com.norsatix;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.norsatix.data.DBHelper;
import com.norsatix.stub.Request;
import com.norsatix.stub.State;
import com.norsatix.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customising an item and the cart: the customise screen from a category's menu, the
 * cross-sell offer, the Basket tab, the menu's cart bar and the checkout button's rules.
 */
public class CartTest extends OrderingTest {

    /**
     * Reads the same local cart store the app writes: getAllOrder gives the cart's order id, which
     * keys State.tempOrders, and getTotalQuantity and getSubTotal give the totals the cart bar and
     * badge show.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void customisedItemGoesIntoTheCartAndOnTheBadge() throws Exception {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 0, "Veg Pizza");
        CustomiseOrderActivity screen = customise(menu.get(), "Farmhouse Pizza").get();
        View root = screen.getWindow().getDecorView();
        // This item has a single image, so the slider's real count is 1 and its only slide carries
        // that item's image URL.
        assertEquals(1, slides(screen).getRealCount());
        assertEquals("http://203.0.113.10:744/aPP/Images/item102.png", slides(screen).getRealAdapter().getSliderView(0).getUrl());
        assertEquals("Onion, capsicum, tomato and mushroom", text(screen, R.id.txtitemname));
        assertNotNull(find(root, "Medium (Medium 10 inch) - 8.50"));
        assertNotNull(find(root, "Large (Large 14 inch) - 12.00"));

        // Opening the customise screen pops the cross-sell offer; Cancel closes it without adding
        // the drink, so only the pizza reaches the cart.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Cola", ((TextView) offer.findViewById(R.id.txtName)).getText().toString());
        offer.findViewById(R.id.btnCancel).performClick();
        // Large is picked and the screen idles so the size change settles before one plus tap
        // raises the quantity from 1 to 2.
        find(root, "Large").performClick();
        idleAWhile();
        screen.findViewById(R.id.imgPlus).performClick();
        ((EditText) screen.findViewById(R.id.edtSpecialInstruction)).setText("Extra crispy");
        // Add to cart sends the line to the stub server, and the screen finishes once that is
        // done; the checks below wait for it.
        screen.findViewById(R.id.btnAddToCart).performClick();
        idleUntil(screen::isFinishing);

        JSONObject line = State.tempOrders.get(db.getAllOrder()).getJSONArray("Lines").getJSONObject(0);
        assertEquals("Large", line.getString("UnitName"));
        assertEquals(2, line.getInt("Quantity"));
        assertEquals("Extra crispy", line.getString("SpecialInstruction"));
        assertEquals(2, db.getTotalQuantity());
        assertEquals(24.0, db.getSubTotal(), 0.001);
        assertEquals(30, db.getTime());
        // The cart bar and the badge are read after a pause and resume of their screens; the badge
        // text here carries the padding spaces the app puts around the number.
        menu.pause().resume();
        assertEquals("2 Item In Cart", text(menu.get(), R.id.txtTotalQuantity));
        main.pause().resume();
        assertEquals(" 2 ", text(main.get(), R.id.notificationsBadge));
    }

    @Test
    public void aTapBesideTheSizeButtonPicksThatSize() throws Exception {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 0, "Veg Pizza");
        CustomiseOrderActivity screen = customise(menu.get(), "Farmhouse Pizza").get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        ((View) find(screen.getWindow().getDecorView(), "Large").getParent()).performClick();
        idleAWhile();
        screen.findViewById(R.id.btnAddToCart).performClick();
        idleUntil(screen::isFinishing);
        JSONObject line = State.tempOrders.get(db.getAllOrder()).getJSONArray("Lines").getJSONObject(0);
        assertEquals("Large", line.getString("UnitName"));
    }

    @Test
    public void crossSellOfferIsAddedWithTheMainItem() throws Exception {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 0, "Veg Pizza");
        ActivityController<CustomiseOrderActivity> pizza = customise(menu.get(), "Farmhouse Pizza");
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer shows the drink's base price and hides its second price view.
        assertEquals("USD 1.50", ((TextView) offer.findViewById(R.id.txtBasePrice)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.txtPrice).getVisibility());
        // OK accepts the offer and opens a second customise screen, for the drink, on top of the
        // pizza's.
        offer.findViewById(R.id.btnOk).performClick();

        CustomiseOrderActivity cola = open(pizza.get(), CustomiseOrderActivity.class).get();
        idleUntil(() -> find(cola.getWindow().getDecorView(), "Regular (330 ml) - 1.50") != null);
        assertEquals("http://203.0.113.10:744/aPP/Images/item110.png", slides(cola).getRealAdapter().getSliderView(0).getUrl());
        // Requests are counted from here, so only the ones the drink's Add to cart triggers are
        // inspected: none inserts a temp line, because the drink goes to the server with the pizza
        // later.
        int sent = StubServer.requests().size();
        cola.findViewById(R.id.imgPlus).performClick();
        cola.findViewById(R.id.btnAddToCart).performClick();
        // The drink's screen finishes at once, before any idling, so it does not wait for a server
        // reply.
        assertTrue(cola.isFinishing());
        idleAWhile();
        assertEquals(0, count(StubServer.requests().subList(sent, StubServer.requests().size()), "InsertOrderTempDetails"));

        // Resuming the pizza screen makes it load again; the slider still holding 1 slide shows
        // that the reload does not add the image twice.
        pizza.pause().resume();
        idleUntil(() -> !busy(pizza.get()));
        assertEquals(1, slides(pizza.get()).getRealCount());
        pizza.get().findViewById(R.id.btnAddToCart).performClick();
        idleUntil(pizza.get()::isFinishing);

        // The drink comes first, flagged as a cross-sell item with RefDetailsId 102 and quantity
        // 2. The pizza follows at its default Medium price, so the subtotal is 2 × 1.50 + 8.50 =
        // 11.5 and the quantity total is 3.
        JSONArray lines = State.tempOrders.get(db.getAllOrder()).getJSONArray("Lines");
        assertEquals("Cola", lines.getJSONObject(0).getString("ItemName"));
        assertTrue(lines.getJSONObject(0).getBoolean("IsCrossSellItem"));
        assertEquals(102, lines.getJSONObject(0).getInt("RefDetailsId"));
        assertEquals(2, lines.getJSONObject(0).getInt("Quantity"));
        assertEquals("Farmhouse Pizza", lines.getJSONObject(1).getString("ItemName"));
        assertEquals(3, db.getTotalQuantity());
        assertEquals(11.5, db.getSubTotal(), 0.001);
        // Once both lines are in, the fromCrosssell value in DeliveryType is empty again.
        assertEquals("", prefs("DeliveryType").getString("fromCrosssell", ""));
    }

    @Test
    public void quantityStaysWithinOneToTwentyFiveAndARefusedAddLeavesTheCart() {
        // Puts a cart order into the local store before the main screen starts, so the screens
        // find an order id already present.
        db.addOrder(999);
        ActivityController<MainActivityBottomNavigation> main = startMain();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 2, "Cakes");
        CustomiseOrderActivity screen = customise(menu.get(), "Chocolate Cake").get();
        // Minus at quantity 1 leaves it at 1, which is the lower bound.
        screen.findViewById(R.id.imgMinus).performClick();
        assertEquals("1", text(screen, R.id.txtQuantity));
        // Starting from 1, the first 24 taps reach 25 and the 25th is refused, with the toast
        // checked below.
        for (int i = 0; i < 25; i++) {
            screen.findViewById(R.id.imgPlus).performClick();
        }
        assertEquals("25", text(screen, R.id.txtQuantity));
        assertEquals("You Can not Add Quantity More than 25", ShadowToast.getTextOfLatestToast());

        // The cart's order id is one the server does not know: it refuses the line.
        screen.findViewById(R.id.btnAddToCart).performClick();
        idleUntil(screen::isFinishing);
        // The refused add shows the retry toast, and the local store counts no items.
        assertEquals("Try Again...!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getTotalQuantity());
    }

    @Test
    public void basketTabChangesAndDeletesLines() throws Exception {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 0, "Veg Pizza");
        // One Large Farmhouse at 12.00 and 25 Medium Margherita at 200.00, which the later totals
        // show to be 8.00 each, so the cart total is 212.00.
        addItem(menu, "Farmhouse Pizza", "Large", 1);
        addItem(menu, "Margherita Pizza", "Medium", 25);
        int orderId = db.getAllOrder();
        main.pause().resume();

        // The Basket tab binds its rows after loading; the wait ends only when both lines are on
        // screen.
        main.get().findViewById(R.id.navigation_basket).performClick();
        idleUntil(() -> main.get().findViewById(R.id.checkoutRecycler) != null
                && ((RecyclerView) main.get().findViewById(R.id.checkoutRecycler)).getChildCount() == 2);
        RecyclerView rows = (RecyclerView) main.get().findViewById(R.id.checkoutRecycler);
        // rowOf gives the row that holds both the matched name and the plus button, so that row's
        // own price views can be read.
        View pizza = rowOf(find(rows, "Farmhouse Pizza (Large)"), R.id.imgAddQuantity);
        assertEquals("  x  12.00", ((TextView) pizza.findViewById(R.id.txtPrice)).getText().toString());
        assertEquals("USD 12.00", ((TextView) pizza.findViewById(R.id.txtSubTotal)).getText().toString());
        assertEquals("USD 212.00", text(main.get(), R.id.txtCartTotal));

        // Margherita already has 25, so plus is refused with the limit toast. Farmhouse then goes
        // from 1 to 2, which takes its line from 12.00 to 24.00, the total from 212 to 224, and
        // the item count from 26 to 27.
        tap(rows, "Margherita Pizza (Medium)", R.id.imgAddQuantity);
        assertEquals(main.get().getString(R.string.cantadd_morethan25), ShadowToast.getTextOfLatestToast());
        tap(rows, "Farmhouse Pizza (Large)", R.id.imgAddQuantity);
        idleUntil(() -> find(rows, "USD 24.00") != null);
        assertEquals("USD 224.00", text(main.get(), R.id.txtCartTotal));
        assertEquals(27, db.getTotalQuantity());
        assertEquals(224.0, db.getSubTotal(), 0.001);
        assertEquals("27", text(main.get(), R.id.notificationsBadge));

        // The first minus takes Farmhouse back to 1. The second, at 1, removes the line both on
        // the server and in the list, leaving 25 items worth 200.00.
        tap(rows, "Farmhouse Pizza (Large)", R.id.imgMinusQuantity);
        idleUntil(() -> find(rows, "USD 12.00") != null);
        tap(rows, "Farmhouse Pizza (Large)", R.id.imgMinusQuantity);
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals(1, State.tempOrders.get(orderId).getJSONArray("Lines").length());
        assertEquals(25, db.getTotalQuantity());
        assertEquals(200.0, db.getSubTotal(), 0.001);

        // Delete asks for confirmation first; btn_signout is the confirm button of that dialog.
        // Afterwards the empty view shows, the server holds no lines and the badge hides.
        tap(rows, "Margherita Pizza (Medium)", R.id.imgDeleteSingleItem);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.wantto_deleteitem), ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
        confirm.findViewById(R.id.btn_signout).performClick();
        idleUntil(() -> main.get().findViewById(R.id.imgNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, State.tempOrders.get(orderId).getJSONArray("Lines").length());
        assertEquals(0, db.getTotalQuantity());
        assertEquals(View.GONE, main.get().findViewById(R.id.notificationsBadge).getVisibility());
    }

    /** Taps a button of the cart row whose name contains line. */
    private static void tap(RecyclerView rows, String line, int button) {
        // find looks inside the RecyclerView for the text; the button clicked is the one in the
        // row rowOf returns for that match.
        rowOf(find(rows, line), button).findViewById(button).performClick();
    }

    @Test
    public void checkoutButtonAsksForLoginAndKeepsToTheOrderLimits() {
        ActivityController<MainActivityBottomNavigation> main = startMain();
        ActivityController<ProductListActivity> menu = openCategory(main.get(), 1, "Hot Drinks");
        addItem(menu, "Espresso", "Regular", 1);
        CartActivity cart = openCart(menu);
        assertEquals("USD 2.50", text(cart, R.id.txtCartTotal));
        // A guest's checkout tap shows an alert, and its OK starts the login choice with
        // isFromCart set to true.
        cart.findViewById(R.id.btnGoToCheckOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        Intent login = shadowOf(cart).getNextStartedActivity();
        assertEquals(SelectLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromCart", false));

        // Logged in through preferences alone, checkout applies the 10.00 delivery minimum against
        // the 2.50 cart.
        prefs("SilverSpoon").edit().putLong("FrontUserId", 1).putBoolean("stayloggedin", true).commit();
        assertEquals("*Order must be more then USD 10.00", checkout(openCart(menu)));
        // DeliveryType 2 switches to the lower 5.00 minimum, which is still above 2.50.
        prefs("DeliveryType").edit().putInt("DeliveryType", 2).commit();
        assertEquals("*Order must be more then USD 5.00", checkout(openCart(menu)));

        // A Cappuccino lifts the total over 5.00: the button now names the pickup step, and
        // checkout opens the details screen.
        addItem(menu, "Cappuccino", "Small", 1);
        cart = openCart(menu);
        assertEquals("Choose pickup location", text(cart, R.id.btnGoToCheckOut));
        assertEquals(null, checkout(cart));
        assertEquals(CheckOutDetailActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // A 5.50 maximum is below the cart total, so the maximum message appears; with 0 no
        // message shows and checkout opens again.
        prefs("Settings").edit().putFloat("MaxOrderAmount", 5.5f).commit();
        assertEquals("*Order must be less then USD 5.50", checkout(openCart(menu)));
        prefs("Settings").edit().putFloat("MaxOrderAmount", 0).commit();
        assertEquals(null, checkout(openCart(menu)));
    }

    /** The menu's cart bar: the cart, with its lines loaded. */
    private static CartActivity openCart(ActivityController<ProductListActivity> menu) {
        // The cart binds its rows after loading; returning only once at least one row is bound
        // keeps the total checks from reading an empty cart.
        menu.get().findViewById(R.id.relLayoutCart).performClick();
        CartActivity cart = open(menu.get(), CartActivity.class).get();
        idleUntil(() -> ((RecyclerView) cart.findViewById(R.id.checkoutRecycler)).getChildCount() > 0);
        return cart;
    }

    /** Taps the checkout button: the alert's text (closed again), or null when checkout opens. */
    private static String checkout(CartActivity cart) {
        // Dialog identity tells the two outcomes apart: if the latest dialog is the same object
        // after the tap, no alert opened and checkout went ahead.
        Dialog before = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.btnGoToCheckOut).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert == before) {
            return null;
        }
        String text = ((TextView) alert.findViewById(R.id.txtLimit)).getText().toString();
        // Closes the alert, so the next tap starts with no alert showing.
        alert.findViewById(R.id.btnOk).performClick();
        return text;
    }

    /**
     * The slider's pager holds an InfinitePagerAdapter; its real count and real adapter give the
     * actual images, not the looped positions.
     */
    private static InfinitePagerAdapter slides(CustomiseOrderActivity screen) {
        return (InfinitePagerAdapter) ((ViewPagerEx) screen.findViewById(R.id.daimajia_slider_viewpager)).getAdapter();
    }

    /**
     * Counts requests to one endpoint, ignoring case, in a slice of the stub server's log; an
     * empty slice gives 0.
     */
    private static int count(java.util.List<Request> requests, String endpoint) {
        int n = 0;
        for (Request r : requests) {
            if (r.endpoint.equalsIgnoreCase(endpoint)) {
                n++;
            }
        }
        return n;
    }
}
