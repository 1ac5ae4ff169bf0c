/*
 * Shows one category's menu items in a list, fetched from a web service and rebuilt whenever the
 * category, sort order or delivery settings are requested again. onCreateView reads the delivery
 * and settings preferences, binds the views through mapWidget, then calls getDataDefault.
 * getDataDefault builds the request URL, shows the progress dialog, parses the JSON reply into
 * MenuData objects and hands them to setRecyclerView. onResume reads cart totals from DBHelper to
 * show or hide a cart footer, and both the sort popup and onResumeFragment reload through
 * getDataDefault with a sort flag. Clicks open the cart or the search screen, and a search result
 * tagged 1 replaces the host with a product list.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.CartActivity;
import com.norsatix.MenuListContentActivity;
import com.norsatix.ProductListActivity;
import com.norsatix.R;
import com.norsatix.SearchProductsActivity;
import com.norsatix.adapters.MenuListAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.data.MenuData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.utils.FragmentLifecycle;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FragmentLifecycle so a host can trigger reloads through onResumeFragment, and
 * View.OnClickListener so a single onClick handles the header and cart views bound in mapWidget.
 */
public class MenuListFragment extends Fragment implements FragmentLifecycle, View.OnClickListener {
    /**
     * id is the category sent in every request and index is its position, both from the arguments;
     * temp counts onCreateView calls on this instance, so the index-0 block there runs only on the
     * first call.
     */
    int id, index, temp;
    /**
     * Master category from the arguments; it is added to the URL only when master categories are
     * allowed, and it is passed on to the adapter and the search screen.
     */
    int MainCategoryID;
    private ArrayList<MenuData> menuDatas;
    private RecyclerView recyclerView;
    private RelativeLayout footerLayout;
    private TextView txtSubTotal, txtTotalQuantity;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    SharedPreferences preferences;
    private Context mContext;
    private Activity mActivity;
    private ImageView imgNoData, imgSorting;
    /**
     * Created in onCreateView; showProgress and hideProgress do nothing while it is null.
     */
    public Dialog pd;
    private DBHelper dbHelper;
    /**
     * Replaced by a fresh list for every parsed item, so each MenuData keeps its own list of image
     * paths.
     */
    private ArrayList<String> imageBeanArrayList = new ArrayList<>();
    private String DeliveryDateTime;
    private int DeliveryFlag;
    /**
     * Read from settings on creation and overwritten by each getDataDefault call, so later reloads
     * reuse the last value passed in.
     */
    boolean isAllowMasterCategory;
    private String CurrencyCode = "";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list, container, false);
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), pd);
        // If nothing is stored, DeliveryDateTime defaults to an empty string and the order type to
        // 1; both go into every request URL.
        SharedPreferences share = getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE);
        DeliveryDateTime = share.getString("DeliveryDateTime", "");
        DeliveryFlag = share.getInt("DeliveryType", 1);
        pd = new MyCustomProgressDialog(getActivity());
        Log.e("Delivery Type", "onCreateView: " + DeliveryFlag);
        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        // Chooses which of the two URL forms getDataDefault builds.
        isAllowMasterCategory = preferences.getBoolean("IsAllowMasterCategory", false);

        mapWidget(view);
        // The fragment must be created with an arguments bundle; any int key missing from it reads
        // as 0.
        id = getArguments().getInt("id");
        index = getArguments().getInt("index");
        MainCategoryID = getArguments().getInt("MainCategoryID");
        // Loads the list immediately. The call below fires as well when index is 0 and this is the
        // instance's first onCreateView, because temp starts at 0. Passing null as the sort flag
        // writes the text null into the ishighertolower parameter.
        getDataDefault(id, DeliveryDateTime, null, isAllowMasterCategory);
        if (index == 0 && temp == 0) {
            getDataDefault(id, DeliveryDateTime, null, isAllowMasterCategory);
        }
        temp++;
        Log.e("response", "" + id);
        Log.e("MainCategoryIDresponse", "" + MainCategoryID);
        return view;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onResume() {
        // Refreshes the cart footer every time the fragment resumes, so quantities changed on
        // other screens show up on return.
        super.onResume();
        dbHelper = new DBHelper(getActivity());
        // When the cart has items, the list gets 60dp of bottom padding so its last rows can
        // scroll above the footer. For example, a cart with 3 units shows "3 Item In Cart" and the
        // formatted subtotal prefixed by the currency code.
        if (dbHelper.getTotalQuantity() > 0) {
            recyclerView.setPadding(0, 0, 0, Utils.dpToPx(60));
            footerLayout.setVisibility(View.VISIBLE);
            hideView(footerLayout);
            txtSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dbHelper.getSubTotal())));
            txtTotalQuantity.setText(String.format("%d Item In Cart", dbHelper.getTotalQuantity()));
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the slide_in_up animation on the view and keeps the view visible once the animation
     * ends.
     */
    private void hideView(final View view) {
        Animation animation;
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onClick, which starts activities and transitions through these references after
        // the fragment is attached.
        this.mContext = context;
        mActivity = getActivity();
    }


    private void mapWidget(View view) {
        imgNoData = view.findViewById(R.id.imgNoData);
        recyclerView = view.findViewById(R.id.recyclerview);
        // A fixed size lets RecyclerView skip measuring itself again when the adapter content
        // changes.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        footerLayout = view.findViewById(R.id.footerLayout);
        RelativeLayout relLayoutCart = view.findViewById(R.id.relLayoutCart);
        relLayoutCart.setOnClickListener(this);
        TextView txtSubTitle = view.findViewById(R.id.txtSubTitle);
        // Reads the restaurant name from the same Settings file for the header subtitle; an empty
        // string is shown when none is stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        txtSubTitle.setText(preferences.getString("RestaurantName", ""));
        this.txtSubTotal = view.findViewById(R.id.txtSubTotal);
        this.txtTotalQuantity = view.findViewById(R.id.txtTotalQuantity);
        ImageView imgBack = view.findViewById(R.id.imgBackActivity);
        ImageView imgSearch = view.findViewById(R.id.imgSearch);
        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgSorting = view.findViewById(R.id.imgsorting);
        imgSorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the sorting popup, low-to-high reloads with the flag "false" and high-to-low
                // with "true". Both go through onResumeFragment, so the current category and
                // master-category setting are kept. Every item click is reported as handled.
                PopupMenu popup = new PopupMenu(getActivity(), imgSorting);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_sorting, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.action_lowtohigh:
                                MenuListFragment.this.onResumeFragment(String.valueOf(false));
                                return true;

                            case R.id.action_hightolow:
                                MenuListFragment.this.onResumeFragment(String.valueOf(true));

                                return true;

                            default:
                                return true;
                        }

                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Passed to each MenuListAdapter. A category selection is forwarded to the host's updateData
     * only when the host is a MenuListContentActivity and is otherwise ignored; getItem clicks do
     * nothing.
     */
    MainCategoryItemClickListener listener = new MainCategoryItemClickListener() {
        @Override
        public void sendCategoryID(int index, int id, int MasterCategoryID, String mastercategoryname) {
            Log.e("categoryid", "" + id);
            if (getActivity() instanceof MenuListContentActivity) {
                ((MenuListContentActivity) getActivity()).updateData(id, MasterCategoryID, mastercategoryname);
            }

        }

        @Override
        public void getItem(int index, int id, String name) {

        }


    };

    /**
     * Overload that turns the boolean sort order into the "true" or "false" text that the URL
     * carries.
     */
    public void getData(int id, String DeliveryDateTime, boolean isHigherToLower, boolean isAllowMasterCategory) {
        getDataDefault(id, DeliveryDateTime, String.valueOf(isHigherToLower), isAllowMasterCategory);
    }

    /**
     * Builds the item request for a category and loads the list asynchronously. The result
     * replaces menuDatas as a whole and redraws the list on success or on a parse error. A network
     * failure only dismisses the progress dialog and leaves the previous list on screen.
     */
    public void getDataDefault(int id, String DeliveryDateTime, String isHigherToLower, boolean isAllowMasterCategory) {
        this.isAllowMasterCategory = isAllowMasterCategory;
        showProgress();
        String REQUEST_URL = "";
        // Both forms carry the category, restaurant 1, the delivery time, the order type and the
        // sort flag; only the master-category form adds mastercategoryid.
        if (this.isAllowMasterCategory) {
            REQUEST_URL = "http://203.0.113.10:744/aPi/api/GetAllItemsForMobile" + "?categoryId=" + id + "&restaurantId=1&dateTime=" + DeliveryDateTime + "&orderTypeId=" + DeliveryFlag + "&mastercategoryid=" + MainCategoryID + "&ishighertolower=" + isHigherToLower;
        } else {
            REQUEST_URL = "http://203.0.113.10:744/aPi/api/GetAllItemsForMobile" + "?categoryId=" + id + "&restaurantId=1&dateTime=" + DeliveryDateTime + "&orderTypeId=" + DeliveryFlag + "&ishighertolower=" + isHigherToLower;
        }
        // Only spaces are encoded, so a delivery time such as "a b" is sent as "a%20b"; other
        // reserved characters pass through unchanged.
        REQUEST_URL = REQUEST_URL.replaceAll(" ", "%20");
        Log.e("MenuListURL", REQUEST_URL);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, REQUEST_URL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("AllItemCategories", response);


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any missing key or wrong type below throws JSONException, which jumps to the
                    // catch block and empties the whole list, not just the bad item.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    menuDatas = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.e("ItemId", "" + jsonArray.getJSONObject(i).getInt("ItemId"));
                        Log.e("ItemName", "" + jsonArray.getJSONObject(i).getString("ItemName"));
                        Log.e("ItemDescription", "" + jsonArray.getJSONObject(i).getString("ItemDescription"));
                        Log.e("isVeg", "" + jsonArray.getJSONObject(i).getBoolean("IsVegItem"));

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        MenuData menuData = new MenuData();
                        menuData.setItemId(jsonObject1.getInt("ItemId"));
                        menuData.setSpicyness(jsonObject1.getInt("Spicyness"));
                        menuData.setName(jsonObject1.getString("ItemName"));
                        menuData.setDesc(jsonObject1.getString("ItemDescription"));
                        menuData.setVeg(jsonObject1.getBoolean("IsVegItem"));
                        menuData.setOutOfStock(jsonObject1.getBoolean("OutOfStock"));
                        menuData.setVegNonVegSpecific(jsonObject1.getBoolean("IsVegNonVegSpecific"));
                        menuData.setRecommended(jsonObject1.getBoolean("IsRecommended"));
                        menuData.setNew(jsonObject1.getBoolean("IsNew"));
                        menuData.setImgPath(jsonObject1.getString("ImagePath"));
                        // Each item's ItemImage array is reduced to its ImagePath strings, kept in
                        // array order.
                        JSONArray jArray1 = jsonObject1.getJSONArray("ItemImage");
                        imageBeanArrayList = new ArrayList<>();
                        for (int j = 0; j < jArray1.length(); j++) {
                            Log.e("jArray" + j, "" + jArray1.getJSONObject(j).getString("ImagePath"));
                            imageBeanArrayList.add(jArray1.getJSONObject(j).getString("ImagePath"));
                        }
                        menuData.setItemImage(imageBeanArrayList);
                        menuData.setPromotionDescription(jsonObject1.getString("PromotionDescription"));
                        menuData.setVisibleOnlyMinPrice(jsonObject1.getBoolean("IsVisibleOnlyMinPrice"));

                        // JSONObject.get returns JSONObject.NULL for a JSON null, and its text is
                        // "null". These checks therefore skip the setter instead of failing on
                        // null fields, but get still throws if the key itself is absent.
                        if (!jsonObject1.get("IsItem").toString().equalsIgnoreCase("null")) {
                            menuData.setItem(jsonObject1.getBoolean("IsItem"));
                        }
                        if (!jsonObject1.get("UnitDescription").toString().equalsIgnoreCase("null")) {
                            menuData.setUnitDescription(jsonObject1.getString("UnitDescription"));
                        }
                        // A null revised price is stored as null rather than 0, unlike the min,
                        // max and item prices below, which fall back to 0.0.
                        if (!jsonObject1.get("RevisedSellingPrice").toString().equalsIgnoreCase("null")) {
                            menuData.setRevisedSellingPrice(jsonObject1.getDouble("RevisedSellingPrice"));
                        } else {
                            menuData.setRevisedSellingPrice(null);
                        }
                        // For entries flagged as items, min and max prices are read with 0.0 as
                        // the fallback; other entries carry a category id and name instead. The
                        // same split repeats below for ItemPrice.
                        if (menuData.getItem()) {
                            if (jsonObject1.get("MinPrice") != null && !jsonObject1.get("MinPrice").toString().equals("null")) {
                                menuData.setMinPrice(jsonObject1.getDouble("MinPrice"));
                            } else {
                                menuData.setMinPrice(0.0);
                            }
                            if (jsonObject1.get("MaxPrice") != null && !jsonObject1.get("MaxPrice").toString().equals("null")) {
                                menuData.setMaxPrice(jsonObject1.getDouble("MaxPrice"));
                            } else {
                                menuData.setMaxPrice(0.0);
                            }
                        } else {
                            menuData.setCategoryId(jsonObject1.getInt("CategoryId"));
                            menuData.setCategoryName(jsonObject1.getString("CategoryName"));
                        }
                        if (menuData.getItem()) {
                            if (jsonObject1.get("ItemPrice") != null && !jsonObject1.getString("ItemPrice").equalsIgnoreCase("null")) {
                                menuData.setItemPrice(jsonObject1.getDouble("ItemPrice"));
                            } else {
                                menuData.setItemPrice(0.0);
                            }
                        } else {
                            menuData.setCategoryId(jsonObject1.getInt("CategoryId"));
                            menuData.setCategoryName(jsonObject1.getString("CategoryName"));
                        }

                        if (jsonObject1.getBoolean("IsVegItem")) {
                            Log.e("Is Veg log", "True");
                        } else {
                            Log.e("Is Veg log", "False");
                        }
                        menuDatas.add(menuData);
                    }
                    Log.e("progress dismiss", "progress dismiss is called" + id);


                    // Dismissed before setRecyclerView so the dialog is gone whether the list or
                    // the no-data image appears.
                    hideProgress();

                } catch (JSONException e) {
                    // On a parse error the list is emptied, so setRecyclerView shows the no-data
                    // image instead of stale or partial items.
                    e.printStackTrace();
                    menuDatas = new ArrayList<>();
                    hideProgress();
                }


                // Runs after success and after a parse error, but not after onFailure.
                setRecyclerView();
            }

            @Override
            public void onFailure(String failureCallback) {
                // A failed request leaves menuDatas and the adapter untouched, so whatever was
                // shown before stays visible.
                hideProgress();
            }
        });
    }

    private void setRecyclerView() {
        Log.e("setRecyclerView", "" + menuDatas.size());
        // An empty result hides the list and shows the no-data image. Otherwise a new adapter is
        // created each time, so a reload replaces the data rather than merging it.
        if (menuDatas.size() <= 0) {
            imgNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            imgNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            MenuListAdapter mAdapter = new MenuListAdapter(getActivity(), menuDatas, listener, MainCategoryID);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onPauseFragment() {

    }

    /**
     * Reload hook used by the sort popup and by any host calling through FragmentLifecycle;
     * isHigher is the text "true" or "false".
     */
    @Override
    public void onResumeFragment(String isHigher) {
        getDataDefault(id, DeliveryDateTime, isHigher, isAllowMasterCategory);
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated reloads don't stack it;
     * hideProgress likewise dismisses only a dialog that is showing.
     */
    public void showProgress() {
        if (pd != null) {
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    public void hideProgress() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each cart and search action checks connectivity first and shows an error toast when
        // offline.
        switch (v.getId()) {
            case R.id.imgBackActivity:
                mActivity.onBackPressed();
                break;
            case R.id.img_Cart:
                if (Utils.isOnline(mContext)) {
                    mContext.startActivity(new Intent(getActivity(), CartActivity.class));
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
                break;
            case R.id.imgSearch:
                // Search is started from the host activity with request code 100. The intent marks
                // the call as coming from a category and passes the master category along.
                if (Utils.isOnline(mActivity)) {
                    Intent intent = new Intent(getActivity(), SearchProductsActivity.class);
                    intent.putExtra("IsFromCategory", true);
                    intent.putExtra("MainCategoryID", MainCategoryID);

                    mActivity.startActivityForResult(intent, 100);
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
        }
    }

    /**
     * Handles request code 100. When the result is OK and carries Tag 1, it opens
     * ProductListActivity for the returned category and master category at index 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK & data != null) {
            Log.e("TagfromMenu", String.valueOf(data.getIntExtra("Tag", 0)));
            if (data.getIntExtra("Tag", 0) == 1) {

                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                intent.putExtra("id", data.getIntExtra("categoryId", 0));
                intent.putExtra("index", 0);
                intent.putExtra("MainCategoryID", data.getIntExtra("MasterCategoryId", 0));
                startActivity(intent);
                // Finishing the host means pressing back from the product list does not return to
                // this menu.
                getActivity().finish();
            }
        }
    }
}
