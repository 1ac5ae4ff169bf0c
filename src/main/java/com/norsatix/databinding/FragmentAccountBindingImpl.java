/*
 * Concrete binding for fragment_account, with no variables and no included layouts. A static table
 * maps 31 view ids to binding slots 1 through 31, and the root ScrollView takes slot 0. The
 * constructor has mapBindings fill a 32-slot array, casts each slot to the type the abstract
 * parent expects and passes it on, then clears the root's tag, sets the root tag and invalidates.
 * With nothing to bind, the dirty flag only records whether a rebind is pending.
 */
package com.norsatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsatix.R;

public class FragmentAccountBindingImpl extends FragmentAccountBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots go in strides of four per suffix group: the RelativeLayout, then its ImageView,
        // its TextView and a plain view. For example, policy is the fifth group and starts at 1 +
        // 4×4 = 17, so img_policy is 18, txt_policy is 19 and view5 is 20. The share group ends at
        // 31 and has no fourth entry.
        sViewsWithIds.put(R.id.relative_account, 1);
        sViewsWithIds.put(R.id.img_account, 2);
        sViewsWithIds.put(R.id.txt_account, 3);
        sViewsWithIds.put(R.id.view1, 4);
        sViewsWithIds.put(R.id.relative_order, 5);
        sViewsWithIds.put(R.id.img_order, 6);
        sViewsWithIds.put(R.id.txt_order, 7);
        sViewsWithIds.put(R.id.view2, 8);
        sViewsWithIds.put(R.id.relative_notification, 9);
        sViewsWithIds.put(R.id.img_notification, 10);
        sViewsWithIds.put(R.id.txt_notification, 11);
        sViewsWithIds.put(R.id.view3, 12);
        sViewsWithIds.put(R.id.relative_settings, 13);
        sViewsWithIds.put(R.id.img_settings, 14);
        sViewsWithIds.put(R.id.txt_settings, 15);
        sViewsWithIds.put(R.id.view4, 16);
        sViewsWithIds.put(R.id.relative_policy, 17);
        sViewsWithIds.put(R.id.img_policy, 18);
        sViewsWithIds.put(R.id.txt_policy, 19);
        sViewsWithIds.put(R.id.view5, 20);
        sViewsWithIds.put(R.id.relative_faq, 21);
        sViewsWithIds.put(R.id.img_faq, 22);
        sViewsWithIds.put(R.id.txt_faq, 23);
        sViewsWithIds.put(R.id.view6, 24);
        sViewsWithIds.put(R.id.relative_help, 25);
        sViewsWithIds.put(R.id.img_help, 26);
        sViewsWithIds.put(R.id.txt_help, 27);
        sViewsWithIds.put(R.id.view7, 28);
        sViewsWithIds.put(R.id.relative_share, 29);
        sViewsWithIds.put(R.id.img_share, 30);
        sViewsWithIds.put(R.id.txt_share, 31);
    }
    // views
    @NonNull
    private final ScrollView mboundView0;

    public FragmentAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the slot count: the 31 mapped ids plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private FragmentAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed local fields, which matches the empty switch in onFieldChange.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[22]
            , (ImageView) bindings[26]
            , (ImageView) bindings[10]
            , (ImageView) bindings[6]
            , (ImageView) bindings[18]
            , (ImageView) bindings[14]
            , (ImageView) bindings[30]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[21]
            , (RelativeLayout) bindings[25]
            , (RelativeLayout) bindings[9]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[17]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[29]
            , (TextView) bindings[3]
            , (TextView) bindings[23]
            , (TextView) bindings[27]
            , (TextView) bindings[11]
            , (TextView) bindings[7]
            , (TextView) bindings[19]
            , (TextView) bindings[15]
            , (TextView) bindings[31]
            , (View) bindings[4]
            , (View) bindings[8]
            , (View) bindings[12]
            , (View) bindings[16]
            , (View) bindings[20]
            , (View) bindings[24]
            , (View) bindings[28]
            );
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag bit and schedules a rebind. It also replaces the all-ones
                // value the field receives before the constructor body runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every change notification returns false and leaves the flags as
        // they are.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock; no view depends on a variable, so the rebind
        // does nothing else.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
