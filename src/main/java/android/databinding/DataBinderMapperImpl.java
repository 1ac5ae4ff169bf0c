/*
 * Turns either a layout resource id or a root-view tag into one of four binding classes for the
 * data binding runtime. TAGS and layouts() are parallel arrays, so entry i of one names the same
 * layout as entry i of the other. The switch in getDataBinder uses that same order. getDataBinder
 * first finds the index, then checks the view's tag against TAGS at that index, and only then
 * builds the binding.
 */
package android.databinding;

import android.view.View;

import com.norsatix.R;
import com.norsatix.databinding.ActivityMainBottomNavigationBindingImpl;
import com.norsatix.databinding.FragmentAccountBindingImpl;
import com.norsatix.databinding.FragmentCategoryBindingImpl;
import com.norsatix.databinding.ToolbarBindingImpl;

/**
 * Maps the app's data-bound layouts to their binding classes, as the data binding compiler
 * would; DataBindingUtil creates it by this name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The order must match layouts() and the switch cases: index 1 here pairs with
     * R.layout.toolbar there and with ToolbarBindingImpl.
     */
    private static final String[] TAGS = {
            "layout/activity_main_bottom_navigation_0",
            "layout/toolbar_0",
            "layout/fragment_account_0",
            "layout/fragment_category_0"};

    private static int[] layouts() {
        return new int[]{R.layout.activity_main_bottom_navigation, R.layout.toolbar,
                R.layout.fragment_account, R.layout.fragment_category};
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id outside the four known layouts gives index -1, and the method returns null instead
        // of failing.
        int index = indexOf(layoutId);
        if (index < 0) {
            return null;
        }
        Object tag = view.getTag();
        // For example, a view inflated from R.layout.fragment_account (index 2) must carry the tag
        // "layout/fragment_account_0". A null or different tag throws here.
        if (!TAGS[index].equals(tag)) {
            throw new IllegalArgumentException("The tag for " + TAGS[index] + " is invalid. Received: " + tag);
        }
        switch (index) {
            case 0:
                return new ActivityMainBottomNavigationBindingImpl(component, view);
            case 1:
                return new ToolbarBindingImpl(component, view);
            case 2:
                return new FragmentAccountBindingImpl(component, view);
            // Only index 3 reaches this branch, because indexOf returns 0 to 3 for known ids and
            // -1 has already returned.
            default:
                return new FragmentCategoryBindingImpl(component, view);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag falls through the loop and returns 0, because equals with a null
        // argument is false and does not throw.
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return layouts()[i];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }

    private static int indexOf(int layoutId) {
        int[] layouts = layouts();
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] == layoutId) {
                return i;
            }
        }
        return -1;
    }
}
