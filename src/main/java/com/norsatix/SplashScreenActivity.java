/*
 * Runs the app's launch screen: it animates the logo, checks connectivity, downloads the
 * restaurant settings once, stores them in shared preferences, then opens
 * MainActivityBottomNavigation after a short delay. onCreate only builds the views, while onResume
 * creates the web loader and starts the request, guarded by settingsLoadStarted. When there is no
 * network, a dialog lets the user retry or quit. A successful response fills the BasicSettings
 * preferences and, unless the user chose to stay logged in, the session's AuthenticationKey, then
 * calls DoneLoading. A false status, a JSON error or a failed request shows a message and finishes
 * without navigating.
 */
package com.norsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    private String TAG = SplashScreenActivity.class.getSimpleName();
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private Animation animation;
    private ProgressBar progress_bar;
    private TextView txtLoading;
    private ImageView imgAppIcon, imgFullScreen;
    private SharedPreferences preferences;
    /**
     * Name of the preferences file that receives every restaurant setting parsed in
     * GetRestaurantSettingsForMobile.
     */
    private String BasicSettings ="Settings";
    /**
     * Name of the preferences file read for the stayloggedin flag and written with the
     * AuthenticationKey.
     */
    private String Session ="SilverSpoon";
    private SharedPreferences prefSession;
    private SharedPreferences pref;

    private Dialog dialogAlert;
    private Button btnok,btnTryagainnet;
    private ConnectivityManager connectivityManager;
    /**
     * Holds stayloggedin for the record being parsed; when true, the stored AuthenticationKey is
     * left as it is.
     */
    private boolean is;
    /**
     * Each is set from the server path with every "~" replaced by the server base path; with
     * several records, the last record's values remain.
     */
    String  logoUrl,SplashUrl,homeScreenImageUrl;
    /**
     * Delay in milliseconds between DoneLoading and the jump to the main screen: 3000 ms keeps the
     * splash visible for three seconds after the settings arrive.
     */
    private int splashWait = 3000;
    private Handler mHandler = null;
    /**
     * Set on the first onResume so that a later resume, such as the app returning to the
     * foreground, does not send a second settings request.
     */
    private boolean settingsLoadStarted = false;
    /**
     * Posted by DoneLoading; it opens the main screen with the enter animation and finishes, so
     * Back from the main screen does not return here.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Intent i = new Intent(SplashScreenActivity.this, MainActivityBottomNavigation.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.no_anim);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the SHA digest of each signing certificate before any layout work; a failure there
        // is only logged and onCreate continues.
        printHashKey(SplashScreenActivity.this);

        View decorView = getWindow().getDecorView();
// Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // Crash reporting is set up before the layout is inflated, so failures during view setup
        // are captured too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.fragment_splash_screen);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        txtLoading = (TextView) findViewById(R.id.txtLoading);
        imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
        imgFullScreen = (ImageView) findViewById(R.id.imgFullScreen);
        // do animation
        animation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.logo_animation);
        // The logo animation starts at once and runs independently of the settings request started
        // in onResume.
        imgAppIcon.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this guard, each resume would create a new loader and send the request again.
        if (settingsLoadStarted) {
            return;
        }
        settingsLoadStarted = true;
        // The loader is created only here, so GetRestaurantSettingsForMobile, including the
        // dialog's retry path, depends on onResume having run first.
        asyncWebServiceLoader = new AsyncWebServiceLoader(SplashScreenActivity.this);
        progress_bar.setProgress(20);
        // When offline, the flag is already true, so the dialog's retry button is the only way the
        // request is sent later.
        if (isNetworkAvailable()){
            GetRestaurantSettingsForMobile();
        }else{
            progress_bar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);
            showAlertDialog();
        }


    }

    /**
     * Called after the success loop; a new Handler posts mRunnable to run splashWait ms later, and
     * onDestroy uses the same handler to cancel it.
     */
    public void DoneLoading() {
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, splashWait);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler stays null unless loading succeeded; removing the callback stops the main
        // screen opening if the splash is destroyed during the three-second wait, for example when
        // the user presses Back.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }

    }

    private boolean isNetworkAvailable() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a fresh no-network dialog that cannot be cancelled, so the user can leave it only
     * through its two buttons.
     */
    private void showAlertDialog() {
        dialogAlert = new Dialog(this);
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlert.setContentView(R.layout.dialog_nonetwork);
        dialogAlert.setCancelable(false);
        dialogAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        if(!dialogAlert.isShowing()){
            dialogAlert.show();
        }
        dialogAlert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        btnok = (Button) dialogAlert.findViewById(R.id.btnOkNet);
        btnTryagainnet = (Button) dialogAlert.findViewById(R.id.btnTryagainnet);

        btnTryagainnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry checks connectivity again; when connected, it restores the hidden loading
                // views and sends the request with the loader made in onResume, otherwise the
                // dialog stays open.
                if (isNetworkAvailable()) {
                    dialogAlert.dismiss();
                    progress_bar.setVisibility(View.VISIBLE);
                    txtLoading.setVisibility(View.VISIBLE);
                    GetRestaurantSettingsForMobile();

                }else{
                    Toast.displayMessage(SplashScreenActivity.this," Check your network connection !!");
                }
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK closes the dialog and the splash, which leaves the app without loading
                // settings.
                dialogAlert.dismiss();
                SplashScreenActivity.this.finish();

            }
        });
    }

    /**
     * Sends a GET request with an empty header map; the callbacks decide between navigation
     * through DoneLoading and finishing the activity.
     */
    private void GetRestaurantSettingsForMobile()
    {

        String url = "http://203.0.113.10:744/aPi/api/GetRestaurantSettingsForMobile?restaurantId=1";
        HashMap<String, String> header = new HashMap<>();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, header, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The raw response carries the authentication key, so it is not logged
                Log.e("SettingList:", "received");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "Success" key throws JSONException, which takes the catch path and
                    // finishes the activity.
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        JSONArray data = jsonObject.getJSONArray("Data");
                        // Each record in "Data" is parsed and saved in turn, so keys from a later
                        // record overwrite an earlier one's.
                        for (int i = 0; i < data.length(); i++) {
                            // String.replace swaps every "~", so a path such as "~/img/logo.png"
                            // becomes the base path followed by "/img/logo.png".
                            logoUrl = data.getJSONObject(i).getString("LogoPath").replace("~", "http://203.0.113.10:744/aPP/");
                            SplashUrl = data.getJSONObject(i).getString("SplashScreenImage").replace("~","http://203.0.113.10:744/aPP/");
                            homeScreenImageUrl = data.getJSONObject(i).getString("NavImage").replace("~","http://203.0.113.10:744/aPP/");
                            Log.e("splurl",SplashUrl);
                            // loadAppLogo draws from the logoUrl field just set, so this call must
                            // come after that assignment.
                            loadAppLogo(logoUrl);
                            if(data.getJSONObject(i).has("SplashScreenImage")) {
                                // loadFullImage loads the SplashUrl field set above into the
                                // full-screen view.
                                loadFullImage(data.getJSONObject(i).getString("SplashScreenImage"));
                            }
                            // A new editor is opened for each record and applied at the end of
                            // that iteration, so a JSON error part way through leaves that
                            // record's settings unsaved.
                            preferences = getApplicationContext().getSharedPreferences(BasicSettings,MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("PhoneNo",data.getJSONObject(i).getString("PhoneNumber"));
                            editor.putString("LogoPath",data.getJSONObject(i).getString("AppFrontImage"));
                            if(data.getJSONObject(i).has("HomeScreenImagePath")) {
                                editor.putString("homeScreenImageUrl", data.getJSONObject(i).getString("HomeScreenImagePath"));
                            }
                            pref = getSharedPreferences(Session,MODE_PRIVATE);
                            is = pref.getBoolean("stayloggedin" ,false);
                            // Only users who did not choose to stay logged in get the server's
                            // AuthenticationKey; otherwise their stored key is kept.
                            if(is){
                                Log.e(TAG,"No auth update");
                            }else{
                            prefSession = getApplicationContext().getSharedPreferences(Session,MODE_PRIVATE);
                            // The key is saved with its own apply, separate from the settings
                            // editor, so it is written even when a later field in this record
                            // throws.
                            prefSession.edit().putString("AuthenticationKey",data.getJSONObject(i).getString("AuthenticationKey")).apply();
                            }
                            // org.json's getString returns the text "null" for a JSON null, which
                            // is why the check compares strings: "5" stores 5, and null stores the
                            // default of 2.
                            if(!data.getJSONObject(i).getString("OTPVerificationTimeLimit").equalsIgnoreCase("null")) {
                                editor.putInt("OTPVerificationTimeLimit", Integer.parseInt(data.getJSONObject(i).getString("OTPVerificationTimeLimit")));
                            }else{
                                editor.putInt("OTPVerificationTimeLimit", 2);
                            }
                            if(data.getJSONObject(i).has("NavImage")) {
                                editor.putString("NavImage", data.getJSONObject(i).getString("NavImage"));
                            }

                            editor.putString("Website", data.getJSONObject(i).getString("Website"));
                            // getBoolean throws JSONException when the key is missing or not
                            // boolean-like, which ends parsing through the catch path.
                            editor.putBoolean("AcceptTakeoutOrder", data.getJSONObject(i).getBoolean("AcceptTakeoutOrder"));
                            editor.putBoolean("AcceptDeliveryOrder", data.getJSONObject(i).getBoolean("AcceptDeliveryOrder"));
                            Log.e("MinimumDeliveryAmount",data.getJSONObject(i).getString("MinimumDeliveryAmount"));
                            // A null minimum becomes 0.0f; otherwise the text is parsed, so
                            // "15.50" stores 15.5f.
                            if(data.getJSONObject(i).getString("MinimumDeliveryAmount").equalsIgnoreCase("null")){
                                editor.putFloat("MinimumDeliveryAmount",0.0f);
                            }else{
                                editor.putFloat("MinimumDeliveryAmount",Float.parseFloat(data.getJSONObject(i).getString("MinimumDeliveryAmount")));
                            }

                            if(data.getJSONObject(i).getString("MinimumTakoutAmount").equalsIgnoreCase("null")){
                                editor.putFloat("MinimumTakoutAmount",0.0f);
                            }else{
                                editor.putFloat("MinimumTakoutAmount",Float.parseFloat(data.getJSONObject(i).getString("MinimumTakoutAmount")));
                            }
                            // These two values are stored as raw strings, so a JSON null is saved
                            // as the text "null".
                            editor.putString("FreeDeliveryAmount", data.getJSONObject(i).getString("FreeDeliveryAmount"));
                            editor.putString("ExtraDeliveryTime", data.getJSONObject(i).getString("ExtraDeliveryTime"));
                            editor.putBoolean("IsMaintainanceMode", data.getJSONObject(i).getBoolean("IsMaintainanceMode"));
                            editor.putBoolean("IsAllowMasterCategory", data.getJSONObject(i).getBoolean("IsAllowMasterCategory"));
                            editor.putBoolean("IsOrderingOn", data.getJSONObject(i).getBoolean("IsOrderingOn"));
                            editor.putBoolean("IsActive", data.getJSONObject(i).getBoolean("IsActive"));
                            editor.putBoolean("AllowAdvanceOrder", data.getJSONObject(i).getBoolean("AllowAdvanceOrder"));
                            editor.putString("WorkingHours", data.getJSONObject(i).getString("WorkingHours"));
                            editor.putString("RestaurantName", data.getJSONObject(i).getString("RestaurantName"));
                            editor.putBoolean("IsRestaurantAvailabile", data.getJSONObject(i).getBoolean("IsRestaurantAvailabile"));
                            editor.putString("DeliveryAvailableMessage", data.getJSONObject(i).getString("DeliveryAvailableMessage"));
                            editor.putString("AllowSpecialInstructions", data.getJSONObject(i).getString("AllowSpecialInstructions"));
                            editor.putString("CurrencyCode", data.getJSONObject(i).getString("CurrencyCode"));
                            // getInt also accepts numeric strings, such as "30", but a missing key
                            // throws JSONException.
                            editor.putInt("WarningOrderTime", data.getJSONObject(i).getInt("WarningOrderTime"));
                            editor.putInt("CountryCode", data.getJSONObject(i).getInt("CountryCode"));
                            Log.e(TAG, "onSuccess:"+data.getJSONObject(i).getString("WorkingHours") );
                            Log.e(TAG, "onSuccess:"+data.getJSONObject(i).getString("DeliveryAvailableMessage") );
                            // Same null rule as the minimum amounts: "null" stores 0.0f, and a
                            // number such as "200" stores 200.0f.
                            if(data.getJSONObject(i).getString("MaxOrderAmount").equalsIgnoreCase("null")){
                                Log.e("MaxOrderAmount","null");
                                editor.putFloat("MaxOrderAmount",0.0f);
                            }else{
                                Log.e("MaxOrderAmount","not null");
                                editor.putFloat("MaxOrderAmount",Float.parseFloat(data.getJSONObject(i).getString("MaxOrderAmount")));
                                Log.e("MaxOrderAmount",data.getJSONObject(i).getString("MaxOrderAmount"));
                            }
                            // A null DefaultOrderType falls back to 1; otherwise getInt reads the
                            // value.
                            if(!(data.getJSONObject(i).getString("DefaultOrderType").equalsIgnoreCase("null"))) {
                                editor.putInt("DefaultOrderType", data.getJSONObject(i).getInt("DefaultOrderType"));
                            }else{
                                editor.putInt("DefaultOrderType",1);
                            }
                            editor.putBoolean("IsCreditCardAllowed", data.getJSONObject(i).getBoolean("IsCreditCardAllowed"));
                            editor.putBoolean("IsDebitCardAllowed", data.getJSONObject(i).getBoolean("IsDebitCardAllowed"));
                            editor.putBoolean("IsCODAllowed", data.getJSONObject(i).getBoolean("IsCODAllowed"));
                            // apply writes in the background once per record, after every key for
                            // that record has been put.
                            editor.apply();

                        }
                        // Runs after the loop even when "Data" is empty; in that case nothing is
                        // saved, yet the main screen still opens after the delay.
                        DoneLoading();
                    } else {
                        // When the server reports failure, a message is shown and only the OTP
                        // limit default of 2 is stored before the splash closes without
                        // navigating.
                        Toast.displayMessage(getApplicationContext(),getString(R.string.settings_notload));
                        preferences = getApplicationContext().getSharedPreferences(BasicSettings,MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("OTPVerificationTimeLimit", 2);
                        editor.apply();
                        SplashScreenActivity.this.finish();
                    }
                } catch (JSONException e) {
                    // On a parse error the progress bar is hidden, the exception text is shown and
                    // the activity finishes; DoneLoading is never reached, so no navigation
                    // follows.
                    e.printStackTrace();
                    progress_bar.setVisibility(View.GONE);
                    Log.e("DataLoad",""+e);
                    Toast.displayError(SplashScreenActivity.this, "" +e);
                    SplashScreenActivity.this.finish();


                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request shows a generic error and closes the splash, and no retry is
                // offered here.
                Log.e("DataLoad",""+error);
                Toast.displayError(SplashScreenActivity.this, getString(R.string.somrthingwentwrong));
                SplashScreenActivity.this.finish();
            }
        });
    }

    private void loadFullImage(String url) {
        if(!(Utils.isEmpty(url.replace("~", "http://203.0.113.10:744/aPP/")) || url.replace("~", "http://203.0.113.10:744/aPP/").equalsIgnoreCase(" ") || url.replace("~", "http://203.0.113.10:744/aPP/") == " ")) {
            // Picasso shows white while the image loads and the launcher foreground icon if
            // loading fails; fit() scales the image to imgFullScreen's measured size.
            Picasso.with(this).load(SplashUrl).placeholder(R.color.white).error(R.mipmap.ic_launcher_foreground).fit().into(imgFullScreen);
        }else{
            Picasso.with(this).load(SplashUrl).placeholder(R.color.white).error(R.mipmap.ic_launcher_foreground).fit().into(imgFullScreen);
        }
    }

    private void loadAppLogo(String url) {
        // Nothing is loaded for an empty logo path, so the icon from the layout stays.
        if(!logoUrl.equals("")) {
            if(!(Utils.isEmpty(url.replace("~", "http://203.0.113.10:744/aPP/")) || url.replace("~", "http://203.0.113.10:744/aPP/").equalsIgnoreCase(" ") || url.replace("~", "http://203.0.113.10:744/aPP/") == " ")) {
                // The launcher foreground icon is used both as the placeholder and as the error
                // image, so the logo view never shows empty.
                Picasso.with(this).load(logoUrl).placeholder(R.mipmap.ic_launcher_foreground).error(R.mipmap.ic_launcher_foreground).fit().into(imgAppIcon);
            }else{
                Picasso.with(this).load(logoUrl).placeholder(R.mipmap.ic_launcher_foreground).error(R.mipmap.ic_launcher_foreground).fit().into(imgAppIcon);
            }
        }
    }


    /**
     * For each signing certificate, this hashes the bytes with SHA-1 ("SHA"), Base64-encodes the
     * digest with flag 0 (DEFAULT, which appends a newline) and logs the result; every exception
     * is caught and logged.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(messageDigest.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

}
