/*
 * Shows the signed-in user's profile and handles sign-out. mappingWidgets reads the user id from
 * the "SilverSpoon" preferences and the device registration id from "Sharedfirebase", then opens
 * InternetErrorActivity when offline or calls getUserProfileData, which fills the fields and
 * reveals lyLinearLogin. The sign-out button opens a confirmation dialog whose confirm button runs
 * doSignout; when the server's reply parses as JSON it clears two preference files, logs out of
 * Facebook, calls dropTable and restarts SplashScreenActivity.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.SplashScreenActivity;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAdminFragment extends Fragment implements View.OnClickListener {
    private EditText edtEmail, edtName, edtPhoneNo;
    private Button btnSignout, btnlogout, btnsign_cancel;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    private int userId;
    /**
     * Name of the preferences file holding session data such as FrontUserId and isAdmin.
     */
    private String Session = "SilverSpoon";
    private SharedPreferences preferences;
    private Dialog dialogSignout;
    private String DeviceId;
    private SharedPreferences preferencesDevice;
    private TextView txtVersion;
    private LinearLayout lyLinearLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_admin, container, false);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtName = (EditText) view.findViewById(R.id.edtName);
        edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
        txtVersion = (TextView)view.findViewById(R.id.txtVersion);
        // The version label is fixed text, not read from the package.
        txtVersion.setText("Version 1.0");
        lyLinearLogin = (LinearLayout) view.findViewById(R.id.lyLinearLogin);
        // Hidden until the profile request returns, whether it succeeds or fails.
        lyLinearLogin.setVisibility(View.GONE);
        btnSignout = (Button) view.findViewById(R.id.btnSignOut);
        btnSignout.setOnClickListener(this);

        // custome progress dialog
        progressDialog = new MyCustomProgressDialog(getActivity());
        // For getting user personal info
        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        // getting userId
        userId = (int) preferences.getLong("FrontUserId", 0l);
        // For getting device id
        preferencesDevice = getActivity().getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        // getting Device Id
        DeviceId = preferencesDevice.getString("regId", "NoNumber");

        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // Offline, the profile request is skipped and lyLinearLogin stays hidden.
        if (!Utils.isOnline(getActivity())) {
            startActivity(new Intent(getActivity(), InternetErrorActivity.class));
        } else {
            getUserProfileData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignOut:
                // Sign-out needs the network because doSignout must reach the server before local
                // data is cleared.
                if (Utils.isOnline(getActivity()))
                    signoutDialog();
                else {
                    startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
        }
    }

    private void signoutDialog() {
        dialogSignout = new Dialog(getActivity());
        dialogSignout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSignout.setContentView(R.layout.dialog_signout);
        dialogSignout.setCancelable(true);
        dialogSignout.show();
        // The layout is applied after show() so the dialog window exists and spans the screen
        // width.
        dialogSignout.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        btnlogout = (Button) dialogSignout.findViewById(R.id.btn_signout);
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open until doSignout gets a parseable response, which cancels
                // it.
                doSignout();
            }
        });
        btnsign_cancel = (Button) dialogSignout.findViewById(R.id.btn_signout_cancel);
        btnsign_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSignout.cancel();
            }
        });

    }

    /**
     * Each entry of the Data array overwrites the three fields, so with several entries the last
     * one wins and with none the fields stay empty.
     */
    public void getUserProfileData() {
        progressDialog.show();
        String url = "http://203.0.113.10:744/aPi/api/ManageUserProfile?userid=" + userId;
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String results) {
                Log.e("User Profile :", results);
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        edtEmail.setText(jsonArray.getJSONObject(i).getString("Email"));
                        edtName.setText(jsonArray.getJSONObject(i).getString("FirstName") + " " + jsonArray.getJSONObject(i).getString("LastName"));
                        // A JSON null prints as "null", so that string is treated as no phone and
                        // the field is cleared.
                        if (!jsonArray.getJSONObject(i).get("Phone").toString().equalsIgnoreCase("null"))
                            edtPhoneNo.setText(jsonArray.getJSONObject(i).getString("Phone"));
                        else edtPhoneNo.setText("");

                    }
                } catch (JSONException e) {
                    // After this handler the lines below the catch also run, so the layout is
                    // shown and the dialog dismissed either way.
                    e.printStackTrace();
                    lyLinearLogin.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
                lyLinearLogin.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                // On failure the layout appears with empty fields.
                lyLinearLogin.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }


    private void doSignout() {
        // Final so the callback can use it after this method returns.
        final DBHelper dbHelper = new DBHelper(getActivity());
        // Remove device id for notification from server

        String url = "http://203.0.113.10:744/aPi/api/RemoveDeviceInfoOfFrontUser?frontuserid=" + userId +
                "&deviceid=" + DeviceId + "&isAdmin=" + preferences.getBoolean("isAdmin", false);
        Log.e("Url Signout", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {

            @Override
            public void onSuccess(String results) {
                Log.e("response", results);
                // The response is only checked to be valid JSON; its contents do not decide
                // whether sign-out proceeds.
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    // This local shadows the field but opens the same "SilverSpoon" file, whose
                    // isAdmin was already read into the URL before clearing.
                    SharedPreferences preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
                    SharedPreferences preferences1 = getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE);
                    // Clears the DeliveryType preferences so a later session starts without the
                    // previous delivery choice.
                    preferences1.edit().clear().commit();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.commit();
                    LoginManager.getInstance().logOut(); // signout from facebook
                    dialogSignout.cancel();
                    dbHelper.dropTable();

                    Intent i = new Intent(getActivity(), SplashScreenActivity.class);
                    // SkipLogin is passed so the splash screen can tell it was started by
                    // sign-out.
                    i.putExtra("SkipLogin", 1);
                    startActivity(i);
                    // finish() removes this screen so back does not return to the signed-out
                    // profile.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    // If the response is not JSON, nothing is cleared and the user stays signed in
                    // with the dialog still open.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String message) {
                // A network failure leaves the user signed in and the dialog open.
                progressDialog.dismiss();
            }
        });
    }
}
