/*
 * Builds the app's settings screen. It reads the login flag, the notification flag and the user id
 * from a private preferences file. Each tappable row is routed through one onClick switch, which
 * opens a web page in WebViewActivity, the system share sheet, a contact dialog or a rate-the-app
 * dialog. Flipping the notification switch posts the new state to the server and stores it
 * locally. The rate dialog's buttons also report to onClick, so showRateDialog must create
 * dialogRateApp before those buttons can be tapped.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.norsatix.MenuListActivity;
import com.norsatix.R;
import com.norsatix.WebViewActivity;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own click and checked-change listener, so row taps and the rate dialog's buttons all
 * reach the same onClick, which tells them apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    CardView cardViewNotification;
    Button btnGiveRating, btnRemindMeLater;
    TextView txtTermsNconditions, txtPrivacyPolicy, txtAboutUs, txtSendFeedback,
            txtContactUs, txtShareApp, txtRateApp, txtVersion;
    SwitchCompat switchNotification;
    private SharedPreferences preferences;

    private MyCustomProgressDialog progressDialog;
    private Dialog dialogRateApp;
    /**
     * Session is the name of the preferences file read for the login and notification flags;
     * SharingURL is filled in onCreateView.
     */
    private String Session = "SilverSpoon",SharingURL;
    private boolean Notification, isLoggedIn = false;
    /**
     * Read as a long from preferences and narrowed to int; it is 0 when the key has never been
     * written.
     */
    private int frontUserId;
    /**
     * Page loaded for the privacy policy row.
     */
    String WebURL ="http://203.0.113.10:81/RestaurantPortalAPP/homepage/0AF3628D-CEFF-421D-BF0C-72E3BB3736CD";

    private AsyncWebServiceLoader asyncWebServiceLoader;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        progressDialog= new MyCustomProgressDialog(getActivity());
        // The loader is given the same progress dialog that getNotification shows before each
        // request.
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(),progressDialog);
        preferences =getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        isLoggedIn= preferences.getBoolean("stayloggedin",false);
        Notification= preferences.getBoolean("IsNotificationon", false);
        // The cast keeps only the low 32 bits, so a stored id above the int range would come out
        // changed.
        frontUserId= (int) preferences.getLong("FrontUserId",0L);

        // Store listing link built from the running package name plus an English-language
        // parameter; used as the share text.
        SharingURL="https://play.google.com/store/apps/details?id="+getActivity().getApplicationContext().getPackageName()+"&hl=en";

        mapWidget(view);

        return view;
    }

    /**
     * Must run after the preference reads in onCreateView, because it uses isLoggedIn and
     * Notification to set the card's visibility and the switch state.
     */
    private void mapWidget(View view) {

        switchNotification= (SwitchCompat) view.findViewById(R.id.switchNotification);

        txtTermsNconditions= (TextView) view.findViewById(R.id.txtTermsNconditions);
        txtPrivacyPolicy= (TextView) view.findViewById(R.id.txtPrivacyPolicy);
        txtAboutUs= (TextView) view.findViewById(R.id.txtAboutUs);
        txtSendFeedback= (TextView) view.findViewById(R.id.txtSendFeedback);
        txtContactUs= (TextView) view.findViewById(R.id.txtContactUs);
        txtShareApp= (TextView) view.findViewById(R.id.txtShareApp);
        txtRateApp= (TextView) view.findViewById(R.id.txtRateApp);
        txtVersion= (TextView) view.findViewById(R.id.txtVersion);
        cardViewNotification= (CardView) view.findViewById(R.id.cardViewNotification);


        // The version label is fixed text and does not come from the package info.
        txtVersion.setText(String.format("Version %s", "1.0"));

        txtTermsNconditions.setOnClickListener(this);
        txtPrivacyPolicy.setOnClickListener(this);
        txtAboutUs.setOnClickListener(this);
        txtSendFeedback.setOnClickListener(this);
        txtContactUs.setOnClickListener(this);
        txtShareApp.setOnClickListener(this);
        txtRateApp.setOnClickListener(this);
        // The listener is attached before the switch state is restored below. If the stored value
        // differs from the switch's starting state, setChecked fires onCheckedChanged, which sends
        // the server request and rewrites the flag.
        switchNotification.setOnCheckedChangeListener(this);
        preferences =getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);

        // The notification setting is only shown to users who stay logged in
        if (isLoggedIn) {
            cardViewNotification.setVisibility(View.VISIBLE);
        } else {
            cardViewNotification.setVisibility(View.GONE);
        }
        if(Notification){
            switchNotification.setChecked(true);
        }else{
            switchNotification.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Rows open screens or dialogs, and the two rate-dialog buttons
        // close the dialog or open the store.
        switch (view.getId()) {
            case R.id.txtAboutUs:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity receives the page through the "loadUrl" extra.
                intent.putExtra("loadUrl", "http://203.0.113.10:744/aPP//UserFront/AboutUs");
                startActivity(intent);
                break;

          case R.id.txtPrivacyPolicy:
                Intent intenthelp = new Intent(getActivity(), WebViewActivity.class);
                intenthelp.putExtra("loadUrl", WebURL);

                startActivity(intenthelp);
                break;

            case R.id.txtRateApp:
                // Passes false, so the rate dialog can only be closed with its own buttons.
                showRateDialog(getActivity(), false);

                break;
            case R.id.txtContactUs:
                openContactUsDialog();
                break;

            case R.id.txtTermsNconditions:
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("loadUrl", "http://203.0.113.10:744/aPP//UserFront/TermsAndConditions");
                startActivity(i);
                break;

            case R.id.txtShareApp:
                try {
                    Intent shareintent = new Intent();
                    shareintent.setAction(Intent.ACTION_SEND);
                    // Plain-text share of the store link. Any failure to start the share is shown
                    // to the user as the exception's text in a long toast.
                    shareintent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at:" + SharingURL);
                    shareintent.setType("text/plain");
                    startActivity(shareintent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e + "", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.btnRemindMeLater:
                // Only reachable from the rate dialog's button, so dialogRateApp has already been
                // set by showRateDialog.
                dialogRateApp.dismiss();
                break;

            case R.id.btnGiveRating:
                // The market scheme targets an installed store app; the catch below falls back to
                // a web link.
                final Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                final Intent intentb = new Intent(Intent.ACTION_VIEW, uri);

                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and up, the store opens as a separate document task and is kept
                    // out of history, so returning does not land back on the store page.
                    intentb.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    startActivity(intentb);
                } catch (ActivityNotFoundException e) {
                    // No Play Store app installed, fall back to the web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + MenuListActivity.PACKAGE_NAME)));
                }
                break;

            default:
                break;
        }
    }

    private void openContactUsDialog() {
        // The dialog has no cancel-on-outside or back-press close; only the OK button dismisses
        // it.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact_us);
        dialog.setCancelable(false);
        dialog.show();
        // The size is set after show() so that it applies to the dialog's window.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(view -> dialog.dismiss());

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The server call and the local write happen together, and the flag is saved whatever the
        // server later answers. The on branch saves asynchronously with apply, the off branch
        // synchronously with commit.
        SharedPreferences.Editor editor = preferences.edit();
        if (b) {
            getNotification(true);
            editor.putBoolean("IsNotificationon", true);
            editor.apply();
        } else {
            getNotification(false);
            editor.putBoolean("IsNotificationon", false);
            editor.commit();
        }
    }

    private void getNotification(Boolean b) {
        // The Boolean is concatenated as text. For example, user 42 turning notifications off
        // gives FrontUserId=42&isNotificationOn=false.
        String url = "http://203.0.113.10:744/aPi/api/TurnNotificationOnOff?FrontUserId="+frontUserId+"&isNotificationOn="+b;
        progressDialog.show();
        // A POST with an empty parameter map, since both values travel in the query string.
        asyncWebServiceLoader.getStringResult(Request.Method.POST, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("response", result);
                try {
                    JSONObject objRoot = new JSONObject(result);
                    // getBoolean throws if "Success" is missing or not a boolean. The catch then
                    // only dismisses the dialog and shows no message.
                    boolean success = objRoot.getBoolean("Success");
                    if (!success) {
                        // The warning does not undo the switch or the stored flag.
                        com.norsatix.utils.Toast.displayMessage(getActivity(), "Try Again Later");
                    }
                    progressDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String result) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each call replaces dialogRateApp, and the callback from the rate-app row passes false for
     * isCancelable.
     */
    public void showRateDialog(Context context, Boolean isCancelable) {
        dialogRateApp = new Dialog(context);
        dialogRateApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRateApp.setContentView(R.layout.dialog_rate_app);
        dialogRateApp.setCancelable(isCancelable);
        // The window animation is set before show() so that it applies when the dialog appears.
        dialogRateApp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogRateApp.show();
        dialogRateApp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapDialogWidget(isCancelable);

    }

    private void mapDialogWidget(Boolean isCancelable) {
        // The buttons are looked up in the dialog's content, so this must follow setContentView in
        // showRateDialog.
        btnRemindMeLater = (Button) dialogRateApp.findViewById(R.id.btnRemindMeLater);
        btnGiveRating = (Button) dialogRateApp.findViewById(R.id.btnGiveRating);

        btnRemindMeLater.setOnClickListener(this);
        btnGiveRating.setOnClickListener(this);
    }



}
