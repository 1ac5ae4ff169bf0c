package android.viewbinding;

import android.view.View;

/**
 * Stand-in for com.android.databinding:viewbinding, which no registry serves: the one interface
 * that ViewDataBinding 9.5.0 implements.
 */
public interface ViewBinding {
    View getRoot();
}
