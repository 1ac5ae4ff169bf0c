/*
 * Presents the login choices (app login, account creation, Facebook login and cancel or skip) and
 * runs the Facebook sign-in against the app's backend. A click on the custom Facebook button
 * triggers the hidden SDK LoginButton; its callback fetches the Graph profile and then calls
 * doFacebookLogin, which posts the Facebook id to the backend. A verified account has its session
 * written to the Session preferences and opens MainActivityBottomNavigation. An unverified or
 * unknown account gets a dialog that collects email and phone, leading either to registration
 * (doFacebookResgisterAndVerify) or to an OTP request (sendOTP). The instance fields act as shared
 * state carried between these asynchronous callbacks, and onActivityResult must forward to
 * callbackManager or the SDK callback never runs.
 */
package com.norsatix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Config;
import com.norsatix.utils.IntentUtil;
import com.norsatix.utils.PrefUtil;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.hbb20.CountryCodePicker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles both the main screen buttons and the buttons of the Facebook data dialog,
 * choosing the action by view id.
 */
public class SelectLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SelectLoginActivity.class.getSimpleName();
    /**
     * The two dialog buttons are looked up again each time showDialog builds a new dialog, so they
     * point at the newest dialog's views.
     */
    private Button btnAppLogin = null, btnCancel = null, btnOkDialog = null, btnCancelDialog = null;
    private TextView btnAppCreateAccount;
    private SharedPreferences preferences;
    /**
     * Name of the preference file that holds the login session (names, email, phone, FrontUserId,
     * AuthenticationKey and the stay-logged-in flags).
     */
    private String Session = "SilverSpoon";
    /**
     * Backend user id taken from server responses; it stays 0 when the server sends null, and
     * sendOTP and the verification screens receive it.
     */
    private long frontUserId = 0;
    /**
     * isFacebookLoggedIn is loaded from the facebookstayloggedin flag that a successful Facebook
     * login writes; emailRegisteredFlag is copied from the server's EmailRegisteredFlag.
     */
    private boolean isFacebookLoggedIn = false, emailRegisteredFlag = false;
    private boolean isNotificationOn = false;
    /**
     * Forwarded as the isSendOTP extra to FBVerifyResendFragmentActivity; nothing in this class
     * assigns it, so it is sent as false.
     */
    private boolean isSendOTP = false;
    /**
     * firstName, lastName, email and facebookId come from the Graph response, emailRes and
     * phoneRes from the backend, and phoneNo from the dialog; the empty-string defaults let
     * mappingDialogWidgets tell whether a value arrived before prefilling a field.
     */
    private String RegisterID, firstName = "", lastName, email = "", facebookId = "", emailRes = "", phoneRes = "", phoneNo = "";
    /**
     * Read from the SkipLogin extra (default 0); a value of 1 relabels the cancel button as skip
     * login and makes it open the main screen instead of just closing.
     */
    private int Skiplogin;
    /**
     * Forwarded to every follow-up screen, and after login it decides whether the local table and
     * DeliveryType preferences are kept (true) or wiped (false).
     */
    private boolean isFromCart = false;
    /**
     * Raw Facebook token string saved when the SDK login succeeds.
     */
    private String accessToken;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Rebuilt by deleteAccessToken on every resume and stopped in onStop; it clears the stored
     * token once the Facebook session ends.
     */
    private AccessTokenTracker tokenClearTracker;
    /**
     * Bridges the SDK login activity's result back to the LoginButton callback; it only works
     * because onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;
    /**
     * SDK login button that the user never taps directly; btnFacebookLogin calls performClick on
     * it after an online check.
     */
    private LoginButton loginButton;
    /**
     * Recreated by every showDialog call; closed by a successful registration or OTP request or by
     * its cancel button.
     */
    private Dialog dialogAddData;
    private TextView txtErrorPhoneNoDIalog, txtEmailDialog, txtPhoneNoDialog, txtErrorEmailDialog;
    private EditText edtEmailDialog, edtPhoneNoDialog;
    private Button btnFacebookLogin;
    private PrefUtil prefUtil;
    private IntentUtil intentUtil;
    private DBHelper dbHelper;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Shared with asyncWebServiceLoader; each request method shows it first and its callbacks
     * dismiss it when the response or failure arrives.
     */
    private Dialog progressDialog;
    /**
     * Country picker inside the dialog, bound to the phone field; it is assigned only in
     * mappingDialogWidgets, so only code reached from the dialog reads it.
     */
    private CountryCodePicker ccp_getFullNumber;

    static {
        // Runs once when the class loads, before any instance inflates layouts, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the signing key hash needed for the Facebook app configuration
        try {
            // GET_SIGNATURES returns the signing certificates of this package; each one is hashed
            // below.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1; the certificate digest is Base64-encoded and logged so it
                // can be registered as the app's key hash with Facebook.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("FacebookKeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // The SDK is initialised before the CallbackManager, the trackers and the inflated
        // LoginButton are created, since they rely on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Missing extra gives 0, so the cancel button keeps its plain cancel behaviour unless a
        // caller passes 1.
        Skiplogin = getIntent().getIntExtra("SkipLogin", 0);
        // hasExtra keeps the field's false default when the caller sent no flag.
        if (getIntent().hasExtra("isFromCart"))
            isFromCart = getIntent().getBooleanExtra("isFromCart", false);
        setContentView(R.layout.fragment_select_login);
        preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
        progressDialog = new MyCustomProgressDialog(this);
        // The loader receives the progress dialog so request methods and the loader share one
        // spinner.
        asyncWebServiceLoader = new AsyncWebServiceLoader(this, progressDialog);
        isFacebookLoggedIn = preferences.getBoolean("facebookstayloggedin", false);
        // When the current Facebook profile changes, setCurrentProfileData writes its first and
        // last name into the Session preferences.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                setCurrentProfileData(currentProfile);
            }
        };
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {

            }
        };
        // Tracking starts here and is restarted in onResume after onStop stops it, so the trackers
        // listen while the screen is visible.
        profileTracker.startTracking();
        accessTokenTracker.startTracking();
        prefUtil = new PrefUtil(this);
        intentUtil = new IntentUtil(this);
        // Clears any Facebook session left from an earlier visit, so the login button begins a new
        // login and the Graph profile request runs again.
        LoginManager.getInstance().logOut();
        // Must follow setContentView, which creates the views it looks up, and the CallbackManager
        // creation, since getFacebookLogin registers with it.
        mappingWidgets();
    }

    /**
     * A null profile, as reported when the session ends, is ignored so saved names are kept;
     * commit writes synchronously.
     */
    private void setCurrentProfileData(Profile profile) {
        if (profile != null) {
            preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("FirstName", (profile.getFirstName()));
            edit.putString("LastName", profile.getLastName());
            edit.commit();
        }
    }

    private void mappingWidgets() {
        btnAppLogin = (Button) findViewById(R.id.btnAppLogin);
        btnAppCreateAccount = (TextView) findViewById(R.id.btnAppCreateAccount);
        btnFacebookLogin = (Button) findViewById(R.id.btnFacebookLogin);
        btnAppCreateAccount = (TextView) findViewById(R.id.btnAppCreateAccount);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        loginButton = (LoginButton) findViewById(R.id.FBlogin_button);
        // Requesting the email permission is what lets the Graph request below return the email
        // field.
        loginButton.setReadPermissions("email");
        dbHelper = new DBHelper(this);
        // The callback is registered before click listeners are attached, so a click always finds
        // a registered callback.
        getFacebookLogin();
        btnFacebookLogin.setOnClickListener(this);
        btnAppLogin.setOnClickListener(this);
        btnAppCreateAccount.setOnClickListener(this);
        btnAppCreateAccount.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Skiplogin 1 labels the button skip login; onClick applies the matching behaviour.
        if (Skiplogin == 1) {
            Log.e(TAG, "Skiplogin Flag" + Skiplogin);
            btnCancel.setText(R.string.skiplogin);
        } else
            btnCancel.setText(R.string.cancel);

    }

    /**
     * Wires the SDK login result: success fetches the Graph profile and then calls the backend,
     * while cancel and error put the custom Facebook button back.
     */
    private void getFacebookLogin() {
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginresult) {
                accessToken = loginresult.getAccessToken().getToken();
                Log.e(TAG, "Facebook access token received");
                // The custom button is hidden while the Graph and backend requests run, preventing
                // a second login; failure paths make it visible again.
                btnFacebookLogin.setVisibility(View.GONE);
                GraphRequest request = GraphRequest.newMeRequest(loginresult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());

                                preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = preferences.edit();
                                try {
                                    // Each field is copied only when present; a missing key leaves
                                    // the earlier value (empty string, or null for lastName).
                                    if (object.has("first_name"))
                                        firstName = object.getString("first_name");
                                    if (object.has("last_name"))
                                        lastName = object.getString("last_name");
                                    if (object.has("email"))
                                        email = object.getString("email");
                                    if (object.has("id"))
                                        facebookId = object.getString("id");
                                    // The preferences field is switched to the Sharedfirebase file
                                    // here; code that writes the session re-fetches the Session
                                    // file first, so the field's current file cannot be assumed.
                                    preferences = getSharedPreferences("Sharedfirebase", MODE_PRIVATE);
                                    // The stored regId is sent as DeviceId; "NoNumber" is sent
                                    // when none has been saved.
                                    RegisterID = preferences.getString("regId", "NoNumber");
                                    Log.e(TAG, "RegID  " + RegisterID);
                                    // The backend call starts only after the Graph fields are
                                    // read, because doFacebookLogin sends facebookId and
                                    // RegisterID.
                                    doFacebookLogin();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Asks Graph for exactly these fields; the callback reads four of them.
                parameters.putString("fields", "id, first_name, last_name, email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                btnFacebookLogin.setVisibility(View.VISIBLE);
                Toast.displayMessage(SelectLoginActivity.this, "Login attempt cancelled.");
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                Toast.displayMessage(SelectLoginActivity.this, "Login attempt Failed.");
                btnFacebookLogin.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Posts FacebookId, DeviceId, DeviceType and RestaurantId 1, then branches on the reply:
     * Success with Data.IsVerified stores the session and opens the main screen, Success without
     * verification saves ids and shows the OTP dialog, and Success false shows the registration
     * dialog.
     */
    private void doFacebookLogin() {

        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("FacebookId", facebookId);
        map.put("DeviceId", RegisterID);
        map.put("DeviceType", String.valueOf(Config.DEVICE_TYPE));
        map.put("RestaurantId", "1");
        Log.e(TAG, "doFacebookLogin: Request Map fields" + map);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/AuthenticateFacebookFrontUser", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response fb login APi", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Success false is treated as an unknown Facebook account and leads to
                    // showDialog(true).
                    if (jsonObject.getBoolean("Success")) {

                        JSONObject jsonArray = jsonObject.getJSONObject("Data");

                        if (jsonArray.getBoolean("IsVerified")) {
                            // A JSON null prints as "null", so the string compare skips null
                            // values and keeps the field's earlier value; for example "Phone":
                            // null leaves phoneRes as "".
                            if (!jsonArray.get("FirstName").toString().equalsIgnoreCase("null"))
                                firstName = jsonArray.getString("FirstName");

                            if (!jsonArray.get("LastName").toString().equalsIgnoreCase("null"))
                                lastName = jsonArray.getString("LastName");

                            if (!jsonArray.get("Email").toString().equalsIgnoreCase("null"))
                                emailRes = jsonArray.getString("Email");

                            if (!jsonArray.get("Phone").toString().equalsIgnoreCase("null"))
                                phoneRes = jsonArray.getString("Phone");

                            if (!jsonArray.get("FrontUserId").toString().equalsIgnoreCase("null"))
                                frontUserId = jsonArray.getLong("FrontUserId");
                            if (!jsonArray.get("EmailRegisteredFlag").toString().equalsIgnoreCase("null"))
                                emailRegisteredFlag = jsonArray.getBoolean("EmailRegisteredFlag");

                            if (!jsonArray.get("IsNotificationOn").toString().equalsIgnoreCase("null"))
                                isNotificationOn = jsonArray.getBoolean("IsNotificationOn");

                            preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("FirstName", (firstName));
                            // A "null" text for lastName is stored as an empty string, so later
                            // screens see no name rather than the word.
                            if (!lastName.equalsIgnoreCase("null"))
                                edit.putString("LastName", lastName);
                            else
                                edit.putString("LastName", "");
                            // Read with no null check; a missing AuthenticationKey throws
                            // JSONException and the catch below reports a failed login.
                            edit.putString("AuthenticationKey", jsonArray.getString("AuthenticationKey"));
                            edit.putString("Email", emailRes);
                            edit.putString("Phone", phoneRes);
                            edit.putLong("FrontUserId", frontUserId);
                            edit.putBoolean("IsNotificationon", isNotificationOn);
                            // Both stay-logged-in flags are set; onCreate reads
                            // facebookstayloggedin back into isFacebookLoggedIn.
                            edit.putBoolean("stayloggedin", true);
                            edit.putBoolean("facebookstayloggedin", true);
                            Log.e(TAG, "Login with FB");
                            edit.commit();
                            // Coming from the cart keeps the local table and delivery preferences
                            // and tells the main screen so; otherwise they are wiped before
                            // opening it. The clear-task flags remove this screen and the back
                            // stack in both cases.
                            if (isFromCart) {
                                Intent intent = new Intent(SelectLoginActivity.this, MainActivityBottomNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isFromCart", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.no_anim);
                                finish();
                            } else {
                                dbHelper.dropTable();
                                getSharedPreferences("DeliveryType", MODE_PRIVATE).edit().clear().commit();
                                Intent intent = new Intent(SelectLoginActivity.this, MainActivityBottomNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.no_anim);
                                finish();
                            }
                        } else {
                            // An unverified account still has its id, email and phone saved,
                            // because the OTP dialog prefills them and sendOTP sends FrontUserId.
                            if (!jsonArray.get("FrontUserId").toString().equalsIgnoreCase("null"))
                                frontUserId = jsonArray.getLong("FrontUserId");
                            if (!jsonArray.get("Email").toString().equalsIgnoreCase("null"))
                                emailRes = jsonArray.getString("Email");
                            if (!jsonArray.get("Phone").toString().equalsIgnoreCase("null"))
                                phoneRes = jsonArray.getString("Phone");
                            // false selects Send OTP mode, where the email from the server is
                            // shown locked.
                            showDialog(false);
                        }
                    } else {
                        showDialog(true);
                    }
                } catch (JSONException e) {
                    // Any missing or mistyped key ends the Facebook session and restores the
                    // button so the user can retry from the start.
                    e.printStackTrace();
                    LoginManager.getInstance().logOut();
                    btnFacebookLogin.setVisibility(View.VISIBLE);
                    Toast.displayMessage(SelectLoginActivity.this, "Login attempt Failed.");
                    progressDialog.dismiss();
                }
                // Runs after both the normal and the catch path, so the spinner closes either way.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String errorMessage) {
                // Network or server failure also ends the Facebook session, so the next attempt
                // starts a fresh SDK login.
                LoginManager.getInstance().logOut();
                Toast.displayMessage(SelectLoginActivity.this, "Something went Wrong try after sometime !!");
                btnFacebookLogin.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Registers the Facebook account with the email and phone the user typed in the dialog plus
     * the picker's country code. On success only AuthenticationKey is saved, and
     * FBVerifyResendFragmentActivity opens with the new FrontUserId; this screen stays underneath
     * because it is not finished.
     */
    private void doFacebookResgisterAndVerify() {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("Email", email);
        map.put("FirstName", firstName);
        map.put("LastName", lastName);
        map.put("FacebookId", facebookId);
        map.put("RestaurantId", "1");
        map.put("Phone", phoneNo);
        map.put("DeviceId", RegisterID);
        map.put("DeviceType", String.valueOf(Config.DEVICE_TYPE));
        // The picker returns the dialling code as an int, turned into text here; for example a
        // "+44" selection is sent as "44".
        map.put("CountryCode", ""+ccp_getFullNumber.getSelectedCountryCodeAsInt());

        Log.e(TAG, "Fb register Request Map" + map);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/FacebookRegistrationForMobile", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response fbregister", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("Success")) {
                        dialogAddData.dismiss();
                        // apply writes in the background, so the key may reach disk after the next
                        // screen starts; it is already visible in memory to readers of the same
                        // file.
                        getSharedPreferences(Session, MODE_PRIVATE).edit().putString("AuthenticationKey", jsonObject.getJSONObject("Data").getString("AuthenticationKey")).apply();
                        Intent intent = new Intent(SelectLoginActivity.this, FBVerifyResendFragmentActivity.class);
                        intent.putExtra("FrontUserId", jsonObject.getJSONObject("Data").getLong("FrontUserId"));
                        intent.putExtra("isSendOTP", isSendOTP);
                        intent.putExtra("isFromLogin", false);
                        intent.putExtra("FBReg", true);
                        intent.putExtra("isFromCart", isFromCart);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.no_anim);
                    } else {
                        LoginManager.getInstance().logOut();
                        btnFacebookLogin.setVisibility(View.VISIBLE);
                        // Each server message is shown as its own toast, in array order.
                        JSONArray array = jsonObject.getJSONArray("Message");
                        for (int i = 0; i < array.length(); i++) {
                            Toast.displayMessage(SelectLoginActivity.this, array.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginManager.getInstance().logOut();
                    btnFacebookLogin.setVisibility(View.VISIBLE);
                    Toast.displayMessage(SelectLoginActivity.this, "Login attempt Failed. To register new user");
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String errorMessage) {
                LoginManager.getInstance().logOut();
                Toast.displayMessage(SelectLoginActivity.this, "Something went Wrong try after sometime !!");
                btnFacebookLogin.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Posts the same registration fields without CountryCode; on success it stores the full
     * session as doFacebookLogin does (but no AuthenticationKey) and opens the main screen with
     * value 2 and message fromRegister. It dismisses dialogAddData, so showDialog must have
     * created the dialog before this runs.
     */
    private void doFacebookResgister() {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("Email", email);
        map.put("FirstName", firstName);
        map.put("LastName", lastName);
        map.put("FacebookId", facebookId);
        map.put("RestaurantId", "1");
        map.put("Phone", phoneNo);
        map.put("DeviceId", RegisterID);
        map.put("DeviceType", String.valueOf(Config.DEVICE_TYPE));

        Log.e(TAG, "Fb register Request Map" + map);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/FacebookRegistrationForMobile", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response fbregister", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("Success")) {
                        JSONObject jsonArray = jsonObject.getJSONObject("Data");
                        JSONArray array = jsonObject.getJSONArray("Message");
                        // getString(0) throws on an empty Message array, which sends the flow to
                        // the catch branch and its failure toast.
                        Toast.displayMessage(SelectLoginActivity.this, array.getString(0));
                        if (!jsonArray.get("FirstName").toString().equalsIgnoreCase("null"))
                            firstName = jsonArray.getString("FirstName");

                        if (!jsonArray.get("LastName").toString().equalsIgnoreCase("null"))
                            lastName = jsonArray.getString("LastName");

                        if (!jsonArray.get("Email").toString().equalsIgnoreCase("null"))
                            emailRes = jsonArray.getString("Email");

                        if (!jsonArray.get("Phone").toString().equalsIgnoreCase("null"))
                            phoneRes = jsonArray.getString("Phone");

                        if (!jsonArray.get("FrontUserId").toString().equalsIgnoreCase("null"))
                            frontUserId = jsonArray.getLong("FrontUserId");
                        if (!jsonArray.get("EmailRegisteredFlag").toString().equalsIgnoreCase("null"))
                            emailRegisteredFlag = jsonArray.getBoolean("EmailRegisteredFlag");

                        if (!jsonArray.get("IsNotificationOn").toString().equalsIgnoreCase("null"))
                            isNotificationOn = jsonArray.getBoolean("IsNotificationOn");

                        preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("FirstName", (firstName));
                        // lastName comes from Graph or the server; a "null" text is turned into an
                        // empty string before saving.
                        if (!lastName.equalsIgnoreCase("null"))
                            edit.putString("LastName", lastName);
                        else
                            edit.putString("LastName", "");
                        edit.putString("Email", emailRes);
                        edit.putString("Phone", phoneRes);
                        edit.putLong("FrontUserId", frontUserId);
                        edit.putBoolean("IsNotificationon", isNotificationOn);
                        edit.putBoolean("stayloggedin", true);
                        edit.putBoolean("facebookstayloggedin", true);
                        Log.e(TAG, "Login with FB");
                        edit.commit();
                        if (isFromCart) {
                            Intent intent = new Intent(SelectLoginActivity.this, MainActivityBottomNavigation.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("value", 2);
                            intent.putExtra("message", "fromRegister");
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.no_anim);
                            finish();
                            // The dialog is dismissed after finish is requested; the activity is
                            // not destroyed until later, so the dialog is still attached.
                            dialogAddData.dismiss();
                        } else {
                            dbHelper.dropTable();
                            getSharedPreferences("DeliveryType", MODE_PRIVATE).edit().clear().commit();
                            Intent intent = new Intent(SelectLoginActivity.this, MainActivityBottomNavigation.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("value", 2);
                            intent.putExtra("message", "fromRegister");
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.no_anim);
                            finish();
                            dialogAddData.dismiss();
                        }
                    } else {
                        LoginManager.getInstance().logOut();
                        btnFacebookLogin.setVisibility(View.VISIBLE);
                        JSONArray array = jsonObject.getJSONArray("Message");
                        for (int i = 0; i < array.length(); i++) {
                            Toast.displayMessage(SelectLoginActivity.this, array.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginManager.getInstance().logOut();
                    btnFacebookLogin.setVisibility(View.VISIBLE);
                    Toast.displayMessage(SelectLoginActivity.this, "Login attempt Failed. To register new user");
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String errorMessage) {
                LoginManager.getInstance().logOut();
                Toast.displayMessage(SelectLoginActivity.this, "Something went Wrong try after sometime !!");
                btnFacebookLogin.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Builds a fresh dialog each time; IsExist true gives register mode (button Ok), false gives
     * verify mode (button Send OTP). It cannot be cancelled by back or outside taps, so only its
     * two buttons close it.
     */
    private void showDialog(boolean IsExist) {
        dialogAddData = new Dialog(this);
        dialogAddData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddData.setContentView(R.layout.dialog_fb_data);
        dialogAddData.setCancelable(false);
        dialogAddData.show();
        // The width is set to fill the screen once the dialog window is showing.
        dialogAddData.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Widgets are looked up after setContentView has inflated the dialog layout.
        mappingDialogWidgets(IsExist);
    }

    private void mappingDialogWidgets(boolean IsExist) {
        txtErrorPhoneNoDIalog = (TextView) dialogAddData.findViewById(R.id.txtErrorPhoneNoDIalog);
        txtPhoneNoDialog = (TextView) dialogAddData.findViewById(R.id.txtPhoneNoDialog);
        txtErrorEmailDialog = (TextView) dialogAddData.findViewById(R.id.txtErrorEmailDialog);
        txtEmailDialog = (TextView) dialogAddData.findViewById(R.id.txtEmailDialog);
        edtEmailDialog = (EditText) dialogAddData.findViewById(R.id.edtEmailDialog);
        edtPhoneNoDialog = (EditText) dialogAddData.findViewById(R.id.edtPhoneNoDialog);
        ccp_getFullNumber = (CountryCodePicker)dialogAddData.findViewById(R.id.ccp_getFullNumber);
        // Binding the phone field lets the picker track the number typed with the selected
        // country.
        ccp_getFullNumber.registerCarrierNumberEditText(edtPhoneNoDialog);
        btnOkDialog = (Button) dialogAddData.findViewById(R.id.btnOkDialog);
        btnCancelDialog = (Button) dialogAddData.findViewById(R.id.btnCancelDialog);
        Utils.setVectorDrawable(edtEmailDialog, 0, getResources().getDrawable(R.drawable.action_emailat));
        // Register mode prefills the Graph email and leaves it editable; verify mode locks the
        // server's email and prefills its phone.
        if (IsExist) {

            if (!email.equalsIgnoreCase(""))
                edtEmailDialog.setText(email);
            // These labels are compared in onClick to pick register or OTP, so renaming them
            // changes which request the button sends.
            btnOkDialog.setText("Ok");

        } else {
            if (!emailRes.equalsIgnoreCase("")) {
                edtEmailDialog.setText(emailRes);
                edtEmailDialog.setEnabled(false);
            }
            if (!phoneRes.equalsIgnoreCase(""))
                edtPhoneNoDialog.setText(phoneRes);
            btnOkDialog.setText("Send OTP");

        }
        btnOkDialog.setOnClickListener(this);
        btnCancelDialog.setOnClickListener(this);
        // Re-checks the email after each edit with the same rules as validation, so errors clear
        // as soon as the input becomes valid.
        edtEmailDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utils.isEmpty(edtEmailDialog.getText().toString())) {
                    txtEmailDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
                    txtErrorEmailDialog.setText(getString(R.string.empty_field));
                    txtErrorEmailDialog.setVisibility(View.VISIBLE);

                } else if (!Utils.isValidEmail(edtEmailDialog.getText().toString())) {
                    txtEmailDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
                    txtErrorEmailDialog.setText(getString(R.string.invalid_input));
                    txtErrorEmailDialog.setVisibility(View.VISIBLE);

                } else {
                    // A valid email swaps the error icon back to the plain at-sign icon.
                    edtEmailDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                    txtErrorEmailDialog.setVisibility(View.GONE);
                    txtEmailDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, android.R.color.darker_gray));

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

                if (Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
                    txtErrorPhoneNoDIalog.setText(getString(R.string.empty_field));
                    txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);

                } else if (edtPhoneNoDialog.getText().toString().length() < 7) {
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
                    txtErrorPhoneNoDIalog.setText("Phone No Must have 7 digits");
                    txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);

                } else {
                    // A valid phone removes the error icon added by validation.
                    edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, android.R.color.darker_gray));
                    txtErrorPhoneNoDIalog.setVisibility(View.GONE);

                }
            }
        });

    }

    @Override
    public void onResume() {
        // deleteAccessToken replaces the token-clearing tracker on each resume, and the other
        // trackers are restarted to match the stops in onStop.
        super.onResume();
        deleteAccessToken();
        profileTracker.startTracking();
        accessTokenTracker.startTracking();
    }

    @Override
    protected void onStop() {
        // All three trackers are stopped so none reacts while the screen is hidden; onResume
        // starts them again.
        super.onStop();
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
        if (tokenClearTracker != null)
            tokenClearTracker.stopTracking();
    }

    /**
     * Returns "Welcome " followed by the profile name, or an empty string for a null profile.
     */
    private String message(Profile profile) {
        StringBuilder stringBuilder = new StringBuilder();
        if (profile != null) {
            stringBuilder.append("Welcome " + profile.getName());
        }
        return stringBuilder.toString();
    }

    @Override
    public void onBackPressed() {
        // finish is called so the closing animation below applies to this screen leaving.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.pop_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFacebookLogin:

                // The SDK login starts only when online; offline opens InternetErrorActivity
                // instead.
                if (Utils.isOnline(this))
                    loginButton.performClick();
                else {
                    startActivity(new Intent(SelectLoginActivity.this, InternetErrorActivity.class));
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;

            case R.id.btnAppLogin:
                // The cart flag is forwarded so LoginActivity can return to the cart after login.
                if (isFromCart) {
                    startActivity(new Intent(this, LoginActivity.class).putExtra("isFromCart", true));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                overridePendingTransition(R.anim.enter, R.anim.no_anim);
                break;
            case R.id.btnAppCreateAccount:
                if (isFromCart) {
                    startActivity(new Intent(this, RegisterActivity.class).putExtra("isFromCart", true));
                } else {
                    startActivity(new Intent(this, RegisterActivity.class));
                }
                overridePendingTransition(R.anim.enter, R.anim.no_anim);
                break;
            case R.id.btnCancel:
                // In skip mode the main screen opens without clearing the task, then this screen
                // closes.
                if (Skiplogin == 1) {
                    startActivity(new Intent(this, MainActivityBottomNavigation.class));
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                    finish();
                } else {
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    finish();
                }
                break;
            case R.id.btnCancelDialog:
                // Cancelling the dialog ends the Facebook session and restarts this screen with
                // SkipLogin 1, so the new screen offers skip login, and isFromCart is carried
                // over.
                LoginManager.getInstance().logOut();
                dialogAddData.dismiss();
                Toast.displayMessage(this, "Facebook login cancelled");
                Intent intent = new Intent(this, SelectLoginActivity.class);
                intent.putExtra("SkipLogin", 1);
                intent.putExtra("isFromCart", isFromCart);
                startActivity(intent);
                finish();
                break;
            case R.id.btnOkDialog:
                if (validation()) {
                    // The button label set in mappingDialogWidgets selects the action: Ok
                    // registers, anything else sends an OTP.
                    if (btnOkDialog.getText().toString().equalsIgnoreCase("Ok")) {
                        // email and phoneNo are copied from the dialog only for registration;
                        // sendOTP reads the phone field directly.
                        email = edtEmailDialog.getText().toString();
                        phoneNo = edtPhoneNoDialog.getText().toString();
                        doFacebookResgisterAndVerify();
                    } else {
                        sendOTP();
                    }
                }
                break;

        }
    }

    /**
     * Posts the typed phone, the FrontUserId saved by doFacebookLogin, IsLoginVerification true
     * and the country code. On success it closes the dialog and opens VerifyResendActivity for
     * that user; a failure toast leaves the dialog open for another try.
     */
    private void sendOTP() {

        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("Phone", edtPhoneNoDialog.getText().toString());
        map.put("FrontUserId", frontUserId + "");
        map.put("IsLoginVerification", "true");
        map.put("CountryCode", ""+ccp_getFullNumber.getSelectedCountryCodeAsInt());
        Log.e("sendOTP", map.toString());
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/SendOtpToNewNumber", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("sendOTP", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("Success")) {

                        dialogAddData.dismiss();
                        Intent intent = new Intent(SelectLoginActivity.this, VerifyResendActivity.class);
                        intent.putExtra("FrontUserId", frontUserId);
                        intent.putExtra("isFromLogin", false);
                        intent.putExtra("isFromCart", isFromCart);
                        startActivity(intent);
                        SelectLoginActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.no_anim);
                    } else {
                        String msg = "Try Again";
                        // The loop keeps the last message; for ["A", "B"] only "B" is shown, and
                        // an empty array leaves "Try Again".
                        for (int i = 0; i < jsonObject.getJSONArray("Message").length(); i++) {
                            msg = jsonObject.getJSONArray("Message").getString(i);
                        }
                        Toast.displayError(SelectLoginActivity.this, msg);
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply closes the dialog as well as the spinner, so the user must
                    // start the Facebook login again.
                    dialogAddData.dismiss();
                    progressDialog.dismiss();
                    Toast.displayError(SelectLoginActivity.this, "Try Again");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.displayMessage(SelectLoginActivity.this, "Something went Wrong try after sometime !!");
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Returns true when the input is acceptable. Checks run in order and stop at the first
     * failure, so one error is shown at a time; with both fields empty only the email error
     * appears.
     */
    private boolean validation() {

        Boolean cancel = true;
        if (Utils.isEmpty(edtEmailDialog.getText().toString())) {
            // Unlike the text watcher, a failed submit also adds an error icon next to the field.
            edtEmailDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
            txtEmailDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
            txtErrorEmailDialog.setText(getString(R.string.empty_field));
            txtErrorEmailDialog.setVisibility(View.VISIBLE);
            cancel = false;
        } else if (!Utils.isValidEmail(edtEmailDialog.getText().toString())) {
            edtEmailDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
            txtEmailDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
            txtErrorEmailDialog.setText(getString(R.string.invalid_input));
            txtErrorEmailDialog.setVisibility(View.VISIBLE);
            cancel = false;
        } else if (Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
            txtErrorPhoneNoDIalog.setText(getString(R.string.empty_field));
            txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);
            cancel = false;
        } else if (edtPhoneNoDialog.getText().toString().length() < 7) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(SelectLoginActivity.this, R.color.holo_red_dark));
            txtErrorPhoneNoDIalog.setText("Phone No Must have 7 digits");
            txtErrorPhoneNoDIalog.setVisibility(View.VISIBLE);
            cancel = false;
        }

        return cancel;
    }

    private void deleteAccessToken() {
        // The previous tracker is stopped before it is replaced, so only the newest one clears the
        // token.
        if (tokenClearTracker != null)
            tokenClearTracker.stopTracking();
        tokenClearTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null current token means the Facebook session ended, so the token kept by
                // PrefUtil is cleared too.
                if (currentAccessToken == null) {
                    prefUtil.clearToken();
                }
            }
        };
    }

    /**
     * Forwards the SDK login activity's result to callbackManager, which calls the LoginButton
     * callback registered in getFacebookLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
