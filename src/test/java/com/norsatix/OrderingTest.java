package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norsatix.views.MyCustomProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps a customer takes to fill the cart (Category tab, a category's menu, the customise
 * screen), shared by the cart and checkout tests. The activities are kept as controllers so that
 * a test can bring a screen back to the front (pause, resume) as Android does.
 */
public abstract class OrderingTest extends AppTest {

    /** The app's start, keeping the main screen's controller. */
    protected static ActivityController<MainActivityBottomNavigation> startMain() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivityBottomNavigation.class, started[0]).setup();
    }

    /** The activity that from started, created as Android would create it, as a controller. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Category tab, a master category's category: its menu (ProductListActivity). */
    protected static ActivityController<ProductListActivity> openCategory(MainActivityBottomNavigation main,
                                                                       int group, String category) {
        main.findViewById(R.id.navigation_category).performClick();
        idleUntil(() -> childOf(main, group, category) >= 0);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_exp);
        list.expandGroup(group);
        int child = childOf(main, group, category);
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return open(main, ProductListActivity.class);
    }

    /** The position of a category in a master category's group of the Category tab, or -1 while loading. */
    private static int childOf(MainActivityBottomNavigation main, int group, String category) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_exp);
        try {
            for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
                if (category.equals(list.getExpandableListAdapter().getChild(group, i))) {
                    return i;
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException stillLoading) {
            // the list, its adapter or the group's categories have not arrived yet
        }
        return -1;
    }

    /** The Add button of an item in a menu: its customise screen, with its units loaded. */
    protected static ActivityController<CustomiseOrderActivity> customise(Activity menu, String item) {
        idleUntil(() -> find(menu.getWindow().getDecorView(), item) != null);
        rowOf(find(menu.getWindow().getDecorView(), item), R.id.btnAdd).findViewById(R.id.btnAdd).performClick();
        ActivityController<CustomiseOrderActivity> screen = open(menu, CustomiseOrderActivity.class);
        idleUntil(() -> ((android.support.v7.widget.RecyclerView) screen.get().findViewById(R.id.radioGroupList))
                .getChildCount() > 0 && !busy(screen.get()));
        return screen;
    }

    /**
     * Adds an item from a category's menu: its size, the quantity (by the plus button), a "no"
     * to a cross-sell offer; back on the menu when done.
     */
    protected static void addItem(ActivityController<ProductListActivity> menu, String item, String size, int quantity) {
        ActivityController<CustomiseOrderActivity> screen = customise(menu.get(), item);
        CustomiseOrderActivity c = screen.get();
        Dialog offer = ShadowDialog.getLatestDialog();
        if (offer != null && offer.isShowing() && offer.findViewById(R.id.btnCancel) != null) {
            offer.findViewById(R.id.btnCancel).performClick();
        }
        find(c.getWindow().getDecorView(), size).performClick();
        idleAWhile();
        for (int i = 1; i < quantity; i++) {
            c.findViewById(R.id.imgPlus).performClick();
        }
        c.findViewById(R.id.btnAddToCart).performClick();
        idleUntil(c::isFinishing);
        menu.pause().resume();
    }

    /** Whether a progress dialog of the activity is up (a cross-sell offer is still loading, say). */
    protected static boolean busy(Activity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != activity) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d instanceof MyCustomProgressDialog && c == activity && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The first TextView under root whose text contains text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The nearest ancestor of v (or v) that holds a view with childId: v's list row. */
    protected static View rowOf(View v, int childId) {
        View p = v;
        while (p.findViewById(childId) == null) {
            p = (View) p.getParent();
        }
        return p;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
