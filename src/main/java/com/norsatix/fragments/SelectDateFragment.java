/*
 * Runs the home screen where the user picks delivery or take away, and now or later, before
 * opening the menu. onResume reloads saved flags from the "Settings", session and "DeliveryType"
 * preference files, restores the radio buttons, and starts two web requests: one fills the offer
 * image slider, the other fills a horizontal item list. Radio changes go through onCheckedChanged.
 * When the local order store reports an order, a change instead goes through a confirmation dialog
 * whose OK clears the saved choices and drops the table. The Get Menu button writes the final
 * choices back to "DeliveryType" and starts the category or menu activity with them as extras.
 */
package com.norsatix.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.MainCategoryActivity;
import com.norsatix.MenuListContentActivity;
import com.norsatix.OfferListActivity;
import com.norsatix.R;
import com.norsatix.RegisterActivity;
import com.norsatix.SelectLoginActivity;
import com.norsatix.adapters.HomeAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.data.MenuData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDateFragment extends Fragment implements BaseSliderView.OnSliderClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Created fresh in each onResume; nothing in this class reads or writes it after that.
     */
    HashMap<String, String> Hash_file_maps;
    SliderLayout sliderLayout;
    private DBHelper dbHelper;
    private Button btnGetMenu,btnTryagainnet,btnok;
    private TextView txtLoginMain, txtCreateAccount,txtNonetwork,txtwelcome;
    private AppCompatTextView txtTitleNonet;
    private Calendar c;
    private TextView txtGetDateTime, mTextViewShowAll;
    private RadioButton radBtnDelivery, radBtnPickup, rdNow, rdLater;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private String time;
    private ScrollView ScrollMain;
    private String date;
    private Calendar temp_Calender1;
    private String formattedDate;
    RadioGroup radioGroup,radGrpChooseDelivery;
    /**
     * Holds the text "DeliveryType", which is used both as the name of the preference file for
     * order choices and, as a literal elsewhere, as the key of the delivery flag inside it.
     */
    private String DeliveryType = "DeliveryType";
    private String orderDate = "";
    private String orderingForText = "";
    /**
     * Current timing mode, "now" or "later", or an empty string when no value was stored;
     * onCheckedChanged compares against it to tell a real change from a programmatic re-check.
     */
    private String nowLater = "now";
    /**
     * 1 means delivery and 2 means take away, as written by onClick; 0 is the default read in
     * onResume when nothing was saved yet.
     */
    private int DeliveryFlag;
    private String deliveryText = "";
    String TAG = "SelectDateFragment";
    /**
     * Result of dbHelper.getAllOrder(); any non-zero value makes delivery or timing changes go
     * through the confirmation dialog, and confirming resets it to 0.
     */
    private int orderId = 0;
    private boolean isLoggedIn = false;
    /**
     * Name of the preference file holding login state and the user's first and last name.
     */
    private String Session = "SilverSpoon";
    private ArrayList<MenuData> menuDatas = new ArrayList<>();
    private SharedPreferences.Editor editor;
    private SharedPreferences preferencesSettings;
    String homeScreenImageUrl;
    MyCustomProgressDialog progressDialog;
    private SharedPreferences preferencesSession;
    private SharedPreferences DeliveryPrefrences;
    private Boolean IsAllowMasterCategory = false;
    private Boolean maintenanceMode = false;
    private Boolean AcceptTakeoutOrder = true;
    private Boolean AcceptDeliveryOrder = true;
    private Boolean IsOrderingOn = true;
    private Boolean IsActive = true;
    private Boolean IsRestaurantAvailabile = true;
    private RecyclerView mRecyclerViewHome;
    /**
     * DateTimeAPI is set by nowDateSet and the time picker but not read in this class;
     * DeliveryDateTime is the text passed to the next activity.
     */
    private String LogoPath, DeliveryAvailableMessage, WorkingHours, DateTimeAPI, DeliveryDateTime;
    private Dialog dialogError, dialogCancelOrder;
    private TextView txtDialogMessage, txtDialogTitle,txtoffer;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private Boolean AllowAdvanceOrder = true;
    /**
     * DeliveryFor is 1 for a now order and 2 for a later order when it is handed to the next
     * activity; deliveryType is not used here.
     */
    private int deliveryType,DeliveryFor;
    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; it is
        // process-wide, so it runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ImageView imgBG;

    String firstName;
    String lastName;

    private HomeAdapter mHomeAdapter;

    public SelectDateFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout and wires all views and listeners once; the data loading is left to
     * onResume so it is redone each time the screen comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selectdate, container, false);
        // Must run before onResume, which reads the widget fields this fills without null checks.
        mappingWidgets(view);
        return view;
    }

    /**
     * Each resume rebuilds the loader and progress dialog, reloads every flag from preferences,
     * and reapplies the radio state. The setChecked calls below fire onCheckedChanged just as a
     * user tap would, so the fields they read have to be set first.
     */
    @Override
    public void onResume() {

        super.onResume();

        // The loader keeps this dialog, so it has to exist before addOfferImage and getDataDefault
        // issue their requests.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        Hash_file_maps = new HashMap<String, String>();


        // Starts the slider request before the settings are read; it does not depend on them.
        addOfferImage();


        // The server flags default to the current field values when a key is missing, except
        // maintenance mode, master category and restaurant availability, which default to false.
        preferencesSettings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        maintenanceMode = preferencesSettings.getBoolean("IsMaintainanceMode", false);
        IsAllowMasterCategory = preferencesSettings.getBoolean("IsAllowMasterCategory", false);
        IsOrderingOn = preferencesSettings.getBoolean("IsOrderingOn", IsOrderingOn);
        IsActive = preferencesSettings.getBoolean("IsActive", IsActive);
        homeScreenImageUrl=preferencesSettings.getString("homeScreenImageUrl","");
        AcceptTakeoutOrder = preferencesSettings.getBoolean("AcceptTakeoutOrder", AcceptTakeoutOrder);
        AcceptDeliveryOrder = preferencesSettings.getBoolean("AcceptDeliveryOrder", AcceptDeliveryOrder);
        AllowAdvanceOrder = preferencesSettings.getBoolean("AllowAdvanceOrder", AllowAdvanceOrder);
        IsRestaurantAvailabile = preferencesSettings.getBoolean("IsRestaurantAvailabile", false);
        WorkingHours = preferencesSettings.getString("WorkingHours", " ");
        LogoPath = preferencesSettings.getString("LogoPath", " ");
        DeliveryAvailableMessage = preferencesSettings.getString("DeliveryAvailableMessage", " ");
        // Both DeliveryPrefrences and editor must be ready before any setChecked below, because
        // the listener path can reach nowDateSet, which writes through editor.
        DeliveryPrefrences = getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        dbHelper = new DBHelper(getActivity());
        preferencesSession = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        isLoggedIn = preferencesSession.getBoolean("stayloggedin", false);
        firstName = preferencesSession.getString("FirstName", "");
        lastName = preferencesSession.getString("LastName", "");
        // A non-zero count here makes later radio changes prompt before discarding the cart.
        orderId = dbHelper.getAllOrder();
        editor = DeliveryPrefrences.edit();
        txtwelcome.setText("Welcome, "+" "+firstName+" "+lastName);
        // The three blocking states are checked in priority order: maintenance, then inactive,
        // then ordering closed. Only the first one that matches shows its dialog, and the radio
        // restore is skipped in all three cases.
        if (maintenanceMode) {
            showErrorDialog(getString(R.string.maintenance), getString(R.string.undermaintenancemode));
        }else if(IsActive==false)
        {
            showErrorDialog(getString(R.string.notactive), getString(R.string.restonotactive));
        }
        else if(IsOrderingOn==false)
        {
            showErrorDialog(getString(R.string.oredringclose), getString(R.string.orderingclosed));

        } else {
            // Stored value 2 checks take away; 1 or a missing value (0) checks delivery.
            DeliveryFlag = DeliveryPrefrences.getInt("DeliveryType",0);
            if(DeliveryFlag == 1){
                radBtnDelivery.setFocusable(true);



            }else{
                radBtnPickup.setFocusable(true);
            }
            Log.e("Select Date", "" + DeliveryFlag);
            // nowLater is loaded before rdLater or rdNow is checked, so the listener sees the
            // stored mode and treats the check as no change instead of reopening the date picker.
            nowLater = DeliveryPrefrences.getString("NowLater","");
            orderDate = DeliveryPrefrences.getString("OrderDate","");
            // Only 2 selects take away, so a missing flag (0) falls to delivery.
            if (DeliveryFlag == 2 ) {
                radBtnPickup.setChecked(true);
                deliveryText = "Take Away";
            } else {
                radBtnDelivery.setChecked(true);
                deliveryText = "Delivery";
            }
            Log.e("now later", nowLater + "answer");
            // For "later" the saved date text is shown as is. For "now", or an unknown or empty
            // value, the current time is written instead, and the saved text shown on the "now"
            // path is overwritten by nowDateSet.
            if (nowLater.equalsIgnoreCase("later")) {

                txtGetDateTime.setText(orderDate);

                rdLater.setChecked(true);
            } else if (nowLater.equalsIgnoreCase("now")) {
                txtGetDateTime.setText(orderDate);
                orderingForText = "now";
                rdNow.setChecked(true);
                nowDateSet();
            } else {

                nowDateSet();
            }

            //Checked Logged in or not
            if(isLoggedIn) {
                // A logged-in user sees the welcome line in place of the login and register links.
                txtLoginMain.setVisibility(View.GONE);
                txtCreateAccount.setVisibility(View.GONE);
                txtwelcome.setVisibility(View.VISIBLE);
            }
            else
            {
                txtwelcome.setVisibility(View.GONE);
            }

            // When exactly one order type is accepted, the other button is disabled and the
            // accepted one is checked. When neither is accepted, both are left unchecked with only
            // take away enabled. When both are accepted, the restored choice above stands.
            if (AcceptDeliveryOrder==false&&AcceptTakeoutOrder==true)
            {
                radBtnDelivery.setEnabled(false);
                radBtnPickup.setChecked(true);
                radBtnDelivery.setChecked(false);
            }
           else if (AcceptTakeoutOrder==false&&AcceptDeliveryOrder==true)
            {
                radBtnPickup.setEnabled(false);
                radBtnPickup.setChecked(false);
                radBtnDelivery.setChecked(true);
            }
            else if (AcceptTakeoutOrder==false&&AcceptDeliveryOrder==false)
            {
                radBtnPickup.setEnabled(true);
                radBtnDelivery.setEnabled(false);
                radBtnDelivery.setChecked(false);
                radBtnPickup.setChecked(false);
            }
            // Without advance ordering, "later" cannot be chosen, so timing is forced to now after
            // the restore above.
            if (AllowAdvanceOrder==false)
            {
                rdLater.setEnabled(false);
                rdLater.setChecked(false);
                rdNow.setChecked(true);
            }


        }
        // Runs in every branch, including the blocking dialogs, so the item list still loads
        // behind them.
        getDataDefault();
    }

    /**
     * Closes the blocking dialog before the view goes away so it does not outlive the fragment's
     * window.
     */
    @Override
    public void onDestroyView() {
        if (dialogError != null && dialogError.isShowing()) {
            dialogError.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Fetches the offer images and turns each entry of the "Data" array into one slide. Failures
     * are ignored, leaving whatever slides are already shown.
     */
    private void addOfferImage() {

        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        // The restaurant id is fixed in the query string, and the parameter map is empty.
        String api = "http://203.0.113.10:744/aPi/api/GetAppOfferImage?restaurantid=1";
        HashMap<String, String> param = new HashMap<>();

        asyncWebServiceLoader.getStringResult(Request.Method.GET, api, param, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("OfferResponse",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray data=jsonObject.getJSONArray("Data");
                    // Clearing first keeps repeated resumes from stacking duplicate slides.
                    sliderLayout.removeAllSliders();
                    // A JSONException stops at the failing entry; slides already added stay.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        HashMap<String, String> url_maps = new HashMap<>();
                        url_maps.put("url", jsonObject1.getString("ImagePath"));


                        // The map holds the single key "url", so this runs once per entry and
                        // every slide's "extra" is the text "url".
                        for (String name : url_maps.keySet()) {
                            BaseSliderView textSliderView = new TextSliderView(getActivity());
                            textSliderView
                                    .image(url_maps.get(name))
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(SelectDateFragment.this);
                            // The bundle carries the key shown by onSliderClick when a slide is
                            // tapped.
                            textSliderView.bundle(new Bundle());
                            textSliderView.getBundle().putString("extra", name);
                            sliderLayout.addSlider(textSliderView);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String response) {
            }
        });
    }

    /**
     * Looks up every widget and registers this fragment as the single click and check listener, so
     * onClick and onCheckedChanged switch on view ids.
     */
    private void mappingWidgets(View view) {
        ScrollMain = (ScrollView) view.findViewById(R.id.ScrollMain);
        sliderLayout = (SliderLayout) view.findViewById(R.id.slidermaincategory);
        rdNow = (RadioButton) view.findViewById(R.id.now);
        rdLater = (RadioButton) view.findViewById(R.id.later);
        txtGetDateTime = (TextView)view. findViewById(R.id.txtGetDateTime);
         txtwelcome = (TextView)view. findViewById(R.id.txtwelcome);
        radioGroup = (RadioGroup) view.findViewById(R.id.TimeRadioGroup);
        radGrpChooseDelivery = (RadioGroup)view. findViewById(R.id.radGrpChooseDelivery);
        btnGetMenu = (Button) view.findViewById(R.id.btnGetMenu);
        txtLoginMain = (TextView)view. findViewById(R.id.txtLoginMain);
        txtCreateAccount = (TextView)view. findViewById(R.id.txtCreateAccount);
        radBtnDelivery = (RadioButton) view.findViewById(R.id.radDelivery);
        radBtnPickup = (RadioButton) view.findViewById(R.id.radPickUp);
        mRecyclerViewHome = (RecyclerView) view.findViewById(R.id.recycler_home);
        mTextViewShowAll = (TextView) view.findViewById(R.id.text_show_all);
        btnGetMenu.setOnClickListener(this);
        txtLoginMain.setOnClickListener(this);
        txtCreateAccount.setOnClickListener(this);
        mTextViewShowAll.setOnClickListener(this);
        // Both radio groups share one listener; onCheckedChanged tells them apart by group id.
        radioGroup.setOnCheckedChangeListener(this);
        radGrpChooseDelivery.setOnCheckedChangeListener(this);

        // Applies a white arrow drawable to the Get Menu button through the helper; the argument 2
        // is passed as the helper expects it.
        Utils.setVectorDrawable(btnGetMenu, 2, getResources().getDrawable(R.drawable.arrow_white));
        //Setting margins on different screen sizes or Devices
        getScrenSize();

    }
    /**
     * Gives the scroll view a 50 dp bottom margin on small and normal screens only; large and
     * extra-large layouts keep the margin from the layout file.
     */
    private void getScrenSize() {
        // Masking keeps only the size bits of screenLayout, which also carries length and
        // direction flags.
        int screenSize = getActivity().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // The cast assumes the scroll view's parent is a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ScrollMain.getLayoutParams();

        switch (screenSize) {

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                lp.bottomMargin = getPixelValue(50);
                lp.setMargins(0, 0, 0, getPixelValue(50));
                ScrollMain.setLayoutParams(lp);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                lp.bottomMargin = getPixelValue(50);
                lp.setMargins(0, 0, 0, getPixelValue(50));
                ScrollMain.setLayoutParams(lp);
                break;

            default:
                break;
        }
    }


    /**
     * Converts a dp value to pixels.
     */
    int getPixelValue(int value) {
        // applyDimension multiplies dp by the display density: 50 dp at density 2.0 gives 100.0,
        // truncated to 100 px.
        Resources resources = getActivity().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    /**
     * Shows the current time as "MM-dd-yyyy hh:mm" followed by AM or PM, and blanks the stored
     * "DateNTime". At 15:07 the hh:mm part is 03:07, and HOUR_OF_DAY 15 gives PM. editor must
     * already exist.
     */
    public void nowDateSet() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("MM-dd-yyyy hh:mm");

        formattedDate = mdformat.format(now.getTime());
        // The suffix comes from HOUR_OF_DAY because the hh pattern alone gives 03 for both 3 AM
        // and 3 PM.
        txtGetDateTime.setText(formattedDate+" "+ (now.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM"));

        DateTimeAPI=formattedDate;
        // An empty "DateNTime" marks the order as now; the time picker stores a value here for
        // later orders.
        editor.putString("DateNTime", "");
        editor.commit();
    }

    /**
     * Loads items for the home list with fixed ids and an empty date. The menu list is rebuilt
     * from scratch on each success, and failures are ignored.
     */
    public void getDataDefault() {
        // append with a null reference writes the text null, so both trailing parameters carry
        // that text. Spaces are then encoded as %20, which turns the empty dateTime value into
        // %20.
        String UrlGetDefaultData = new StringBuilder()
                .append("http://203.0.113.10:744/aPi/api/GetAllItemsForMobile?categoryId=-2&restaurantId=1&dateTime= &orderTypeId=1&mastercategoryid=")
                .append((Object) null)
                .append("&ishighertolower=")
                .append((Object) null).toString()
                .replaceAll(" ", "%20");
        Log.e("MenuListURL", UrlGetDefaultData);

        asyncWebServiceLoader.getStringResult(Request.Method.GET, UrlGetDefaultData, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                Log.e("AllItemCategories",json);
                try {


                    JSONObject jsonObject=new JSONObject(json);
                    JSONArray data=jsonObject.getJSONArray("Data");
                    // Cleared before parsing so each response replaces the list rather than adding
                    // to it.
                    menuDatas.clear();
                    for (int i = 0; i < data.length(); i++) {
                        Log.e("ItemId",""+data.getJSONObject(i).getInt("ItemId"));
                        Log.e("ItemName",""+data.getJSONObject(i).getString("ItemName"));
                        Log.e("ItemDescription",""+data.getJSONObject(i).getString("ItemDescription"));
                        Log.e("isVeg",""+data.getJSONObject(i).getBoolean("IsVegItem"));
                        JSONObject c = data.getJSONObject(i);
                        MenuData menuData = new MenuData();
                        menuData.setItemId(c.getInt("ItemId"));
                        menuData.setSpicyness(c.getInt("Spicyness"));
                        menuData.setName(c.getString("ItemName"));
                        menuData.setDesc(c.getString("ItemDescription"));
                        menuData.setVeg(c.getBoolean("IsVegItem"));
                        menuData.setVegNonVegSpecific(c.getBoolean("IsVegNonVegSpecific"));
                        menuData.setRecommended(c.getBoolean("IsRecommended"));
                        menuData.setNew(c.getBoolean("IsNew"));
                        menuData.setImgPath(c.getString("ImagePath"));
                        menuData.setPromotionDescription(c.getString("PromotionDescription"));
                        menuData.setVisibleOnlyMinPrice(c.getBoolean("IsVisibleOnlyMinPrice"));

                        // A JSON null for IsItem leaves the MenuData default in place instead of
                        // throwing from getBoolean.
                        if (!c.get("IsItem").toString().equalsIgnoreCase("null")) {
                            menuData.setItem(c.getBoolean("IsItem"));
                        }
                        // Items get min and max prices, with 0.0 when a price is JSON null;
                        // non-items get category id and name instead.
                        if (menuData.getItem()) {
                            if (c.get("MinPrice") != null && !(c.get("MinPrice").toString().equalsIgnoreCase("null"))) {
                                menuData.setMinPrice(c.getDouble("MinPrice"));
                            } else {
                                menuData.setMinPrice(0.0);
                            }
                            if (c.get("MaxPrice") != null && !(c.get("MaxPrice").toString().equalsIgnoreCase("null"))) {
                                menuData.setMaxPrice(c.getDouble("MaxPrice"));
                            } else {
                                menuData.setMaxPrice(0.0);
                            }
                        } else {
                            menuData.setCategoryId(c.getInt("CategoryId"));
                            menuData.setCategoryName(c.getString("CategoryName"));
                        }
                        // Unlike the other prices, a missing revised price stays null rather than
                        // 0.0, so callers can tell "no revised price" from zero.
                        if (!c.get("RevisedSellingPrice").toString().equalsIgnoreCase("null")) {
                            menuData.setRevisedSellingPrice(c.getDouble("RevisedSellingPrice"));
                        } else {
                            menuData.setRevisedSellingPrice(null);
                        }
                        if (menuData.getItem()) {
                            if (c.get("ItemPrice") != null && !(c.getString("ItemPrice").equalsIgnoreCase("null"))) {
                                menuData.setItemPrice(c.getDouble("ItemPrice"));
                            } else {
                                menuData.setItemPrice(0.0);
                            }
                        } else {
                            menuData.setCategoryId(c.getInt("CategoryId"));
                            menuData.setCategoryName(c.getString("CategoryName"));
                        }
                        if(c.getBoolean("IsVegItem"))
                        {
                            Log.e("Is Veg log","True");
                        }
                        else
                        {
                            Log.e("Is Veg log","False");
                        }


                        // Only entries flagged as items reach the list; category rows are parsed
                        // but dropped.
                        if (menuData.getItem()) menuDatas.add(menuData);


                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so entries parsed before the failure are still
                // shown.
                setRecyclerView();
            }

            // Request failures leave the list as it was.
            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    /**
     * Builds a new adapter over menuDatas and a horizontal layout manager each time; an empty
     * result leaves any earlier adapter in place.
     */
    private void setRecyclerView() {
        Log.e("setRecyclerView",""+menuDatas.size());
        if (menuDatas.size() > 0) {
            mHomeAdapter = new HomeAdapter(getActivity(), menuDatas);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerViewHome.setLayoutManager(layoutManager);
            mRecyclerViewHome.setAdapter(mHomeAdapter);
            mHomeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Starts the later-order flow. It first shows the current time plus one hour, then opens a
     * date dialog whose OK applies the date through the listener and chains into setTimePicker,
     * which sets the final text and stored time.
     */
    public void setDatePicker() {
        c = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("MM-dd-yyyy hh:mm");
        // Adding one to HOUR lets Calendar carry into the day when needed; this gives the default
        // later time shown while the dialog is open.
        c.set(Calendar.HOUR, c.get(Calendar.HOUR) + 1);
        time = mdformat.format(c.getTime());
        txtGetDateTime.setText(time);


        // c is reset to now so the date listener and time picker start from the current moment;
        // mYear, mMonth and mDay keep today for same-day checks.
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Captures the start time once; the one-hour minimum in both listeners is measured from
        // this moment.
        temp_Calender1 = Calendar.getInstance();

        //Set set already selected date
        date = (mMonth + 1) + "-" + mDay + "-" + mYear;

        // Copies the picked date onto c and sets date to "MM-dd-yyyy" text for the time picker.
        // When the date is today, it compares c's hour-and-minute digits with the captured hour
        // plus one and moves c forward an hour if they are lower.
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                Log.e("date set ", "listener");
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);
                SimpleDateFormat mdformat = new SimpleDateFormat("MM-dd-yyyy hh:mm");
                SimpleDateFormat mdformat1 = new SimpleDateFormat("MM-dd-yyyy");

                date = (selectedMonth + 1) + "-" + selectedDay + "-" + selectedYear;
                // Overrides the unpadded text built on the line above with the zero-padded format.
                date = mdformat1.format(c.getTime());

                Log.e("time set ", mdformat.format(c.getTime()));
                txtGetDateTime.setText(mdformat.format(c.getTime()));
                if (mYear == c.get(Calendar.YEAR) && mMonth == c.get(Calendar.MONTH) && mDay == c.get(Calendar.DAY_OF_MONTH)) {
                    String t1 = "" + c.get(c.HOUR) + c.get(c.MINUTE);
                    String t2 = "" + (temp_Calender1.get(temp_Calender1.HOUR) + 1) + temp_Calender1.get(temp_Calender1.MINUTE);

                    int i1 = Integer.parseInt(t1);
                    int i2 = Integer.parseInt(t2);
                    if (i1 < i2) {
                        c.set(Calendar.HOUR, c.get(Calendar.HOUR) + 1);
                        time = mdformat.format(c.getTime());
                        txtGetDateTime.setText(time + " " + (c.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM"));

                    }
                }
            }


        };
        // The dialog opens on today; its own set callback is replaced by the custom positive
        // button below, which calls the listener itself.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), datePickerListener, mYear, mMonth, mDay);


        // Cancelling still advances c one hour and shows it, so the text holds a time at least an
        // hour past c's value.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Log.e("negative ", "listener");
                    SimpleDateFormat mdformat = new SimpleDateFormat("MM-dd-yyyy hh:mm");
                    c.set(Calendar.HOUR, c.get(Calendar.HOUR) + 1);
                    time = mdformat.format(c.getTime());
                    txtGetDateTime.setText(time + " " + (c.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM"));
                }

            }
        });
        // Replacing the positive button means onDateSet runs only through this explicit call, with
        // the picker's current values, and is always followed by the time picker.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DatePicker datePicker = datePickerDialog.getDatePicker();

                    datePickerListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    Log.e("positive", "listener");
                    setTimePicker();
                }
            }
        });
        // Subtracting one second keeps today selectable while blocking earlier days.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()
                - (1000));
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time dialog on c's current time. The chosen time is checked against the
     * one-hour minimum when the date is today, then written to the text view, DateTimeAPI and the
     * stored "DateNTime".
     */
    private void setTimePicker() {
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                if (mYear == c.get(Calendar.YEAR) && mMonth == c.get(Calendar.MONTH) && mDay == c.get(Calendar.DAY_OF_MONTH)) {//Today's Date
                    // Minutes are zero-padded so the concatenated hour+minute values compare correctly
                    String t1 = "" + selectedHour + String.format("%02d", selectedMinute);
                    // Example: started at 13:30, so t2 is 14 followed by 30, giving 1430. Picking
                    // 14:05 gives t1 1405, which is lower, so the else branch runs.
                    String t2 = "" + (temp_Calender1.get(temp_Calender1.HOUR_OF_DAY) + 1) + String.format("%02d", temp_Calender1.get(temp_Calender1.MINUTE));

                    int i1 = Integer.parseInt(t1);
                    int i2 = Integer.parseInt(t2);

                    Log.e("t1", "" + i1);
                    Log.e("t2", "" + i2);
                    Log.e("hour", "" + c.get(c.HOUR));
                    Log.e("hour of day", "" + c.get(c.HOUR_OF_DAY));

                        // A time at or past the start plus one hour is kept as picked; the AM or
                        // PM suffix comes from the 24-hour selectedHour.
                        if (i1 >= i2) {
                            c.set(Calendar.HOUR,selectedHour);
                            c.set(Calendar.MINUTE, selectedMinute);
                            SimpleDateFormat mdformat = new SimpleDateFormat("hh:mm");
                            time = mdformat.format(c.getTime());
                            txtGetDateTime.setText(date + " " + time + " " + (selectedHour < 12 ? "AM" : "PM"));

                        } else {
                            // For a too-early time, the start hour plus one is used with c's
                            // existing minute, and the user is told why.
                            SimpleDateFormat mdformat = new SimpleDateFormat("hh:mm");
                            // Calendar.HOUR_OF_DAY is the 24-hour field, so adding one to it moves
                            // the clock forward by an hour and lets Calendar roll over the day as
                            // needed.
                            c.set(Calendar.HOUR_OF_DAY, temp_Calender1.get(Calendar.HOUR_OF_DAY) + 1);
                            time = mdformat.format(c.getTime());
                            Log.e("time else", time);
                            txtGetDateTime.setText(date + " " + time + " " + (c.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM"));
                            String currentTime = temp_Calender1.get(temp_Calender1.HOUR) + ":" + temp_Calender1.get(temp_Calender1.MINUTE);

                            Toast.displayError(getActivity(), "There must be atleast one hour of difference for later order or select order for now");
                        }
                    }

                 else {
                    // Any other day accepts the picked time without a minimum.
                    c.set(Calendar.HOUR,selectedHour );
                    c.set(Calendar.MINUTE, selectedMinute);
                    SimpleDateFormat mdformat = new SimpleDateFormat("hh:mm");
                    time = mdformat.format(c.getTime());
                    txtGetDateTime.setText(date + " " + time + " " + (selectedHour < 12 ? "AM" : "PM"));
                }
                // Runs on every path, so a corrected time is stored the same way as an accepted
                // one.
                DateTimeAPI = time;
                editor.putString("DateNTime", time);
                editor.commit();
                Log.e("Time", "Timepicker called");

            }
        }, mHour, mMinute, false);

        mTimePicker.show();

    }

    /**
     * On Click of Views .
     */
    @Override
    public void onClick(View view) {
        // Takes a fresh editor on each click; the button ids below decide the action.
        editor = DeliveryPrefrences.edit();
        switch (view.getId()) {
            // Offline, nothing is saved and the internet error screen opens instead.
            case R.id.btnGetMenu:
                if(Utils.isOnline(getActivity())){
                    // Stores 2 for take away and 1 for delivery, the values onResume reads back to
                    // restore the radios.
                    if (radBtnPickup.isChecked()) {
                        Log.e("radBtnPickup","checked");
                        editor.putInt("DeliveryType",2); //PickUp
                        editor.commit();

                    } else {
                        editor.putInt("DeliveryType",1);//Delivery
                        editor.commit();
                    }

                    // A now order clears the stored date; a later order stores the shown text, so
                    // returning to this screen shows it again.
                    if (rdNow.isChecked()) {
                        editor.putString("OrderDate", "").commit();
                        DeliveryFor=1;
                        editor.putString("NowLater", "now").commit();
                    } else {
                        editor.putString("OrderDate", txtGetDateTime.getText().toString()).commit();
                        editor.putString("NowLater", "later").commit();
                        DeliveryFor=2;
                    }



                    DeliveryDateTime = txtGetDateTime.getText().toString();
                    Log.e("passed date ", DeliveryDateTime);
                    // Reads back the value just committed; the default of 1 applies only if the
                    // write did not land.
                    DeliveryFlag = DeliveryPrefrences.getInt("DeliveryType", 1);
                    Log.d("DeliveryFlag",""+DeliveryFlag);
                    // The server flag picks the next screen; both get the same three extras.
                    if (IsAllowMasterCategory) {
                        Intent intent=new Intent(getActivity(), MainCategoryActivity.class);
                        intent.putExtra("DeliveryType",DeliveryFlag);
                        intent.putExtra("DeliveryFor",DeliveryFor);
                        intent.putExtra("DeliveryDateTime",DeliveryDateTime);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                    } else {
                        Intent intent=new Intent(getActivity(), MenuListContentActivity.class);
                        intent.putExtra("DeliveryType",DeliveryFlag);
                        intent.putExtra("DeliveryFor",DeliveryFor);
                        intent.putExtra("DeliveryDateTime",DeliveryDateTime);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                    }
                }
                else
                {
                    startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            // Both account links pass SkipLogin 0 to their screens.
            case R.id.txtLoginMain:
                Intent intent2 = new Intent(getActivity(), SelectLoginActivity.class);
                intent2.putExtra("SkipLogin", 0);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                break;
            case R.id.txtCreateAccount:
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("SkipLogin", 0);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                break;
            case R.id.text_show_all:
            {
                startActivity(new Intent(getActivity(), OfferListActivity.class));
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }break;

        }
    }

    /**
     * Opens the non-cancelable confirmation shown before a change discards the cart. msg is one of
     * "later", "now", "Delivery" or "Take Away", and mapDialogWidget branches on it.
     */
    private void showDialog(final String msg) {
        Log.e("shw dialog", msg);
        dialogCancelOrder = new Dialog(getActivity());
        dialogCancelOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCancelOrder.setContentView(R.layout.dialog_cancel_order);
        dialogCancelOrder.setCancelable(false);
        dialogCancelOrder.show();
        dialogCancelOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogWidget(msg);
    }

    /**
     * Mapping Dialog Views
     */
    private void mapDialogWidget(final String msg) {
        // Looks up views in the dialog, so it must run after setContentView in showDialog.
        final Button btnok = (Button) dialogCancelOrder.findViewById(R.id.btnOk);
        TextView txtMessage=(TextView) dialogCancelOrder.findViewById(R.id.message);
        txtMessage.setText("Are you sure you want to switch to the "+msg+". All the items in cart will be discarded.");
        Button btnCancel = (Button) dialogCancelOrder.findViewById(R.id.btnCancel);
        // The Cancel button is hidden when going back would land on a choice the restaurant does
        // not offer, leaving OK as the only way out.
        if(!AcceptDeliveryOrder&&msg.equalsIgnoreCase("Take Away"))
        {
            btnCancel.setVisibility(View.GONE);
        }
        if (!AcceptTakeoutOrder&&msg.equalsIgnoreCase("Delivery"))
        {
            btnCancel.setVisibility(View.GONE);
        }
        if (AllowAdvanceOrder==false&&msg.equalsIgnoreCase("now"))
        {
            btnCancel.setVisibility(View.GONE);
        }
        // OK resets the order id, wipes every saved choice in the "DeliveryType" file, and applies
        // the new choice. For "later" this opens the date picker. The table is then dropped for
        // every msg.
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderId = 0;
                // Clearing the whole file also removes OrderDate and NowLater, not just the field
                // being changed.
                DeliveryPrefrences.edit().clear().commit();

                if (msg.equalsIgnoreCase("later")) {
                    nowLater = "later";
                    setDatePicker();
                } else if(msg.equalsIgnoreCase("now")) {
                    nowLater = "now";
                    nowDateSet();
                } else if (msg.equalsIgnoreCase("Delivery")) {

                    DeliveryFlag = 1;
                } else if (msg.equalsIgnoreCase("Take Away")) {

                    DeliveryFlag = 2;
                }
                dbHelper.dropTable();
                dialogCancelOrder.dismiss();
            }
        });
        // Cancel re-checks the previous radio. The state field is set first so the resulting
        // onCheckedChanged call sees a match and does not open the dialog again.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCancelOrder.dismiss();
                //Selecting radio for previous options
                if (msg.equalsIgnoreCase("later")) {
                    // Example: cancelling "later" sets nowLater to "now" before checking rdNow;
                    // the "now" case then finds orderId non-zero and nowLater "now", and does
                    // nothing.
                    nowLater = "now";
                    rdNow.setChecked(true);
                }
                else if(msg.equalsIgnoreCase("now")) {
                    nowLater = "later";
                    rdLater.setChecked(true);
                }
                else if (msg.equalsIgnoreCase("Delivery")) {
                    DeliveryFlag = 2;
                    radBtnPickup.setChecked(true);
                }
                else if (msg.equalsIgnoreCase("Take Away")) {
                    DeliveryFlag = 1;
                    radBtnDelivery.setChecked(true);
                }
            }
        });

    }

    /**
     * Replaces any visible blocking dialog with a new one that cannot be dismissed by back or
     * outside taps, showing the given title and message.
     */
    private void showErrorDialog(String title, String error) {
        // Dismissing the old dialog first keeps two stacked dialogs from appearing when resumes
        // repeat.
        if (dialogError != null && dialogError.isShowing()) {
            dialogError.dismiss();
        }
        dialogError = new Dialog(getActivity());
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.setContentView(R.layout.dialog_maintenance);
        dialogError.setCancelable(false);
        dialogError.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogError.show();
        dialogError.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapErrorDialogWidget(title, error);

    }

    /**
     * Mapping Dialog Views
     */
    private void mapErrorDialogWidget(String title, String error) {
        // Must run after show, since the views are looked up from the dialog's content.
        txtDialogMessage = (TextView) dialogError.findViewById(R.id.txtDialogMessage);
        txtDialogTitle = (TextView) dialogError.findViewById(R.id.txtDialogTitle);

        txtDialogTitle.setText(title);
        txtDialogMessage.setText(error);

    }

    /**
     * Handles both radio groups, for user taps and for setChecked calls alike. With no order
     * (orderId 0) a change applies directly. With an order it is ignored if it matches the current
     * state and otherwise goes through the confirmation dialog.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedid) {

        // One method serves both groups because mappingWidgets registers this fragment on each.
        switch (radioGroup.getId()) {
            case R.id.TimeRadioGroup:
                switch (checkedid) {
                    case R.id.later:
                        Log.e("order id", "" + orderId);
                        Log.e("ordering text", "" + orderingForText);
                        // Going to later with no order opens the date picker only when not already
                        // in later mode, so restoring "later" in onResume does not reopen it.
                        if (orderId != 0 && nowLater.equalsIgnoreCase("later")) {
                            nowLater = "later";
                        } else {
                            if (orderId != 0) {

                                showDialog("later");
                            } else if (orderId == 0 && !nowLater.equalsIgnoreCase("later")) {

                                setDatePicker();  //Select Delivery Date and Time
                                nowLater = "later";

                            }

                        }
                        break;
                    case R.id.now:
                        Log.e("order id nw", "" + orderId);
                        Log.e("ordering text nw", "" + orderingForText);
                        // Going to now with no order refreshes the current time only on a real
                        // change.
                        if (orderId != 0 && nowLater.equalsIgnoreCase("now")) {
                            nowLater = "now";
                        } else {
                            if (orderId != 0) {
                                showDialog("now");
                            } else if (orderId == 0 && !nowLater.equalsIgnoreCase("now")) {
                                nowLater = "now";
                                nowDateSet();
                            }
                        }
                        break;
                    // RadioGroup reports -1 when its check is cleared; that resets the text to the
                    // current time.
                    default:
                        nowDateSet();
                        break;
                }

                break;
            case R.id.radGrpChooseDelivery:
                switch (checkedid) {
                    case R.id.radDelivery:
                        Log.e( "order id dl", "" + orderId);
                        Log.e( "deliveryText dl", deliveryText);
                        // Delivery needs confirmation only when an order exists and the saved flag
                        // is not 1.
                        if ((DeliveryFlag == 1 && orderId != 0) || orderId == 0) {
                        } else {
                            showDialog("Delivery" );
                        }
                        break;
                    case R.id.radPickUp:
                        Log.e( "order id ", "" + orderId);
                        Log.e("deliveryText pk", deliveryText);
                        // Take away needs confirmation only when an order exists and the saved
                        // flag is not 2.
                        if ((DeliveryFlag == 2 && orderId != 0) || orderId == 0) {
                        } else {
                            showDialog("Take Away");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * On Click of Slider Image/View
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        // Shows the slide's "extra" value, which addOfferImage sets to the map key for every
        // slide.
        android.widget.Toast.makeText(getActivity(), slider.getBundle().get("extra") + "", android.widget.Toast.LENGTH_SHORT).show();
    }
}
