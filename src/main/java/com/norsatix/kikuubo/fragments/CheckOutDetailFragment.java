package com.norsatix.kikuubo.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norsatix.CheckOutActivity;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.MapsActivity;
import com.norsatix.R;
import com.norsatix.adapters.CheckOutAddressAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.data.GPSData;
import com.norsatix.data.ProfileData;
import com.norsatix.data.StateModel;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show Submit details Address List
 * this fragment is for checkout order.
 */
public class CheckOutDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Local database helper, created in onActivityCreated and read there once for the pending
     * order id and the preparation time.
     */
    private DBHelper dbHelper;
    /**
     * btnOkAddress and btnCancelAddress belong to the location-check dialog, and btnCancel,
     * btnSaveAddress and btnGpsLocation to the add-address dialog; they stay null until those
     * dialogs are built.
     */
    private Button btnPlaceOrder, btnOkAddress, btnAddNewAddress, btnGpsLocationMain, btnCancel, btnSaveAddress, btnGpsLocation, btnCancelAddress;
    /**
     * btnVerify, btnResend and btnCancelOTP are looked up in the OTP dialog, and btnOkNet in the
     * order-alert dialog.
     */
    private Button btnVerify, btnResend, btnCancelOTP, btnOkNet;
    private LinearLayout layoutAddress, layoutNotLogin, layoutAddressList, linearTakeaway;
    private ScrollView scrollViewDialog;
    /**
     * edtName, edtPhoneNo, edtEmail, edtAdd1, edtAdd2 and edtZip sit in the fragment layout;
     * edtZipCode, edtAddressOne and edtAddressTwo are looked up again in the add-address dialog
     * each time it is built.
     */
    private EditText edtName, edtPhoneNo, edtEmail, edtAdd1, edtAdd2, edtZip, edtZipCode, edtAddressOne, edtAddressTwo;
    private TextView txtErrorName, txtErrorPhoneNo, txtErrorEmail, txtErrorAdd1, txtAddressOneDialog, txtErrorAddressOneDialog, txtAddressTwoDialog, txtErrorSpnArea;
    private TextView txtErrorAdd2, txtErrorAddressTwoDialog, txtErrorSpnCity, txtErrorSpnState, txtErrorSpnCounttry, txtZipCodeDialog, txtErrorZipCodeDialog;
    private TextView txtErrorAreaTakeAway, txtErrorCountryCheckout, txtselectAddress, txtErrorCityTakeAway, txtErrorBranch;
    private TextView txtErrorAreaCheckout, txtErrorStateCheckout, txtErrorCityCheckout, txtErrorZip;
    /**
     * spnCountry, spnArea, spnState and spnCity are the add-address dialog spinners and are
     * reassigned every time that dialog is built.
     */
    private SearchableSpinner spnCountry, spnArea, spnState, spnCity;
    /**
     * The guest delivery form's cascading spinners; onItemSelected chains them as country, then
     * state, then city, then area, then branch.
     */
    private SearchableSpinner spnCountryCheckout, spnStateCheckout, spnCityCheckout, spnAreaCheckout;
    /**
     * Takeaway spinners plus the branch spinner shared by both order types; spnBranch is rebuilt
     * by setResponse whenever a branch list arrives.
     */
    private SearchableSpinner spnCityTakeAway, spnAreaTakeAway, spnBranch;
    /*Otp Verification*/
    private TextView txtMsg, txtTimer, txtDialogMessage, txtDialogTitle;
    /**
     * Dialogs built on demand; onResume and GetCity check dialogDeliveryAddress for null because
     * it exists only after the add-address button was used.
     */
    private Dialog otpVerificationDialog, dialogDeliveryAddress, dialogAddressCheck, dialogError;
    /**
     * Static so the OTP text can be reached from outside the fragment's instance; onDestroy sets
     * it back to null so the static field no longer holds the dialog's view.
     */
    public static EditText edtOtp;
    /**
     * preferences is the session file named by Session and holds "stayloggedin", "FrontUserId",
     * "guestUserNumber" and "isVerifiedGuest"; pref is the delivery-type file. Both are assigned
     * in onActivityCreated, which the lifecycle runs before onResume and before any typing, so the
     * phone watcher and onResume can read them.
     */
    private SharedPreferences preferences, pref;
    private String Session = "SilverSpoon";
    /**
     * DeliveryType serves both as the preferences file name and as the key of the delivery-type
     * value inside it.
     */
    private String DeliveryType = "DeliveryType";
    private Context context;
    private int userId;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * city, area, state and country hold place names picked up from a reverse-geocoded location by
     * equals(); while a name is non-empty its loader shows the progress dialog and tries to
     * preselect the entry with the same name. mapDialogWidget resets all four to "".
     */
    private String orderDate = "", city = "", area = "", state = "", country = "";
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private int orderType;
    private int countryId;
    /**
     * Delivery type read from preferences, default 1; the value 2 selects the takeaway layout,
     * payload and validation, and any other value the delivery ones.
     */
    private int deliveryType;
    private int stateId;
    private int cityId;
    private int areaId;
    /**
     * Kept as the string id from mapCityTakeAway and passed unparsed into the takeaway area
     * request.
     */
    private String cityTakeawayId;
    /**
     * FrontEndCustomerId of the saved address currently selected; withLogin sends it as AddressId
     * for delivery orders.
     */
    private int addressId = 0;
    /**
     * Order id from DBHelper; it is part of the free-item, OTP send, verify and resend requests
     * and of both payloads.
     */
    private int orderId = 0;
    /**
     * Preparation time from DBHelper, sent as OrderPreparationTime in both payloads.
     */
    private int time;
    /**
     * Takeaway city names with the prompt at index 0, in the same order as mapCityTakeAway;
     * setResponse searches it with indexOf to preselect the profile's city.
     */
    private List<String> GetCitiesForUserFrontList;
    /**
     * Payload filled by getJsonData just before CheckOutActivity is started and sent as the
     * "jsonData" extra.
     */
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * ifId is the spinner position a loader selects when its list arrives: 0 (the prompt) unless
     * an entry's name matches the geocoded name, in which case it is that entry's index plus 1.
     * mainId turns 1 on a match and is reset after use; if it is still 0 while a name was set, a
     * toast asks the user to choose by hand. Every loader shares both fields and resets ifId when
     * it starts.
     */
    private int ifId = 0, mainId = 0;
    private NestedScrollView scrollView;
    private ArrayAdapter<String> dataAdapter;
    private ArrayAdapter<CharSequence> arrayAdapter;
    /**
     * Each map holds one server entry in response order, so spinner position p reads index p - 1.
     * Key names differ per list: "CountryId" here, "StateId" in mapState, "Id" in the city and
     * area maps and lower-case "id" in mapBranch.
     */
    private ArrayList<HashMap<String, String>> mapCountries;
    private ArrayList<HashMap<String, String>> mapBranch;
    private ArrayList<HashMap<String, String>> mapCity, mapArea, mapState, mapCityTakeAway, mapAreaTakeAway;
    /**
     * AreaId of the selected saved address; getFreeItem sends it as the "areaId" extra for
     * signed-in delivery orders.
     */
    private int areaIdCheckout = 0;
    /**
     * Request code for the fine-location permission, matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code for the SMS permission; onRequestPermissionsResult matches it through the
     * literal 100, so both must change together.
     */
    private int PERMISSION_REQUEST = 100;
    /**
     * Same preference value as deliveryType but read earlier, in onCreateView; getFreeItem sends
     * it as the ordertype query value.
     */
    private int DeliveryFlag;
    private SharedPreferences DeliveryPrefrences;
    /**
     * email and phoneNumber are the guest values that getWithoutLogin sends; they are set from the
     * form in SendOTPtoGuestUser or just before a verified guest's getFreeItem call.
     */
    private String email;
    /**
     * Dialling prefix put in front of the typed phone number; it comes from getCountryCode after a
     * country is picked, or from the "Settings" preferences for takeaway guests.
     */
    private String CountryCode;
    private String phoneNumber;
    /**
     * True while the typed phone number equals the stored verified guest number; a guest with true
     * goes straight to getFreeItem, one with false goes through SMS verification first.
     */
    private boolean VALID_GUEST = false;
    private int branchID;
    /**
     * Saved addresses of the signed-in user, index-aligned with idAreaList, which holds each
     * address's AreaId.
     */
    private List<ProfileData> myDataset;
    /**
     * Address components parsed from a reverse-geocode response, read by fetchData.
     */
    private List<GPSData> posts;
    private RecyclerView recyclerView;
    private CheckOutAddressAdapter mAdapter;

    private List<Integer> idAreaList;
    LocationManager locationManager;
    LocationRequest mLocationRequest;
    private Boolean isValidOrder = false;
    /**
     * Countdown started after a successful resend; a successful verification cancels it so its
     * finish does not send the user to the main screen.
     */
    private CountDownTimer resendTimer;

    public CheckOutDetailFragment() {
        // Required empty public constructor
    }

    static {
        // Runs once when the class loads, so vector drawables from resources can be used on older
        // platforms before any view of this fragment is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_check_out_detail, container, false);
        // Delivery type defaults to 1 when nothing was stored.
        DeliveryPrefrences = getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        DeliveryFlag = DeliveryPrefrences.getInt(DeliveryType, 1);
        // Created here, before any click can request updates, because onDestroy and getFreeItem
        // remove the callback from this same client.
        fusedLocationProviderClient = new FusedLocationProviderClient(getContext());
        Log.e("Delivery Type", "onCreateView: " + DeliveryFlag);
        mappingWidgets(view);
        return view;
    }

    /**
     * Initialize Layout Content
     *
     * @param view Show Layout Content View
     */
    private void mappingWidgets(View view) {
        // Scroll view
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        // Spinner
        spnBranch = (SearchableSpinner) view.findViewById(R.id.spnBranch);
        // Edit Text
        edtName = (EditText) view.findViewById(R.id.edtName);
        // Views from the fragment layout are looked up once; later code reads and writes them
        // without null checks, so the layout must contain every id used here.
        edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtAdd1 = (EditText) view.findViewById(R.id.edtAdd1);
        edtAdd2 = (EditText) view.findViewById(R.id.edtAdd2);
        edtZip = (EditText) view.findViewById(R.id.edtZip);
       // Button
        btnPlaceOrder = (Button) view.findViewById(R.id.btnPlaceOrder);
        btnAddNewAddress = (Button) view.findViewById(R.id.btnAddNewAddress);
        // Liner Layout
        layoutNotLogin = (LinearLayout) view.findViewById(R.id.layoutNotLogin);
        layoutAddress = (LinearLayout) view.findViewById(R.id.layoutAddress);
        layoutAddressList = (LinearLayout) view.findViewById(R.id.layoutAddressList);
        linearTakeaway = (LinearLayout) view.findViewById(R.id.linearTakeaway);
        // Text Views
        txtselectAddress = (TextView) view.findViewById(R.id.txtselectAddress);
        txtErrorName = (TextView) view.findViewById(R.id.txtErrorName);
        txtErrorPhoneNo = (TextView) view.findViewById(R.id.txtErrorPhoneNo);
        txtErrorEmail = (TextView) view.findViewById(R.id.txtErrorEmail);
        txtErrorAdd1 = (TextView) view.findViewById(R.id.txtErrorAdd1);
        txtErrorAdd2 = (TextView) view.findViewById(R.id.txtErrorAdd2);
        txtErrorCountryCheckout = (TextView) view.findViewById(R.id.txtErrorCountryCheckout);
        txtErrorAreaTakeAway = (TextView) view.findViewById(R.id.txtErrorAreaTakeAway);
        txtErrorCityCheckout = (TextView) view.findViewById(R.id.txtErrorCityCheckout);
        txtErrorStateCheckout = (TextView) view.findViewById(R.id.txtErrorStateCheckout);
        txtErrorAreaCheckout = (TextView) view.findViewById(R.id.txtErrorAreaCheckout);
        txtErrorZip = (TextView) view.findViewById(R.id.txtErrorZip);
        txtErrorCityTakeAway = (TextView) view.findViewById(R.id.txtErrorCityTakeAway);
        txtErrorBranch = (TextView) view.findViewById(R.id.txtErrorBranch);
        //Spinners
        spnCityTakeAway = (SearchableSpinner) view.findViewById(R.id.spnCityTakeAway);
        spnAreaTakeAway = (SearchableSpinner) view.findViewById(R.id.spnAreaTakeAway);
        //GPS Location
        btnGpsLocationMain = (Button) view.findViewById(R.id.btnGpsLocationMain);
        // Spinners
        spnCityCheckout = (SearchableSpinner) view.findViewById(R.id.spnCityCheckout);
        spnAreaCheckout = (SearchableSpinner) view.findViewById(R.id.spnAreaCheckout);
        spnCountryCheckout = (SearchableSpinner) view.findViewById(R.id.spnCountryCheckout);
        spnStateCheckout = (SearchableSpinner) view.findViewById(R.id.spnStateCheckout);
        //Drawable Icons
        Utils.setVectorDrawable(btnGpsLocationMain, 0, getResources().getDrawable(R.drawable.ic_action_location));
        // Puts the location and arrow icons on the two buttons; the index picks the drawable side
        // inside the Utils helper.
        Utils.setVectorDrawable(btnPlaceOrder, 2, getResources().getDrawable(R.drawable.arrow_white));
        // Click Listener
        btnGpsLocationMain.setOnClickListener(this);
        // Item Selected Listener
        spnCityCheckout.setOnItemSelectedListener(this);
        spnStateCheckout.setOnItemSelectedListener(this);
        spnAreaCheckout.setOnItemSelectedListener(this);
        spnCountryCheckout.setOnItemSelectedListener(this);
        spnBranch.setOnItemSelectedListener(this);
        /*Takeaway*/
        linearTakeaway.setVisibility(View.GONE);
        spnCityTakeAway.setOnItemSelectedListener(this);
        spnAreaTakeAway.setOnItemSelectedListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.addressList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty address list and selected index 0; setResponse replaces both list
        // and adapter once the profile arrives.
        idAreaList = new ArrayList<>();
        myDataset = new ArrayList<>();
        mAdapter = new CheckOutAddressAdapter(myDataset, 0, listener);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        //Click Listener
        btnAddNewAddress.setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);

        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Typing in the name field clears any earlier validation error; the value itself
                // is checked again when the order is placed.
                edtName.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                txtErrorName.setVisibility(View.GONE);
            }

        });
        // Phone Number
        edtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only guests get live phone checks; for signed-in users the number comes from the
                // profile and the field is disabled.
                if (!preferences.getBoolean("stayloggedin", false)) {

                    if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
                        edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
                        txtErrorPhoneNo.setText(getResources().getString(R.string.empty_field));

                        txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
                        txtErrorPhoneNo.setVisibility(View.VISIBLE);
                    } else if (!(edtPhoneNo.getText().toString().length() < 7)) {
                        if (!Utils.isEmpty(edtPhoneNo.getText().toString())) {
                            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                            txtErrorPhoneNo.setVisibility(View.GONE);
                            // Re-read on each edit so the comparison below uses the values stored
                            // by the latest verification.
                            preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
                            Log.e("onTextChange", "" + preferences.getString("guestUserNumber", "0"));
                            Log.e("onTextChange", "" + preferences.getBoolean("isVerifiedGuest", false));

                            // Compares the typed number with the last verified one, default "0".
                            // If "1234567" was verified and the user changes it to "1234568",
                            // VALID_GUEST turns false and the button greys out, so the next tap
                            // runs verification again; typing "1234567" back restores true without
                            // a new code.
                            if (!edtPhoneNo.getText().toString().equalsIgnoreCase(preferences.getString("guestUserNumber", "0"))) {

                                VALID_GUEST = false;
                                Log.e("1", "status Changed");
                                btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));

                            } else {
                                VALID_GUEST = true;
                            }
                        }
                    } else {
                        edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
                        txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
                        txtErrorPhoneNo.setText("Don't include country code or '0'");
                        txtErrorPhoneNo.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        // Email
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // An empty email is allowed; only a non-empty one must pass the format check.
                if (!Utils.isEmpty(edtEmail.getText().toString())) {
                    if (!Utils.isValidEmail(edtEmail.getText().toString())) {
                        edtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
                        txtErrorEmail.setText("Email Address Invalid");
                        txtErrorEmail.setVisibility(View.VISIBLE);
                    } else {
                        edtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                        txtErrorEmail.setVisibility(View.GONE);
                    }
                }
            }

        });
        edtAdd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Clears the address-one error as soon as the field changes.
                edtAdd1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                txtErrorAdd1.setVisibility(View.GONE);
            }

        });

    }

    @Override
    public void onResume() {
        // Runs after onActivityCreated, so preferences is already set when it is read below.
        super.onResume();

        // Drops any add-address dialog still open when the fragment comes back to the foreground.
        if (dialogDeliveryAddress != null)
            dialogDeliveryAddress.dismiss();
        // For signed-in users the guest-form spinners are put back to their prompts on each
        // resume.
        if (preferences.getBoolean("stayloggedin", false)) {
            spnCityCheckout.setSelection(0);
            spnCountryCheckout.setSelection(0);
            spnStateCheckout.setSelection(0);
            spnAreaCheckout.setSelection(0);
        }
        btnPlaceOrder.setEnabled(true);
        // A guest already verified sees the confirmation text each time the screen returns.
        if (preferences.getBoolean("isVerifiedGuest", false)) {
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.cartBackground));
            txtErrorPhoneNo.setText("Number Verified");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static OTP field so it no longer points at this fragment's dialog view.
        edtOtp = null;
        // Stops location updates so a late fix cannot call getFreeItem on a destroyed fragment.
        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Context, progress dialog and loader are created here; every network helper uses them, so
        // none of them may run earlier in the lifecycle.
        context = getActivity();
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(context, progressDialog);

        // Temporary adapter from a resource array; addData replaces it with the "Select Branch"
        // placeholder further down.
        arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.spinner_item, R.layout.spinner_item);
        spnBranch.setAdapter(arrayAdapter);

        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        pref = getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        // Restores guest verification from the session so a verified guest can order without a new
        // code.
        this.VALID_GUEST = preferences.getBoolean("isVerifiedGuest", false);
        deliveryType = pref.getInt(DeliveryType, 1);
        Log.e("deliveryType", "" + deliveryType);
        orderDate = pref.getString("OrderDate", "");
        orderType = pref.getInt("OrderType", 1);

        // Guest flow: address fields stay hidden and the place-order button starts greyed until
        // verification.
        if (!preferences.getBoolean("stayloggedin", false)) {
            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
            layoutAddress.setVisibility(View.GONE);
            layoutAddressList.setVisibility(View.GONE);
            if (deliveryType == 2) {
                SharedPreferences pref2 = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // The stored dialling prefix is an int turned into text; when the key is missing
                // the prefix becomes "0".
                CountryCode = pref2.getInt("CountryCode", 0) + "";

                linearTakeaway.setVisibility(View.VISIBLE);
                // Takeaway guests start with a disabled area placeholder, and the city list is
                // loaded for restaurant id 1.
                addData("areaTakeAway", spnAreaTakeAway);
                GetCitiesForUserFront(1);
            } else {
                // Delivery guests see the address form and get the country list, with disabled
                // placeholders for the lower levels until a country is picked.
                btnAddNewAddress.setVisibility(View.GONE);
                layoutNotLogin.setVisibility(View.VISIBLE);
                GetCountries(spnCountryCheckout);
                addData("state", spnStateCheckout);
                addData("city", spnCityCheckout);
                addData("area", spnAreaCheckout);
            }
        } else {
            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

            //Get UserProfile with user id
            userId = (int) preferences.getLong("FrontUserId", 0);
            String link = "http://203.0.113.10:744/aPi/api/FrontUserProfile?userid=" + userId;

            //If user has selected TakeAway in Find Delivery Location Dialog
            if (deliveryType == 2) {
                layoutAddress.setVisibility(View.GONE);
                layoutAddressList.setVisibility(View.GONE);
                linearTakeaway.setVisibility(View.VISIBLE);
                addData("areaTakeAway", spnAreaTakeAway);
                GetCitiesForUserFront(1);
                // Passing edtName makes setResponse use the profile-only case: it fills the
                // contact fields and preselects the takeaway city without building the address
                // list.
                getBranchValue(link, edtName, "");
            }

            //If user has selected Delivery in Find Delivery Location Dialog
            else {
                // Passing recyclerView makes setResponse build the saved-address list and load
                // branches for the first address.
                getBranchValue(link, recyclerView, "");
            }
        }

        if (VALID_GUEST) {
            edtPhoneNo.setText(preferences.getString("guestUserNumber", "0"));
            txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.cartBackground));
            txtErrorPhoneNo.setText("Number Verified");
            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
        }

        // The branch spinner stays a disabled placeholder until an area or saved address loads
        // real branches.
        addData("branch", spnBranch);
        dbHelper = new DBHelper(getActivity());
        // Order id and preparation time are read once here and reused by every later request and
        // payload.
        orderId = dbHelper.getAllOrder();
        time = dbHelper.getTime();
        Log.e("1", "" + preferences.getString("guestUserNumber", "0"));
        Log.e("1", "" + preferences.getBoolean("isVerifiedGuest", false));


    }

    /**
     * Single click handler for the fragment and for its dialogs, which register this fragment as
     * their listener, so ids from dialog layouts are matched here too. The location-alert button
     * sharing the btnOk id has its own listener and never reaches this method.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Button Add New Address
            case R.id.btnAddNewAddress:
                if (Utils.isOnline(getActivity())) {
                    showDeliveryDialog();
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
                break;
            case R.id.btnCancel:
                // Cancel in the location-check dialog falls back to geocoding the saved address
                // text instead of using the device location.
                dialogAddressCheck.dismiss();
                getAddressLocation();
                break;
            case R.id.btnCancelOTP:
                otpVerificationDialog.dismiss();
                break;
            case R.id.btnGpsLocation:
                if (Utils.isOnline(getActivity())) {
                    getLocation();
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
                break;

            case R.id.btnGpsLocationMain:
                // The main location button needs the same valid phone, branch and takeaway
                // selections as placing an order, because a location fix leads straight to
                // getFreeItem.
                if (!validationOrder()) {
                    break;
                }
                if (Utils.isOnline(getActivity())) {
                    getLocation();
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
                break;
            case R.id.btnOk:
                // Ok in the location-check dialog checks that a location provider is on and then
                // fetches the device location.
                checkGPSStatus();
                dialogAddressCheck.dismiss();
                break;
            case R.id.btnPlaceOrder:
                //request to save Without Login
                if (!preferences.getBoolean("stayloggedin", false)) {
                    if (validationPlaceOrder()) {
                        if (VALID_GUEST) {
                            // A verified guest orders at once; the phone number sent is the
                            // dialling prefix joined to the typed digits.
                            phoneNumber = CountryCode + edtPhoneNo.getText().toString();
                            email = edtEmail.getText().toString();
                            getFreeItem(false);
                        } else {
                            // An unverified guest loses any earlier verification, then goes
                            // through the SMS permission check, which opens the OTP dialog and
                            // sends a code.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isVerifiedGuest", false);
                            editor.putString("guestUserNumber", "0");
                            editor.commit();
                            CheckPermission();
                        }
                    }
                }
                //request to save With Login
                else {
                    if (validationOrder()) {
                        // A saved delivery address without stored coordinates asks the user how to
                        // find them; otherwise checkAddressValidation has copied them into
                        // latitude and longitude and the order goes ahead.
                        if (checkAddressValidation()) {
                            showAddressDialog();
                        } else {
                            getFreeItem(true);
                        }
                    }
                }
                break;
            case R.id.btnResend:
                // Disabled at once so repeated taps cannot send several resend requests.
                btnResend.setEnabled(false);
                if (Utils.isOnline(getActivity())) {
                    ResendOtpGuestUser();
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }

                break;
            case R.id.btnVerify:
                if (Utils.isOnline(getActivity())) {
                    verifyGuestUserOTP();
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Returns true when the selected saved address lacks latitude or longitude; takeaway orders
     * always return false. As a side effect it copies the stored values into the fields: an
     * address with latitude 0.35 and a null longitude sets latitude to 0.35 and then returns true
     * at the longitude check.
     */
    private boolean checkAddressValidation() {
        if (deliveryType != 2) {
            if (myDataset.get(mAdapter.selectedItem).getLatitude() != null) {
                latitude = myDataset.get(mAdapter.selectedItem).getLatitude();
            } else {
                return true;
            }
            if (myDataset.get(mAdapter.selectedItem).getLongitude() != null) {
                longitude = myDataset.get(mAdapter.selectedItem).getLongitude();
            } else {
                return true;
            }
        }
        return false;
    }

    private void getAddressLocation() {
        // The adapter's selected index points into myDataset, so both must come from the same
        // setResponse or listener call.
        int position = mAdapter.selectedItem;
        ProfileData object = myDataset.get(position);
        // Joins line one, line two, city, state and country with spaces into one geocoder query.
        String strAddress = object.getAddressLine1() + " " + object.getAddressLine2() + " " + object.getCity() + " " + object.getState() + " " + object.getCountry();
        Log.e("getAddressLocation", strAddress);
        Geocoder coder = new Geocoder(context.getApplicationContext());
        List<Address> address;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                showErrorDialog();
                return;
            }
            if (address.size() > 0) {
                Address location = address.get(0);

                Log.e("getAddressLocationLat", "" + location.getLatitude());
                Log.e("getAddressLocationLng", "" + location.getLongitude());
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Request code 0 sends the map screen's confirmed coordinates back through
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), MapsActivity.class)
                        .putExtra("Latitude", latitude).putExtra("Longitude", longitude), 0);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            } else {
                showErrorDialog();
            }
        } catch (IOException ex) {
            showErrorDialog();
            ex.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the map screen, is handled; without a returned intent nothing
        // happens, and a returned intent without coordinates gives 0.0 for both before getFreeItem
        // runs.
        if (requestCode == 0) {
            if (data != null) {
                latitude = data.getDoubleExtra("Latitude", 0.0);
                longitude = data.getDoubleExtra("Longitude", 0.0);
                getFreeItem(true);
            }
        }
    }


    private void showErrorDialog() {
        // Simple alert shown when geocoding finds nothing or fails; its own Ok button only closes
        // it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_maxlimit);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtLimit = (TextView) dialog.findViewById(R.id.txtLimit);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        txtTitle.setText("Location Alert");
        txtLimit.setText("We are unable to get your location.Please provide correct address.");

        btnOk.setOnClickListener(view -> dialog.dismiss());
    }


    //Update Location
    public void getLocation() {
        // From API 23 the fine-location permission is checked at run time; when it is missing, the
        // request result comes back to onRequestPermissionsResult, which calls this method again
        // on a grant.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                checkLocationPermission();
            }
        } else {
            getCurrentLocation();
        }
    }

    /**
     * This method will check If GPS is enabled to get user current location otherwise it will ask the user to enable it
     */
    private void checkGPSStatus() {
        // Both provider checks swallow exceptions, leaving the flag false, so a failing check
        // counts as a disabled provider.
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // With neither GPS nor network location on, the user is sent to the system location
        // settings and no fix is requested; the button must be pressed again afterwards.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("Please enable location from the settings.");
            dialog.setPositiveButton("Ok", (dialog1, which) -> {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            });
            dialog.create().show();

        } else {
            getLocation();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty result array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    Toast.displayError(getActivity(), "Permission denied to Access Location");
                }
                break;
            case 100:
                // A granted SMS permission opens the OTP dialog and sends the code right away;
                // both snackbars need a view with id rl in the hosting activity.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(getActivity().findViewById(R.id.rl), "Permission Granted", Snackbar.LENGTH_LONG).show();
                    OtpVerificationDialog();
                    SendOTPtoGuestUser();
                } else {
                    Snackbar.make(getActivity().findViewById(R.id.rl), "Permission denied", Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkLocationPermission() {
        // Both branches ask for the same permission; when a rationale would apply, no explanation
        // is shown before the request.
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }


    FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Receives fixes from the fused location client; the availability callback only logs.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            Log.e("isLocationAvailable ", "=  " + locationAvailability.isLocationAvailable());
        }

        @Override
        public void onLocationResult(LocationResult result) {
            List<Location> locations = result.getLocations();
            // The newest fix is the last one in the batch; its coordinates replace latitude and
            // longitude, and updates are removed before getFreeItem(true) so only one fix starts
            // the checkout.
            if (locations.size() > 0) {
                //The last location in the list is the newest
                Location location = locations.get(locations.size() - 1);
                Log.e("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                getFreeItem(true);
            }
        }
    };


    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {
        // Asks for high-accuracy fixes every 5000 ms at most; the callback removes itself after
        // the first usable fix.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        if (Build.VERSION.SDK_INT >= 23 &&
                ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Callbacks run on the looper of the calling thread, here the main thread, so the callback
        // can touch views; the success listener only confirms registration, the fix itself arrives
        // in mLocationCallback.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("onFailure ", "=  called");
                        e.printStackTrace();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e("onSuccess ", "=  called");
                    }
                });
    }


    //Show error message if Location not found
    private void showAddressDialog() {
        // Asks whether to use the device location (Ok) or the saved address text (Cancel) when the
        // chosen address has no coordinates.
        dialogAddressCheck = new Dialog(getActivity());
        dialogAddressCheck.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAddressCheck.setContentView(R.layout.dialog_location_alert);
        dialogAddressCheck.setCancelable(true);
        dialogAddressCheck.show();
        dialogAddressCheck.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mapAddressDialogWidget();
    }

    /**
     * Initialize Address Dialog UI Component
     */
    private void mapAddressDialogWidget() {
        // Both buttons go through onClick by id, so the ids btnOk and btnCancel must stay unique
        // among the views registered with this fragment.
        btnOkAddress = (Button) dialogAddressCheck.findViewById(R.id.btnOk);
        btnCancelAddress = (Button) dialogAddressCheck.findViewById(R.id.btnCancel);
        btnOkAddress.setOnClickListener(this);
        btnCancelAddress.setOnClickListener(this);

    }

    private void CheckPermission() {
        // From API 23 the SMS permission is asked for at run time; with a rationale, a snackbar
        // action repeats the request, and the result arrives in onRequestPermissionsResult under
        // code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                    Snackbar.make(getActivity().findViewById(R.id.rl), "You need to grant SEND SMS permission to send sms", Snackbar.LENGTH_LONG)
                            .setAction("OK", (View.OnClickListener) view -> requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST)).show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST);
                }
            } else {
              // Permission already granted: the dialog opens and the code is sent immediately.
              OtpVerificationDialog();
                SendOTPtoGuestUser();
            }
        } else {
            OtpVerificationDialog();
            SendOTPtoGuestUser();
        }

    }


    //Get Address by Lat Lng
    private void getData(Location location) {

        // Reverse-geocodes a location through the maps geocoding web service, with coordinates
        // given as "lat,lng".
        progressDialog.show();
        this.posts = new ArrayList<>();

        String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=true";
        HashMap<String, String> params = new HashMap<>();

        asyncWebServiceLoader.getStringResult(com.android.volley.Request.Method.GET, url, params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("on Response", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    JSONArray resultsArray;

                    if (status.equalsIgnoreCase("OK")) {

                        // Only the first result's address components are read; each becomes a
                        // GPSData entry with its long name and its list of type keys.
                        resultsArray = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");

                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject object = resultsArray.getJSONObject(i);
                            GPSData gpsData = new GPSData();
                            gpsData.setLong_name(object.getString("long_name"));
                            JSONArray typesArray = object.getJSONArray("types");
                            List<String> list = new ArrayList<String>();
                            for (int j = 0; j < typesArray.length(); j++)
                                list.add(typesArray.getString(j));

                            gpsData.setTypes(list);
                            posts.add(gpsData);
                        }

                        progressDialog.dismiss();
                        // fetchData runs only for an "OK" status, turning the components into
                        // city, state, country and area names.
                        fetchData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }


                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });

    }


    //Get Address Data from GPS Location
    public void fetchData() {
        // Each component is checked once per type key; equals() stores recognised names. A
        // component named "X" with types ["locality", "administrative_area_level_2"] sets city to
        // "X" and reloads cities on the second key.
        StringBuilder cityCountry = new StringBuilder();
        List<String> abc;

        if (posts.size() > 0) {

            for (int i = 0; i < posts.size(); i++) {
                abc = new ArrayList<>();
                abc = posts.get(i).getTypes();

                for (int j = 0; j < abc.size(); j++) {
                    if (equals(abc.get(j), posts.get(i).getLong_name())) {
                        cityCountry.append(posts.get(i).getLong_name() + " ,");
                    }
                }
            }

        }

    }

    /**
     * Overload taking two strings, not Object.equals: it maps a geocoder type key to one of the
     * name fields. The level-2 key also reloads cities with state id 1 so the loader can preselect
     * the matched city; "route" is accepted but stored nowhere.
     */
    public boolean equals(String key, String value) {

        if (key.equalsIgnoreCase("route")) {
            return true;
        } else if (key.equalsIgnoreCase("administrative_area_level_2")) {
            city = value;
            GetCity(1);
            return true;
        } else if (key.equalsIgnoreCase("administrative_area_level_1")) {
            state = value;
            return true;
        } else if (key.equalsIgnoreCase("country")) {
            country = value;
            return true;
        } else if (key.equalsIgnoreCase("sublocality")) {
            area = value;
            return true;
        }
        return false;

    }

    private void getJsonData() {
        // Picks the payload builder by login state and keeps the result in jsonObject for
        // getFreeItem.
        if (preferences.getBoolean("stayloggedin", false)) {
            jsonObject = withLogin();
            Log.e("request param", jsonObject.toString());
        } else {
            jsonObject = getWithoutLogin();
            Log.e("request param", jsonObject.toString());
        }
    }

    /**
     * For Validate place order layout content
     */
    private boolean validationOrder() {
        // Check used for signed-in orders and before the main location button: phone present and
        // at least seven characters, a branch chosen, and for takeaway a city and area. Every
        // check runs without stopping early, so all errors show together; a five-character phone
        // shows invalid_input.
        boolean result = true;
        if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
            txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            txtErrorPhoneNo.setText(getString(R.string.empty_field));
            result = false;
        } else if (!(edtPhoneNo.getText().toString().length() < 7)) {
            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
            txtErrorPhoneNo.setVisibility(View.GONE);
        } else {
            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
            txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            txtErrorPhoneNo.setText(getString(R.string.invalid_input));
            result = false;
        }


        // Position 0 is the "Select Branch" prompt, so only positions from 1 count as a choice.
        if (spnBranch.getSelectedItemPosition() <= 0) {
            spnBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
            txtErrorBranch.setText(getString(R.string.empty_field));
            txtErrorBranch.setVisibility(View.VISIBLE);
            result = false;
        } else {
            spnBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
            txtErrorBranch.setVisibility(View.GONE);
        }
        if (deliveryType == 2) {
            if (spnCityTakeAway.getSelectedItemPosition() <= 0) {
                spnCityTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                txtErrorCityTakeAway.setText(getString(R.string.empty_field));
                txtErrorCityTakeAway.setVisibility(View.VISIBLE);
                result = false;
            } else {
                spnCityTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                txtErrorCityTakeAway.setVisibility(View.GONE);
            }
            if (spnAreaTakeAway.getSelectedItemPosition() <= 0) {
                spnAreaTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                txtErrorAreaTakeAway.setText(getString(R.string.empty_field));
                txtErrorAreaTakeAway.setVisibility(View.VISIBLE);
                result = false;
            } else {
                spnAreaTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                txtErrorAreaTakeAway.setVisibility(View.GONE);
            }
        }

        return result;
    }

    /**
     * Builds the guest payload from the form. Spinner positions are turned into list indices by
     * subtracting 1, so validationPlaceOrder must have passed first; a prompt position would give
     * index -1.
     */
    public JSONObject getWithoutLogin() {

        Log.e("phoneNumber", "" + phoneNumber);
        JSONObject json = new JSONObject();
        try {
            json.put("Name", edtName.getText().toString());
            json.put("PhoneNumber", phoneNumber);
            json.put("Email", email);
            json.put("Address1", edtAdd1.getText().toString());
            json.put("Address2", edtAdd2.getText().toString());
            json.put("ZipCode", edtZip.getText().toString());
            // Branch ids are stored as text under the lower-case "id" key and parsed here.
            json.put("RestaurantLocationId", Integer.parseInt(mapBranch.get(spnBranch.getSelectedItemPosition() - 1).get("id")));
            if (deliveryType == 2) {
                json.put("OrderPreparationTime", this.time);
                json.put("CityId", Integer.parseInt(mapCityTakeAway.get(spnCityTakeAway.getSelectedItemPosition() - 1).get("Id")));
                json.put("AreaId", Integer.parseInt(mapAreaTakeAway.get(spnAreaTakeAway.getSelectedItemPosition() - 1).get("Id")));
                // org.json removes a key when put is given null, so CountryId, StateId,
                // FrontUserId and AddressId are left out of the payload rather than sent as JSON
                // null.
                json.put("CountryId", null);
                json.put("StateId", null);

            } else {
                // Country and state ids go in as strings, while city and area ids are parsed to
                // ints.
                json.put("CountryId", mapCountries.get(spnCountryCheckout.getSelectedItemPosition() - 1).get("CountryId"));
                json.put("StateId", mapState.get(spnStateCheckout.getSelectedItemPosition() - 1).get("StateId"));
                json.put("OrderPreparationTime", this.time);
                json.put("CityId", Integer.parseInt(mapCity.get(spnCityCheckout.getSelectedItemPosition() - 1).get("Id")));
                json.put("AreaId", Integer.parseInt(mapArea.get(spnAreaCheckout.getSelectedItemPosition() - 1).get("Id")));
            }
            json.put("AdvanceOrderDateTime", this.orderDate);
            json.put("OrderId", this.orderId);
            json.put("FrontUserId", null);
            json.put("AddressId", null);
            // The order type sent is the stored delivery type; payment option 1, restaurant 1 and
            // CreatedBy -1 are fixed for guests.
            json.put("OrderType", deliveryType);
            json.put("PaymentOption", 1);
            json.put("RestaurantId", 1);
            json.put("CreatedBy", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void savePlaceOrder() {
        progressDialog.show();
        // Posts the payload directly with Volley instead of through AsyncWebServiceLoader; a new
        // request queue is made for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject;
        if (preferences.getBoolean("stayloggedin", false)) {
            jsonObject = withLogin();
            Log.e("request param", jsonObject.toString());
        } else {
            jsonObject = getWithoutLogin();
            Log.e("request param", jsonObject.toString());
        }
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "http://203.0.113.10:744/aPi/api/SaveCheckOutOrderDetails", jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("result json request", response.toString());

                        try {
                            // On success the user goes to the main screen with extra value 3; a
                            // false flag, a parse error or a network error sends the user to the
                            // main screen without it.
                            if (response.getBoolean("Success")) {
                                Toast.displayError(context, "Thanks for placing Order With Us !!");
                                startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class)
                                        .putExtra("value", 3)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {
                                Toast.displayMessage(getActivity(), "Try Again...!!!");
                                startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                            progressDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.displayMessage(getActivity(), "Try Again...!!!");
                            progressDialog.dismiss();
                            startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Toast.displayMessage(getActivity(), "Try Again...!!!");
                progressDialog.dismiss();
                startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the signed-in payload; name, phone and email come from the profile fields filled by
     * setResponse.
     */
    private JSONObject withLogin() {
        JSONObject json = new JSONObject();
        try {

            json.put("Name", edtName.getText().toString());
            // The phone is sent as a number; Double.valueOf throws NumberFormatException, which
            // the JSONException handler does not catch, so the field must hold plain digits.
            json.put("PhoneNumber", Double.valueOf(edtPhoneNo.getText().toString()));
            json.put("Email", edtEmail.getText().toString());
            json.put("Address1", null);
            json.put("Address2", null);
            json.put("ZipCode", null);
            json.put("RestaurantLocationId", Integer.parseInt(mapBranch.get(spnBranch.getSelectedItemPosition() - 1).get("id")));
            json.put("CountryId", null);
            json.put("StateId", null);
            // Takeaway sends city and area from the takeaway spinners and omits the address;
            // delivery sends the saved address id and coordinates and omits city and area, since
            // null values remove those keys.
            if (deliveryType == 2) {
                json.put("AddressId", null);
                json.put("OrderPreparationTime", this.time);
                json.put("CityId", Integer.parseInt(mapCityTakeAway.get(spnCityTakeAway.getSelectedItemPosition() - 1).get("Id")));
                json.put("AreaId", Integer.parseInt(mapAreaTakeAway.get(spnAreaTakeAway.getSelectedItemPosition() - 1).get("Id")));

            } else {
                json.put("AddressId", addressId);
                json.put("OrderPreparationTime", this.time);
                json.put("CityId", null);
                json.put("AreaId", null);
                // When no coordinates were found, latitude and longitude are null and both keys
                // are left out.
                json.put("Latitude", latitude);
                json.put("Longitude", longitude);
            }
            json.put("AdvanceOrderDateTime", this.orderDate);
            json.put("OrderId", this.orderId);
            json.put("FrontUserId", this.userId);
            json.put("OrderType", deliveryType);
            json.put("PaymentOption", 1);
            json.put("RestaurantId", 1);
            json.put("CreatedBy", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Null until coordinates come from a saved address, the geocoder and map screen, or a device
     * fix.
     */
    private Double latitude = null, longitude = null;

    /**
     * Guest form check; like validationOrder it runs every check so all errors show at once. Email
     * is optional, and for delivery the zip and address two are not checked.
     */
    private boolean validationPlaceOrder() {
        boolean result = true;
        if (Utils.isEmpty(edtName.getText().toString())) {
            edtName.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
            txtErrorName.setVisibility(View.VISIBLE);
            txtErrorName.setText(getString(R.string.empty_field));
            result = false;
        } else {
            edtName.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
            txtErrorName.setVisibility(View.GONE);
        }

        if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNo.setText(getString(R.string.empty_field));
            result = false;
        } else if (!(edtPhoneNo.getText().toString().length() < 7)) {
            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
            txtErrorPhoneNo.setVisibility(View.GONE);
        } else {
            edtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
            txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            txtErrorPhoneNo.setText(getString(R.string.invalid_input));
            result = false;
        }

        if (!Utils.isEmpty(edtEmail.getText().toString())) {
            if (!Utils.isValidEmail(edtEmail.getText().toString())) {
                edtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
                txtErrorEmail.setText(getString(R.string.invalid_input));
                txtErrorEmail.setVisibility(View.VISIBLE);
                result = false;
            } else {
                edtEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                txtErrorEmail.setVisibility(View.GONE);
            }
        }

        if (spnBranch.getSelectedItemPosition() <= 0) {
            txtErrorBranch.setText(getString(R.string.empty_field));
            txtErrorBranch.setVisibility(View.VISIBLE);
            spnBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
            result = false;
        } else {
            txtErrorBranch.setVisibility(View.GONE);
            spnBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
        }


        if (deliveryType == 2) {
            if (spnCityTakeAway.getSelectedItemPosition() <= 0) {
                spnCityTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                txtErrorCityTakeAway.setText(getString(R.string.empty_field));
                txtErrorCityTakeAway.setVisibility(View.VISIBLE);
                result = false;
            } else {
                spnCityTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                txtErrorCityTakeAway.setVisibility(View.GONE);
            }
            if (spnAreaTakeAway.getSelectedItemPosition() <= 0) {
                spnAreaTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                txtErrorAreaTakeAway.setText(getString(R.string.empty_field));
                txtErrorAreaTakeAway.setVisibility(View.VISIBLE);
                result = false;
            } else {
                spnAreaTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                txtErrorAreaTakeAway.setVisibility(View.GONE);
            }
        } else {
            if (Utils.isEmpty(edtAdd1.getText().toString())) {
                edtAdd1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
                txtErrorAdd1.setText("Address One Required");
                txtErrorAdd1.setVisibility(View.VISIBLE);
                result = false;
            } else {
                edtAdd1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                txtErrorAdd1.setVisibility(View.GONE);
            }

            if (spnCountryCheckout.getSelectedItemPosition() <= 0) {
                txtErrorCountryCheckout.setText(getString(R.string.empty_field));
                txtErrorCountryCheckout.setVisibility(View.VISIBLE);
                spnCountryCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                result = false;
            } else {
                txtErrorCountryCheckout.setVisibility(View.GONE);
                spnCountryCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
            }

            // The state spinner is marked only by its red background; no error text is shown for
            // it.
            if (spnStateCheckout.getSelectedItemPosition() <= 0) {
                spnStateCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                result = false;
            } else {
                spnStateCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
            }

            if (spnCityCheckout.getSelectedItemPosition() <= 0) {
                txtErrorCityCheckout.setText(getString(R.string.empty_field));
                txtErrorCityCheckout.setVisibility(View.VISIBLE);
                spnCityCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                result = false;
            } else {
                txtErrorCityCheckout.setVisibility(View.GONE);
                spnCityCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
            }
            if (spnAreaCheckout.getSelectedItemPosition() <= 0) {
                txtErrorAreaCheckout.setText(getString(R.string.empty_field));
                txtErrorAreaCheckout.setVisibility(View.VISIBLE);
                spnAreaCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
                result = false;
            } else {
                txtErrorAreaCheckout.setVisibility(View.GONE);
                spnAreaCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
            }
        }
        return result;
    }

    /**
     * Set Delivery Address Dialog UI Component
     */
    private void showDeliveryDialog() {
        // Builds the add-address dialog; mapDialogWidget wires it and shows it at the end.
        dialogDeliveryAddress = new Dialog(getActivity());
        dialogDeliveryAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeliveryAddress.setContentView(R.layout.dialog_delivery_address);
        // The window animation is set before the dialog is shown so it applies on the first
        // appearance.
        dialogDeliveryAddress.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogDeliveryAddress.setCancelable(true);
        dialogDeliveryAddress.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mapDialogWidget();
    }


    private void mapDialogWidget() {
        // Clearing the geocoded names stops the loaders from showing progress and preselecting, so
        // the dialog starts from prompts.
        area = "";
        city = "";
        state = "";
        country = "";
        posts = new ArrayList<>();
        scrollViewDialog = (ScrollView) dialogDeliveryAddress.findViewById(R.id.scrollViewDialog);
        scrollViewDialog.setVisibility(View.GONE);
        edtAddressOne = (EditText) dialogDeliveryAddress.findViewById(R.id.edtAddressOneDialog);
        edtAddressTwo = (EditText) dialogDeliveryAddress.findViewById(R.id.edtAddressTwoDialog);
        edtZipCode = (EditText) dialogDeliveryAddress.findViewById(R.id.edtZipCodeDialog);
        btnCancel = (Button) dialogDeliveryAddress.findViewById(R.id.btnCancelDialog);
        btnSaveAddress = (Button) dialogDeliveryAddress.findViewById(R.id.btnSaveAddressDialog);
        btnGpsLocation = (Button) dialogDeliveryAddress.findViewById(R.id.btnGpsLocation);
        spnCountry = (SearchableSpinner) dialogDeliveryAddress.findViewById(R.id.spnCountry);
        spnState = (SearchableSpinner) dialogDeliveryAddress.findViewById(R.id.spnState);
        spnCity = (SearchableSpinner) dialogDeliveryAddress.findViewById(R.id.spnCity);
        spnArea = (SearchableSpinner) dialogDeliveryAddress.findViewById(R.id.spnArea);
        txtAddressOneDialog = (TextView) dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialog);
        txtErrorAddressOneDialog = (TextView) dialogDeliveryAddress.findViewById(R.id.txtErrorAddressOneDialog);
        txtAddressTwoDialog = (TextView) dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialog);
        txtErrorAddressTwoDialog = (TextView) dialogDeliveryAddress.findViewById(R.id.txtErrorAddressTwoDialog);
        txtErrorSpnState = (TextView) dialogDeliveryAddress.findViewById(R.id.txtErrorSpnState);
        txtErrorSpnCity = (TextView) dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCity);
        txtErrorSpnArea = (TextView) dialogDeliveryAddress.findViewById(R.id.txtErrorSpnArea);
        txtZipCodeDialog = (TextView) dialogDeliveryAddress.findViewById(R.id.txtZipCodeDialog);
        txtErrorZipCodeDialog = (TextView) dialogDeliveryAddress.findViewById(R.id.txtErrorZipCodeDialog);
        scrollViewDialog.setVisibility(View.VISIBLE);
        spnCity.setEnabled(true);
        // Loads cities with state id 1 at once; the response lands after the dialog is showing, so
        // GetCity puts the list into spnCity rather than the checkout spinner.
        GetCity(1);
        addData("area", spnArea);
        edtAddressOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }


            @Override
            public void afterTextChanged(Editable arg0) {

                // Clears the address-one error once the field is no longer empty.
                if (!Utils.isEmpty(edtAddressOne.getText().toString())) {
                    edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
                    txtAddressOneDialog.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorAddressOneDialog.setVisibility(View.GONE);
                }
            }

        });
        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning to the prompt resets the area list to a disabled placeholder.
                if (i <= 0) {
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {

                if (position > 0) {

                    // stateList keeps its placeholder at index 0, so spinner position and list
                    // index match without subtracting 1; an id of 0 marks that placeholder.
                    if (stateList.get(position).getId() != 0) {
                        stateId = stateList.get(position).getId();
                        Log.e("state id selected", "" + stateId);
                        GetCity(stateId);
                        spnCity.setEnabled(true);
                        spnState.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                    } else {
                        Toast.displayMessage(getActivity(), "Please select State");
                    }

                } else {
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
            }
        });

        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                // Position p reads mapCity index p - 1; the size check skips selections made
                // before the city list has arrived.
                if (position > 0) {
                    if (mapCity.size() > 0) {
                        cityId = Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);
                        GetArea(cityId, spnArea);
                        spnArea.setEnabled(true);
                        spnCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                        txtErrorSpnCity.setVisibility(View.GONE);
                    }
                } else {
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
            }
        });

        btnGpsLocation.setOnClickListener(this);
        spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    if (mapArea.size() > 0) {
                        spnArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                        txtErrorSpnArea.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // On a valid form, signed-in users get the address saved with country and state fixed to 1
        // and no zip; guests only get the form layout shown. The dialog closes in both cases.
        btnSaveAddress.setOnClickListener(v -> {
            if (validation()) {
                String address1 = edtAddressOne.getText().toString();
                String address2 = edtAddressTwo.getText().toString();
                int cityId = Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
                int areaId = Integer.parseInt(mapArea.get(spnArea.getSelectedItemPosition() - 1).get("Id"));
                String zipCode = edtZipCode.getText().toString();
                if (preferences.getBoolean("stayloggedin", false)) {
                    AddUserAddresses(address1, address2, 1, 1, cityId, areaId, "");
                } else {
                    layoutNotLogin.setVisibility(View.VISIBLE);
                }
                dialogDeliveryAddress.dismiss();
            }
        });
        btnCancel.setOnClickListener(v -> dialogDeliveryAddress.dismiss());
        dialogDeliveryAddress.show();
    }


    private void GetCountriesForAddAddress() {
        // Offers a single fixed country, locks the spinner and loads states for country id 1.
        List<String> countryList = new ArrayList<>();
        countryList.add("Uganda");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countryList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spnCountry.setAdapter(dataAdapter);
        spnCountry.setEnabled(false);
        GetState(1);
        spnState.setEnabled(true);
        spnCountry.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
        scrollViewDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Show Otp Verification Dialog
     */
    private void OtpVerificationDialog() {
        // Not cancellable, so only the cancel or verify path closes it.
        otpVerificationDialog = new Dialog(getActivity());
        otpVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpVerificationDialog.setContentView(R.layout.dialog_otpverification);
        otpVerificationDialog.setCancelable(false);
        otpVerificationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        otpVerificationDialog.show();
        otpVerificationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapOtpDialogWidget();
    }

    private void mapOtpDialogWidget() {
        txtMsg = (TextView) otpVerificationDialog.findViewById(R.id.txtMsg);
        txtTimer = (TextView) otpVerificationDialog.findViewById(R.id.txtTimer);
        btnResend = (Button) otpVerificationDialog.findViewById(R.id.btnResend);
        btnCancelOTP = (Button) otpVerificationDialog.findViewById(R.id.btnCancelOTP);
        btnVerify = (Button) otpVerificationDialog.findViewById(R.id.btnVerify);
        // The static field now points at this dialog's OTP box; verifyGuestUserOTP reads it from
        // there.
        edtOtp = (EditText) otpVerificationDialog.findViewById(R.id.edtOtp);
        txtMsg.setText("Please wait while verify your contact number!");
        // Resend stays hidden until the first countdown ends; verify stays disabled until at least
        // one character is typed.
        btnResend.setVisibility(View.GONE);
        btnResend.setOnClickListener(this);
        btnCancelOTP.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnVerify.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
        btnVerify.setEnabled(false);

        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtOtp.getText().length() > 0) {
                    btnVerify.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBlueText));
                    btnVerify.setEnabled(true);

                } else {

                    btnVerify.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
                    btnVerify.setEnabled(false);
                }
            }
        });


        // Sixty-second countdown with one-second ticks and no zero padding: 45200 ms left shows
        // "00:45" and 9000 ms left shows "00:9". When it ends the timer text hides and resend
        // appears.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtTimer.setText("00:" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                txtTimer.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }
        };

        timer.start();
    }

    /**
     * Add Address from checkout order
     *
     * @param address1  Address line one
     * @param address2  Address line two
     * @param countryId
     * @param stateId
     * @param cityId
     * @param areaId
     * @param zipCode   not sent
     */
    public void AddUserAddresses(String address1, String address2, int countryId,
                                 int stateId, int cityId, int areaId, String zipCode) {
        // Posts the new address as form parameters; phone is a single space, creator is the
        // signed-in user, and the zip argument is not sent.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        params.put("Address1", address1);
        params.put("Address2", address2);
        params.put("Phone", " ");
        params.put("CountryId", String.valueOf(countryId));
        params.put("StateId", String.valueOf(stateId));
        params.put("CityId", String.valueOf(cityId));
        params.put("AreaId", String.valueOf(areaId));
        params.put("CreatedBy", String.valueOf(userId));


        asyncWebServiceLoader.getStringResult(com.android.volley.Request.Method.POST, "http://203.0.113.10:744/aPi/api/ManageFrontUserProfile", params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("response", "onResponse: " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Log.e("response", jsonObject.getString("Message"));
                    boolean Success = jsonObject.getBoolean("Success");

                    // On success the profile is reloaded with "add", so setResponse selects the
                    // last address, taken as the one just added.
                    if (Success) {
                        Toast.displayError(context, "Address added Successfully");

                        String link = "http://203.0.113.10:744/aPi/api/FrontUserProfile?userid=" + userId;
                        Log.e(ProfilePictureView.TAG, "onSuccess: " + userId);

                        getBranchValue(link, recyclerView, "add");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });

    }


    // Data Validation Delivery Layout
    public boolean validation() {
        // Add-address dialog check: address one, city and area are required; address two and zip
        // are optional. All checks run so every error shows.
        boolean result = true;
        if (Utils.isEmpty(edtAddressOne.getText().toString())) {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, R.drawable.error, 0);
            txtAddressOneDialog.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorAddressOneDialog.setText("Address One Required");
            txtErrorAddressOneDialog.setVisibility(View.VISIBLE);
            result = false;
        } else {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
            txtAddressOneDialog.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorAddressOneDialog.setVisibility(View.GONE);
        }


        if (spnCity.getSelectedItemPosition() <= 0) {
            spnCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorSpnCity.setText(getResources().getString(R.string.empty_field));
            txtErrorSpnCity.setVisibility(View.VISIBLE);
            result = false;
        } else {
            spnCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorSpnCity.setVisibility(View.GONE);
        }

        if (spnArea.getSelectedItemPosition() <= 0) {
            spnArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorSpnArea.setText(getResources().getString(R.string.empty_field));
            txtErrorSpnArea.setVisibility(View.VISIBLE);
            result = false;
        } else {
            spnArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorSpnArea.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * Fill a spinner with a single placeholder entry and disable it
     */
    private void addData(String spinner, Spinner addSpinner) {

        // placeholder spinner data
        List<String> categories = new ArrayList<>();

        // Fills the spinner with one prompt for the given key and disables it so it cannot be
        // opened before its parent is chosen; an unknown key gives an empty, disabled spinner.
        switch (spinner) {
            case "state":
                categories.add("Select State");
                break;
            case "city":
                categories.add("Select City");
                break;
            case "area":
                categories.add("Select Area");
                break;
            case "branch":
                categories.add("Select Branch");
                break;
            case "cityTakeAway":
                categories.add("Select City");
                break;
            case "areaTakeAway":
                categories.add("Select Area");
                break;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        addSpinner.setAdapter(dataAdapter);
        addSpinner.setEnabled(false);
    }

    /**
     * Get all the country data form API endpoint
     *
     * @param spinner
     */
    private void GetCountries(SearchableSpinner spinner) {
        // mapCountries is replaced before the request, so it stays empty until the response
        // arrives; onItemSelected checks its size for that reason.
        ifId = 0;
        mapCountries = new ArrayList<>();
        progressDialog.show();
        List<String> countryList = new ArrayList<>();
        countryList.add("Select Country...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, "http://203.0.113.10:744/aPi/api/GetAllCountries?restaurantId=1", new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("All Item Categories", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    HashMap<String, String> map;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        map = new HashMap<>();
                        Log.e("CountryId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        // A country whose name matches the geocoded one case-insensitively is
                        // preselected; with entries A, B, C and country "b", ifId becomes 2 and
                        // position 2 maps to mapCountries index 1.
                        if (country.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }
                        map.put("CountryId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        countryList.add(jsonArray.getJSONObject(i).getString("Name"));

                        mapCountries.add(map);
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollView.setVisibility(View.VISIBLE);
                    // The dialog scroll view is touched only when the target is the dialog's
                    // country spinner.
                    if (spinner.getId() == R.id.spnCountry) {
                        scrollViewDialog.setVisibility(View.VISIBLE);
                    }
                }

                // The spinner is filled even after a parse error, then holding only the prompt and
                // whatever entries were read before the error.
                dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countryList);

                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(ifId, false);
                dataAdapter.notifyDataSetChanged();

                scrollView.setVisibility(View.VISIBLE);
                if (spinner.getId() == R.id.spnCountry) {
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
                // The manual-selection toast appears only when a geocoded country existed and
                // nothing matched.
                if (mainId == 0) {
                    if (!country.equalsIgnoreCase("")) {
                        Toast.displayError(getActivity(), "select country manually");
                    }
                } else {
                    mainId = 0;
                }

            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                scrollView.setVisibility(View.VISIBLE);
                if (spinner.getId() == R.id.spnCountry) {
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    // Get Country Code
    private void getCountryCode(int countryId) {
        progressDialog.show();
        // Asks for the dialling prefix of the chosen country; the first element of the "Message"
        // array becomes CountryCode for the OTP request and guest payload.
        String link = "http://203.0.113.10:744/aPi/api/getcountryCode?CountryId=" + countryId;
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("CountryCodeResponse", "" + response);

                try {
                    if (response != null && response.length() > 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject.getString("Success");
                        JSONArray jsonArray = jsonObject.getJSONArray("Message");
                        CountryCode = (String) jsonArray.get(0);
                        Log.e("CountryCode", "" + CountryCode);

                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                Log.e("getCountryCode", "" + response);
            }
        });
    }


    // Get Country List
    private void GetCountriesForAddAddress(SearchableSpinner spinner) {
        // Same country loading as GetCountries, except that after a successful parse it also shows
        // the dialog scroll view.
        ifId = 0;
        mapCountries = new ArrayList<>();
        progressDialog.show();
        List<String> countryList = new ArrayList<>();
        countryList.add("Select Country...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, "http://203.0.113.10:744/aPi/api/GetAllCountries?restaurantId=1", new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("All Item Categories", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    HashMap<String, String> map;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        map = new HashMap<>();
                        Log.e("CountryId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        if (country.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }
                        map.put("CountryId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        countryList.add(jsonArray.getJSONObject(i).getString("Name"));

                        mapCountries.add(map);
                    }
                    progressDialog.dismiss();
                    scrollViewDialog.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollView.setVisibility(View.VISIBLE);
                    if (spinner.getId() == R.id.spnCountry) {
                        scrollViewDialog.setVisibility(View.VISIBLE);
                    }
                }

                dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countryList);

                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(ifId, false);
                dataAdapter.notifyDataSetChanged();

                scrollView.setVisibility(View.VISIBLE);
                if (spinner.getId() == R.id.spnCountry) {
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
                if (mainId == 0) {
                    if (!country.equalsIgnoreCase("")) {
                        Toast.displayError(getActivity(), "select country manually");
                    }
                } else {
                    mainId = 0;
                }
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                scrollView.setVisibility(View.VISIBLE);
                if (spinner.getId() == R.id.spnCountry) {
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * State entries with a placeholder of id 0 at index 0, so the dialog state spinner can use its
     * position directly as an index.
     */
    List<StateModel> stateList;

    /**
     * get State From API
     *
     * @param countryId country whose states are loaded
     */
    public void GetState(int countryId) {
        // The progress dialog is shown and dismissed only while a geocoded state name is set, so
        // the show and dismiss calls stay paired.
        ifId = 0;
        if (!state.equalsIgnoreCase("")) {
            progressDialog.show();
        }

        String link = "http://203.0.113.10:744/aPi/api/GetAllStates?countryId=" + countryId + "&restaurantid=1";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("State list:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    stateList = new ArrayList<>();
                    mapState = new ArrayList<>();
                    stateList.add(new StateModel(0, "Select State...", null));


                    HashMap<String, String> map;
                    List<String> stateL = new ArrayList<>();
                    stateL.add("Select State...");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        map = new HashMap<>();
                        Log.e("StateId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", "" + jsonArray.getJSONObject(i).getString("Name"));

                        if (state.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }
                        map.put("StateId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));

                        stateList.add(new StateModel(jsonArray.getJSONObject(i).getInt("Id"),
                                jsonArray.getJSONObject(i).getString("Name"),
                                jsonArray.getJSONObject(i).getString("Value")));

                        stateL.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapState.add(map);
                        Log.e("mapstatevalue", " " + mapState.get(i));
                    }

                    dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateL);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    // Whatever spinner triggered the load, the state list always goes into the
                    // guest form's state spinner.
                    spnStateCheckout.setAdapter(dataAdapter);
                    spnStateCheckout.setSelection(ifId, false);
                    dataAdapter.notifyDataSetChanged();
                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }

                    if (mainId == 0) {
                        if (!state.equalsIgnoreCase("")) {
                            Toast.displayError(getActivity(), "select state manually");
                        }
                    } else {
                        mainId = 0;
                    }

                    // If a state was preselected, its id is stored at once, since stateId is
                    // otherwise set only through a selection event.
                    if (spnStateCheckout.getSelectedItemPosition() > 0) {
                        stateId = Integer.parseInt(mapState.get(spnStateCheckout.getSelectedItemPosition() - 1).get("StateId"));
                    }

                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(String response) {
                if (!state.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });

    }


    public void GetCity(int stateId) {
        ifId = 0;
        if (!city.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        // mapCity is replaced before the request, so city selections during the load see an empty
        // list and are skipped.
        mapCity = new ArrayList<>();
        String link = "http://203.0.113.10:744/aPi/api/GetAllCities?stateId=" + stateId + "&restaurantid=1";
        List<String> cityL = new ArrayList<>();
        cityL.add("Select City...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("City list:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    HashMap<String, String> map;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        map = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", "" + jsonArray.getJSONObject(i).getString("Name"));
                        if (city.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }
                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        cityL.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCity.add(map);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!city.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }

                dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityL);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);

                // The target is picked when the response arrives: the dialog's city spinner while
                // the add-address dialog is showing, otherwise the guest form's city spinner.
                Spinner citySpinner = dialogDeliveryAddress != null && dialogDeliveryAddress.isShowing() ? spnCity : spnCityCheckout;
                citySpinner.setAdapter(dataAdapter);
                citySpinner.setSelection(ifId, false);
                dataAdapter.notifyDataSetChanged();
                if (!city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();

                }
                if (mainId == 0) {
                    if (!city.equalsIgnoreCase("")) {
                        Toast.displayError(getActivity(), "select city manually");
                    }

                } else {
                    mainId = 0;
                }
            }

            @Override
            public void onFailure(String response) {
                if (!city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void GetArea(int cityId, SearchableSpinner spinner) {
        ifId = 0;
        if (!area.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        // The area list goes into the spinner passed in, so one loader serves both the dialog and
        // the guest form.
        mapArea = new ArrayList<>();
        String link = "http://203.0.113.10:744/aPi/api/GetAllAreas?cityId=" + cityId;
        List<String> areaL = new ArrayList<>();
        areaL.add("Select Area...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Area list:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    HashMap<String, String> map;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        map = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", "" + jsonArray.getJSONObject(i).getString("Name"));
                        if (area.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }
                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        areaL.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapArea.add(map);

                    }
                    if (!area.equalsIgnoreCase("")) {
                        progressDialog.dismiss();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!area.equalsIgnoreCase("")) {
                        progressDialog.dismiss();

                    }
                }

                dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, areaL);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(ifId, false);

                if (mainId == 0) {
                    if (!area.equalsIgnoreCase("")) {
                        Toast.displayError(getActivity(), "select area manually");
                    }
                } else {
                    mainId = 0;
                }
            }

            @Override
            public void onFailure(String response) {
                if (!area.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Get Takeaway Detail and Add Data To City Spinner For Takeaway Order
     *
     * @param restaurantId
     */
    public void GetCitiesForUserFront(int restaurantId) {
        // Takeaway cities for a restaurant; unlike the other loaders it always shows the progress
        // dialog.
        progressDialog.show();
        String link = "http://203.0.113.10:744/aPi/api/GetCitiesForUserFront?restaurantId=" + restaurantId;
        GetCitiesForUserFrontList = new ArrayList<>();
        GetCitiesForUserFrontList.add("Select City...");
        mapCityTakeAway = new ArrayList<>();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("GetCitiesForUserFront", "" + response);

                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    HashMap<String, String> Map;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map = new HashMap<>();
                        // Ids are kept as text from the response; getWithoutLogin and withLogin
                        // parse them to ints when building the payload.
                        Map.put("Id", jsonArray.getJSONObject(i).getString("Id"));
                        Map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        GetCitiesForUserFrontList.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCityTakeAway.add(Map);
                        Log.e("mapCityTakeAway", "" + mapCityTakeAway);
                    }

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is set even after a parse error, giving a spinner that holds only
                // the prompt.
                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, GetCitiesForUserFrontList);

                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCityTakeAway.setAdapter(dataAdapter);

            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Add Data To Area Spinner For Takeaway Order
     *
     * @param cityId
     */
    public void GetAreasForUserFront(String cityId) {
        progressDialog.show();
        // Enabled before the request so the area spinner can be used once the list arrives.
        spnAreaTakeAway.setEnabled(true);
        List<String> GetAreasForUserFrontList = new ArrayList<>();
        GetAreasForUserFrontList.add("Select Area...");
        String link = "http://203.0.113.10:744/aPi/api/GetAreasForUserFront?restaurantId=1&cityId=" + cityId;
        mapAreaTakeAway = new ArrayList<>();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("GetAreasForUserFront", "" + response);

                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    HashMap<String, String> Map;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map = new HashMap<>();
                        Map.put("Id", jsonArray.getJSONObject(i).getString("Id"));
                        Map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        GetAreasForUserFrontList.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapAreaTakeAway.add(Map);
                    }

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, GetAreasForUserFrontList);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnAreaTakeAway.setAdapter(dataAdapter);
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Send Otp On Guest User Number
     */
    private void SendOTPtoGuestUser() {
        // Joins the dialling prefix and typed number; prefix "44" and "7123456" give "447123456".
        // Both values are also kept for getWithoutLogin.
        phoneNumber = CountryCode + edtPhoneNo.getText().toString();
        email = edtEmail.getText().toString();
        String link;
        try {
            // Phone and email are URL-encoded; UTF-8 is always supported on the platform, so the
            // unencoded fallback is only a formality.
            link = "http://203.0.113.10:744/aPi/api/SendOTPtoGuestUser?orderId=" + orderId + "&phoneNumber=" + URLEncoder.encode(phoneNumber, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            link = "http://203.0.113.10:744/aPi/api/SendOTPtoGuestUser?orderId=" + orderId + "&phoneNumber=" + phoneNumber + "&email=" + email;
        }
        Log.e(ProfilePictureView.TAG, "SendOTPtoGuestUserLink: " + link);
        asyncWebServiceLoader.getStringResult(com.android.volley.Request.Method.POST, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("SendOTPtoGuestUser", "" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean Success = jsonObject.getBoolean("Success");
                    // The result is only logged; the OTP dialog is already open whether or not the
                    // send worked.
                    if (!Success) {
                        Log.e("SendOTPError", "onResponse:Success-false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e("SendOTPtoGuestUser", "" + response);
            }
        });
    }

    /**
     * To verify OTP in SMS
     */
    private void verifyGuestUserOTP() {
        // Reads the code from the static OTP field set by mapOtpDialogWidget, so the OTP dialog
        // must have been built first.
        String otp = edtOtp.getText().toString();
        String link = "http://203.0.113.10:744/aPi/api/verifyGuestUserOTP?orderId=" + orderId + "&otp=" + otp;
        asyncWebServiceLoader.getStringResult(Request.Method.POST, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("verifyGuestUserOTP", "" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean Success = jsonObject.getBoolean("Success");
                    // On success the typed number without prefix and the verified flag are saved;
                    // the phone watcher compares against this stored number, and the resend
                    // countdown is cancelled so it cannot navigate away.
                    if (Success) {
                        Toast.displayMessage(getActivity(), "Phone number verified successfully");
                        btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        otpVerificationDialog.dismiss();
                        if (resendTimer != null) resendTimer.cancel();
                        btnPlaceOrder.setEnabled(true);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("guestUserNumber", "" + edtPhoneNo.getText().toString());
                        editor.putBoolean("isVerifiedGuest", true);
                        VALID_GUEST = true;
                        editor.commit();
                        txtErrorPhoneNo.setVisibility(View.VISIBLE);
                        txtErrorPhoneNo.setTextColor(ContextCompat.getColor(getActivity(), R.color.cartBackground));
                        txtErrorPhoneNo.setText("Number Verified");
                    } else {
                        Toast.displayMessage(getActivity(), "Failed to verify OTP, Please Check your OTP!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e("verifyGuestUserOTP", "" + response);
            }
        });
    }

    /**
     * Resend Otp on user phone number
     */
    private void ResendOtpGuestUser() {
        // Asks the server to send the code again for the same order id.
        String link = "http://203.0.113.10:744/aPi/api/ResendOtpGuestUser?orderId=" + orderId;
        asyncWebServiceLoader.getStringResult(com.android.volley.Request.Method.POST, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(ProfilePictureView.TAG, "onSuccess:Resend " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Boolean Success = jsonObject.getBoolean("Success");
                    // After a resend the user has another sixty seconds; when that countdown ends
                    // the user is sent to the main screen. A refused resend sends the user there
                    // at once.
                    if (Success) {
                        btnResend.setVisibility(View.GONE);
                        txtMsg.setText("OTP Resend to your Device");
                        txtTimer.setVisibility(View.VISIBLE);

                        resendTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                txtTimer.setText("00:" + (millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                txtTimer.setVisibility(View.GONE);
                                Toast.displayMessage(getActivity(), getString(R.string.contact_simbafood));
                                startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class));
                            }
                        };

                        resendTimer.start();
                    } else {
                        Toast.displayMessage(getActivity(), "Try again after Sometime!");
                        startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                Log.e("ResendOtpGuestUser", "" + response);
            }
        });
    }

    // Cascading selection of the checkout spinners
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Cascades the checkout spinners: a real choice loads the next level and enables its
        // spinner, and a return to the prompt resets the lower levels to disabled placeholders.
        // Selections are read through getSelectedItemPosition minus 1, so position 3 uses map
        // index 2.
        switch (parent.getId()) {
            case R.id.spnBranch:
                if (position > 0) {
                    spnBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    txtErrorBranch.setVisibility(View.GONE);
                }
                break;

            case R.id.spnCountryCheckout:
                if (position > 0) {
                    if (mapCountries.size() > 0) {
                        // Choosing a country loads its states and also fetches its dialling prefix
                        // for the OTP request.
                        countryId = Integer.parseInt(mapCountries.get(spnCountryCheckout.getSelectedItemPosition() - 1).get("CountryId"));
                        Log.e("country id selected", "" + countryId);
                        GetState(countryId);
                        spnStateCheckout.setEnabled(true);
                        txtErrorCountryCheckout.setVisibility(View.GONE);
                        spnCountryCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                        getCountryCode(countryId);
                    }
                } else {
                    addData("state", spnStateCheckout);
                    addData("city", spnCityCheckout);
                    addData("area", spnAreaCheckout);
                }

                break;


            case R.id.spnStateCheckout:
                if (position > 0) {
                    if (mapState.size() > 0) {
                        stateId = Integer.parseInt(mapState.get(spnStateCheckout.getSelectedItemPosition() - 1).get("StateId"));
                        Log.e("state id selected", "" + stateId);
                        GetCity(stateId);
                        spnCityCheckout.setEnabled(true);
                        txtErrorStateCheckout.setVisibility(View.GONE);
                        spnStateCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    }
                } else {
                    addData("city", spnCityCheckout);
                    addData("area", spnAreaCheckout);
                }

                break;

            case R.id.spnCityCheckout:
                if (position > 0) {
                    if (mapCity.size() > 0) {
                        cityId = Integer.parseInt(mapCity.get(spnCityCheckout.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);
                        GetArea(cityId, spnAreaCheckout);
                        spnAreaCheckout.setEnabled(true);
                        txtErrorCityCheckout.setVisibility(View.GONE);
                        spnCityCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    }
                } else {
                    addData("area", spnAreaCheckout);
                }
                break;

            case R.id.spnAreaCheckout:
                if (position > 0) {
                    if (mapArea.size() > 0) {
                        areaId = Integer.parseInt(mapArea.get(spnAreaCheckout.getSelectedItemPosition() - 1).get("Id"));
                        // A delivery area loads the branches of restaurant 1 that serve it.
                        String link = "http://203.0.113.10:744/aPi/api/GetRestaurantsBranchByRestaurantId?restaurantId=" + 1 + "&areaId=" + areaId;
                        getBranchValue(link, spnBranch, "");
                        spnBranch.setEnabled(true);
                        txtErrorAreaCheckout.setVisibility(View.GONE);
                        spnAreaCheckout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    }
                } else {
                    addData("branch", spnBranch);
                }
                break;

            case R.id.spnCityTakeAway:
                if (position > 0) {
                    if (mapCityTakeAway.size() > 0) {
                        // The takeaway city id stays text and goes straight into the area request.
                        cityTakeawayId = mapCityTakeAway.get(spnCityTakeAway.getSelectedItemPosition() - 1).get("Id");
                        spnAreaTakeAway.setEnabled(true);
                        GetAreasForUserFront(cityTakeawayId);
                        txtErrorCityTakeAway.setVisibility(View.GONE);
                        spnCityTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    }
                } else {
                    // Clearing the takeaway city resets the area with the "area" placeholder and
                    // also clears the branches.
                    addData("area", spnAreaTakeAway);
                    addData("branch", spnBranch);
                }
                break;

            case R.id.spnAreaTakeAway:
                if (position > 0) {
                    if (mapAreaTakeAway.size() > 0) {
                        // A takeaway area loads its branches the same way as a delivery area.
                        String link = "http://203.0.113.10:744/aPi/api/GetRestaurantsBranchByRestaurantId?restaurantId=" + 1 + "&areaId=" + mapAreaTakeAway.get(spnAreaTakeAway.getSelectedItemPosition() - 1).get("Id");
                        getBranchValue(link, spnBranch, "");

                        txtErrorAreaTakeAway.setVisibility(View.GONE);
                        spnAreaTakeAway.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    }
                } else {
                    addData("branch", spnBranch);
                }
                break;
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Get Branch values and
     * Selecting First Address in SavedAddressList
     *
     * @param link        to Get Branch Data
     * @param spnBranch   view whose id decides how the response is handled
     * @param whatSpinner "add" after a new address was saved
     */
    private void getBranchValue(String link, View spnBranch, String whatSpinner) {

        // Shows progress and hands the response to setResponse, which dismisses it; the id of the
        // given view decides how the response is read.
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                setResponse(spnBranch, response, whatSpinner);
                scrollView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(String response) {
                scrollView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    private void setResponse(View view, String response, String add) {
        List<String> branchTypeL = new ArrayList<>();
        // Dispatches on the target view: the branch spinner gets a branch list, the name field
        // gets profile details for takeaway, and the address list gets profile details and saved
        // addresses.
        switch (view.getId()) {
            case R.id.spnBranch:
                branchTypeL.add("Select Branch");
                // mapBranch is rebuilt for each response; when branches exist the first one is
                // preselected, so with branches A and B the spinner shows A at position 1 and
                // mapBranch index 0 holds its id.
                mapBranch = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("Success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject object = jsonArray.getJSONObject(i);

                                branchTypeL.add(object.getString("Name"));
                                map.put("id", object.getInt("Id") + "");
                                map.put("name", object.getString("Name"));
                                mapBranch.add(map);
                            }
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, branchTypeL);
                        spnBranch.setAdapter(dataAdapter);
                        spnBranch.setEnabled(true);
                        if (branchTypeL.size() <= 1)
                            spnBranch.setSelection(0, false);
                        else
                            spnBranch.setSelection(1, false);
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                break;

            // Fills the contact fields from the profile and locks name and phone; a JSON null
            // shows as the text "null", which is why fields are compared with that string.
            case R.id.edtName:
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("Success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(0);

                                edtEmail.setText(object.getString("Email"));
                                edtPhoneNo.setText(object.getString("Phone"));
                                if (!(object.get("FirstName").toString().equalsIgnoreCase("null"))) {
                                    edtName.setText(object.getString("FirstName"));
                                    if (!(object.get("LastName").toString().equalsIgnoreCase("null"))) {
                                        edtName.setText(object.getString("FirstName") + " " +
                                                object.getString("LastName"));
                                    }
                                }
                                edtName.setEnabled(false);
                                if (edtEmail.getText().toString() != null) {
                                    if (object.get("Email").toString().equalsIgnoreCase("null")) {
                                        edtEmail.setText("");
                                        edtEmail.setEnabled(true);
                                    } else
                                        edtEmail.setEnabled(false);
                                } else {
                                    edtEmail.setText("");
                                    edtEmail.setEnabled(true);
                                }

                                edtPhoneNo.setEnabled(false);


                                // Preselects the takeaway city of the first saved address, which
                                // needs GetCitiesForUserFront to have finished so the name can be
                                // found in GetCitiesForUserFrontList.
                                JSONArray addressArray = object.getJSONArray("FrontUserAddressRecord");
                                String cityName = addressArray.getJSONObject(0).getString("CityName");

                                spnCityTakeAway.setSelection(GetCitiesForUserFrontList.indexOf(cityName), false);

                            }
                        }
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                break;

            case R.id.addressList:
                // The address list and the parallel area-id list are rebuilt from scratch for each
                // response.
                idAreaList = new ArrayList<>();
                myDataset = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("Success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(0);

                                edtEmail.setText(object.getString("Email"));
                                edtPhoneNo.setText(object.getString("Phone"));
                                if (!(object.get("FirstName").toString().equalsIgnoreCase("null"))) {
                                    edtName.setText(object.getString("FirstName"));
                                    if (!(object.get("LastName").toString().equalsIgnoreCase("null"))) {
                                        edtName.setText(object.getString("FirstName") + " " +
                                                object.getString("LastName"));
                                    }
                                }
                                edtName.setEnabled(false);
                                if (edtEmail.getText().toString() != null) {
                                    if (object.get("Email").toString().equalsIgnoreCase("null")) {
                                        edtEmail.setText("");
                                        edtEmail.setEnabled(true);
                                    } else
                                        edtEmail.setEnabled(false);
                                } else {
                                    edtEmail.setText("");
                                    edtEmail.setEnabled(true);
                                }

                                edtPhoneNo.setEnabled(false);


                                JSONArray addressArray = object.getJSONArray("FrontUserAddressRecord");

                                for (int j = 0; j < addressArray.length(); j++) {
                                    JSONObject dataObj = addressArray.getJSONObject(j);
                                    ProfileData profileData = new ProfileData();
                                    profileData.setAddressLine1(dataObj.getString("Address1"));
                                    profileData.setCompanyAddress(dataObj.getBoolean("IsCompanyAddress"));
                                    if (!(dataObj.get("Address2").toString().equalsIgnoreCase("null"))) {
                                        profileData.setAddressLine2(dataObj.getString("Address2"));
                                    } else {
                                        profileData.setAddressLine2("");
                                    }
                                    // Coordinates are set only when the key exists and is not JSON
                                    // null, so checkAddressValidation later sees null for a
                                    // missing one.
                                    if (dataObj.has("Latitude")) {
                                        if (!(dataObj.get("Latitude").toString().equalsIgnoreCase("null"))) {
                                            profileData.setLatitude(dataObj.getDouble("Latitude"));
                                        } else {
                                            profileData.setLatitude(null);
                                        }
                                    }

                                    if (dataObj.has("Longitude")) {
                                        if (!(dataObj.get("Longitude").toString().equalsIgnoreCase("null"))) {
                                            profileData.setLongitude(dataObj.getDouble("Longitude"));
                                        } else {
                                            profileData.setLongitude(null);
                                        }
                                    }

                                    profileData.setCity(dataObj.getString("CityName"));
                                    profileData.setState(dataObj.getString("StateName"));
                                    profileData.setArea(dataObj.getString("AreaName"));
                                    profileData.setCountry(dataObj.getString("CountryName"));

                                    if (!(dataObj.get("ZipCode").toString().equalsIgnoreCase("null"))) {
                                        profileData.setZipCode(dataObj.getString("ZipCode"));
                                    } else {
                                        profileData.setZipCode("");
                                    }
                                    profileData.setFrontEndCustomerId(dataObj.getInt("FrontEndCustomerId"));
                                    myDataset.add(profileData);
                                    idAreaList.add(dataObj.getInt("AreaId"));

                                    // After an add the last address is selected, otherwise the
                                    // first: its area id, address id and summary text are stored,
                                    // and its branches are loaded.
                                    if (add.equalsIgnoreCase("add")) {
                                        if (j == (addressArray.length() - 1)) {
                                            areaIdCheckout = dataObj.getInt("AreaId");
                                            addressId = profileData.getFrontEndCustomerId();
                                            txtselectAddress.setText(profileData.getAddressLine1() + " , "
                                                    + profileData.getAddressLine2() + " , "
                                                    + profileData.getArea() + " , "
                                                    + profileData.getCity() + " , "
                                                    + profileData.getState() + " , "
                                                    + profileData.getCountry() + "-"
                                                    + profileData.getZipCode());

                                            String link = "http://203.0.113.10:744/aPi/api/GetRestaurantsBranchByRestaurantId?restaurantId=" + 1 + "&areaId=" + dataObj.getInt("AreaId");
                                            getBranchValue(link, spnBranch, "");
                                        }
                                    } else {
                                        if (j == 0) {
                                            areaIdCheckout = dataObj.getInt("AreaId");
                                            addressId = profileData.getFrontEndCustomerId();
                                            txtselectAddress.setText(profileData.getAddressLine1() + " , "
                                                    + profileData.getAddressLine2() + " , "
                                                    + profileData.getArea() + " , "
                                                    + profileData.getCity() + " , "
                                                    + profileData.getState() + " , "
                                                    + profileData.getCountry() + "-"
                                                    + profileData.getZipCode());

                                            String link = "http://203.0.113.10:744/aPi/api/GetRestaurantsBranchByRestaurantId?restaurantId=" + 1 + "&areaId=" + dataObj.getInt("AreaId");
                                            getBranchValue(link, spnBranch, "");
                                        }
                                    }
                                }
                            }

                            if (add.equalsIgnoreCase("add")) {
                                // A new adapter marks the selected row: the last index after an
                                // add, otherwise index 0.
                                mAdapter = new CheckOutAddressAdapter(myDataset, myDataset.size() - 1, listener);
                            } else {
                                mAdapter = new CheckOutAddressAdapter(myDataset, 0, listener);
                            }

                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();

                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                break;

        }
    }

    /**
     * The address adapter reports a tapped row through onDelete, which here selects that address
     * instead of removing it: area, summary and address id are updated, branches reloaded and the
     * adapter rebuilt with the new row marked. onPlusMinus does nothing.
     */
    private OnCartItemClickListener listener = new OnCartItemClickListener() {
        @Override
        public void onDelete(int position) {
            areaIdCheckout = idAreaList.get(position);
            txtselectAddress.setText(myDataset.get(position).getAddressLine1() + " , "
                    + myDataset.get(position).getAddressLine2() + " , "
                    + myDataset.get(position).getArea() + " , "
                    + myDataset.get(position).getCity() + " , "
                    + myDataset.get(position).getState() + " , "
                    + myDataset.get(position).getCountry() + "-"
                    + myDataset.get(position).getZipCode());
            addressId = myDataset.get(position).getFrontEndCustomerId();

            String link = "http://203.0.113.10:744/aPi/api/GetRestaurantsBranchByRestaurantId?restaurantId=" + 1 + "&areaId=" + idAreaList.get(position);
            Log.e(ProfilePictureView.TAG, "onDelete: " + link);
            getBranchValue(link, spnBranch, "");
            mAdapter = new CheckOutAddressAdapter(myDataset, position, listener);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlusMinus(Boolean isPlus, int position) {

        }
    };

    /**
     * Checks the order details with the server and opens the checkout screen.
     *
     * @param isLoginUser to identify either its request for login user or guest one.
     */
    public void getFreeItem(Boolean isLoginUser) {
        // Asks the server to check the order for the chosen branch before checkout; the branch
        // spinner must be past its prompt, and userId stays 0 for guests because only the
        // signed-in path sets it.
        progressDialog.show();
        Log.e("orderIdFreeItem: ", "" + orderId);
        branchID = Integer.parseInt(mapBranch.get(spnBranch.getSelectedItemPosition() - 1).get("id"));
        String link = "http://203.0.113.10:744/aPi/api/GetCheckOutOrderDetails?restaurantid=1&orderid=" + orderId + "&ordertype=" + DeliveryFlag + "&userid=" + userId + "&branchid=" + branchID;

        Log.e("orderURL freeitem:", "" + link);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, link, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();

                try {
                    Log.e("Free Item Response", "" + response);
                    JSONObject responseObject = new JSONObject(response);
                    boolean Success = responseObject.getBoolean("Success");

                    if (Success) {
                        // The payload is built only after the server accepts the order, so it
                        // holds the form values as they are at that moment.
                        getJsonData();
                        Intent intent = new Intent(getActivity(), CheckOutActivity.class);
                        intent.putExtra("jsonData", jsonObject.toString());

                        // Signed-in takeaway reads the area from the takeaway spinner and stores
                        // it in areaIdCheckout, signed-in delivery uses the saved address's area,
                        // and guests use the selected area entry of their form.
                        if (isLoginUser) {
                            if (deliveryType == 2) {
                                areaIdCheckout = Integer.parseInt(mapAreaTakeAway.get(spnAreaTakeAway.getSelectedItemPosition() - 1).get("Id"));
                                intent.putExtra("areaId", "" + areaIdCheckout);
                            } else {
                                intent.putExtra("areaId", "" + areaIdCheckout);
                            }
                        } else {
                            if (deliveryType == 2) {
                                intent.putExtra("areaId", mapAreaTakeAway.get(spnAreaTakeAway.getSelectedItemPosition() - 1).get("Id"));
                            } else {
                                intent.putExtra("areaId", mapArea.get(spnAreaCheckout.getSelectedItemPosition() - 1).get("Id"));
                            }
                        }

                        intent.putExtra("branchId", mapBranch.get(spnBranch.getSelectedItemPosition() - 1).get("id"));
                        Log.e(" ", "onClick: " + jsonObject.toString());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                        // Location updates stop once checkout opens, so a later fix cannot start a
                        // second checkout.
                        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                    } else {
                        Log.e("PlaceOrder", "Success false");
                        // A refused order shows the first server message in a blocking dialog.
                        showFalseDialog(responseObject.getJSONArray("Message").getString(0));
                        isValidOrder = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("PlaceOrder", "JsonError" + e);
                    isValidOrder = false;
                    Toast.displayMessage(getActivity(), "Order not placed Try Again...!!!");
                }

            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                isValidOrder = false;
            }
        });
    }


    private void showFalseDialog(String Msg) {

        // Not cancellable, so the user must press OK, which closes it and goes back.
        dialogError = new Dialog(getActivity());
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.setContentView(R.layout.dialog_restopen);
        dialogError.setCancelable(false);
        dialogError.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogError.show();
        dialogError.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapErrorDialogWidget(Msg);
    }

    private void mapErrorDialogWidget(String msg) {
        txtDialogMessage = (TextView) dialogError.findViewById(R.id.txtDialogMessage);
        txtDialogTitle = (TextView) dialogError.findViewById(R.id.txtDialogTitle);
        btnOkNet = (Button) dialogError.findViewById(R.id.btnOkNet);
        btnOkNet.setOnClickListener(v -> {
            dialogError.dismiss();
            getActivity().onBackPressed();
        });

        txtDialogTitle.setText("Order Alert");
        // The server message is shown as HTML, so markup in it is rendered rather than shown as
        // text.
        txtDialogMessage.setText(Html.fromHtml(msg));
    }

}
