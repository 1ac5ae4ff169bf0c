/*
 * Abstract data-binding class for the fragment_account layout that exposes 31 of its views as
 * final fields. For each of eight suffixes there is an ImageView, a RelativeLayout and a TextView,
 * and seven plain views make up the rest. The constructor only stores the views it is given;
 * FragmentAccountBindingImpl looks them up by id and passes them in. The static inflate and bind
 * overloads route to DataBindingUtil or ViewDataBinding.bind with the fragment_account layout id,
 * and they use the default binding component when none is passed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsatix.R;

public abstract class FragmentAccountBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgAccount;

  @NonNull
  public final ImageView imgFaq;

  @NonNull
  public final ImageView imgHelp;

  @NonNull
  public final ImageView imgNotification;

  @NonNull
  public final ImageView imgOrder;

  @NonNull
  public final ImageView imgPolicy;

  @NonNull
  public final ImageView imgSettings;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final RelativeLayout relativeAccount;

  @NonNull
  public final RelativeLayout relativeFaq;

  @NonNull
  public final RelativeLayout relativeHelp;

  @NonNull
  public final RelativeLayout relativeNotification;

  @NonNull
  public final RelativeLayout relativeOrder;

  @NonNull
  public final RelativeLayout relativePolicy;

  @NonNull
  public final RelativeLayout relativeSettings;

  @NonNull
  public final RelativeLayout relativeShare;

  @NonNull
  public final TextView txtAccount;

  @NonNull
  public final TextView txtFaq;

  @NonNull
  public final TextView txtHelp;

  @NonNull
  public final TextView txtNotification;

  @NonNull
  public final TextView txtOrder;

  @NonNull
  public final TextView txtPolicy;

  @NonNull
  public final TextView txtSettings;

  @NonNull
  public final TextView txtShare;

  /**
   * The seven plain views are typed only as View, so nothing here fixes their widget class. In the
   * Impl each one takes the slot right after a TextView, between one suffix group and the next.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  /**
   * Parameters arrive grouped by type rather than by suffix, so the Impl's argument order is the
   * only thing that pairs each view with its field. Swapping two arguments of the same type still
   * compiles but attaches the wrong view without any error.
   */
  protected FragmentAccountBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView imgAccount, ImageView imgFaq, ImageView imgHelp,
      ImageView imgNotification, ImageView imgOrder, ImageView imgPolicy, ImageView imgSettings,
      ImageView imgShare, RelativeLayout relativeAccount, RelativeLayout relativeFaq,
      RelativeLayout relativeHelp, RelativeLayout relativeNotification,
      RelativeLayout relativeOrder, RelativeLayout relativePolicy, RelativeLayout relativeSettings,
      RelativeLayout relativeShare, TextView txtAccount, TextView txtFaq, TextView txtHelp,
      TextView txtNotification, TextView txtOrder, TextView txtPolicy, TextView txtSettings,
      TextView txtShare, View view1, View view2, View view3, View view4, View view5, View view6,
      View view7) {
    // _localFieldCount passes straight to ViewDataBinding; the Impl gives 0 here because this
    // layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAccount = imgAccount;
    this.imgFaq = imgFaq;
    this.imgHelp = imgHelp;
    this.imgNotification = imgNotification;
    this.imgOrder = imgOrder;
    this.imgPolicy = imgPolicy;
    this.imgSettings = imgSettings;
    this.imgShare = imgShare;
    this.relativeAccount = relativeAccount;
    this.relativeFaq = relativeFaq;
    this.relativeHelp = relativeHelp;
    this.relativeNotification = relativeNotification;
    this.relativeOrder = relativeOrder;
    this.relativePolicy = relativePolicy;
    this.relativeSettings = relativeSettings;
    this.relativeShare = relativeShare;
    this.txtAccount = txtAccount;
    this.txtFaq = txtFaq;
    this.txtHelp = txtHelp;
    this.txtNotification = txtNotification;
    this.txtOrder = txtOrder;
    this.txtPolicy = txtPolicy;
    this.txtSettings = txtSettings;
    this.txtShare = txtShare;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both overloads that take a parent end here, and attachToRoot decides whether the inflated view
   * is added to root.
   */
  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentAccountBinding>inflate(inflater, R.layout.fragment_account, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The overloads without a parent inflate with a null root and attachToRoot false, so the view
   * comes back detached.
   */
  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentAccountBinding>inflate(inflater, R.layout.fragment_account, null, false, bindingComponent);
  }

  public static FragmentAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the binding that ViewDataBinding.bind returns for this view and the fragment_account
   * layout id.
   */
  public static FragmentAccountBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (FragmentAccountBinding)bind(bindingComponent, view, R.layout.fragment_account);
  }
}
