/*
 * Declares the typed binding for the fragment_category layout and exposes its ExpandableListView
 * as lvExp. inflate builds the view tree and its binding together through DataBindingUtil with the
 * default component, and bind attaches a binding to a view already inflated from that layout. The
 * concrete subclass supplies lvExp to the constructor.
 */
package com.norsatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norsatix.R;

/**
 * Typed handle for the fragment_category layout.
 */
public abstract class FragmentCategoryBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableListView lvExp;

  protected FragmentCategoryBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ExpandableListView lvExp) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once in the constructor and final, so it always points at the list found when the
    // binding was built.
    this.lvExp = lvExp;
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // parameters.
    return DataBindingUtil.<FragmentCategoryBinding>inflate(inflater, R.layout.fragment_category, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentCategoryBinding bind(@NonNull View view) {
    // The view must come from fragment_category, since the cast expects that layout's binding
    // type.
    return (FragmentCategoryBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_category);
  }
}
