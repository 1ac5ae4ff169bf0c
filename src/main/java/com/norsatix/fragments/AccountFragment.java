/*
 * Shows an account menu in which each row opens something: profile, orders, notifications and
 * settings start their activities, two rows open WebViewActivity with a fixed page address, the
 * share row sends a plain-text share intent, and the help row opens a dialog. The fragment itself
 * is the click listener for every row and also for the help dialog's OK button, so one onClick
 * dispatches all of them by view id. showHelpDialog must create dialogHelp before the OK button
 * can exist and reach onClick to dismiss it. The help text is read from the Settings shared
 * preferences.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norsatix.MyOrderActivity;
import com.norsatix.NotificationListActivity;
import com.norsatix.ProfileActivity;
import com.norsatix.R;
import com.norsatix.SettingsActivity;
import com.norsatix.WebViewActivity;
import com.norsatix.databinding.FragmentAccountBinding;
import com.norsatix.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {


    /**
     * Assigned in onCreateView; the rows only get their listeners there, so no click reaches
     * onClick before the view is created.
     */
    FragmentAccountBinding mBinding;

    public AccountFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_account, container, false);

        // Every row routes to this fragment's onClick, which tells them apart by view id.
        mBinding.relativeAccount.setOnClickListener(this);
        mBinding.relativeOrder.setOnClickListener(this);
        mBinding.relativeNotification.setOnClickListener(this);
        mBinding.relativeSettings.setOnClickListener(this);
        mBinding.relativePolicy.setOnClickListener(this);
        mBinding.relativeFaq.setOnClickListener(this);
        mBinding.relativeHelp.setOnClickListener(this);
        mBinding.relativeShare.setOnClickListener(this);


        return mBinding.getRoot();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.relative_account:
                Intent accountIntent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.relative_order:
                Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(orderIntent);
                break;
            case R.id.relative_notification:
                Intent notificationIntent = new Intent(getActivity(), NotificationListActivity.class);
                startActivity(notificationIntent);
                break;
            case R.id.relative_settings:
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.relative_policy:
                // The page address goes under the loadUrl key; the FAQ row below uses the same key
                // with a different address.
                Intent policyIntent = new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", "http://203.0.113.10:744/aPP//UserFront/privacypolicy");
                startActivity(policyIntent);
                break;
            case R.id.relative_faq:
                Intent faqIntent = new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", "http://203.0.113.10:744/aPP//UserFront/contactus");
                startActivity(faqIntent);
                break;
            case R.id.relative_help:
                showHelpDialog();
                break;
            case R.id.relative_share:
                try {
                    Intent i = new Intent();
                    // The store link is built from the running app's package name, so it follows
                    // whatever application id the build produces.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" +
                            getActivity().getApplicationContext().getPackageName());
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at:" + uri);
                    i.setType("text/plain");
                    startActivity(i);


                } catch (Exception e) {
                    // Any exception while building or starting the share intent, such as no app
                    // accepting text/plain, is shown as a long toast instead of crashing.
                    Toast.makeText(getActivity(), "" + e, Toast.LENGTH_LONG).show();
                }
                break;
            // The dialog's OK button is registered with this same listener in mapHelpDialogWidget,
            // and it only exists after showHelpDialog has assigned dialogHelp.
            case R.id.btn_ok:
                dialogHelp.dismiss();
                break;
        }

    }

    /**
     * Replaced by a new Dialog each time showHelpDialog runs.
     */
    private Dialog dialogHelp;

    private void showHelpDialog() {
        dialogHelp = new Dialog(getActivity());
        dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogHelp.setContentView(R.layout.dialog_help);
        // Back and outside taps do not close it, so the OK button is the way out.
        dialogHelp.setCancelable(false);
        dialogHelp.show();
        // Widens the window to the parent's width once show() has created it.
        dialogHelp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Views are looked up only after setContentView, so mapping has to follow it.
        mapHelpDialogWidget();
    }

    private void mapHelpDialogWidget() {
        TextView txtHelpWebsite;
        TextView txtHelpPhone;

        txtHelpWebsite = (TextView) dialogHelp.findViewById(R.id.txtHelpWebsite);
        txtHelpPhone = (TextView) dialogHelp.findViewById(R.id.txtHelpPhone);

        SharedPreferences preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing key reads as "", and any value Utils.isEmpty rejects shows as N/A; the phone
        // line below follows the same rule.
        txtHelpWebsite.setText(Utils.isEmpty(preferences.getString("Website","")) ? "N/A" : preferences.getString("Website",""));
        txtHelpPhone.setText(Utils.isEmpty(preferences.getString("PhoneNo","")) ? "N/A" : preferences.getString("PhoneNo",""));
        Button btnHelpOK = (Button) dialogHelp.findViewById(R.id.btn_ok);
        btnHelpOK.setOnClickListener(this);
    }
}
