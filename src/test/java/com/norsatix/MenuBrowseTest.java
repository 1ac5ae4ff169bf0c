/*
 * Drives the main screen's menu with Robolectric against the stub server and checks what each tab,
 * category screen and item list shows, and which screen and extras each tap starts. Each test
 * starts the app and uses idleUntil to wait until views that load in the background reach an
 * expected row count. It then finds rows by their visible text through the shared helpers row,
 * click, texts and text. Tests that change the seeded settings JSON restore it in a finally block,
 * so later tests get the default settings again. MenuSearchTest reuses the package-visible helpers
 * tab, vegPizzas, row, click and texts.
 */
package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.norsatix.adapters.ExpandableListAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu from the main screen: Home, Category and Offers tabs, a master category, a category's items. */
@Config(qualifiers = "h2000dp")
public class MenuBrowseTest extends AppTest {

    @Test
    public void homeShowsBannersAndMasterCategoriesAndATileOpensItsCategories() {
        MainActivityBottomNavigation main = startApp();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview);
        // The grid fills only after the stub answers, so the test waits for exactly three tiles
        // before reading them.
        idleUntil(() -> grid.getChildCount() == 3);
        // The tiles keep the seeded order of the master categories.
        assertEquals(Arrays.asList("Pizza", "Drinks", "Desserts"), texts(grid, R.id.txtMainCategoryName));
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.slidermaincategory);
        idleUntil(() -> slider.getCurrentSlider() != null);
        // The slider's pager indicator has one dot per banner, so two children means two banners
        // were loaded.
        assertEquals(2, slider.getPagerIndicator().getChildCount());

        // Drinks is the second tile, and its tap passes master category id 2 together with its own
        // name.
        row(grid, "Drinks").performClick();
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(2, sub.getIntExtra("MastercategoryId", 0));
        assertEquals("Drinks", sub.getStringExtra("CategoryName"));
    }

    @Test
    public void closedRestaurantOrDeliveryShowsItsDialog() throws Exception {
        // settings is the seed object itself, so a change made after start-up shows in the next
        // answer the app requests.
        JSONObject settings = StubServer.seed().getJSONObject("settings");
        MainActivityBottomNavigation main = startApp();
        // Start-up loads finish while the restaurant still counts as open, so only the tab switch
        // meets the closed flag.
        idleUntilQuiet();
        try {
            settings.put("IsRestaurantAvailabile", false);
            tab(main, R.id.navigation_category);
            assertEquals("Restaurant Closed", text(alert(), R.id.txtDialogTitle));
            // After the first OK another alert with the same title appears, and its message ends
            // with the reopening time.
            alert().findViewById(R.id.btnOkNet).performClick();
            assertEquals("Restaurant Closed", text(alert(), R.id.txtDialogTitle));
            assertTrue(text(alert(), R.id.txtDialogMessage).endsWith("from 2030-01-01 10:00 AM"));
            alert().findViewById(R.id.btnOkNet).performClick();
            // With the restaurant closed, the Category list is left with no rows.
            assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
            // After both OKs, none of the dialogs shown during the test may still be on screen.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing());
            }

            settings.put("IsRestaurantAvailabile", true);
            settings.put("AcceptDeliveryOrder", false);
            // With delivery closed but the restaurant open, Home still loads all three master
            // categories behind the Delivery Closed alert.
            RecyclerView grid = (RecyclerView) tab(main, R.id.navigation_home).findViewById(R.id.recyclerview);
            assertEquals("Delivery Closed", text(alert(), R.id.txtDialogTitle));
            assertEquals(3, grid.getAdapter().getItemCount());
        } finally {
            // The flags are reset even when an assertion fails.
            settings.put("IsRestaurantAvailabile", true);
            settings.put("AcceptDeliveryOrder", true);
        }
    }

    @Test
    public void categoryTabExpandsAMasterCategoryAndAChildOpensItsItems() {
        MainActivityBottomNavigation main = startApp();
        // Left for another tab before its list arrives, the Category tab drops the late answer.
        main.findViewById(R.id.navigation_category).performClick();
        // Search is opened before the main looper runs, so the Category request is still pending
        // when its fragment goes away.
        main.findViewById(R.id.navigation_search).performClick();
        // The late Category answer arrives here while the Search tab is showing.
        idleUntilQuiet();
        ExpandableListView tree = (ExpandableListView) tab(main, R.id.navigation_category).findViewById(R.id.lv_exp);
        // Besides three group rows, the adapter's _listDataChild must hold three entries, so that
        // expanding a group has children to show.
        idleUntil(() -> tree.getChildCount() == 3 && ((ExpandableListAdapter)
                tree.getExpandableListAdapter())._listDataChild.size() == 3);
        // Tapping a group expands it. Only Drinks' two children then add lblListItem rows.
        click(tree, "Drinks");
        idleUntil(() -> texts(tree, R.id.lblListItem).size() == 2);
        assertEquals(Arrays.asList("Hot Drinks", "Cold Drinks"), texts(tree, R.id.lblListItem));
        click(tree, "Cold Drinks");

        ProductListActivity items = next(main, ProductListActivity.class);
        // index is Cold Drinks' zero-based position among Drinks' children: Hot Drinks is 0 and
        // Cold Drinks is 1.
        assertEquals(1, items.getIntent().getIntExtra("index", -1));
        assertEquals(2, items.getIntent().getIntExtra("MainCategoryID", 0));
        RecyclerView list = (RecyclerView) items.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Cola", "Fresh Lime Soda", "Mango Shake"), texts(list, R.id.txtName));
    }

    @Test
    public void masterCategoryListsItsCategoriesWithTheCartFooter() {
        // A cart row is written before start-up; its 2 and 17.0 reappear in the footer as "2 Item
        // In Cart" and "USD 17.00".
        new DBHelper(RuntimeEnvironment.getApplication()).addQuantity(2, 17.0, 0);
        MainActivityBottomNavigation main = startApp();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview);
        idleUntil(() -> grid.getChildCount() == 3);
        row(grid, "Pizza").performClick();
        SubCategoryActivity sub = next(main, SubCategoryActivity.class);
        ListView list = (ListView) sub.findViewById(R.id.listView);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Veg Pizza", "Chicken Pizza"), texts(list, android.R.id.text1));
        // This header wraps the master category name in parentheses with no spaces, unlike the "(
        // Drinks )" form that the search result gives.
        assertEquals("(Pizza)", text(sub, R.id.txtCategory));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.footerLayout).getVisibility());
        assertEquals("2 Item In Cart", text(sub, R.id.txtTotalQuantity));
        assertEquals("USD 17.00", text(sub, R.id.txtSubTotal));

        click(list, "Chicken Pizza");
        Intent items = shadowOf(sub).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), items.getComponent().getClassName());
        // Chicken Pizza is category 12 under master category 1, Pizza.
        assertEquals(12, items.getIntExtra("id", 0));
        assertEquals(1, items.getIntExtra("MainCategoryID", 0));
        // The cart area of the footer opens the cart.
        sub.findViewById(R.id.relLayoutCart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemListShowsPricesAndBadgesSortsAndAddOpensTheCustomiseScreen() {
        ProductListActivity items = vegPizzas();
        RecyclerView list = (RecyclerView) items.findViewById(R.id.recyclerview);
        View farmhouse = row(list, "Farmhouse Pizza");
        // The revised price is the base price less the 15% offer: 10.00 × 0.85 = 8.50.
        assertEquals("USD 8.50", text(farmhouse, R.id.txtRevisedPrice));
        assertEquals("USD 10.00", text(farmhouse, R.id.txtBasePrice));
        assertEquals(View.VISIBLE, farmhouse.findViewById(R.id.imgNewTag).getVisibility());
        assertEquals("15% off this week", text(farmhouse, R.id.txtOfferDescription));
        for (View badge : Arrays.<View>asList(farmhouse.findViewById(R.id.imgNewTag), farmhouse.findViewById(R.id.imgOfferTag), items.findViewById(R.id.imgBackActivity))) {
            // A positive intrinsic width shows that each badge has an actual drawable, not just a
            // visible empty ImageView.
            assertTrue(badge.getVisibility() == View.VISIBLE && ((ImageView) badge).getDrawable().getIntrinsicWidth() > 0);
        }
        View paneer = row(list, "Paneer Tikka Pizza");
        assertEquals(View.VISIBLE, paneer.findViewById(R.id.txtOutOfStock).getVisibility());
        // An out-of-stock item shows its label and loses its Add button.
        assertEquals(View.GONE, paneer.findViewById(R.id.btnAdd).getVisibility());

        // Earlier loads must settle first, so the sorted answer is the last one to reach the list.
        idleUntilQuiet();
        sort(items, "Price: High to Low");
        idleUntil(() -> "Paneer Tikka Pizza".equals(texts(list, R.id.txtName).get(0)));
        // High to low puts the out-of-stock Paneer Tikka first, then Farmhouse and Margherita.
        assertEquals(Arrays.asList("Paneer Tikka Pizza", "Farmhouse Pizza", "Margherita Pizza"), texts(list, R.id.txtName));
        // Sorting the other way keeps the master category in the request.
        idleUntilQuiet();
        sort(items, "Price: Low to High");
        idleUntil(() -> "Margherita Pizza".equals(texts(list, R.id.txtName).get(0)));
        List<com.norsatix.stub.Request> sent = StubServer.requests();
        // The most recent request is the low-to-high reload, and it must still carry Pizza's
        // master category id.
        assertEquals("1", sent.get(sent.size() - 1).query("mastercategoryid"));

        row(list, "Farmhouse Pizza").findViewById(R.id.btnAdd).performClick();
        Intent customise = shadowOf(items).getNextStartedActivity();
        assertEquals(CustomiseOrderActivity.class.getName(), customise.getComponent().getClassName());
        assertEquals(102, customise.getIntExtra("id", 0));
        assertEquals("Onion, capsicum, tomato and mushroom", customise.getStringExtra("ItemDescription"));
        // revisedPrice is passed as a bare number, while basePrice keeps its currency prefix.
        assertEquals("8.50", customise.getStringExtra("revisedPrice"));
        assertEquals("USD 10.00", customise.getStringExtra("basePrice"));
    }

    /** Opened as SelectDateFragment opens it when the restaurant has no master categories. */
    @Test
    public void tabbedMenuShowsOneTabPerCategoryAndJumpsToASearchedOne() throws Exception {
        JSONObject settings = StubServer.seed().getJSONObject("settings");
        settings.put("IsAllowMasterCategory", false);
        try {
            // The started main screen is not used here; the menu screen is built directly below.
            startApp();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuListContentActivity.class)
                    .putExtra("DeliveryType", 1).putExtra("DeliveryFor", 1).putExtra("DeliveryDateTime", "");
            MenuListContentActivity menu = Robolectric.buildActivity(MenuListContentActivity.class, intent).setup().get();
            TabLayout tabs = (TabLayout) menu.findViewById(R.id.tabs);
            // With master categories turned off, every category becomes one tab: six in all, from
            // Veg Pizza to Ice Cream.
            idleUntil(() -> tabs.getTabCount() == 6);
            assertEquals("Veg Pizza", tabs.getTabAt(0).getText().toString());
            assertEquals("Ice Cream", tabs.getTabAt(5).getText().toString());
            // findViewById returns the first recyclerview under the pager, which is the list of
            // the selected first tab.
            RecyclerView page = (RecyclerView) menu.findViewById(R.id.viewpager).findViewById(R.id.recyclerview);
            idleUntil(() -> page.getChildCount() == 3);
            assertEquals("Margherita Pizza", texts(page, R.id.txtName).get(0));

            // The search "drink" is expected to show three rows before the Cold Drinks row is
            // picked.
            SearchProductsActivity search = MenuSearchTest.openSearch(menu, "drink", 3);
            row((RecyclerView) search.findViewById(R.id.recyclerSearchResult), "Cold Drinks").performClick();
            MenuSearchTest.returnTo(menu, search);
            // The returned pick narrows the tabs to Drinks' two categories and selects Cold
            // Drinks.
            idleUntil(() -> tabs.getTabCount() == 2);
            assertEquals("Cold Drinks", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
            assertEquals("( Drinks )", text(menu, R.id.txtCategory));
        } finally {
            // The master-category flag is restored for later tests even when an assertion fails.
            settings.put("IsAllowMasterCategory", true);
        }
    }

    @Test
    public void offersTabListsPromotedCategoriesAndDiscountedItems() {
        MainActivityBottomNavigation main = startApp();
        RecyclerView list = (RecyclerView) tab(main, R.id.navigation_discount).findViewById(R.id.recyclerview);
        // The rows mix promoted categories and discounted items, so the test waits for more than
        // two before reading them.
        idleUntil(() -> list.getChildCount() > 2);
        assertEquals("Two scoops for the price of one on Sundays", text(row(list, "Ice Cream"), R.id.txtOfferDescription));
        // Only item rows have txtName, so the first two names are the two discounted items.
        assertEquals(Arrays.asList("Farmhouse Pizza", "Chicken BBQ Pizza"), texts(list, R.id.txtName).subList(0, 2));

        row(list, "Chicken BBQ Pizza").findViewById(R.id.btnAdd).performClick();
        Intent customise = shadowOf(main).getNextStartedActivity();
        assertEquals(104, customise.getIntExtra("id", 0));
        // From the Offers tab, revisedPrice is formatted with two decimals, "10.00".
        assertEquals("10.00", customise.getStringExtra("revisedPrice"));
        assertEquals("USD 12.00", customise.getStringExtra("basePrice"));
    }

    /** Taps a bottom tab and waits for its new fragment: that fragment's view. */
    static View tab(MainActivityBottomNavigation main, int item) {
        // The fragment showing before the tap is kept, so the wait can look for a different
        // instance in frame_container.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        main.findViewById(item).performClick();
        // The wait succeeds only if the tap puts a new fragment in the container.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != before);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** Home, the Pizza tile, then Veg Pizza: its item list. */
    static ProductListActivity vegPizzas() {
        MainActivityBottomNavigation main = startApp();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview);
        idleUntil(() -> grid.getChildCount() == 3);
        // Same path as a user takes: the Pizza tile, then the Veg Pizza row, each waiting for its
        // list to fill.
        row(grid, "Pizza").performClick();
        SubCategoryActivity sub = next(main, SubCategoryActivity.class);
        ListView categories = (ListView) sub.findViewById(R.id.listView);
        idleUntil(() -> categories.getChildCount() == 2);
        click(categories, "Veg Pizza");
        ProductListActivity items = next(sub, ProductListActivity.class);
        RecyclerView list = (RecyclerView) items.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == 3);
        return items;
    }

    /**
     * Taps the sort icon and picks an option by its text from the popup that appears.
     */
    private static void sort(ProductListActivity items, String order) {
        items.findViewById(R.id.imgsorting).performClick();
        // The sort options are read from the application's most recent popup window, which must be
        // the one this tap opened.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        idleUntil(() -> options.getChildCount() == 2);
        click(options, order);
    }

    /** The row of list that shows text. */
    static View row(ViewGroup list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found. When
        // several rows match, the first child wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists only direct children that are TextViews themselves, so for rows built
        // from layouts it can be empty.
        throw new AssertionError("no row " + text + " in " + texts(list, 0));
    }

    /** Taps the row of an AdapterView that shows text. */
    static void click(AdapterView<?> list, String text) {
        View row = row(list, text);
        // The view's adapter position and item id are looked up, so the click reaches the item
        // click listener with the same values a real tap gives.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Depth-first search for a TextView whose whole text equals text exactly, case included.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof test in the loop condition skips the loop for views that are not
        // ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The text of view id in each row of list that has one. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // id 0 takes the row itself, as the error message in row does. Any other id is looked
            // up inside each row.
            View v = id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            // Rows without a TextView of that id are skipped, so the result can be shorter than
            // the child count, as with the mixed Offers list.
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    static String text(View root, int id) {
        // A missing view fails with a NullPointerException; a view that is not a TextView fails
        // with a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The closed-restaurant or closed-delivery alert, once it shows. */
    private static Dialog alert() {
        // Waiting also for txtDialogTitle skips any showing dialog that lacks the alert's title
        // view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle) != null);
        // Called again while the same alert still shows, this returns that same dialog.
        return ShadowDialog.getLatestDialog();
    }
}
