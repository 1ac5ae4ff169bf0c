/*
 * Main screen with a bottom navigation bar: each tab replaces the fragment in frame_container and
 * sets the toolbar title, while a badge on the fifth tab shows the total quantity from DBHelper,
 * refreshed on every resume. onCreate reads login state from preferences, sends launch extras from
 * a tapped notification to the feedback or deals screen, and builds a local broadcast receiver
 * that onResume registers and onPause unregisters. A push of type 1 opens a coupon dialog that
 * getCouponData fills from a GET request; type 5 is passed to NotificationUtils. On the home tab,
 * Back must be pressed twice within three seconds to exit.
 */
package com.norsatix;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.data.DBHelper;
import com.norsatix.databinding.ActivityMainBottomNavigationBinding;
import com.norsatix.fragments.CartFragment;
import com.norsatix.fragments.CategoryFragment;
import com.norsatix.fragments.MainCategoryFragment;
import com.norsatix.fragments.OfferListFragment;
import com.norsatix.fragments.SearchNavigationProductsFragment;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.NotificationUtils;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityBottomNavigation extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = MainActivityBottomNavigation.class.getSimpleName();
    /**
     * Name of the SharedPreferences file that holds the stayloggedin and isAdmin flags read in
     * onCreate.
     */
    public String Session = "SilverSpoon";
    ActivityMainBottomNavigationBinding mBinding;
    /**
     * Assigned only in onCreate, so the toolbar button sees the login state as it was when the
     * activity was created.
     */
    private boolean isLoggedIn = false;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private NotificationUtils notificationUtils;
    private SharedPreferences preferences;
    private TextView textView;
    private DBHelper dbHelper;
    private SharedPreferences preferenceHelp;

    /**
     * The coupon dialog most recently built by showCouponDialog; getCouponData's callbacks compare
     * against it to tell whether their response still belongs to the dialog on screen.
     */
    private Dialog dialogCoupon;

    //coupon widget
    private TextView txtPromoCode, txtPromoDetail, txtStartDate, txtExpiryDate, txtMinAmount, txtTotalUses, txtlogin, txtFreeDelivery;
    private ImageView imgDeal, imgCloseDialog;
    private CardView dealsDetailsCard;
    /**
     * Parsed from the notification id string in getCouponData and sent as the CouponId query
     * value.
     */
    private int couponID;
    private Boolean isAdmin;
    /**
     * Numeric id from the valueNotify launch extra, forwarded to the feedback or deals screen.
     */
    private int Couponvalue;
    public String messageString;
    public String messageNotification;


    /**
     * Every selection builds a new fragment instance, so a tab does not keep its state when the
     * user switches away and back. Returning true lets the bar show the item as selected; an
     * unknown id returns false and leaves the selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    loadFragment(new MainCategoryFragment());
                    mBinding.toolbar.title.setText(R.string.home);
                    return true;
                case R.id.navigation_category:
                    loadFragment(new CategoryFragment());
                    mBinding.toolbar.title.setText(R.string.category);
                    return true;
                case R.id.navigation_search:
                    loadFragment(new SearchNavigationProductsFragment());
                    mBinding.toolbar.title.setText(R.string.search);

                    return true;
                case R.id.navigation_discount:
                    loadFragment(new OfferListFragment());
                    mBinding.toolbar.title.setText(R.string.offers);

                    return true;
                case R.id.navigation_basket:
                    mBinding.toolbar.title.setText(R.string.basket);
                    loadFragment(CartFragment.newInstance(true));

                    return true;
            }
            return false;
        }

    };
    /**
     * Set by the first Back press on the home tab and cleared 3000 ms later by a posted Runnable;
     * a second press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main_bottom_navigation);
        progressDialog = new MyCustomProgressDialog(this);
        // The loader is given the same progress dialog that getCouponData shows and dismisses.
        asyncWebServiceLoader = new AsyncWebServiceLoader(this, progressDialog);

        mBinding.navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mBinding.toolbar.title.setText(getString(R.string.home));
        preferences = getSharedPreferences(Session, Context.MODE_PRIVATE);
        isLoggedIn = preferences.getBoolean("stayloggedin", false);
        Log.e("loggedin", String.valueOf(isLoggedIn));
        isAdmin = preferences.getBoolean("isAdmin", false);
        // Connectivity is checked first: offline opens InternetErrorActivity, otherwise the
        // profile screen opens when logged in and the login chooser when not.
        mBinding.toolbar.button.setOnClickListener(view -> {
            boolean global = Utils.isOnline(getApplicationContext());
            if (global) {
                if (isLoggedIn) {
                    Intent it = new Intent(getApplicationContext(), UserProfileActivity.class);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SelectLoginActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), InternetErrorActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }
        });

        // Extras come with a launch from a notification tap. For the two handled message types,
        // valueNotify must be a numeric string, because Integer.parseInt throws
        // NumberFormatException on a missing (null) or non-numeric value.
        if (getIntent().getExtras() != null) {

            // The empty default keeps equals() from being called on null when no message extra is
            // present.
            messageString = getIntent().getExtras().getString("message", "");


            if (messageString.equals("FeedbackNotification") || messageString.equals("CouponNotification")) {

                Log.e(TAG, "in notification extra");
                Log.e(TAG, "---------------------------------------");
                Log.e(TAG, "value in extra" + getIntent().getExtras().getString("valueNotify"));
                Log.e(TAG, "---------------------------------------");
                Log.e(TAG, "message in extra  " + getIntent().getExtras().getString("message"));
                Log.e(TAG, "---------------------------------------");
                Couponvalue = Integer.parseInt(getIntent().getExtras().getString("valueNotify"));
                messageNotification = getIntent().getExtras().getString("message");

                Log.e(TAG, "Coupon value int" + Couponvalue);
                Log.e(TAG, "msgNoti" + messageNotification);

                // The feedback screen gets the id under the key value, the deals screen under
                // promocode.
                if (messageNotification.equals("FeedbackNotification")) {
                    Log.e(TAG, "onCreate: in feedback");
                    Log.e(TAG, "Coupon value int in coupon" + Couponvalue);
                    Intent i = new Intent(this, FeedbackActivity.class);
                    i.putExtra("value", Couponvalue);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else if (messageNotification.equals("CouponNotification")) {
                    Log.e(TAG, "onCreate: in deals");
                    Log.e(TAG, "Coupon value int in coupon" + Couponvalue);
                    Intent i = new Intent(this, DealsDetailActivity.class);
                    i.putExtra("promocode", Couponvalue);
                    // The image extra is a fixed address and is not taken from the notification.
                    i.putExtra("img", "http://203.0.113.10:81/RestaurantPortalApp/RestaurantUpload/1062_Store/Couponimage/636155771466906309.jpg");
                    startActivity(i);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else if (messageNotification.equals("TableBoookingNotification")) {
                    Log.e(TAG, "Notification for Tablebooking");

                } else {
                    Toast.displayMessage(this, "No Notification Type found");

                }

            }


        }

        dbHelper = new DBHelper(getApplicationContext());

        // The home fragment is shown at start, matching the Home title set above.
        loadFragment(new MainCategoryFragment());
        // Reaches into the bar's internal menu view to attach the badge layout to the fifth item
        // (index 4); with attachToRoot true, inflate returns that item view, and the badge text
        // view is then found inside it.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBinding.navigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, itemView, true);
        textView = (TextView) badge.findViewById(R.id.notificationsBadge);

        // Created here only; onResume registers it for both actions and onPause removes it, so
        // these broadcasts are handled only while the activity is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration finished
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // Only logs whether a registration id has been stored yet.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {

                    // new push notification is received

                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    String timestamp = intent.getStringExtra("timestamp");
                    String NotificationIDIntent = intent.getStringExtra("valueNotify");
                    // A missing notificationTypeID reads as 0, which matches neither branch, so
                    // such a push is ignored.
                    int notificationTypeID = intent.getIntExtra("notificationTypeID", 0);

                    if (notificationTypeID == 1) {
                        Log.e(TAG, "--------App in Foreground with NotiID 1 MenuList-----------------------------------------------------------");
                        Log.e(TAG, "message: " + message);
                        Log.e(TAG, "Notify ID: " + notificationTypeID);
                        Log.e(TAG, "---------------------------------------------------------------------------------------------------");
                        // Type 1 opens the coupon dialog for the id carried in valueNotify.
                        showCouponDialog(MainActivityBottomNavigation.this, NotificationIDIntent);
                    } else if (notificationTypeID == 5) {

                        // Type 5 hands the received broadcast intent itself to NotificationUtils.
                        showNotificationMessage(MainActivityBottomNavigation.this, title, message, timestamp, intent);

                    }
                }
            }
        };
    }

    /**
     * The flags are set on the received intent before it is passed on; if that intent is later
     * used to start an activity, NEW_TASK together with CLEAR_TASK starts it as the root of a
     * fresh task.
     */
    private void showNotificationMessage(final Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Any coupon dialog still showing is dismissed first, so a newer coupon push replaces the
     * older dialog. Reassigning dialogCoupon is what lets a request still in flight for the old
     * dialog see that it is stale. The width is set to match the screen after show().
     */
    private void showCouponDialog(Context context, String notificationidIntent) {

        if (dialogCoupon != null && dialogCoupon.isShowing()) {
            dialogCoupon.dismiss();
        }
        dialogCoupon = new Dialog(context);
        dialogCoupon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCoupon.setContentView(R.layout.dialog_coupon);
        dialogCoupon.setCancelable(true);
        dialogCoupon.show();
        dialogCoupon.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mapCouponWidget(dialogCoupon, notificationidIntent);


    }

    // Logs whether a reg id is stored in shared preferences
    private void displayFirebaseRegId() {
        // TextUtils.isEmpty treats both a missing id (null) and an empty one as not yet received.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id loaded");

        if (!TextUtils.isEmpty(regId))
            Log.e(TAG, "Firebase Reg Id received");
        else
            Log.e(TAG, "Firebase Reg Id is not received yet!");
    }

    /**
     * The widget fields are rebound to the views of the dialog passed in, overwriting any from a
     * previous dialog. The details card stays hidden until a request callback reveals it, and the
     * close icon's clicks go to this activity's onClick.
     */
    private void mapCouponWidget(Dialog dialogCoupon, String notificationIDIntent) {
        txtPromoCode = (TextView) dialogCoupon.findViewById(R.id.txtPromoCode);
        txtPromoDetail = (TextView) dialogCoupon.findViewById(R.id.txtPromoDetail);
        txtStartDate = (TextView) dialogCoupon.findViewById(R.id.txtStartDate);
        txtExpiryDate = (TextView) dialogCoupon.findViewById(R.id.txtExpiryDate);
        txtMinAmount = (TextView) dialogCoupon.findViewById(R.id.txtMinAmount);
        txtTotalUses = (TextView) dialogCoupon.findViewById(R.id.txtTotalUses);
        txtlogin = (TextView) dialogCoupon.findViewById(R.id.action_login);
        txtFreeDelivery = (TextView) dialogCoupon.findViewById(R.id.txtFreeDelivery);
        imgDeal = (ImageView) dialogCoupon.findViewById(R.id.imgDeal);
        imgCloseDialog = (ImageView) dialogCoupon.findViewById(R.id.imgCloseDialog);
        dealsDetailsCard = (CardView) dialogCoupon.findViewById(R.id.dealsDetailsCard);
        dealsDetailsCard.setVisibility(View.GONE);
        imgCloseDialog.setOnClickListener(this);

        getCouponData(notificationIDIntent);
    }


    /**
     * Shows the progress dialog, requests the coupon by id, and fills the dialog's text views from
     * the first element of the response's Data array.
     */
    public void getCouponData(String notificationidIntent) {
        progressDialog.show();
        couponID = Integer.parseInt(notificationidIntent);
        Log.e(TAG, "Coupon int" + couponID);
        String url = "http://203.0.113.20:744/aPi/api/GetCouponData" + "?CouponId=" + couponID + "&RestaurantId=1";
        // Captures the dialog this request belongs to. If another push has replaced dialogCoupon
        // before the response arrives, both callbacks return early and leave the widget fields
        // alone, since those now point at the newer dialog.
        final Dialog requestDialog = dialogCoupon;
        // The request is a GET with no parameters; the ids go in the query string.
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {

            @Override
            public void onSuccess(String response) {
                Log.e("Response", response);
                if (requestDialog != dialogCoupon) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // Only the first coupon is used; an empty Data array throws JSONException and
                    // ends up in the catch below.
                    JSONObject obj = jsonArray.getJSONObject(0);
                    txtPromoCode.setText(obj.getString("Code"));
                    txtPromoDetail.setText(obj.getString("Description"));


                    // get() returns JSONObject.NULL for a JSON null, and its toString() is "null".
                    // The same test also matches the literal string "null". Either case shows N/A.
                    if (obj.get("StartDate").toString().equalsIgnoreCase("null")) {
                        txtStartDate.setText("N/A");
                    } else {
                        // Only the first 10 characters are kept, so a date-time value keeps just
                        // its yyyy-MM-dd part.
                        txtStartDate.setText(obj.getString("StartDate").substring(0, 10));
                    }

                    if (obj.get("ExpiryDate").toString().equalsIgnoreCase("null")) {
                        txtExpiryDate.setText("N/A");
                    } else {
                        txtExpiryDate.setText(obj.getString("ExpiryDate").substring(0, 10));
                    }

                    if (obj.get("MinimumOrderAmt").toString().equalsIgnoreCase("null")) {
                        txtMinAmount.setText("N/A");
                    } else {
                        // getDouble accepts a number or a numeric string, and String.valueOf shows
                        // 50 as 50.0.
                        txtMinAmount.setText(String.valueOf(obj.getDouble("MinimumOrderAmt")));
                    }

                    if (obj.get("TotalMaxNoOfUses").toString().equalsIgnoreCase("null")) {
                        txtTotalUses.setText("N/A");
                    } else {
                        // getInt also accepts numeric strings and truncates fractions, so 3.7
                        // shows as 3.
                        txtTotalUses.setText(String.valueOf(obj.getInt("TotalMaxNoOfUses")));
                    }

                    if (obj.get("FreeDelivery").toString().equalsIgnoreCase("null")) {
                        txtFreeDelivery.setText("N/A");
                    } else {
                        // getBoolean accepts a JSON boolean or the strings "true"/"false" in any
                        // letter case.
                        if (obj.getBoolean("FreeDelivery")) {
                            txtFreeDelivery.setText("Yes");
                        } else {
                            txtFreeDelivery.setText("No");
                        }
                    }
                    //Display the card here
                    dealsDetailsCard.setVisibility(View.VISIBLE);

                    Picasso.with(MainActivityBottomNavigation.this).load("http://203.0.113.10:81/RestaurantPortalApp/RestaurantUpload/1062_Store/Couponimage/636155771466906309.jpg")
                            .placeholder(R.color.white)
                            .error(R.color.white).into(imgDeal);

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealsDetailsCard.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String response) {
                // A failed request also reveals the card with its fields unfilled and closes the
                // progress dialog, unless the dialog has since been replaced.
                if (requestDialog != dialogCoupon) {
                    return;
                }
                dealsDetailsCard.setVisibility(View.VISIBLE);
                progressDialog.dismiss();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
        // Refreshing here makes quantity changes made on other screens show on the badge when this
        // one returns.
        setDataChangeOfCart();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * A total of 3 is shown as " 3 " (padded with spaces), 12 is shown as "12", and zero or less
     * hides the badge.
     */
    public void setDataChangeOfCart() {
        dbHelper = new DBHelper(getApplicationContext());
        int totalQuantity = dbHelper.getTotalQuantity();
        if (totalQuantity > 0) {
            textView.setVisibility(View.VISIBLE);
            String val = String.format("%d", totalQuantity);
            if (val.length() == 1) {
                textView.setText(" " + val + " ");
            } else
                textView.setText(val);
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // The check looks at the fragment now in frame_container. On the home fragment the
        // double-press exit applies. On any other tab, selecting Home fires the navigation
        // listener, which loads a new MainCategoryFragment and sets the title.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MainCategoryFragment) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            android.widget.Toast.makeText(this, "Please click BACK again to exit", android.widget.Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the reset Runnable runs on the UI
            // thread after 3000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        } else {
            mBinding.navigation.setSelectedItemId(R.id.navigation_home);
        }


    }


    /**
     * Nothing is added to the back stack, so the fragment manager never pops back to a previous
     * tab; onBackPressed handles tab navigation itself.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registered in mapCouponWidget is handled; it dismisses the current
        // coupon dialog.
        switch (v.getId()) {
            case R.id.imgCloseDialog:
                dialogCoupon.dismiss();
                break;

        }
    }
}
