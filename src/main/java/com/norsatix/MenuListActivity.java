/*
 * Hosts the main screen: a navigation drawer plus one fragment container whose content depends on
 * login state, admin role and the launching intent. onCreate works out the starting fragment and
 * drawer highlight, opens any screen requested by notification extras, then builds the drawer
 * through mappingWidgets. Drawer taps are matched by their visible label and swap fragments
 * through addFragment. A local broadcast receiver, active only between onResume and onPause,
 * reacts to messaging registration and push messages. A push of type 1 opens a coupon dialog that
 * fills itself from a web service call.
 */
package com.norsatix;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.adapters.DrawerItemCustomAdapter;
import com.norsatix.adapters.PromoCodeAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.data.DrawerItem;
import com.norsatix.data.PromoCodeData;
import com.norsatix.fragments.BookTableAdminFragment;
import com.norsatix.fragments.BookTableListFragment;
import com.norsatix.fragments.DashboardFragment;
import com.norsatix.fragments.DealsFragment;
import com.norsatix.fragments.MyOrderFragment;
import com.norsatix.fragments.NotificationsFragment;
import com.norsatix.fragments.ProfileAdminFragment;
import com.norsatix.fragments.ProfileFragment;
import com.norsatix.fragments.SelectDateFragment;
import com.norsatix.fragments.SelectRestaurantAdminFragment;
import com.norsatix.fragments.SettingsFragment;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.NotificationUtils;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the drawer header views and the dialog buttons, and
 * its own item listener for the drawer list. onClick dispatches on the view id and onItemClick on
 * the row label.
 */
