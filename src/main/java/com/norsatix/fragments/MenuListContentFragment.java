/*
 * Shows a restaurant menu as swipeable tabs, one MenuListFragment per item category fetched from a
 * web service, with a footer that sums up the local cart database. onAttach stores the context and
 * activity. onCreateView then reads the delivery settings from the launching intent and from
 * preferences, builds the widgets in mappingWidgets and calls addItem. On success, addItem's
 * callback rebuilds the adapter pages and cIdList together, attaches the adapter and selects the
 * tab of the requested category. When the search screen returns through onActivityResult,
 * setMyData reloads through the same path, and the sort popup only signals the fragment on the
 * current tab.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.CartActivity;
import com.norsatix.R;
import com.norsatix.SearchProductsActivity;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListContentFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private RelativeLayout footerLayout;
    private TextView txtSubTotal, txtTotalQuantity, txtCategory;
    private Context mContext;
    private Activity mActivity;
    private DBHelper dbHelper;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read in onCreateView before mappingWidgets runs, so the footer subtotal is shown with this
     * currency prefix.
     */
    private String CurrencyCode = "";
    /**
     * progressDialog is shared with asyncWebServiceLoader. dialogRestAlert holds the alert most
     * recently built by showDialog, and mapErrorDialogWidget looks up its views there.
     */
    public Dialog progressDialog, dialogRestAlert;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * CategoryId holds the last id parsed in the response loop, MainCategoryID the master id taken
     * from the intent or 0, and CategoryID the category the intent asked to show.
     */
    private int CategoryId, MainCategoryID, CategoryID;
    private ViewPagerAdapter adapter;
    private String MasterCategoryName, CategoryName;
    /**
     * IsAllowMasterCategory starts from preferences but is overwritten whenever a sort option is
     * picked.
     */
    private Boolean IsAllowMasterCategory, isFromMainCategory;
    private ImageView imgSorting;
    DecimalFormat formater = new DecimalFormat("0.00");
    /**
     * Stays 0 when the intent lacks the extra, which addItem handles like any value other than 2:
     * no date goes into the request.
     */
    private int DeliveryFor;
    /**
     * Only the value 1 lets the "Delivery Closed" alert appear after a load.
     */
    private int DeliveryTypeint;
    private String DeliveryDateTime, AdvanceOrderDateTime, DeliveryAvailableMessage;
    private SharedPreferences dateTimePreference;

    /**
     * Only page selection is handled. When the device is offline it shows an error toast and does
     * not record the position.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            if (!Utils.isOnline(mContext)) {
                Toast.displayError(getActivity(), "No Network Available...!Try Later");
            } else {

                currentPosition = position;

                Log.e("ALLDATA", "" + adapter.getCount());
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    TextView txtEstTime;
    RelativeLayout relativeToolbar;
    /**
     * Category ids in tab order: index i is the pager position of that category. It is recreated
     * in mappingWidgets and on each successful load.
     */
    private List<Integer> cIdList;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menulist, container, false);
        preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        dateTimePreference = mContext.getSharedPreferences("DeliveryType", Context.MODE_PRIVATE);
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        CurrencyCode = preferences.getString("CurrencyCode", "");


        // Each extra is read only when present, so a missing extra leaves the field at its default
        // and the fallback of 1 is never used.
        if (mActivity.getIntent().hasExtra("DeliveryFor")) {
            DeliveryFor = mActivity.getIntent().getIntExtra("DeliveryFor", 1);
        }

        if (mActivity.getIntent().hasExtra("DeliveryType")) {
            DeliveryTypeint = mActivity.getIntent().getIntExtra("DeliveryType", 1);
        }

        if (mActivity.getIntent().hasExtra("DeliveryDateTime")) {
            DeliveryDateTime = mActivity.getIntent().getStringExtra("DeliveryDateTime");
        }

        IsAllowMasterCategory = preferences.getBoolean("IsAllowMasterCategory", false);
        CategoryID = mActivity.getIntent().getIntExtra("CategoryID", 0);
        isFromMainCategory = mActivity.getIntent().getBooleanExtra("isFromMainCategory", false);
        // When master categories are off, the request is sent with MasterCategoryId 0.
        if (IsAllowMasterCategory) {
            MainCategoryID = mActivity.getIntent().getIntExtra("MastercategoryId", 0);
        } else {
            MainCategoryID = 0;
        }
        Log.e("MainCategID", "Main CategoryID in Menu List" + MainCategoryID);
        Log.e("CategoryID", "CategoryID" + CategoryID);
        mappingWidgets(view);
        // Must follow mappingWidgets, because the request callback uses viewPager, adapter and
        // cIdList, which are created there.
        addItem(DeliveryFor, DeliveryDateTime, MainCategoryID, CategoryID);
        return view;
    }

    /**
     * Reloads the tabs for another master category and category, for example after search returns
     * Tag 1. The MainCategoryID field is not changed, so the search button still sends the value
     * read in onCreateView.
     */
    public void setMyData(int categoryId, int masterCategoryId, String masterCategoryName) {
        Log.e("11", "" + masterCategoryId);
        txtCategory.setText(String.format("( %s )", masterCategoryName));
        Log.e("Nameme", "" + masterCategoryName);
        addItem(DeliveryFor, DeliveryDateTime, masterCategoryId, categoryId);
    }

    // Selects the tab showing the given category (the last match wins, first tab if none)
    public void setMyDataNext(int CategoryID, int mainCategoryId) {
        Log.e("12", "" + mainCategoryId);
        Log.e("category222", "" + CategoryID);
        Log.e("listofcid222", "" + cIdList);
        int position = 0;
        // The Integer element is unboxed before comparing, so values and not references are
        // matched. With cIdList [4, 7, 9] and CategoryID 7, position becomes 1. mainCategoryId is
        // only logged.
        for (int i = 0; i < cIdList.size(); i++) {
            if (cIdList.get(i) == CategoryID) {
                position = i;
            }
        }

        Log.e("category11111", "" + CategoryID);
        Log.e("listofcid", "" + cIdList);
        Log.e("Data", "Set");
        // With an empty cIdList the position stays 0.
        viewPager.setCurrentItem(position);
    }

    @SuppressLint({"CommitPrefEdits", "DefaultLocale"})
    private void mappingWidgets(View view) {
        // Must exist before the first response appends to it.
        cIdList = new ArrayList<>();
        footerLayout = (RelativeLayout) view.findViewById(R.id.footerLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        RelativeLayout relLayoutCart = (RelativeLayout) view.findViewById(R.id.relLayoutCart);
        ImageView imgCart = (ImageView) view.findViewById(R.id.img_Cart);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        txtSubTotal = (TextView) view.findViewById(R.id.txtSubTotal);
        txtTotalQuantity = (TextView) view.findViewById(R.id.txtTotalQuantity);
        // Once an adapter is attached, the tab labels come from its getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        imgCart.setOnClickListener(this);
        relLayoutCart.setOnClickListener(this);

        // Created here so that the first response takes the branch that clears it instead of
        // creating another one.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // From here on, preferences refers to this file and not to "Settings".
        preferences = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        editor = preferences.edit();

        int quantity = preferences.getInt("TotalQuantity", 0);
        // The stored quantity is shown first and is replaced a few lines below by the count from
        // the database.
        txtTotalQuantity.setText(String.format("%s Item In Cart", String.valueOf(quantity)));

        dbHelper = new DBHelper(getActivity());

        txtSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dbHelper.getSubTotal())));
        // %d needs the integer returned by getTotalQuantity, and DefaultLocale is suppressed for
        // this formatting.
        txtTotalQuantity.setText(String.format("%d Item In Cart", dbHelper.getTotalQuantity()));

        ImageView imgSearch = (ImageView) view.findViewById(R.id.imgSearch);
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBackActivity);
        relativeToolbar = (RelativeLayout) view.findViewById(R.id.relativeToolbar);

        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        txtCategory = (TextView) view.findViewById(R.id.txtCategory);
        TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);

        SharedPreferences tagPref = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String RestName = tagPref.getString("RestaurantName", "");
        txtSubTitle.setText(RestName);

        imgSorting = (ImageView) view.findViewById(R.id.imgsorting);
        // High-to-low passes true and low-to-high passes false to setupFragmentViewPager. The
        // choice is also stored in IsAllowMasterCategory, the field that earlier decided the
        // header label and master id.
        imgSorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(getActivity(), imgSorting);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_sorting, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.action_hightolow:
                                IsAllowMasterCategory = true;
                                setupFragmentViewPager(true);
                                break;
                            case R.id.action_lowtohigh:
                                IsAllowMasterCategory = false;
                                setupFragmentViewPager(false);
                                break;

                        }


                        // Returning true marks the click as handled, including for ids that match
                        // no case.
                        return true;
                    }
                });
                popup.show();
            }
        });
        // The bracketed header label comes from the intent's CategoryName only when master
        // categories are allowed. Otherwise it is blank.
        if (IsAllowMasterCategory) {
            String categoryName = getActivity().getIntent().getStringExtra("CategoryName");

            txtCategory.setText(String.format("(%s)", categoryName));
        } else {
            txtCategory.setText("");
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onResume() {
        // Recomputed on every resume, so coming back from the cart shows the current quantity and
        // subtotal. The 60dp bottom padding keeps the last rows from sitting under the footer.
        super.onResume();

        if (dbHelper.getTotalQuantity() > 0) {
            viewPager.setPadding(0, 0, 0, dpToPx(60));
            footerLayout.setVisibility(View.VISIBLE);
            // Plays the slide-in animation on the footer, which was already made visible on the
            // line above.
            hideView(footerLayout);
            txtSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dbHelper.getSubTotal())));
            txtTotalQuantity.setText(String.format("%d Item In Cart", dbHelper.getTotalQuantity()));
        } else {
            viewPager.setPadding(0, 0, 0, 0);
            footerLayout.setVisibility(View.GONE);
        }
    }

    public int dpToPx(int dp) {
        // Uses the system display density and truncates. For example, 60dp at density 2.0 gives
        // 120px, and at 1.5 gives 90px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View view) {
        // Each cart target opens CartActivity only when online. Search starts for a result with
        // request code 100, which onActivityResult below matches.
        switch (view.getId()) {
            case R.id.img_Cart:


                if (Utils.isOnline(mContext)) {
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
            case R.id.txtTotalQuantity:
                if (Utils.isOnline(mActivity)) {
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
                    Intent i = new Intent(getActivity(), SearchProductsActivity.class);
                    i.putExtra("IsFromCategory", true);
                    i.putExtra("MainCategoryID", MainCategoryID);
                    mActivity.startActivityForResult(i, 100);
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }

                break;
        }
    }

    /**
     * Builds the category request from the master id Id. The date is included only when
     * DeliveryFor is 2, and it is saved under "DeliveryDateTime". Otherwise the request's date is
     * empty and a single space is saved. The order type comes from the "DeliveryType" preference,
     * defaulting to 1. CID is the category selected once the tabs are built.
     */
    private void addItem(int DeliveryFor, String Date, final int Id, final int CID) {

        // Dismissed in every callback path: on success, after a JSON error, and on failure.
        progressDialog.show();
        editor = dateTimePreference.edit();
        String url;
        Log.e("Menulist for & date", " For: " + DeliveryFor + "  time:" + Date + "MasterId" + Id);
        if (DeliveryFor == 2) {
            url = "http://203.0.113.10:744/aPi/api/GetAllItemCategoriesForMobile?restaurantid=" + 1 + "&MasterCategoryId=" + Id + "&dateTime=" + Date + "&ordertypeid=" + dateTimePreference.getInt("DeliveryType", 1);
            Log.e("URL Item", url);

            editor.putString("DeliveryDateTime", Date);
            editor.apply();

            // Only this branch encodes spaces, so a date and time separated by a space is sent
            // with %20 between them.
            url = url.replaceAll(" ", "%20");

        } else {
            String URLTime = "";
            url = "http://203.0.113.10:744/aPi/api/GetAllItemCategoriesForMobile?restaurantid=" + 1 + "&MasterCategoryId=" + Id + "&dateTime=" + URLTime + "&ordertypeid=" + dateTimePreference.getInt("DeliveryType", 1);
            Log.e("URL Item", url);

            editor.putString("DeliveryDateTime", " ");
            // commit writes synchronously, whereas the other branch uses the asynchronous apply.
            editor.commit();
        }


        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("response", "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The first element of Data carries both status fields. An empty array makes
                    // getJSONObject(0) throw JSONException, which leads to the error toast.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    AdvanceOrderDateTime = jsonArray.getJSONObject(0).getString("AdvanceOrderDateTime");
                    DeliveryAvailableMessage = jsonArray.getJSONObject(0).getString("DeliveryAvailableMessage");

                    // A non-empty AdvanceOrderDateTime shows the closed alert and leaves the tabs
                    // unbuilt.
                    if (!Utils.isEmpty(AdvanceOrderDateTime)) {
                        showDialog("Restaurant Closed", "Our restaurant is closed at these time. We will accept your order from " + AdvanceOrderDateTime);
                    } else {

                        // Clearing the adapter lists and cIdList together keeps them the same
                        // length, because each loop pass appends to both at index i.
                        if (adapter != null) {

                            adapter.clearFragmentStack();
                            cIdList = new ArrayList<>();
                        } else {

                            adapter = new ViewPagerAdapter(getChildFragmentManager());
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CategoryId = obj.getInt("CategoryId");
                            CategoryName = obj.getString("CategoryName");
                            Log.e("cate1",String.valueOf(CategoryId));
                            setupViewPager(CategoryName, CategoryId, i, Id);
                            cIdList.add(CategoryId);
                        }

                        // The adapter is attached first so that setMyDataNext selects a position
                        // in the new page set.
                        setAdapterData();
                        setMyDataNext(CID, Id);


                        // Checked only after the tabs exist, so this alert appears over an already
                        // built menu.
                        if (!Utils.isEmpty(DeliveryAvailableMessage) && DeliveryTypeint == 1) {
                            showDialog("Delivery Closed", "Delivery is closed for your selected date & time. Please select another date and time");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(mActivity, "Unable to load menu. Please try again later");
                }
                // Also runs after the catch block, where the dialog was already dismissed, and a
                // second dismiss has no effect.
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String response) {
                // Failure only hides the progress dialog, so the tabs from the previous load stay
                // as they were.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * The alert cannot be cancelled, so only its OK button closes it, and that button also leaves
     * the screen through onBackPressed. The full width is applied after show().
     */
    private void showDialog(String Title, String Message) {
        dialogRestAlert = new Dialog(mActivity);
        dialogRestAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestAlert.setContentView(R.layout.dialog_restopen);
        dialogRestAlert.setCancelable(false);
        dialogRestAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogRestAlert.show();
        dialogRestAlert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapErrorDialogWidget(Title, Message);
    }

    /**
     * An empty adapter returns early so getCurrentFragment is never asked for position 0 of an
     * empty list. The flag reaches the fragment as the string "true" or "false".
     */
    private void setupFragmentViewPager(Boolean IsAllowMasterCategory) {
        Log.e("value", String.valueOf(IsAllowMasterCategory));
        Log.e("currentitem", String.valueOf(viewPager.getCurrentItem()));
        if (adapter.getCount() == 0) {
            return;
        }
        Fragment fragment = adapter.getCurrentFragment(viewPager.getCurrentItem());
        if (fragment instanceof MenuListFragment) {
            ((MenuListFragment) fragment).onResumeFragment("" + IsAllowMasterCategory);
        }


    }

    /**
     * Looks up the views inside dialogRestAlert, so it must run after setContentView in
     * showDialog.
     */
    private void mapErrorDialogWidget(String Title, String Message) {
        TextView txtTitle, txtMessage;
        Button btnOk;
        txtMessage = (TextView) dialogRestAlert.findViewById(R.id.txtDialogMessage);
        txtTitle = (TextView) dialogRestAlert.findViewById(R.id.txtDialogTitle);
        btnOk = (Button) dialogRestAlert.findViewById(R.id.btnOkNet);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRestAlert.dismiss();
                mActivity.onBackPressed();
            }

        });

        txtTitle.setText(Title);

        txtMessage.setText(Message);
    }

    private void setupViewPager(String CategoryName, int CategoryId, int i, int MainCategoryID) {
        MenuListFragment menuListFragment = new MenuListFragment();

        Bundle bundle = new Bundle();
        Log.e("cate2",String.valueOf(CategoryID));
        if (!isFromMainCategory) {
            Log.e("cate3",String.valueOf(CategoryID));
            bundle.putInt("id", CategoryId);
        } else {
            Log.e("cate4",String.valueOf(CategoryId));
            bundle.putInt("id", CategoryId);
        }

        bundle.putInt("index", i);
        if (isFromMainCategory) {
            Log.e("MainCategoryIDmenu",String.valueOf(MainCategoryID));
            bundle.putInt("MainCategoryID", MainCategoryID);
        } else {
            Log.e("MainCategoryIDmenu1",String.valueOf(this.MainCategoryID));
            bundle.putInt("MainCategoryID", this.MainCategoryID);
        }

        bundle.putInt("MainCategoryID", MainCategoryID);
        menuListFragment.setArguments(bundle);
        adapter.addFragment(menuListFragment, "" + CategoryName);

    }

    /**
     * Sets the same adapter instance again after its lists were swapped, so the pager and tabs
     * read the new count and titles.
     */
    void setAdapterData() {
        viewPager.removeAllViews();
        viewPager.setAdapter(adapter);
        Log.e("viewPager.getAdapter", "" + viewPager.getAdapter().getCount());
    }

    private void hideView(final View view) {
        // At the end of the slide-in, the view is set to visible, matching the state onResume
        // already gave it.
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(fadeIn);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. getItem hands
     * back the stored instance instead of creating a new one.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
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

        Fragment getCurrentFragment(int currentPosition) {
            // Returns the stored instance for that position, and an index outside the list throws.
            Fragment fragment = mFragmentList.get(currentPosition);
            return fragment;
        }

        /**
         * Replaces both lists with new empty ones, so the count drops to 0 until pages are added
         * again.
         */
        void clearFragmentStack() {
            mFragmentList = new ArrayList<>();
            mFragmentTitleList = new ArrayList<>();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, which depends on mContext and mActivity being set.
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires request code 100 from the search launch, RESULT_OK and non-null data. Only Tag
        // 1 reloads the tabs, with the returned category and master category.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK & data != null) {

            Log.e("TagfromMenu",String.valueOf(data.getIntExtra("Tag", 0)));
            if (data.getIntExtra("Tag", 0) == 1) {
                setMyData(data.getIntExtra("categoryId", 0), data.getIntExtra("MasterCategoryId", 0), data.getStringExtra("MasterCategoryName"));
            }



        }

    }
}
