/*
 * Checks product search in two roles: as the Search tab, where a result opens its screen directly,
 * and as a screen started for a result from a category list or an item list, where the opener acts
 * on the returned pick. openSearch taps the opener's search icon, builds SearchProductsActivity
 * from the recorded intent and types a query. returnTo passes the search's result code and data
 * back to the opener with receiveResult, because Robolectric does not deliver results between
 * separately built activities. The row and text helpers come from MenuBrowseTest.
 */
package com.norsatix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.norsatix.MenuBrowseTest.row;
import static com.norsatix.MenuBrowseTest.tab;
import static com.norsatix.MenuBrowseTest.text;
import static com.norsatix.MenuBrowseTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Search tab, and the search opened from a category list or an item list. */
@Config(qualifiers = "h2000dp")
public class MenuSearchTest extends AppTest {

    @Test
    public void searchTabFindsItemsAndCategoriesAndOpensThem() {
        MainActivityBottomNavigation main = startApp();
        View screen = tab(main, R.id.navigation_search);
        EditText search = (EditText) screen.findViewById(R.id.edtSearch);
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.recyclerSearchResult);
        search.setText("ch");
        // A two-letter query leaves the results hidden.
        idleAWhile();
        assertEquals(View.GONE, results.getVisibility());
        search.setText("chicken");
        // Four rows come back: three items and one category. Only the items have txtName, so texts
        // lists three names.
        idleUntil(() -> results.getChildCount() == 4);
        assertEquals(Arrays.asList("Chicken BBQ Pizza", "Chicken Tikka Pizza", "Chicken Supreme Pizza"), texts(results, R.id.txtName));
        View bbq = row(results, "Chicken BBQ Pizza");
        assertEquals("USD 10.00", text(bbq, R.id.txtRevisedPrice));
        assertEquals("USD 12.00", text(bbq, R.id.txtBasePrice));

        row(results, "Chicken Pizza").performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), category.getComponent().getClassName());
        // A category row passes its own id with its master category's id and name. The name is
        // "Pizza", not "Chicken Pizza".
        assertEquals(12, category.getIntExtra("CategoryID", 0));
        assertEquals(1, category.getIntExtra("MastercategoryId", 0));
        assertEquals("Pizza", category.getStringExtra("CategoryName"));

        // bbq still refers to the row found before the category tap; its Add button opens
        // customisation.
        bbq.findViewById(R.id.btnAdd).performClick();
        Intent customise = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomiseOrderActivity.class.getName(), customise.getComponent().getClassName());
        assertEquals(104, customise.getIntExtra("id", 0));
        assertEquals("Barbecue chicken and onion", customise.getStringExtra("ItemDescription"));
        // From search, revisedPrice is formatted as "10.0", while the Offers tab passes "10.00"
        // for the same item.
        assertEquals("10.0", customise.getStringExtra("revisedPrice"));

        // A master category found by its name opens its categories, as its tile on Home does.
        search.setText("pizza");
        idleUntil(() -> texts(results, R.id.txtMainCategoryName).contains("Pizza"));
        row(results, "Pizza").performClick();
        Intent master = shadowOf(main).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), master.getComponent().getClassName());
        // A master category result passes its own id, 1, as both CategoryID and MastercategoryId.
        assertEquals(1, master.getIntExtra("CategoryID", 0));
        assertEquals(1, master.getIntExtra("MastercategoryId", 0));
        assertEquals("Pizza", master.getStringExtra("CategoryName"));
    }

    @Test
    public void searchFromACategoryListReturnsThePickOrNothing() {
        MainActivityBottomNavigation main = startApp();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview);
        idleUntil(() -> grid.getChildCount() == 3);
        row(grid, "Pizza").performClick();
        SubCategoryActivity sub = next(main, SubCategoryActivity.class);
        idleUntil(() -> ((ListView) sub.findViewById(R.id.listView)).getChildCount() == 2);

        SearchProductsActivity search = openSearch(sub, "drink", 3);
        ((EditText) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Pressing the keyboard's search action leaves the results in place, so a row can still be
        // picked.
        row((RecyclerView) search.findViewById(R.id.recyclerSearchResult), "Cold Drinks").performClick();
        returnTo(sub, search);
        assertEquals("( Drinks )", text(sub, R.id.txtCategory));
        ListView list = (ListView) sub.findViewById(R.id.listView);
        // The category list reloads with the picked master category's two categories.
        idleUntil(() -> texts(list, android.R.id.text1).equals(Arrays.asList("Hot Drinks", "Cold Drinks")));

        search = openSearch(sub, "drink", 3);
        // Backing out without a pick still finishes the search, and the list keeps showing Drinks.
        search.findViewById(R.id.imgBack).performClick();
        returnTo(sub, search);
        assertEquals("( Drinks )", text(sub, R.id.txtCategory));
    }

    @Test
    public void searchFromAnItemListOpensThePickedCategoryOrItem() {
        ProductListActivity items = MenuBrowseTest.vegPizzas();
        SearchProductsActivity search = openSearch(items, "drink", 3);
        // Opened from an item list, the search is told so with IsFromCategory.
        assertTrue(search.getIntent().getBooleanExtra("IsFromCategory", false));
        row((RecyclerView) search.findViewById(R.id.recyclerSearchResult), "Cold Drinks").performClick();
        returnTo(items, search);
        // A picked category makes the item list finish and start a new one for that category.
        assertTrue(items.isFinishing());
        ProductListActivity drinks = next(items, ProductListActivity.class);
        // The new list is for category 22 under master category 2.
        assertEquals(22, drinks.getIntent().getIntExtra("id", 0));
        assertEquals(2, drinks.getIntent().getIntExtra("MainCategoryID", 0));

        search = openSearch(drinks, "lime", 1);
        ((RecyclerView) search.findViewById(R.id.recyclerSearchResult)).getChildAt(0).findViewById(R.id.btnAdd).performClick();
        assertTrue(search.isFinishing());
        Intent customise = shadowOf(search).getNextStartedActivity();
        assertEquals(111, customise.getIntExtra("id", 0));
        assertEquals("2.5", customise.getStringExtra("revisedPrice"));
        assertEquals("Sweet or salted", customise.getStringExtra("ItemDescription"));
    }

    /** Taps the search icon of from, types text into the search it opens and waits for rows. */
    static SearchProductsActivity openSearch(Activity from, String text, int rows) {
        from.findViewById(R.id.imgSearch).performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Callers match the result to this request by its code, 100.
        assertEquals(100, started.requestCode);
        SearchProductsActivity search = Robolectric.buildActivity(SearchProductsActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText(text);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerSearchResult);
        // The wait needs exactly rows results; if the count never matches, the wait cannot
        // succeed.
        idleUntil(() -> results.getChildCount() == rows);
        return search;
    }

    /** Hands the finished search's result back to the screen that opened it. */
    static void returnTo(Activity from, SearchProductsActivity search) {
        // A result is handed back only once the search has finished itself.
        assertTrue(search.isFinishing());
        // The search's own intent is passed because receiveResult finds the request code through
        // the intent that was started for result.
        shadowOf(from).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        // This gives the opener time to reload after it receives the pick.
        idleAWhile();
    }
}