public class MenuListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = MenuListActivity.class.getSimpleName();
    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mNavigationDrawerItemTitles;
    private ListView mDrawerList;
    public ArrayList<DrawerItem> objectDrawerItems;
    private DrawerItemCustomAdapter drawerItemCustomAdapter;
    private FrameLayout frameLayout;
    private ImageView imgLogin, imgDeal, imgCloseDialog;
    private LinearLayout LinLayoutUser;
    private TextView txtLoginName, txtUserEmailId, txtLogin, txtHelpWebsite, txtHelpPhone, txtPromoCode, txtPromoDetail;
    private TextView txtStartDate, txtExpiryDate, txtMinAmount, txtTotalUses, txtFreeDelivery, txtlogin;
    private Button btnlogout, btnsign_cancel, btn_ok;
    /**
     * Read from the "isAdmin" preference in onCreate. It chooses the admin drawer list and the
     * admin home fragment. onBackPressed and onItemClick unbox it, so it must be set before either
     * can run.
     */
    private Boolean isAdmin;
    private SharedPreferences preferences, preferenceHelp;
    /**
     * Name of the SharedPreferences file that holds the login flag, the user's names, the email
     * and the admin flag. Sign-out clears this whole file.
     */
    public String Session = "SilverSpoon";
    /**
     * Copy of the "stayloggedin" preference. It decides the welcome toast, the user header,
     * whether the login menu item is hidden, and whether Orders, Account and Notifications open or
     * redirect to the login screen.
     */
    private boolean isLoggedIn = false;
    public String firstname, lastname, email;
    public static String PACKAGE_NAME;
    /**
     * Each dialog is created again every time it is shown. onClick dismisses dialogHelp and
     * dialogCoupon by button id, so those cases assume the matching dialog has been shown first.
     */
    private Dialog dialogSignout, dialogHelp, dialogPromocode, dialogCoupon;
    private DBHelper dbHelper;
    private CardView dealsDetailsCard;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    // Connection detector
    private ConnectivityManager connectivityManager;
    private Boolean exit = false;
    /**
     * Index of the highlighted drawer row, passed to every DrawerItemCustomAdapter built here.
     * onCreate sets it before mappingWidgets creates the first adapter, so the initial highlight
     * matches the starting fragment.
     */
    private int position = 0;
    /**
     * Created in onCreate, registered for two actions in onResume and removed in onPause, so it
     * only fires while this activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private NotificationUtils notificationUtils;
    public String messageNotification;
    public String messageString;
    /**
     * Filled from the most recent "pushNotification" broadcast. valueNotify doubles as the coupon
     * id for type 1 messages.
     */
    public String valueNotify, title, message, timestamp;
    private int notificationTypeID;
    private int couponID;
    private RecyclerView recyclerPromoCode;
    private List<PromoCodeData> data;
    private PromoCodeAdapter adapter;
    private int Count;
    /**
     * Id taken from the launching intent's "valueNotify" extra and forwarded to the feedback or
     * deals screen.
     */
    private int Couponvalue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menulist);
        // Kept in a static field so the Share APP action can build the store listing address for
        // this package.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        FacebookSdk.sdkInitialize(getApplicationContext());
        progressDialog = new MyCustomProgressDialog(this);

        // The cart is started on top while this activity finishes building underneath, so leaving
        // the cart lands on this screen.
        if (getIntent().hasExtra("isFromCart")) {
            boolean isFromCart = getIntent().getBooleanExtra("isFromCart", false);
            if (isFromCart) {
                startActivity(new Intent(MenuListActivity.this, CartActivity.class).putExtra("isFromCart", true));
                overridePendingTransition(R.anim.slide_up, R.anim.no_anim);
            }
        }

        if (getIntent().getExtras() != null) {
            // The "" default keeps the equals checks below from failing when no "message" extra is
            // present. Only the two notification names enter the block.
            messageString = getIntent().getExtras().getString("message", "");
            if (messageString.equals("FeedbackNotification") || messageString.equals("CouponNotification")) {
                Log.e(TAG, "in notification extra");
                Log.e(TAG, "---------------------------------------");
                Log.e(TAG, "value in extra" + getIntent().getExtras().getString("valueNotify"));
                Log.e(TAG, "---------------------------------------");
                Log.e(TAG, "message in extra  " + getIntent().getExtras().getString("message"));
                Log.e(TAG, "---------------------------------------");
                // The "valueNotify" extra must be a decimal integer string. Otherwise
                // Integer.parseInt throws NumberFormatException and onCreate stops here.
                Couponvalue = Integer.parseInt(getIntent().getExtras().getString("valueNotify"));
                messageNotification = getIntent().getExtras().getString("message");
                Log.e(TAG, "Coupon value int" + Couponvalue);
                Log.e(TAG, "msgNoti" + messageNotification);

                // The feedback screen receives the id as the int extra "value". The deals screen
                // below receives it as "promocode" together with a fixed image address.
                if (messageNotification.equals("FeedbackNotification")) {
                    Log.e(TAG, "onCreate: in feedback");
                    Log.e(TAG, "Coupon value int in coupon" + Couponvalue);
                    Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                    feedbackIntent.putExtra("value", Couponvalue);
                    startActivity(feedbackIntent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else if (messageNotification.equals("CouponNotification")) {
                    Log.e(TAG, "onCreate: in deals");
                    Log.e(TAG, "Coupon value int in coupon" + Couponvalue);
                    Intent dealsIntent = new Intent(this, DealsDetailActivity.class);
                    dealsIntent.putExtra("promocode", Couponvalue);
                    dealsIntent.putExtra("img", "http://203.0.113.20:81/RestaurantPortalApp/RestaurantUpload/1062_Sample/Couponimage/636155771466906309.jpg");
                    startActivity(dealsIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else if (messageNotification.equals("TableBoookingNotification")) {
                    Log.e(TAG, "Notification for Tablebooking");
                } else {
                    Toast.displayMessage(MenuListActivity.this, "No Notification Type found");
                }
            }
        }

        // The round trip through String.valueOf and Boolean.parseBoolean returns the same boolean
        // that was stored. A missing key reads as false.
        preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
        isLoggedIn = preferences.getBoolean("stayloggedin", false);
        Log.e("loggedin", String.valueOf(isLoggedIn));
        isAdmin = preferences.getBoolean("isAdmin", false);
        // Chooses the starting screen. 3 means Orders for a logged-in user or Home otherwise. 2
        // means Account. Any other value, including 0 when the extra is absent, means Home.
        final int value = getIntent().getIntExtra("value", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String RestaurantName = settings.getString("RestaurantName", "");
        toolbar.setSubtitle(RestaurantName);
        asyncWebServiceLoader = new AsyncWebServiceLoader(MenuListActivity.this, progressDialog);

        // Runs only on a fresh start. On recreation the fragment manager restores the fragment
        // already in the container, and adding another would replace it.
        if (savedInstanceState == null) {
            if (value == 3) {
                if (Utils.isOnline(this)) {
                    if (isLoggedIn) {
                        // 2 and 3 below are the indexes of " Orders" and "Account" in the customer
                        // list built by addData, so the drawer highlight matches the fragment.
                        position = 2;
                        Fragment newFragment = new MyOrderFragment();
                        addFragment(newFragment, false);
                        setTitle("Orders");
                    } else {
                        position = 0;
                        Fragment newFragment = new SelectDateFragment();
                        addFragment(newFragment, false);
                        setTitle("Home");
                    }
                } else {
                    // When offline, the error screen opens over this activity and no fragment is
                    // placed in the container.
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
            } else if (value == 2) {
                if (Utils.isOnline(this)) {
                    position = 3;
                    Fragment newFragment = new ProfileFragment();
                    addFragment(newFragment, false);
                    setTitle("Account");
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
            } else {
                if (Utils.isOnline(this)) {
                    if (isLoggedIn) {
                        // The greeting is built from the stored first and last names. A missing
                        // name contributes an empty string.
                        Toast.displayError(MenuListActivity.this, "Welcome " + preferences.getString("FirstName", "")
                                + " " + preferences.getString("LastName", ""));
                    }
                    position = 0;
                    Fragment newFragment = new SelectDateFragment();
                    addFragment(newFragment, false);
                    setTitle("Home");
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
            }
            // Runs after the value-based choice. For an admin, this later replace commit wins, so
            // the admin home fragment ends up in the container with position 0. For example, value
            // 2 for an admin first commits ProfileFragment, then replaces it with
            // SelectRestaurantAdminFragment and sets the title "Home".
            if (Utils.isOnline(this)) {
                if (isAdmin) {
                    position = 0;
                    Fragment newFragment = new SelectRestaurantAdminFragment();
                    addFragment(newFragment, false);
                    setTitle("Home");
                }
            } else {
                Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }
        }

        // Must come after position has been set, because the drawer adapter built inside takes it
        // as the highlighted row.
        mappingWidgets();

        // Built here but registered only in onResume. It captures the final local value only for
        // logging.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The two actions checked here are the same two strings used for the IntentFilters
                // in onResume.
                if (intent.getAction().equals("registrationComplete")) {
                    // After registration the app subscribes to the "global" topic, then only logs
                    // whether a token has been stored.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    title = intent.getStringExtra("title");
                    message = intent.getStringExtra("message");
                    timestamp = intent.getStringExtra("timestamp");
                    valueNotify = intent.getStringExtra("valueNotify");
                    notificationTypeID = intent.getIntExtra("notificationTypeID", 0);
                    // Type 1 opens the coupon dialog, with valueNotify used as the coupon id. Type
                    // 5 is re-posted as a system notification. Any other type, including the
                    // default 0, is ignored.
                    if (notificationTypeID == 1) {
                        Log.e(TAG, "--------App in Background with NotiID 1 MenuList-----------------------------------------------------------");
                        Log.e(TAG, "value Service: " + value);
                        Log.e(TAG, "message: " + message);
                        Log.e(TAG, "Notify ID: " + notificationTypeID);
                        Log.e(TAG, "---------------------------------------------------------------------------------------------------");
                        showCouponDialog(MenuListActivity.this, valueNotify);
                    } else if (notificationTypeID == 5) {
                        showNotificationMessage(MenuListActivity.this, title, message, timestamp, intent);
                    }
                }
            }
        };
        // At startup this only logs whether a registration token is already stored. Nothing else
        // depends on it.
        displayFirebaseRegId();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destruction, including recreation after a configuration change. Each time,
        // the guest number is reset to "0" and the guest is marked unverified. commit writes to
        // disk synchronously. preferences must already have been set by onCreate.
        super.onDestroy();
        SharedPreferences.Editor pre = preferences.edit();
        pre.putString("guestUserNumber", "0");
        pre.putBoolean("isVerifiedGuest", false);
        pre.commit();
        Log.e("onDestroy", "MenuListActivity's onDestroy Called");
    }

    /**
     * Shows a cancelable full-width dialog, then hands it to mapCouponWidget, which binds its
     * views and starts the data request.
     */
    private void showCouponDialog(final Context mContext, String valueNotify) {
        dialogCoupon = new Dialog(mContext);
        dialogCoupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCoupon.setContentView(R.layout.dialog_coupon);
        dialogCoupon.setCancelable(true);
        dialogCoupon.show();
        dialogCoupon.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapCouponWidget(dialogCoupon, valueNotify);
    }

    /**
     * Binds the coupon dialog views into the activity's fields, which the request callback fills
     * in later. Each call rebinds them to the newest dialog.
     */
    private void mapCouponWidget(Dialog dialog, String value) {
        txtPromoCode = (TextView) dialog.findViewById(R.id.txtPromoCode);
        txtPromoDetail = (TextView) dialog.findViewById(R.id.txtPromoDetail);
        txtStartDate = (TextView) dialog.findViewById(R.id.txtStartDate);
        txtExpiryDate = (TextView) dialog.findViewById(R.id.txtExpiryDate);
        txtMinAmount = (TextView) dialog.findViewById(R.id.txtMinAmount);
        txtTotalUses = (TextView) dialog.findViewById(R.id.txtTotalUses);
        txtlogin = (TextView) dialog.findViewById(R.id.action_login);
        txtFreeDelivery = (TextView) dialog.findViewById(R.id.txtFreeDelivery);
        imgDeal = (ImageView) dialog.findViewById(R.id.imgDeal);
        imgCloseDialog = (ImageView) dialog.findViewById(R.id.imgCloseDialog);
        dealsDetailsCard = (CardView) dialog.findViewById(R.id.dealsDetailsCard);
        // The details card stays hidden while the request runs. Both the success path and the
        // failure path make it visible again.
        dealsDetailsCard.setVisibility(View.GONE);
        imgCloseDialog.setOnClickListener(this);
        getCouponData(value);
    }

    /**
     * The progress dialog is shown here, and every callback path below dismisses it. valueNotify
     * must be an integer string, or parseInt throws before any request is made.
     */
    public void getCouponData(String valueNotify) {
        progressDialog.show();
        couponID = Integer.parseInt(valueNotify);
        Log.e(TAG, "Coupon int" + couponID);
        // The restaurant id is fixed at "1". Only the coupon id varies per call.
        String url = "http://203.0.113.10:744/aPi/api/GetCouponData?" + "CouponId=" + couponID + "&RestaurantId=" + "1";

        // The request takes a code of 0 and an empty parameter map. The response comes back
        // through onSuccess or onFailure.
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response", response);
                try {
                    // Expects a body shaped like {"Data":[{...}]} and reads only the first
                    // element. An empty array makes getJSONObject(0) throw JSONException, which
                    // the catch below handles.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    jsonObject = jsonArray.getJSONObject(0);
                    txtPromoCode.setText(jsonObject.getString("Code"));
                    txtPromoDetail.setText(jsonObject.getString("Description"));

                    // JSONObject.get returns JSONObject.NULL for a JSON null, and its toString is
                    // "null". This comparison therefore shows N/A both for a JSON null and for the
                    // literal text "null".
                    if (jsonObject.get("StartDate").toString().equalsIgnoreCase("null")) {
                        txtStartDate.setText("N/A");
                    } else {
                        // Keeps the first ten characters, the date part of a value in the form
                        // yyyy-MM-ddTHH:mm:ss. A shorter string throws
                        // StringIndexOutOfBoundsException, which the JSONException handler does
                        // not catch.
                        txtStartDate.setText(jsonObject.getString("StartDate").substring(0, 10));
                    }

                    if (jsonObject.get("ExpiryDate").toString().equalsIgnoreCase("null")) {
                        txtExpiryDate.setText("N/A");
                    } else {
                        txtExpiryDate.setText(jsonObject.getString("ExpiryDate").substring(0, 10));
                    }

                    if (jsonObject.get("MinimumOrderAmt").toString().equalsIgnoreCase("null")) {
                        txtMinAmount.setText("N/A");
                    } else {
                        // The amount is read as a double, so a stored 250 is shown as "250.0".
                        txtMinAmount.setText(String.valueOf(jsonObject.getDouble("MinimumOrderAmt")));
                    }

                    if (jsonObject.get("TotalMaxNoOfUses").toString().equalsIgnoreCase("null")) {
                        txtTotalUses.setText("N/A");
                    } else {
                        txtTotalUses.setText(String.valueOf(jsonObject.getInt("TotalMaxNoOfUses")));
                    }

                    // Three outcomes: null gives N/A, true gives Yes and false gives No.
                    // getBoolean also accepts the strings "true" and "false".
                    if (jsonObject.get("FreeDelivery").toString().equalsIgnoreCase("null")) {
                        txtFreeDelivery.setText("N/A");
                    } else if (jsonObject.getBoolean("FreeDelivery")) {
                        txtFreeDelivery.setText("Yes");
                    } else {
                        txtFreeDelivery.setText("No");
                    }
                    dealsDetailsCard.setVisibility(View.VISIBLE);
                    // The picture is always the same fixed address, whatever the coupon. White is
                    // shown while loading and on error.
                    Picasso.with(MenuListActivity.this)
                            .load("http://203.0.113.20:81/RestaurantPortalApp/RestaurantUpload/1062_Sample/Couponimage/636155771466906309.jpg")
                            .placeholder(R.color.white)
                            .error(R.color.white)
                            .into(imgDeal);
                    progressDialog.dismiss();
                } catch (JSONException ex) {
                    // After a parse error the card is still shown. It keeps whatever fields were
                    // filled before the exception and the layout defaults for the rest.
                    ex.printStackTrace();
                    dealsDetailsCard.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }

            }

            // A failed request shows the card with its layout defaults and removes the progress
            // dialog.
            @Override
            public void onFailure(String result) {
                dealsDetailsCard.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Displaying firebase reg id
     */
    private void displayFirebaseRegId() {
        // Reads from a separate preferences file. This local variable hides the field of the same
        // name.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        String regId = preferences.getString("regId", null);
        if (!TextUtils.isEmpty(regId)) {
            Log.e(TAG, "Firebase Reg Id received");
        } else {
            Log.e(TAG, "Firebase Reg Id is not received yet!");
        }
    }

    /**
     * The single receiver is registered once per action. LocalBroadcastManager.unregisterReceiver
     * removes every filter registered for a receiver, so the one call in onPause undoes both
     * registrations. Pending notifications are cleared whenever the screen comes back to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the two registrations in onResume, so broadcasts sent while paused are not
        // delivered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Relies on is, isAdmin, preferences, toolbar and position, which onCreate sets before calling
     * it. It binds the drawer header, loads the header image, shows the user's details and builds
     * the drawer list.
     */
    private void mappingWidgets() {
        frameLayout = (FrameLayout) findViewById(R.id.frameLogin);
        imgLogin = (ImageView) findViewById(R.id.imgLogin);
        LinLayoutUser = (LinearLayout) findViewById(R.id.LinLayoutUser);
        txtLoginName = (TextView) findViewById(R.id.txtLoginName);
        txtUserEmailId = (TextView) findViewById(R.id.txtUserEmailId);
        txtLogin = (TextView) findViewById(R.id.txtLogin);
        frameLayout.setOnClickListener(this);
        imgLogin.setOnClickListener(this);
        txtLogin.setOnClickListener(this);
        // Both titles start as the activity's current title.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // The header image path comes from the "Settings" preferences. An empty default still goes
        // through loadNavImage.
        SharedPreferences nav = getSharedPreferences("Settings", MODE_PRIVATE);
        String img = nav.getString("NavImage", "");
        loadNavImage(img);

        // A logged-in user sees their name and email and no login link. Otherwise the header keeps
        // its layout defaults.
        if (isLoggedIn) {
            firstname = preferences.getString("FirstName", "");
            lastname = preferences.getString("LastName", "");
            email = preferences.getString("Email", "");
            LinLayoutUser.setVisibility(View.VISIBLE);
            txtLogin.setVisibility(View.GONE);
            txtLoginName.setText(firstname + " " + lastname);
            txtUserEmailId.setText(email);
        }

        /*setting up the drawer layout */
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle links the toolbar's drawer icon to the drawer. syncState makes the icon match
        // whether the drawer is open.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // The admin list is used only when the user is both logged in and an admin. The admin flag
        // without "stayloggedin" still gets the customer list.
        if (isLoggedIn) {
            if (isAdmin) {
                getData();
            } else {
                addData();
            }
        } else {
            addData();
        }
    }

    /**
     * Every call replaces whatever is in fragment_container. An entry is added to the back stack
     * only when isBackNavigation is true. Every caller in this class passes false, so the back key
     * is handled by onBackPressed instead. commit is asynchronous, so the new fragment is attached
     * on a later frame.
     */
    public void addFragment(Fragment newFragment, boolean isBackNavigation) {

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.fragment_container, newFragment);
        if (isBackNavigation) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Builds the customer drawer. Each label must match a case in onItemClick exactly, including
     * the leading space in " Orders". The list order fixes the indexes: Home 0, Offers 1, Orders
     * 2, Account 3, Notifications 4, Book a Table 5, Settings 6, Help 7, Share APP 8.
     */
    private void addData() {
        objectDrawerItems = new ArrayList<DrawerItem>();
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_home, "Home"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_deals, "Offers"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_shopping_cart, " Orders"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_account, "Account"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_action_not, "Notifications"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_btable, "Book a Table"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_settings, "Settings"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_help, "Help"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_action_share, "Share APP"));
        drawerItemCustomAdapter = new DrawerItemCustomAdapter(this, objectDrawerItems, position);
        mDrawerList.setAdapter(drawerItemCustomAdapter);
        mDrawerList.setOnItemClickListener(this);
        dbHelper = new DBHelper(this);
    }

    /**
     * Builds the admin drawer, with Home at index 0, matching the position set for admins in
     * onCreate. Like addData, it also creates dbHelper, which sign-out uses later.
     */
    private void getData() {
        objectDrawerItems = new ArrayList<DrawerItem>();
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_home, "Home"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_account, "Account"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_btable, "Booked Table"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_settings, "Settings"));
        objectDrawerItems.add(new DrawerItem(R.drawable.ic_category, "Dashboard"));
        drawerItemCustomAdapter = new DrawerItemCustomAdapter(this, objectDrawerItems, position);
        mDrawerList.setAdapter(drawerItemCustomAdapter);
        mDrawerList.setOnItemClickListener(this);
        dbHelper = new DBHelper(this);
    }


    /**
     * The header frame and image only close the drawer. The login link opens the login screen with
     * SkipLogin 0. The last two ids belong to the help and coupon dialogs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frameLogin:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.imgLogin:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.txtLogin:
                Intent intent = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                intent.putExtra("SkipLogin", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.no_anim);
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.btn_ok:
                dialogHelp.dismiss();
                break;
            case R.id.imgCloseDialog:
                dialogCoupon.dismiss();
                break;
        }
    }

    /**
     * The login item is hidden once the user is logged in. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (isLoggedIn) {
            MenuItem item = menu.findItem(R.id.action_login);
            item.setVisible(false);
        }
        return true;
    }

    /**
     * The back key first closes an open drawer. Next it returns from any other fragment to the
     * role's home fragment and resets the highlight to row 0. Only on the home fragment does it
     * fall through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (!isAdmin) {
                SelectDateFragment selectDateFragment = new SelectDateFragment();
                if (!(fragment instanceof SelectDateFragment)) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectDateFragment).commit();
                    position = 0;
                    // A new adapter is built, rather than the existing one updated, so that the
                    // new highlighted position takes effect.
                    drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, position);
                    mDrawerList.setAdapter(drawerItemCustomAdapter);
                    setTitle("Home");
                } else super.onBackPressed();
            } else {
                if (!(fragment instanceof SelectRestaurantAdminFragment)) {
                    SelectRestaurantAdminFragment selectDateFragment = new SelectRestaurantAdminFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectDateFragment).commit();
                    position = 0;
                    drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, position);
                    mDrawerList.setAdapter(drawerItemCustomAdapter);
                    setTitle("Home");
                } else super.onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row is identified by its displayed text, not by index, so the labels in addData and
        // getData act as the keys of this switch.
        TextView obj = (TextView) view.findViewById(R.id.textViewName);
        String name = obj.getText().toString();
        // The parameter hides the field, so this line stores the tapped index as the new
        // highlight. It is stored even when the branch below only shows the error screen or the
        // login screen.
        this.position = position;
        switch (name) {
            case "Home":
                if (Utils.isOnline(this)) {
                    if (isAdmin) {
                        drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                        Fragment newFragment = new SelectRestaurantAdminFragment();
                        addFragment(newFragment, false);
                        setTitle("Home");
                    } else {
                        drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                        Fragment newFragment = new SelectDateFragment();
                        addFragment(newFragment, false);
                        setTitle("Home");
                    }
                } else {
                    // Every online-only entry follows the same rule: when offline, the error
                    // screen opens and the container is left as it was.
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;

            case "Offers":
                if (Utils.isOnline(this)) {
                    drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                    Fragment newFragment2 = new DealsFragment();
                    addFragment(newFragment2, false);
                    setTitle("Offers");
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;

            // Orders and Notifications need a logged-in user. Otherwise the login screen opens
            // instead.
            case " Orders": {
                if (Utils.isOnline(this)) {
                    if (isLoggedIn) {
                        if (isAdmin) {
                            drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                            // An admin's orders open as a separate activity, so the container is
                            // left as it was.
                            Intent i = new Intent(MenuListActivity.this, OrderAdminActivity.class);
                            startActivity(i);
                        } else {
                            drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                            Fragment newFragment1 = new MyOrderFragment();
                            addFragment(newFragment1, false);
                            setTitle("Orders");
                        }
                    } else {
                        Intent i = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            }

            case "Notifications": {
                if (Utils.isOnline(this)) {
                    if (isLoggedIn) {
                        drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                        Fragment newFragment = new NotificationsFragment();
                        addFragment(newFragment, false);
                        setTitle("Notifications");
                    } else {
                        Intent i = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            }
            case "Book a Table": {
                if (Utils.isOnline(this)) {
                    if (isLoggedIn) {
                        drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                        Fragment newFragment = new BookTableListFragment();
                        addFragment(newFragment, false);
                        setTitle("Book a Table");
                    } else {
                        Intent i = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            }
            case "Account":
                if (Utils.isOnline(this)) {
                    if (isLoggedIn) {
                        if (isAdmin) {
                            drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                            Fragment newFragment = new ProfileAdminFragment();
                            addFragment(newFragment, false);
                            setTitle("Account");
                        } else {
                            drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                            Fragment newFragment = new ProfileFragment();
                            addFragment(newFragment, false);
                            setTitle("Account");
                        }
                    } else {
                        Intent i = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            case "Settings":
                if (Utils.isOnline(this)) {
                    if (isAdmin) {
                        drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                        // For an admin, Settings only shows a message and changes the title. No
                        // fragment is placed in the container.
                        Toast.displayError(MenuListActivity.this, "Setting Admin");
                        setTitle("Settings");
                    } else {
                        drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                        Fragment newFragment = new SettingsFragment();
                        addFragment(newFragment, false);
                        setTitle("Settings");
                    }
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            case "Help":
                if (Utils.isOnline(this)) {
                    // Passing false makes the help dialog closable only through its OK button,
                    // which onClick handles.
                    showHelpDialog(MenuListActivity.this, false);
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            case "Share APP":
                try {
                    Intent myIntent = new Intent();
                    // The shared text contains the store listing address built from the package
                    // name saved in onCreate.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME);
                    myIntent.setAction(Intent.ACTION_SEND);
                    myIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at:" + uri);
                    myIntent.setType("text/plain");
                    startActivity(myIntent);
                } catch (Exception e) {
                    // If starting the send action fails, for example when no app can receive it,
                    // the exception text is shown in a long toast.
                    android.widget.Toast.makeText(MenuListActivity.this, "" + e, android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            case "Booked Table":
                drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                addFragment(new BookTableAdminFragment(), false);
                setTitle("Booked Table");
                break;
            case "Dashboard":
                drawerItemCustomAdapter = new DrawerItemCustomAdapter(MenuListActivity.this, objectDrawerItems, this.position);
                Fragment newFragment = new DashboardFragment();
                addFragment(newFragment, false);
                setTitle("Dashboard");
                break;
        }
        // Each branch that changes screens builds a new adapter with the tapped index. Branches
        // that do not, such as Help or Share APP, reapply the previous adapter, so the highlight
        // stays where it was.
        mDrawerList.setAdapter(drawerItemCustomAdapter);
        // Closes the drawer once the tapped entry has been handled.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the help dialog full width. flag sets whether it can be cancelled by back or an
     * outside touch.
     */
    private void showHelpDialog(final Context mContext, boolean flag) {
        dialogHelp = new Dialog(mContext);
        dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogHelp.setContentView(R.layout.dialog_help);
        dialogHelp.setCancelable(flag);
        dialogHelp.show();
        dialogHelp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapHelpDialogWidget(flag);
    }

    /**
     * Fills the help dialog from the "Settings" preferences. Each field shows N/A when the stored
     * value is empty according to Utils.isEmpty.
     */
    private void mapHelpDialogWidget(boolean flag) {
        txtHelpWebsite = (TextView) dialogHelp.findViewById(R.id.txtHelpWebsite);
        txtHelpPhone = (TextView) dialogHelp.findViewById(R.id.txtHelpPhone);

        preferenceHelp = getSharedPreferences("Settings", MODE_PRIVATE);

        String website = preferenceHelp.getString("Website", "");
        txtHelpWebsite.setText(Utils.isEmpty(website) ? "N/A" : preferenceHelp.getString("Website", ""));

        String phone = preferenceHelp.getString("PhoneNo", "");
        txtHelpPhone.setText(Utils.isEmpty(phone) ? "N/A" : preferenceHelp.getString("PhoneNo", ""));
        btn_ok = (Button) dialogHelp.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    private void loadNavImage(String imgPath) {
        // A leading "~" in the stored path is replaced with the server base address, turning an
        // app-relative path into a full address.
        imgPath = imgPath.replace("~", "http://203.0.113.10:744/aPP/");
        if (!Utils.isEmpty(imgPath) && !imgPath.equalsIgnoreCase(" ")) {
            Picasso.with(this)
                    .load(imgPath)
                    .placeholder(R.color.white)
                    .error(R.color.white)
                    .fit()
                    .into(imgLogin);
        } else {
            Picasso.with(this)
                    .load("notimageavailable")
                    .placeholder(R.color.white)
                    .error(R.color.white)
                    .fit()
                    .into(imgLogin);
        }
    }

    /**
     * The confirm button clears the session preferences and the delivery-type preferences, logs
     * out of Facebook, drops the local table and returns to the login screen with SkipLogin 1.
     * Cancel only closes the dialog.
     */
    private void signoutDialog() {
        dialogSignout = new Dialog(this);
        dialogSignout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSignout.setContentView(R.layout.dialog_signout);
        dialogSignout.setCancelable(true);
        dialogSignout.show();
        dialogSignout.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnlogout = (Button) dialogSignout.findViewById(R.id.btn_signout);
        btnlogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences(Session,
                        Context.MODE_PRIVATE);

                SharedPreferences preferences1 = getSharedPreferences("DeliveryType",
                        Context.MODE_PRIVATE);
                // commit writes synchronously, so the cleared state is on disk before the login
                // screen starts.
                preferences1.edit().clear().commit();

                SharedPreferences.Editor pre = preferences.edit();
                pre.clear();
                pre.commit();
                LoginManager.getInstance().logOut();
                dialogSignout.cancel();

                // dbHelper is created in addData or getData, so this relies on mappingWidgets
                // having already run.
                dbHelper.dropTable();

                Intent intent = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                intent.putExtra("SkipLogin", 1);
                startActivity(intent);
                // Finishing removes this screen, so back from the login screen does not return to
                // the signed-in view.
                finish();

                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        btnsign_cancel = (Button) dialogSignout.findViewById(R.id.btn_signout_cancel);
        btnsign_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSignout.cancel();
            }
        });
    }

    /**
     * Returns true only when there is an active network and it reports itself as connected. A null
     * network info counts as offline.
     */
    private boolean isNetworkAvailable() {
        boolean status = false;

        connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if ((networkInfo != null) && (networkInfo.isConnected())) {
            status = true;
        }
        return status;
    }

    /**
     * Info opens the restaurant details when online. Login opens the same screen as the header's
     * login link. Every item is also passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                if (isNetworkAvailable()) {
                    Intent restaurantInfoIntent = new Intent(MenuListActivity.this, RestaurantInfoActivity.class);
                    startActivity(restaurantInfoIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    Intent i = new Intent(MenuListActivity.this, InternetErrorActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            case R.id.action_login:
                Intent intent = new Intent(MenuListActivity.this, SelectLoginActivity.class);
                intent.putExtra("SkipLogin", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.no_anim);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The flags are set on the received broadcast intent before it is handed to NotificationUtils.
     * With NEW_TASK and CLEAR_TASK, an activity started from that intent clears the existing task.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * setExact exists from API 19 onward, which is why the method is marked for that level.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void getNotification(String msg, String title) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent("android.media.action.SIMBAFOOD_NOTIFICATION");
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);

        myIntent.putExtra("title", title);
        myIntent.putExtra("message", msg);

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // only replace its title and message extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstTime = SystemClock.elapsedRealtime();
        // The trigger value is the elapsedRealtime reading plus 5 * 1000 = 5000 ms.
        firstTime += 5 * 1000;
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
    }

    /**
     * The result is first forwarded to the fragment currently in the container. A fragment must be
     * present there, or the forwarding call fails on null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        f.onActivityResult(requestCode, resultCode, data);

        // A successful result for request 1 returns the container to the date selection fragment.
        // data must be non-null on this path.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Fragment newFragment = new SelectDateFragment();
            addFragment(newFragment, false);
            Boolean delivery = data.getBooleanExtra("delivery", true);
        }
    }
}
