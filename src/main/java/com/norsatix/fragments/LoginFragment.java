/*
 * Runs the sign-in screen: it checks an email-or-phone identifier and a password, sends them to a
 * remote authentication service and routes the user from the JSON reply. mappingWidgets wires live
 * validation and the email/phone switch, and onClick dispatches the main-screen buttons and the
 * buttons of the role and forgot-password dialogs. doLogin's reply leads down one of three paths:
 * a verified account is stored and opens the main screen, userFlag 2 opens a role dialog that ends
 * in loginAdminUser or loginUser, and an unverified account opens an OTP dialog that leads to
 * sendOtpApi. The preferences field starts on the "Sharedfirebase" file and doLogin repoints it to
 * the Session file, so every later write from this fragment lands in the Session file.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.RegisterActivity;
import com.norsatix.VerifyResendActivity;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Config;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets a single onClick switch on view ids to serve the login,
 * register and forgot-password views and the forgot-password and role-dialog buttons; the OTP
 * dialog's buttons use their own anonymous listeners instead.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText edtEmail = null, edtPassword = null;
    private Button btnLogin = null, btnSendMail = null, btnForgotCancel = null, btnOkDialog = null;
    /**
     * After doLogin runs, Email holds either the typed email or the typed phone digits, depending
     * on the selected radio button. Session names the preferences file that receives the profile
     * fields on a verified login.
     */
    private String Email = "", Password = "", Session = "SilverSpoon";
    private TextView txtErrorEmail, txtEmail, txtErrorPassword, txtPassword, txtErrorForgotEmail, txtForgotEmail, txtRegHere, txtForgotPassword;
    private Dialog dialogForgotPwd, dialogLogin;
    private EditText edtForgotEmail;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Initially the "Sharedfirebase" file, read for the stored registration id; doLogin reassigns
     * it to the Session file before writing the profile, and later calls (role dialog, loginUser)
     * write through the reassigned reference.
     */
    private SharedPreferences preferences;
    private LinearLayout llPhone;
    private RadioGroup rgLogin;
    private CountryCodePicker ccp_FullNumber, ccp_FullNumberforgot, ccp_getFullNumber;
    /**
     * countryCode is the literal text "null" for email login and the picker's numeric code for
     * phone login. emailRes and phoneRes hold the contact details from an unverified-account reply
     * and prefill the OTP dialog.
     */
    private String countryCode, emailRes = "", phoneRes = "";
    private ConnectivityManager connectivityManager;
    private MyCustomProgressDialog progressDialog;
    /**
     * Cleared together with dbHelper.dropTable wherever the code discards cart state, so stored
     * delivery choices and cart rows are reset as a pair.
     */
    private SharedPreferences deliveryPreference;
    /**
     * Filled only in the userFlag 2 branch of doLogin, which is also the only path that opens the
     * role dialog whose handlers send these ids.
     */
    private int userId = 0, adminId = 0;
    private static final String TAG = LoginFragment.class.getSimpleName();
    private EditText edtPhoneNo;
    private String RegisterID;
    private RadioButton radioUser, radioAdmin;
    private Dialog dialogAddData;
    private TextView txtPhoneNoDialog, txtErrorPhoneNoDIalog, txtEmailDialog, txtErrorEmailDialog;
    private EditText edtEmailDialog, edtPhoneNoDialog;
    private DBHelper dbHelper;
    /**
     * FrontUserId of an unverified account, sent with the OTP request and passed on to the
     * verification screen.
     */
    private long userIdForVerify;
    /**
     * True when the host activity was started with isFromCart; it decides whether cart data
     * survives login and is forwarded to the next screen.
     */
    private boolean isFromCart = false;

    static {
        // Lets vector drawables referenced from resources, such as the compound-drawable icons set
        // below, load through the support library on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // hasExtra is checked first so an intent without the extra leaves isFromCart at its false
        // default.
        if (getActivity().getIntent().hasExtra("isFromCart")) {
            isFromCart = getActivity().getIntent().getBooleanExtra("isFromCart", false);
        }
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // Both files are opened here; preferences is later overwritten in doLogin, so RegisterID
        // must be read from this file now.
        preferences = getActivity().getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        deliveryPreference = getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE);
        // "NoNumber" is sent as the device id in every server call when no registration id has
        // been stored.
        RegisterID = preferences.getString("regId", "NoNumber");
        Log.e(TAG, "RegID" + RegisterID);
        // Views and listeners are bound before the view is returned, so every field used by
        // onClick is assigned by the time the user can tap.
        mappingWidgets(view);
        return view;
    }

    // Finds a view inside the given parent and casts it to the expected type.
    @SuppressWarnings("unchecked")
    private <T extends View> T getView(View parent, @IdRes int id) {
        // The cast is unchecked because of erasure, so a wrong target type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) parent.findViewById(id);
    }

    // Finds a view inside the given dialog and casts it to the expected type.
    @SuppressWarnings("unchecked")
    private <T extends View> T getView(Dialog dialog, @IdRes int id) {
        // Same as above, but searches the dialog's content view, which exists only after
        // setContentView has been called on the dialog.
        return (T) dialog.findViewById(id);
    }


    private void mappingWidgets(View view) {
        edtEmail = getView(view, R.id.edtEmail);
        edtPhoneNo = getView(view, R.id.edtPhoneNo);
        ccp_FullNumber = getView(view, R.id.ccp_FullNumber);
        // Linking the picker to the phone field lets doLogin read the chosen country code from the
        // picker while the number itself comes from edtPhoneNo.
        ccp_FullNumber.registerCarrierNumberEditText(edtPhoneNo);
        edtPassword = getView(view, R.id.edtPassword);
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        btnLogin = getView(view, R.id.btnLogin);
        txtRegHere = getView(view, R.id.txtRegHere);
        txtForgotPassword = getView(view, R.id.txtForgotPassword);
        txtErrorPassword = getView(view, R.id.txtErrorPassword);
        txtPassword = getView(view, R.id.txtPassword);
        txtErrorEmail = getView(view, R.id.txtErrorEmail);
        txtErrorForgotEmail = getView(view, R.id.txtErrorForgotEmail);
        txtForgotEmail = getView(view, R.id.txtForgotEmail);
        txtEmail = getView(view, R.id.txtEmail);
        btnLogin.setOnClickListener(this);
        txtRegHere.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);

        dbHelper = new DBHelper(getActivity());


        // Returning false leaves the IME action unconsumed, so the default editor handling still
        // runs after focus is cleared and the keyboard is hidden.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtPassword.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                }
                return false;
            }
        });

        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-validates on every edit: empty shows the empty-field message, a malformed
                // address shows the invalid-input message, and a valid one hides the error and
                // restores the white label background.
                if (Utils.isEmpty(edtEmail.getText().toString())) {
                    txtErrorEmail.setText(getResources().getString(R.string.empty_field));
                    edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, R.drawable.error, 0);
                    txtErrorEmail.setVisibility(View.VISIBLE);
                    txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                } else if (!Utils.isValidEmail(edtEmail.getText().toString())) {
                    txtErrorEmail.setText(getResources().getString(R.string.invalid_input));
                    txtErrorEmail.setVisibility(View.VISIBLE);
                    edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, R.drawable.error, 0);
                    txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                } else {
                    txtErrorEmail.setVisibility(View.GONE);
                    edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, 0, 0);
                    txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));
                }
            }
        });

        edtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone errors are written into txtErrorEmail and txtEmail; the radio listener
                // shows either the email field or the phone row, so those two views serve
                // whichever identifier is visible.
                if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
                    txtErrorEmail.setText(getResources().getString(R.string.empty_field));
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
                    txtErrorEmail.setVisibility(View.VISIBLE);
                    txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                } else if (edtPhoneNo.getText().toString().length() < 7) {
                    txtErrorEmail.setText("Phone No Must have 7 digits");
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
                    txtErrorEmail.setVisibility(View.VISIBLE);
                    txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                } else {
                    txtErrorEmail.setVisibility(View.GONE);
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));
                }
            }
        });


        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any inner space counts as invalid and shows the empty-field message: "ab cd12"
                // trims to itself and contains a space, while " abcdef" trims to "abcdef" and
                // passes this check.
                if (Utils.isEmpty(edtPassword.getText().toString()) || edtPassword.getText().toString().trim().contains(" ")) {
                    txtErrorPassword.setText(getResources().getString(R.string.empty_field));
                    txtErrorPassword.setVisibility(View.VISIBLE);
                    edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, R.drawable.error, 0);
                    txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                } else {
                    // Length is measured on the untrimmed text, so 6 to 20 characters pass:
                    // "abcde" (5) and a 21-character entry both fail.
                    if (edtPassword.getText().toString().length() < 6) {
                        txtErrorPassword.setText("Password must have 6 characters");
                        txtErrorPassword.setVisibility(View.VISIBLE);
                        edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, R.drawable.error, 0);
                        txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    } else if (edtPassword.getText().toString().length() > 20) {
                        txtErrorPassword.setText("Password must not exceed 20 characters");
                        txtErrorPassword.setVisibility(View.VISIBLE);
                        edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, R.drawable.error, 0);
                        txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    } else {
                        txtErrorPassword.setVisibility(View.GONE);
                        edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, 0, 0);
                        txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));

                    }
                }
            }
        });

        llPhone = getView(view, R.id.llPhone);
        rgLogin = getView(view, R.id.rgLogin);

        // Switching mode shows one identifier input, hides the other and empties the newly shown
        // one.
        rgLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (rgLogin.getCheckedRadioButtonId() == R.id.rbEmail) {
                    edtEmail.setVisibility(View.VISIBLE);
                    llPhone.setVisibility(View.GONE);
                    // Clearing the text fires the email watcher, which shows the empty-field
                    // error; the hide at the end of this listener runs afterwards and removes it
                    // again.
                    edtEmail.setText("");
                    edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, 0, 0);
                } else {
                    edtEmail.setVisibility(View.GONE);
                    llPhone.setVisibility(View.VISIBLE);
                    // Clearing the text fires the phone watcher, which shows the empty-field
                    // error; the hide at the end of this listener runs afterwards and removes it
                    // again.
                    edtPhoneNo.setText("");
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // These two lines must come after setText, or the watcher's empty-field error
                // would remain visible on a field the user has not touched.
                txtErrorEmail.setVisibility(View.GONE);
                txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));
            }
        });


    }


    @Override
    public void onClick(View v) {
        // Focus is cleared first so the focused field's editing state does not carry over when a
        // dialog opens or the activity changes.
        edtEmail.clearFocus();
        edtPassword.clearFocus();
        switch (v.getId()) {
            case R.id.btnForgotCancel:
                dialogForgotPwd.dismiss();
                break;
            case R.id.btnOkDialog:
                // At this point preferences already points to the Session file, because only
                // doLogin's userFlag 2 branch opens the dialog carrying this button.
                preferences.edit().putBoolean("stayloggedin", true).commit();
                // An admin choice also sets isAdmin and registers the device under adminId; a user
                // choice leaves isAdmin unset and uses userId.
                if (radioAdmin.isChecked()) {
                    preferences.edit().putBoolean("isAdmin", true).commit();
                    loginAdminUser();
                } else {
                    loginUser();
                }
                break;
            case R.id.btnLogin:
                // validation runs first so field errors are shown even when offline; the
                // connectivity check runs only on valid input.
                if (validation()) {
                    if (!isNetworkAvailable()) {
                        startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                    } else {
                        doLogin(RegisterID);
                    }
                }
                break;
            case R.id.btnSendMail:
                // sendMail builds its parameters from edtForgotEmail synchronously, so dismissing
                // the dialog right after does not lose the address.
                if (validationForgetPwd()) {
                    sendMail();
                    dialogForgotPwd.dismiss();
                }
                break;
            case R.id.txtForgotPassword:
                showForgotPwdDialog();
                break;
            case R.id.txtRegHere:
                // The cart flag is forwarded to registration, and this activity is finished so
                // Back does not return to the login screen.
                if (isFromCart) {
                    startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("isFromCart", true));
                } else {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                }
                getActivity().finish();

                break;
        }
    }

    private void loginAdminUser() {
        progressDialog.show();
        // Registers the device id for the admin account; RegisterID and Config.DEVICE_TYPE are
        // appended without URL encoding.
        String url = "http://203.0.113.10:744/aPi/api/UpdateAdminDeviceId?userId=" + adminId + "&deviceType=" + Config.DEVICE_TYPE + "&deviceId=" + RegisterID + "&isAdmin=true";
        Log.e("api ", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("api response", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("Success");
                    // A false Success only warns that notifications will not arrive; login still
                    // proceeds to the main screen.
                    if (!status) {
                        Toast.displayError(getActivity(), "Something Went Wrong...!!!You will not get notification");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Taking the admin role from the cart flow discards the local cart and delivery
                // choices, matching doLogin's handling of userFlag 1.
                if (isFromCart) {
                    dbHelper.dropTable();
                    deliveryPreference.edit().clear().commit();
                }

                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                // NEW_TASK with CLEAR_TASK makes the main screen the root of a fresh task, so none
                // of the login screens stay on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
                // The role dialog and progress dialog are dismissed after finish() is requested;
                // finish only schedules destruction, so the dismiss calls still reach live
                // windows.
                dialogLogin.dismiss();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String result) {
                // A failed device registration does not block login: it shows the same warning and
                // navigates as the success path does.
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
                dialogLogin.dismiss();
                Toast.displayError(getActivity(), "Something Went Wrong...!!!You will not get notification");
                progressDialog.dismiss();
            }
        });
    }

    private void loginUser() {
        progressDialog.show();
        String url = "http://203.0.113.10:744/aPi/api/UpdateAdminDeviceId?userId=" + userId + "&deviceType=" + Config.DEVICE_TYPE + "&deviceId=" + RegisterID + "&isAdmin=false";
        Log.e("api ", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("api response", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("Success");
                    if (!status) {
                        Toast.displayError(getActivity(), "Something Went Wrong...!!!You will not get notification");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Overwrites the AdminUserId that doLogin stored under FrontUserId with the plain
                // user id, since the user role was chosen.
                preferences.edit().putLong("FrontUserId", userId).commit();
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Unlike the admin path, the user path keeps the cart and tells the main screen
                // the login came from the cart.
                if (isFromCart) {
                    intent.putExtra("isFromCart", true);
                }
                startActivity(intent);
                getActivity().finish();
                dialogLogin.dismiss();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String result) {
                // Failure stores the same id and navigates, but omits the isFromCart extra that
                // the success path adds.
                preferences.edit().putLong("FrontUserId", userId).commit();
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
                dialogLogin.dismiss();
                Toast.displayError(getActivity(), "Something Went Wrong...!!!You will not get notification");
                progressDialog.dismiss();
            }
        });
    }

    private boolean isNetworkAvailable() {
        // A null active network is treated as offline, as is a network that exists but is not
        // connected.
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void sendMail() {
        String url = "http://203.0.113.10:744/aPi/api/ForgotPasswordUserFront";
        HashMap<String, String> params = new HashMap<>();
        // The request body carries the typed address and a fixed RestaurantId of "1".
        params.put("Email", edtForgotEmail.getText().toString());
        params.put("RestaurantId", "1");
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.POST, url, params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("response", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Success")) {
                        Toast.displayError(getActivity(), "Mail has been sent to your email address");
                    } else {
                        String message = "Try Again";
                        // The loop leaves message at the last entry of the Message array; an empty
                        // array keeps "Try Again", and a missing array raises JSONException, which
                        // the catch turns into "Try Again".
                        for (int i = 0; i < jsonObject.getJSONArray("Message").length(); i++) {
                            message = jsonObject.getJSONArray("Message").getString(i);
                        }
                        Toast.displayError(getActivity(), message);
                    }

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(getActivity(), "Try Again");
                }
            }

            @Override
            public void onFailure(String result) {
                Toast.displayError(getActivity(), "Try Again");
                progressDialog.dismiss();
            }
        });
    }

    private void doLogin(String RegID) {
        // Email and Password are read here and Email is then reassigned below according to the
        // selected mode.
        Email = edtEmail.getText().toString();
        Password = edtPassword.getText().toString();

        if (rgLogin.getCheckedRadioButtonId() == R.id.rbEmail) {
            // In email mode the service receives the four-letter text "null" as the country code.
            countryCode = "null";
            Email = edtEmail.getText().toString();
        } else {
            // In phone mode the picker's numeric code is sent and the bare phone digits go in the
            // emailAddress parameter; for example, code 44 and 7700900123 send
            // emailAddress=7700900123&countryCode=44.
            countryCode = "" + ccp_FullNumber.getSelectedCountryCodeAsInt();
            Email = edtPhoneNo.getText().toString();
        }

        // Only the identifier and password pass through Uri.encode; countryCode, RegID and the
        // other values are appended as they are.
        String newUrl = "http://203.0.113.10:744/aPi/api/AuthenticateFrontUser?emailAddress="
                + Uri.encode(Email) + "&password=" + Uri.encode(Password) + "&countryCode=" + countryCode + "&RestaurantId=1" + "&orderId=" + "null" + "&devicetype=" + Config.DEVICE_TYPE + "&DeviceId=" + RegID;

        Log.e(TAG, "Reg Toke to API Email" + RegID);

        // The spinner is shown before the asynchronous call; each branch below dismisses it,
        // except userFlag 2, where the role dialog's calls show it again.
        progressDialog.show();

        asyncWebServiceLoader.getStringResult(Request.Method.GET, newUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean status = jsonObject.getBoolean("Success");
                    if (status) {
                        // IsVerified decides between storing the session and sending the user to
                        // the OTP verification dialog.
                        if (jsonObject.getJSONObject("Data").getBoolean("IsVerified")) {
                            // From here on, preferences refers to the Session file, which also
                            // affects the role dialog and the loginUser/loginAdminUser writes.
                            preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            JSONObject data = jsonObject.getJSONObject("Data");
                            editor.putString("Email", data.getString("Email"));
                            editor.putString("FirstName", data.getString("FirstName"));
                            editor.putString("AuthenticationKey", data.getString("AuthenticationKey"));
                            // data.get returns the value as an Object, so both a JSON null and the
                            // string "null" become the text "null" and are stored as an empty
                            // LastName.
                            if (!data.get("LastName").toString().equalsIgnoreCase("null")) {
                                editor.putString("LastName", data.getString("LastName"));
                            } else {
                                editor.putString("LastName", "");
                            }
                            editor.putString("Phone", data.getString("Phone"));
                            editor.putInt("RestaurantId", data.getInt("RestaurantId"));
                            editor.putBoolean("IsNotificationon", data.getBoolean("IsNotificationOn"));
                            Log.e(TAG, "" + data.getBoolean("IsNotificationOn"));
                            progressDialog.dismiss();

                            // userFlag drives cart handling: outside the cart flow the cart is
                            // cleared for every flag; inside it, only flag 1 clears here, so for
                            // example flag 0 from the cart keeps the items.
                            int userFlag = data.getInt("UserFlag");
                            if (isFromCart) {
                                if (userFlag == 1) {
                                    dbHelper.dropTable();
                                    deliveryPreference.edit().clear().commit();
                                }
                            } else {
                                dbHelper.dropTable();
                                deliveryPreference.edit().clear().commit();
                            }
                            // The profile editor is committed after the cart tables are dropped;
                            // the separate edits below commit on their own.
                            editor.commit();

                            // Flags 0 and 1 log straight in; the single | evaluates both
                            // comparisons but gives the same result as ||.
                            if (userFlag == 0 | userFlag == 1) {
                                preferences.edit().putBoolean("stayloggedin", true).commit();

                                if (userFlag == 1) {
                                    // For flag 1 the stored FrontUserId is the AdminUserId, and
                                    // isAdmin marks the session as an admin.
                                    preferences.edit().putLong("FrontUserId", data.getInt("AdminUserId")).commit();
                                    preferences.edit().putBoolean("isAdmin", true).commit();
                                } else {
                                    preferences.edit().putLong("FrontUserId", data.getInt("FrontUserId")).commit();
                                }

                                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Only a flag-0 login that came from the cart asks the main screen
                                // to resume the cart; a flag-1 login cleared the cart above.
                                if (userFlag == 0 && isFromCart) {
                                    intent.putExtra("isFromCart", true);
                                }
                                startActivity(intent);
                                getActivity().finish();
                                // The transition is overridden right after finish so the main
                                // screen uses the enter animation.
                                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                            } else if (userFlag == 2) {
                                // Flag 2 stores both ids for the role dialog and provisionally
                                // saves AdminUserId as FrontUserId; loginUser overwrites it if the
                                // user role is picked.
                                userId = data.getInt("FrontUserId");
                                adminId = data.getInt("AdminUserId");
                                preferences.edit().putLong("FrontUserId", data.getInt("AdminUserId")).commit();
                                showLoginDialog();
                            }
                        } else {
                            // An unverified reply still carries Data; its Email, Phone and
                            // FrontUserId seed the OTP dialog and the OTP request.
                            JSONObject data = jsonObject.getJSONObject("Data");
                            emailRes = data.getString("Email");
                            phoneRes = data.getString("Phone");
                            userIdForVerify = data.getLong("FrontUserId");
                            progressDialog.dismiss();
                            showVerifyOTP();
                        }

                    } else {
                        // A false Success is reported as bad credentials, whatever the server's
                        // reason.
                        Toast.displayError(getActivity(), "Invalid Username or Password");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A reply missing any read key (for example UserFlag or IsVerified) lands
                    // here, possibly after some profile fields were already put into the editor
                    // but not committed.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(getActivity(), "Try Again");
                }
            }

            @Override
            public void onFailure(String result) {
                // A transport failure only dismisses the spinner and shows a retry message; no
                // state is changed.
                progressDialog.dismiss();
                Toast.displayError(getActivity(), "Try Again");
            }
        });
    }

    private void showLoginDialog() {
        // Non-cancelable, so the user must pick a role and press OK to leave it.
        dialogLogin = new Dialog(getActivity());
        dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLogin.setContentView(R.layout.dialog_login);
        dialogLogin.setCancelable(false);
        dialogLogin.show();
        // The window size is set after show(), once the dialog window is set up, stretching it to
        // full width.
        dialogLogin.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogLogin();
    }

    private void mapDialogLogin() {
        // The OK button is routed to the fragment's onClick, where the btnOkDialog case reads the
        // two radio buttons bound here.
        btnOkDialog = getView(dialogLogin, R.id.btnOkDialog);
        radioUser = getView(dialogLogin, R.id.user);
        radioAdmin = getView(dialogLogin, R.id.admin);
        btnOkDialog.setOnClickListener(this);

    }

    private void showForgotPwdDialog() {
        // A new dialog is created on each tap, so its widgets are re-bound by mapDialogWidget
        // every time it opens.
        dialogForgotPwd = new Dialog(getActivity());
        dialogForgotPwd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogForgotPwd.setContentView(R.layout.dialog_forgotpassword);
        dialogForgotPwd.setCancelable(true);
        // Animations are set before show() so the opening transition uses the style.
        dialogForgotPwd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogForgotPwd.show();
        dialogForgotPwd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogWidget();
    }


    private void mapDialogWidget() {
        txtForgotEmail = getView(dialogForgotPwd, R.id.txtForgotEmail);
        txtErrorForgotEmail = getView(dialogForgotPwd, R.id.txtErrorForgotEmail);
        // These fields are reassigned to the new dialog's views; validationForgetPwd and sendMail
        // read them from here.
        edtForgotEmail = getView(dialogForgotPwd, R.id.edtForgotEmail);
        btnSendMail = getView(dialogForgotPwd, R.id.btnSendMail);
        btnForgotCancel = getView(dialogForgotPwd, R.id.btnForgotCancel);

        // Sets the start icon of the email field via Utils.setVectorDrawable before any validation
        // state is drawn.
        Utils.setVectorDrawable(edtForgotEmail, 0, getResources().getDrawable(R.drawable.action_emailat));
        edtForgotEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live feedback for the forgot-password address, using the same empty and
                // invalid-format rules as the login email field.
                if (Utils.isEmpty(edtForgotEmail.getText().toString())) {
                    txtForgotEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorForgotEmail.setText(getString(R.string.empty_field));
                    txtErrorForgotEmail.setVisibility(View.VISIBLE);
                } else if (!Utils.isValidEmail(edtForgotEmail.getText().toString())) {
                    txtForgotEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    edtForgotEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
                    txtErrorForgotEmail.setText(getString(R.string.invalid_input));
                    txtErrorForgotEmail.setVisibility(View.VISIBLE);
                } else {
                    txtForgotEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    edtForgotEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                    txtErrorForgotEmail.setVisibility(View.GONE);
                }
            }
        });

        // Returning false leaves the IME action unconsumed after the keyboard is hidden.
        edtForgotEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edtForgotEmail.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtForgotEmail.getWindowToken(), 0);
            }
            return false;
        });

        // Both dialog buttons go to the fragment's onClick, which sends the mail or dismisses the
        // dialog.
        btnSendMail.setOnClickListener(this);
        btnForgotCancel.setOnClickListener(this);
    }


    /**
     * Every visible field is checked without stopping at the first failure, so all errors are
     * shown together and the result is false if any check fails.
     */
    private boolean validation() {
        boolean isValidated = true;
        // Only the identifier currently shown by the radio group is validated; the hidden one is
        // ignored.
        if (edtEmail.getVisibility() == View.VISIBLE) {
            if (Utils.isEmpty(edtEmail.getText().toString())) {
                txtErrorEmail.setText(getResources().getString(R.string.empty_field));
                edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, R.drawable.error, 0);
                txtErrorEmail.setVisibility(View.VISIBLE);
                txtEmail.setBackground(getResources().getDrawable(R.color.holo_red_dark));
                isValidated = false;
            } else if (!Utils.isValidEmail(edtEmail.getText().toString())) {
                txtErrorEmail.setText(getResources().getString(R.string.invalid_input));
                txtErrorEmail.setVisibility(View.VISIBLE);
                edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, R.drawable.error, 0);
                txtEmail.setBackground(getResources().getDrawable(R.color.holo_red_dark));
                isValidated = false;
            } else {
                txtErrorEmail.setVisibility(View.GONE);
                edtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_email, 0, 0, 0);
                txtEmail.setBackground(getResources().getDrawable(android.R.color.white));
            }
        }
        // Phone errors reuse the email error label and background, as in the phone watcher.
        if (llPhone.getVisibility() == View.VISIBLE) {
            if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
                txtErrorEmail.setText(getResources().getString(R.string.empty_field));
                edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
                txtErrorEmail.setVisibility(View.VISIBLE);
                txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                isValidated = false;
            } else if (edtPhoneNo.getText().toString().length() < 7) {
                txtErrorEmail.setText(R.string.phone_must_have_7_digits);
                edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
                txtErrorEmail.setVisibility(View.VISIBLE);
                txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                isValidated = false;
            } else {
                txtErrorEmail.setVisibility(View.GONE);
                edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));
            }
        }
        // Same password rules as the live watcher: no inner spaces, 6 to 20 characters by
        // untrimmed length.
        if (Utils.isEmpty(edtPassword.getText().toString()) || edtPassword.getText().toString().trim().contains(" ")) {
            txtErrorPassword.setText(getResources().getString(R.string.empty_field));
            txtErrorPassword.setVisibility(View.VISIBLE);
            edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, R.drawable.error, 0);
            txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            isValidated = false;
        } else {
            if (edtPassword.getText().toString().length() < 6) {
                txtErrorPassword.setText(R.string.password_must_have_6_characters);
                txtErrorPassword.setVisibility(View.VISIBLE);
                edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, R.drawable.error, 0);
                txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                isValidated = false;
            } else if (edtPassword.getText().toString().length() > 20) {
                txtErrorPassword.setText(R.string.password_must_not_exceed_20_characters);
                txtErrorPassword.setVisibility(View.VISIBLE);
                edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, R.drawable.error, 0);
                txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                isValidated = false;
            } else {
                txtErrorPassword.setVisibility(View.GONE);
                edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_password, 0, 0, 0);
                txtPassword.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));
            }
        }
        return isValidated;
    }

    /**
     * Applies the empty and format checks to the forgot-password address and returns false on
     * either failure.
     */
    private boolean validationForgetPwd() {
        boolean isValidated = true;
        if (Utils.isEmpty(edtForgotEmail.getText().toString())) {
            txtForgotEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            edtForgotEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
            txtErrorForgotEmail.setText(getString(R.string.empty_field));
            txtErrorForgotEmail.setVisibility(View.VISIBLE);
            isValidated = false;
        } else if (!Utils.isValidEmail(edtForgotEmail.getText().toString())) {
            txtForgotEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            edtForgotEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
            txtErrorForgotEmail.setText(getString(R.string.invalid_input));
            txtErrorForgotEmail.setVisibility(View.VISIBLE);
            isValidated = false;
        } else {
            txtForgotEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.white));
            edtForgotEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
            txtErrorForgotEmail.setVisibility(View.GONE);
        }
        return isValidated;
    }

    /**
     * Non-cancelable, so the user leaves it through the Send OTP or Cancel buttons.
     */
    private void showVerifyOTP() {
        dialogAddData = new Dialog(getActivity());
        dialogAddData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddData.setContentView(R.layout.dialog_fb_data);
        dialogAddData.setCancelable(false);
        dialogAddData.show();
        dialogAddData.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mappingDialogWidgets();
    }


    /**
     * Binds the OTP dialog's views; its buttons get their own listeners here rather than the
     * fragment's onClick.
     */
    private void mappingDialogWidgets() {
        txtErrorPhoneNoDIalog = getView(dialogAddData, R.id.txtErrorPhoneNoDIalog);
        txtPhoneNoDialog = getView(dialogAddData, R.id.txtPhoneNoDialog);
        txtErrorEmailDialog = getView(dialogAddData, R.id.txtErrorEmailDialog);
        txtEmailDialog = getView(dialogAddData, R.id.txtEmailDialog);
        edtEmailDialog = getView(dialogAddData, R.id.edtEmailDialog);
        edtPhoneNoDialog = getView(dialogAddData, R.id.edtPhoneNoDialog);
        ccp_getFullNumber = getView(dialogAddData, R.id.ccp_getFullNumber);
        ccp_getFullNumber.registerCarrierNumberEditText(edtPhoneNoDialog);
        // This button shares the btnOkDialog id with the role dialog, but its anonymous listener
        // means the fragment's btnOkDialog case is not triggered from this dialog.
        Button btnDialogOk = getView(dialogAddData, R.id.btnOkDialog);
        Button btnDialogCancel = getView(dialogAddData, R.id.btnCancelDialog);

        Utils.setVectorDrawable(edtEmailDialog, 0, getResources().getDrawable(R.drawable.action_emailat));

        // A non-empty email from the server is shown and locked, so the OTP request goes to the
        // account's registered address.
        if (!emailRes.equalsIgnoreCase("")) {
            edtEmailDialog.setText(emailRes);
            edtEmailDialog.setEnabled(false);
        }

        // The phone number is prefilled but stays editable so the user can send the code to a
        // different number.
        if (!phoneRes.equalsIgnoreCase("")) {
            edtPhoneNoDialog.setText(phoneRes);
        }

        btnDialogOk.setText("Send OTP");
        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP request is sent only after validationFB accepts both fields.
                if (validationFB()) {
                    sendOtpApi();
                }
            }
        });

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddData.dismiss();
            }
        });

        edtEmailDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Email rules match the login field; in the valid case the label background turns
                // darker_gray.
                if (Utils.isEmpty(edtEmailDialog.getText().toString())) {
                    txtEmailDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorEmailDialog.setText(getString(R.string.empty_field));
                    txtErrorEmailDialog.setVisibility(View.VISIBLE);
                } else if (!Utils.isValidEmail(edtEmailDialog.getText().toString())) {
                    txtEmailDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorEmailDialog.setText(getString(R.string.invalid_input));
                    txtErrorEmailDialog.setVisibility(View.VISIBLE);
                } else {
                    edtEmailDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                    txtErrorEmailDialog.setVisibility(View.GONE);
                    txtEmailDialog.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                }
            }
        });

        edtPhoneNoDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone rules match the login phone field: non-empty and at least 7 characters.
                if (Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPhoneNoDIalog.setText(getString(R.string.empty_field));
                    txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);
                } else if (edtPhoneNoDialog.getText().toString().length() < 7) {
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPhoneNoDIalog.setText("Phone No Must have 7 digits");
                    txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);
                } else {
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorPhoneNoDIalog.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * The checks form an else-if chain, so it stops at the first failure: phone errors appear only
     * once the email passes.
     */
    private boolean validationFB() {
        boolean isValidated = true;
        if (Utils.isEmpty(edtEmailDialog.getText().toString())) {
            edtEmailDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
            txtEmailDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorEmailDialog.setText(getString(R.string.empty_field));
            txtErrorEmailDialog.setVisibility(View.VISIBLE);
            isValidated = false;
        } else if (!Utils.isValidEmail(edtEmailDialog.getText().toString())) {
            edtEmailDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
            txtEmailDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorEmailDialog.setText(getString(R.string.invalid_input));
            txtErrorEmailDialog.setVisibility(View.VISIBLE);
            isValidated = false;
        } else if (Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNoDIalog.setText(getString(R.string.empty_field));
            txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);
            isValidated = false;
        } else if (edtPhoneNoDialog.getText().toString().length() < 7) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNoDIalog.setText("Phone No Must have 7 digits");
            txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);
            isValidated = false;
        }
        return isValidated;
    }


    private void sendOtpApi() {
        HashMap<String, String> params = new HashMap<>();
        // The typed number and the picker's numeric country code are sent separately, along with
        // the unverified account's id and a login-verification marker.
        params.put("Phone", edtPhoneNoDialog.getText().toString());
        params.put("FrontUserId", "" + userIdForVerify);
        params.put("IsLoginVerification", "true");
        params.put("CountryCode", "" + ccp_getFullNumber.getSelectedCountryCodeAsInt());
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/SendOtpToNewNumber", params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("response", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the dialog closes and the verification screen opens as the root
                    // of a fresh task, carrying the user id, the login origin and the cart flag.
                    if (jsonObject.getBoolean("Success")) {
                        dialogAddData.dismiss();
                        Intent intent = new Intent(getActivity(), VerifyResendActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("FrontUserId", userIdForVerify);
                        intent.putExtra("isFromLogin", true);
                        intent.putExtra("isFromCart", isFromCart);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_anim);
                    } else {
                        // Same message handling as sendMail: the last Message entry wins,
                        // otherwise "Try Again"; the dialog stays open so the number can be
                        // corrected.
                        String message = "Try Again";
                        for (int i = 0; i < jsonObject.getJSONArray("Message").length(); i++) {
                            message = jsonObject.getJSONArray("Message").getString(i);
                        }
                        Toast.displayError(getActivity(), message);
                    }

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply closes the OTP dialog as well as the spinner, unlike the
                    // Success-false case, which keeps it open.
                    dialogAddData.dismiss();
                    progressDialog.dismiss();
                    Toast.displayError(getActivity(), "Try Again");
                }
            }

            @Override
            public void onFailure(String result) {
                // A transport failure also closes the OTP dialog, so the user has to log in again
                // to reopen it.
                Toast.displayError(getActivity(), "Try Again");
                progressDialog.dismiss();
                dialogAddData.dismiss();
            }
        });
    }

}
