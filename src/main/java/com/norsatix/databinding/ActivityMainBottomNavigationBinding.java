/*
 * Abstract data-binding class for the activity_main_bottom_navigation layout, holding its frame
 * container, bottom navigation view, included toolbar binding and a plain view as final fields.
 * The static inflate and bind overloads all route to DataBindingUtil or ViewDataBinding.bind with
 * that layout id, and they fill in the default binding component when none is given.
 * ActivityMainBottomNavigationBindingImpl supplies the views through the constructor.
 */
package com.norsatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsatix.R;

public abstract class ActivityMainBottomNavigationBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final BottomNavigationView navigation;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final View view;

  protected ActivityMainBottomNavigationBinding(DataBindingComponent _bindingComponent,
      View _root, int _localFieldCount, FrameLayout frameContainer,
      BottomNavigationView navigation, ToolbarBinding toolbar, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContainer = frameContainer;
    this.navigation = navigation;
    this.toolbar = toolbar;
    // Registers the toolbar binding as contained by this one, so the included layout is handled as
    // part of this binding rather than on its own; it must run after the field is assigned because
    // it needs that instance.
    setContainedBinding(this.toolbar);
    this.view = view;
  }

  @NonNull
  public static ActivityMainBottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainBottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityMainBottomNavigationBinding>inflate(inflater, R.layout.activity_main_bottom_navigation, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityMainBottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout is inflated detached, which is the same as passing a null root
    // with attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainBottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityMainBottomNavigationBinding>inflate(inflater, R.layout.activity_main_bottom_navigation, null, false, bindingComponent);
  }

  public static ActivityMainBottomNavigationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the binding that ViewDataBinding.bind returns for this view and layout id to this type.
   */
  public static ActivityMainBottomNavigationBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (ActivityMainBottomNavigationBinding)bind(bindingComponent, view, R.layout.activity_main_bottom_navigation);
  }
}
