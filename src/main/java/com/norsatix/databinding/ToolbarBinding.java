/*
 * Declares the typed binding for the toolbar layout and exposes its ImageView as button and its
 * TextView as title. inflate creates the views and binding in one step through DataBindingUtil
 * with the default component, while bind wraps a view already inflated from that layout. The
 * concrete subclass passes both views to the constructor.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;

/**
 * Typed handle for the toolbar layout.
 */
public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView button;

  @NonNull
  public final TextView title;

  protected ToolbarBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView button, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    // Both view fields are final and set only here, so they keep the views found when the binding
    // was built.
    this.button = button;
    this.title = title;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the tree to root; false uses root only for layout parameters.
    return DataBindingUtil.<ToolbarBinding>inflate(inflater, R.layout.toolbar, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ToolbarBinding bind(@NonNull View view) {
    // Expects a view inflated from the toolbar layout, since the result is cast to this binding
    // type.
    return (ToolbarBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.toolbar);
  }
}
