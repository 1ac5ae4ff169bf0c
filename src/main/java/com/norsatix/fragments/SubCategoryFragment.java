/*
 * Shows a list of item categories for one master category, fetched from a web service, with a cart
 * footer and toolbar actions. onAttach stores the context and activity, then onCreateView reads
 * settings and the launching intent, binds views in mappingWidgets and calls addItem to load
 * categories. The addItem callback fills cIdList and the list titles in the same order, so
 * setAdapterData can map a tapped row position back to its category ID and open
 * ProductListActivity through setClick. A search result tagged 1 comes back through
 * onActivityResult to setMyData, which clears cIdList and reloads for the chosen master category.
 * onResume reads the cart totals from DBHelper and shows the footer with them, or hides it when
 * the cart is empty.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.CartActivity;
import com.norsatix.ProductListActivity;
import com.norsatix.R;
import com.norsatix.SearchProductsActivity;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;
    private TextView txtSubTotal, txtTotalQuantity;
    private DBHelper dbHelper;
    /**
     * Read from the Settings preferences in onCreateView before mappingWidgets uses it to prefix
     * the subtotal; it is empty if the setting is missing.
     */
    private String CurrencyCode = "";
    private RelativeLayout footerLayout;
    DecimalFormat formater = new DecimalFormat("0.00");
    /**
     * Master category ID from the launching intent, forced to 0 when master categories are turned
     * off in settings.
     */
    private int MainCategoryID;
    private int CategoryID;
    private Boolean IsAllowMasterCategory;
    private String MasterCategoryName;
    private TextView txtCategory;
    public Dialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private Boolean isFromMainCategory;
    private String AdvanceOrderDateTime, DeliveryAvailableMessage;
    public Dialog dialogRestAlert;
    /**
     * Stays 0 when the intent has no DeliveryFor extra; only the value 2 makes addItem send the
     * delivery date and time.
     */
    private int DeliveryFor;
    /**
     * Stays 0 without a DeliveryType extra, so the delivery-closed dialog in addItem can only
     * appear when the intent passes 1.
     */
    private int DeliveryTypeint;
    /**
     * Null when the intent lacks the extra; encodeQueryValue then turns it into the text null in
     * the request.
     */
    private String DeliveryDateTime;
    private SharedPreferences preferences, dateTimePreference;
    private SharedPreferences.Editor editor;
    private int CategoryId;
    private String CategoryName;
    /**
     * Category IDs in the same order as the titles in the list adapter, so a row position indexes
     * straight into it. Created in mappingWidgets and cleared by setMyData before each reload.
     */
    private List<Integer> cIdList;
    private ListView listView;
    RelativeLayout relativeToolbar;
    TextView txtEstTime;

    //================================================= FRAGMENT METHODS =============================================================

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);

        // The Settings preferences are read through this field here; mappingWidgets later points
        // the same field at another preferences file for the cart quantity.
        preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        dateTimePreference = mContext.getSharedPreferences("DeliveryType", Context.MODE_PRIVATE);
        progressDialog = new MyCustomProgressDialog(getActivity());
        // The loader shares progressDialog; addItem shows it and both request callbacks dismiss
        // it.
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        if (mActivity.getIntent().hasExtra("DeliveryFor")) {
            DeliveryFor = mActivity.getIntent().getIntExtra("DeliveryFor", 1);
        }
        if (mActivity.getIntent().hasExtra("DeliveryType")) {
            DeliveryTypeint = mActivity.getIntent().getIntExtra("DeliveryType", 1);
        }
        if (mActivity.getIntent().hasExtra("DeliveryDateTime")) {
            DeliveryDateTime = mActivity.getIntent().getStringExtra("DeliveryDateTime");
        }
        // Must be read before mappingWidgets, which picks the category header text from it.
        IsAllowMasterCategory = preferences.getBoolean("IsAllowMasterCategory", false);
        CategoryID = mActivity.getIntent().getIntExtra("CategoryID", 0);
        isFromMainCategory = mActivity.getIntent().getBooleanExtra("isFromMainCategory", false);
        if (IsAllowMasterCategory) {
            MainCategoryID = mActivity.getIntent().getIntExtra("MastercategoryId", 0);
        } else {
            MainCategoryID = 0;
        }
        Log.e("MainCategID", "Main CategoryID in Menu List" + MainCategoryID);
        Log.e("CategoryID", "CategoryID" + CategoryID);
        // mappingWidgets has to run first: it creates cIdList and binds listView, both of which
        // the addItem callback uses.
        mappingWidgets(rootView);
        addItem(DeliveryFor, DeliveryDateTime, MainCategoryID, CategoryID);

        return rootView;
    }

    // ================================================= MY METHODS ======================================================

    public void setMyData(int categoryID, int mastercategoryID, String masterCategoryName) {
        Log.e("11", "" + mastercategoryID);
        // Shows the picked master category name in parentheses, for example Drinks becomes (
        // Drinks ).
        txtCategory.setText(String.format("( %s )", masterCategoryName));
        Log.e("Nameme", "" + masterCategoryName);
        // Cleared so the new response's IDs start at index 0 again; otherwise they would be
        // appended after the old ones and row positions would point at stale IDs.
        cIdList.clear();
        // Requests with the master category passed in; the MainCategoryID field is left unchanged.
        addItem(DeliveryFor, DeliveryDateTime, mastercategoryID, categoryID);
    }

    /**
     * Called from the addItem callback after the adapter is set; it only writes its arguments and
     * cIdList to the log.
     */
    public void setMyDataNext(int categoryID, int mastercategoryID) {
        Log.e("12", "" + mastercategoryID);
        Log.e("category222", "" + categoryID);
        Log.e("listofcid222", "" + cIdList);
        for (int i = 0; i < cIdList.size(); i++) {
            int cat = cIdList.get(i);
        }
        Log.e("category11111", "" + categoryID);
        Log.e("listofcid", "" + cIdList);
        Log.e("Data", "Set");

    }


    @SuppressLint({"CommitPrefEdits", "DefaultLocale"})
    private void mappingWidgets(View rootView) {

        // Created each time views are bound, before any request can add to it.
        cIdList = new ArrayList<>();
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.footerLayout);
        RelativeLayout relLayoutCart = (RelativeLayout) rootView.findViewById(R.id.relLayoutCart);
        ImageView imgCart = (ImageView) rootView.findViewById(R.id.img_Cart);
        txtSubTotal = (TextView) rootView.findViewById(R.id.txtSubTotal);
        txtTotalQuantity = (TextView) rootView.findViewById(R.id.txtTotalQuantity);
        listView = (ListView) rootView.findViewById(R.id.listView);


        imgCart.setOnClickListener(this);
        relLayoutCart.setOnClickListener(this);

        // Replaces the Settings preferences held in the field; the quantity stored here is shown
        // until the database count below overwrites the same text.
        preferences = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        editor = preferences.edit();
        int totalQuantity = preferences.getInt("TotalQuantity", 0);
        txtTotalQuantity.setText(String.format("%s Item In Cart", String.valueOf(totalQuantity)));

        dbHelper = new DBHelper(getActivity());
        // The subtotal comes from the local cart database, formatted by Utils.amountFormator and
        // prefixed with the currency code read in onCreateView.
        txtSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dbHelper.getSubTotal())));
        txtTotalQuantity.setText(String.format("%d Item In Cart", dbHelper.getTotalQuantity()));

        ImageView imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
        ImageView imgBackActivity = (ImageView) rootView.findViewById(R.id.imgBackActivity);

        relativeToolbar = (RelativeLayout) rootView.findViewById(R.id.relativeToolbar);


        imgBackActivity.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        txtCategory = (TextView) rootView.findViewById(R.id.txtCategory);
        TextView txtSubTitle = (TextView) rootView.findViewById(R.id.txtSubTitle);

        // This local shadows the field, which now points at the cart preferences, so the
        // restaurant name is read from Settings.
        SharedPreferences preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String RestaurantName = preferences.getString("RestaurantName", "");
        txtSubTitle.setText(RestaurantName);

        // With master categories on, the header shows the intent's CategoryName in parentheses;
        // otherwise it is blank.
        if (IsAllowMasterCategory) {
            txtCategory.setText(String.format("(%s)", getActivity().getIntent().getStringExtra("CategoryName")));
        } else {
            txtCategory.setText("");
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the footer reflects items added or removed on
        // other screens.
        if (dbHelper.getTotalQuantity() > 0) {
            // Bottom padding of 60 dp is added only while the footer is visible and removed when
            // it is hidden.
            listView.setPadding(0, 0, 0, Utils.dpToPx(60));
            footerLayout.setVisibility(View.VISIBLE);
            // hideView plays the slide-in-up animation on the footer and sets it visible when the
            // animation ends.
            hideView(footerLayout);
            txtSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dbHelper.getSubTotal())));
            txtTotalQuantity.setText(String.format("%d Item In Cart", dbHelper.getTotalQuantity()));
        } else {
            listView.setPadding(0, 0, 0, 0);
            footerLayout.setVisibility(View.GONE);
        }
    }

    //================================================= ON-CLICK EVENTS =================================================================

    @Override
    public void onClick(View v) {
        // Each cart control opens CartActivity only while online and shows an error toast
        // otherwise; search does the same for SearchProductsActivity.
        switch (v.getId()) {
            case R.id.txtTotalQuantity:

                if (Utils.isOnline(mActivity)) {
                    mContext.startActivity(new Intent(getActivity(), CartActivity.class));
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }

                break;

            case R.id.relLayoutCart:
                if (Utils.isOnline(mContext)) {
                    mContext.startActivity(new Intent(getActivity(), CartActivity.class));
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
                break;

            case R.id.img_Cart:

                if (Utils.isOnline(mContext)) {
                    mContext.startActivity(new Intent(getActivity(), CartActivity.class));
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }

                break;

            case R.id.imgBackActivity:
                mActivity.onBackPressed();
                break;

            case R.id.imgSearch:

                if (Utils.isOnline(mActivity)) {
                    Intent intent = new Intent(getActivity(), SearchProductsActivity.class);
                    // Started from the activity with request code 100, the same code
                    // onActivityResult checks.
                    getActivity().startActivityForResult(intent, 100);
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }


                break;
        }
    }

    // ================================================= MY METHODS ======================================================

    private void addItem(int deliveryFor, String deliveryDateTime, final int MasterCateogryID, final int CategoryID) {
        // Shown before the request; onSuccess and onFailure both dismiss it.
        progressDialog.show();
        // editor is reassigned here to the DeliveryType preferences so the chosen date and time
        // are stored there.
        editor = dateTimePreference.edit();
        Log.e("Menulist for & date", " For: " + deliveryFor + "  time:" + deliveryDateTime + "MasterId" + MasterCateogryID);

        String url;
        // Only the delivery-for value 2 sends the date and time; any other value sends an empty
        // dateTime and stores a single space.
        if (deliveryFor == 2) {
            // The date and time is percent-encoded, for example 10:30 AM becomes 10%3A30%20AM;
            // ordertypeid comes from the saved DeliveryType, default 1.
            url = "http://203.0.113.10:744/aPi/api/GetAllItemCategoriesForMobile?restaurantid=1&MasterCategoryId=" + MasterCateogryID + "&dateTime=" + encodeQueryValue(deliveryDateTime) + "&ordertypeid=" + dateTimePreference.getInt("DeliveryType", 1);
            Log.e("URL Item", url);
            editor.putString("DeliveryDateTime", deliveryDateTime);
            editor.apply();
            // Turns any spaces still left in the URL into %20.
            url = url.replaceAll(" ", "%20");
        } else {
            url = "http://203.0.113.10:744/aPi/api/GetAllItemCategoriesForMobile?restaurantid=1&MasterCategoryId=" + MasterCateogryID + "&dateTime=" + "" + "&ordertypeid=" + dateTimePreference.getInt("DeliveryType", 1);
            Log.e("URL Item", url);
            editor.putString("DeliveryDateTime", " ");
            editor.commit();
        }
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    // Both messages are read from the first Data element only; an empty Data array
                    // or a missing key throws JSONException and ends in the error toast.
                    AdvanceOrderDateTime = jsonArray.getJSONObject(0).getString("AdvanceOrderDateTime");
                    DeliveryAvailableMessage = jsonArray.getJSONObject(0).getString("DeliveryAvailableMessage");
                    // A non-empty AdvanceOrderDateTime means the restaurant is closed: the dialog
                    // is shown and no categories are listed.
                    if (!Utils.isEmpty(AdvanceOrderDateTime)) {
                        showDialog("Restaurant Closed", "Our restaurant is closed at these time. We will accept your order from " + AdvanceOrderDateTime);
                    } else {

                        // Titles and IDs are filled in one loop, so menuTitles[i] and
                        // cIdList.get(i) describe the same category.
                        String[] menuTitles = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // The CategoryId and CategoryName fields end up holding the last
                            // element's values.
                            CategoryId = object.getInt("CategoryId");
                            CategoryName = object.getString("CategoryName");

                            Log.e("cate1", String.valueOf(CategoryId));
                            cIdList.add(CategoryId);
                            menuTitles[i] = CategoryName;
                        }
                        setAdapterData(menuTitles,MasterCateogryID);
                        setMyDataNext(CategoryID, MasterCateogryID);

                        // Checked after the list is filled, so the delivery-closed dialog appears
                        // over the loaded categories.
                        if (!Utils.isEmpty(DeliveryAvailableMessage) && DeliveryTypeint == 1) {
                            showDialog("Delivery Closed", "Delivery is closed for your selected date & time. Please select another date and time");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(mActivity, "Unable to load categories. Please try again later.");
                }
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String result) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Returns the text null for a null value. URLEncoder turns spaces into +, which is then
     * replaced with %20; if UTF-8 is unsupported the raw value is returned.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void showDialog(String title, String message) {
        // The dialog is not cancelable, so only its OK button closes it, and that button also
        // leaves the screen through onBackPressed.
        dialogRestAlert = new Dialog(mActivity);
        dialogRestAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestAlert.setContentView(R.layout.dialog_restopen);
        dialogRestAlert.setCancelable(false);
        dialogRestAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogRestAlert.show();
        // The size is set after show(), making the dialog fill the parent's width with its height
        // wrapped to the content.
        dialogRestAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapErrorDialogWidget(title, message);

    }

    /**
     * Must run after setContentView in showDialog, since it looks up views in dialogRestAlert's
     * layout.
     */
    private void mapErrorDialogWidget(String title, String message) {
        final TextView txtDialogMessage = (TextView) dialogRestAlert.findViewById(R.id.txtDialogMessage);
        final TextView txtDialogTitle = (TextView) dialogRestAlert.findViewById(R.id.txtDialogTitle);
        Button btnOkNet = (Button) dialogRestAlert.findViewById(R.id.btnOkNet);
        btnOkNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRestAlert.dismiss();
                mActivity.onBackPressed();
            }
        });
        txtDialogTitle.setText(title);
        txtDialogMessage.setText(message);
    }

    /**
     * Opens ProductListActivity with the tapped category ID as id and its row position as index.
     */
    private void setClick(String string, int CategoryID, int i, int MasterCategoryID) {

        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        Log.e("cate2", String.valueOf(this.CategoryID));
        if (!isFromMainCategory) {
            Log.e("cate3", String.valueOf(this.CategoryID));
            intent.putExtra("id", CategoryID);

        } else {
            Log.e("cate4", String.valueOf(CategoryID));
            intent.putExtra("id", CategoryID);

        }
        intent.putExtra("index", i);
        if (isFromMainCategory) {
            Log.e("MainCategoryIDmenu", String.valueOf(MasterCategoryID));
            intent.putExtra("MainCategoryID", MasterCategoryID);
        } else {
            Log.e("MainCategoryIDmenu1", String.valueOf(MainCategoryID));
            intent.putExtra("MainCategoryID", MainCategoryID);
        }
        intent.putExtra("MainCategoryID", MasterCategoryID);
        startActivity(intent);


    }

    /**
     * Binds the titles to item_category_list rows, using the framework text1 view for each title.
     */
    void setAdapterData(String[] menuTitles,final  int  MasterCategoryID) {
        ArrayAdapter<String> YourAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_category_list,
                android.R.id.text1,
                menuTitles);
        listView.setAdapter(YourAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) listView.getItemAtPosition(position);
                // The row position indexes cIdList, which relies on it holding exactly this
                // response's IDs in list order.
                setClick(value, cIdList.get(position), position,MasterCategoryID);
            }
        });


    }

    /**
     * Loads slide_in_up, starts it on the view and sets the view visible when the animation ends.
     */
    private void hideView(final View view) {
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(bottomUp);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here before onCreateView, which uses both to read preferences and intent extras.
        this.mContext = context;
        mActivity = getActivity();
    }

    //================================================= ViewPager Adapter =============================================================

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragments and titles are kept in two parallel lists; addFragment appends to both so a
         * position gives the matching page and title.
         */
        private List<Fragment> mFragmentList = new ArrayList<>();
        private List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        Fragment getCurrentFragment(int position) {
            return mFragmentList.get(position);
        }

        void clearFragmentStack() {
            // Replaces both lists with new empty ones rather than clearing them in place.
            mFragmentList = new ArrayList<>();
            mFragmentTitleList = new ArrayList<>();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK, and 100 matches the search launch in onClick.
        if (requestCode == 100 & resultCode == -1 & data != null) {
            Log.e("TagfromMenu", String.valueOf(data.getIntExtra("Tag", 0)));
            // Only results tagged 1 show the picked master category. Any other tag, or a missing one,
            // which reads as 0, is ignored.
            if (data.getIntExtra("Tag", 0) == 1) {
                setMyData(data.getIntExtra("categoryId", 0), data.getIntExtra("MasterCategoryId", 0), data.getStringExtra("MasterCategoryName"));
            }
        }
    }

}
