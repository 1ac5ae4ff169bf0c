/*
 * Shows menu entries fetched from the item web service with fixed query values, together with a
 * cart footer showing item count and subtotal. onCreateView reads the currency code from the
 * Settings preferences, then mapWidget binds the views, fills the footer and starts the first
 * load. onResumeFragment, called through FragmentLifecycle, loads the list again. Each response
 * entry becomes a MenuData, either as an item with prices or as a category with an id and name,
 * and setRecyclerView then shows either a new MenuListAdapter or the no-data image. Tapping the
 * cart area opens CartActivity when online, and onResume shows the footer only while the DBHelper
 * cart holds any quantity.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.norsatix.R;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferListFragment extends Fragment implements FragmentLifecycle, View.OnClickListener {

    private RelativeLayout footerLayout;
    /**
     * Progress dialog toggled by showProgress and hideProgress, both of which tolerate null.
     */
    public Dialog pd;
    SharedPreferences preferences;
    MenuListContentFragment fragment;
    /**
     * Null until the first response reaches the parse step. Each successful parse replaces it.
     */
    private ArrayList<MenuData> menuDatas;
    private RecyclerView recyclerView;
    private ImageView imgNoData;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private TextView txtTotalQuantity, txtSubTotal;
    private DBHelper dbHelper;
    private Context mContext;
    private Activity mActivity;
    private String DeliveryType = "DeliveryType";
    /**
     * Prefix for every amount shown in the footer. It is empty when the Settings preferences hold
     * no currency code.
     */
    private String CurrencyCode = "";
    DecimalFormat formater = new DecimalFormat("0.00");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_list, container, false);
        fragment = (MenuListContentFragment) getFragmentManager().findFragmentById(R.id.fragment_container_menu_list);
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), pd);
        getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        // Must be assigned before mapWidget runs, because mapWidget reads TotalQuantity from it.
        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        pd = new MyCustomProgressDialog(getActivity());

        mapWidget(view);
        return view;
    }

    private void mapWidget(View view) {
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        txtTotalQuantity = (TextView) view.findViewById(R.id.txtTotalQuantity);
        txtSubTotal = (TextView) view.findViewById(R.id.txtSubTotal);

        // Stored quantity from preferences, defaulting to 0.
        int totalQty = preferences.getInt("TotalQuantity", 0);

        dbHelper = new DBHelper(getActivity());

        RelativeLayout relLayoutCart = (RelativeLayout) view.findViewById(R.id.relLayoutCart);
        relLayoutCart.setOnClickListener(this);

        footerLayout = (RelativeLayout) view.findViewById(R.id.footerLayout);
        // The footer texts are set several times and the last assignments win. The quantity shown
        // comes from the stored TotalQuantity, and the subtotal comes from DBHelper.getSubTotal().
        txtSubTotal.setText(CurrencyCode + " " + Utils.amountFormator(dbHelper.getSubTotal()));
        txtTotalQuantity.setText(dbHelper.getTotalQuantity() + " Item In Cart");

        txtTotalQuantity.setText(String.valueOf(totalQty) + " Item In Cart");
        int amount = preferences.getInt("SubTotal", 0);
        txtSubTotal.setText(CurrencyCode + " " + Utils.amountFormator(amount));
        dbHelper = new DBHelper(getActivity());
        txtSubTotal.setText(CurrencyCode + " " + Utils.amountFormator(dbHelper.getSubTotal()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Loading starts once imgNoData and recyclerView are bound, so the callback can use them.
        getDataDefault();

    }

    public void getDataDefault() {
        showProgress();
        // The query values are fixed. Concatenating the Java null yields the literal text null for
        // the last two parameters, and dateTime is a single space.
        String URL = "http://203.0.113.10:744/aPi/api/GetAllItemsForMobile" + "?categoryId=" + "-2" + "&restaurantId=" + "1" + "&dateTime=" +
                " " + "&orderTypeId=" + "1" + "&mastercategoryid=" + null
                + "&ishighertolower=" + null;
        // Encodes that space, so the dateTime parameter is sent as %20.
        URL = URL.replaceAll(" ", "%20");
        Log.e("MenuListURL", URL);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, URL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("AllItemCategories", response);
                try {
                    JSONObject load = new JSONObject(response);
                    // A missing Data array throws before menuDatas is replaced, so the catch
                    // decides what is shown.
                    JSONArray data = load.getJSONArray("Data");
                    menuDatas = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        Log.e("ItemId", data.getJSONObject(i).getInt("ItemId") + "");
                        Log.e("ItemName", data.getJSONObject(i).getString("ItemName"));
                        Log.e("ItemDescription", data.getJSONObject(i).getString("ItemDescription"));
                        Log.e("isVeg", data.getJSONObject(i).getBoolean("IsVegItem") + "");
                        JSONObject jsonObject = data.getJSONObject(i);
                        MenuData menuData = new MenuData();
                        menuData.setItemId(jsonObject.getInt("ItemId"));
                        menuData.setSpicyness(jsonObject.getInt("Spicyness"));
                        menuData.setName(jsonObject.getString("ItemName"));
                        menuData.setDesc(jsonObject.getString("ItemDescription"));
                        menuData.setVeg(jsonObject.getBoolean("IsVegItem"));
                        menuData.setVegNonVegSpecific(jsonObject.getBoolean("IsVegNonVegSpecific"));
                        menuData.setRecommended(jsonObject.getBoolean("IsRecommended"));
                        menuData.setNew(jsonObject.getBoolean("IsNew"));
                        menuData.setImgPath(jsonObject.getString("ImagePath"));
                        menuData.setPromotionDescription(jsonObject.getString("PromotionDescription"));
                        menuData.setVisibleOnlyMinPrice(jsonObject.getBoolean("IsVisibleOnlyMinPrice"));
                        // get throws if the key is absent. A JSON null prints as null, in which
                        // case setItem is skipped and MenuData keeps its own default.
                        if (!jsonObject.get("IsItem").toString().equalsIgnoreCase("null"))
                            menuData.setItem(jsonObject.getBoolean("IsItem"));
                        // Items carry prices and categories carry an id and name. A JSON null
                        // price becomes 0.0; for example, MinPrice null with MaxPrice 12.5 stores
                        // 0.0 and 12.5.
                        if (menuData.getItem()) {
                            if (!jsonObject.isNull("MinPrice"))
                                menuData.setMinPrice(jsonObject.getDouble("MinPrice"));
                            else
                                menuData.setMinPrice(0.0);
                            if (!jsonObject.isNull("MaxPrice"))
                                menuData.setMaxPrice(jsonObject.getDouble("MaxPrice"));
                            else
                                menuData.setMaxPrice(0.0);
                        } else {
                            menuData.setCategoryId(jsonObject.getInt("CategoryId"));
                            menuData.setCategoryName(jsonObject.getString("CategoryName"));
                        }

                        // Unlike the other prices, a null revised price stays null rather than
                        // becoming 0.0.
                        if (!jsonObject.get("RevisedSellingPrice").toString().equalsIgnoreCase("null"))
                            menuData.setRevisedSellingPrice(jsonObject.getDouble("RevisedSellingPrice"));
                        else
                            menuData.setRevisedSellingPrice(null);

                        // For categories, this repeats the id and name assignment from above with
                        // the same values.
                        if (menuData.getItem()) {
                            if (jsonObject.get("ItemPrice") != null && !jsonObject.getString("ItemPrice").equalsIgnoreCase("null"))
                                menuData.setItemPrice(jsonObject.getDouble("ItemPrice"));
                            else
                                menuData.setItemPrice(0.0);
                        } else {
                            menuData.setCategoryId(jsonObject.getInt("CategoryId"));
                            menuData.setCategoryName(jsonObject.getString("CategoryName"));
                        }
                        if(jsonObject.getBoolean("IsVegItem")){
                            Log.e("Is Veg log", "True");
                        } else {
                            Log.e("Is Veg log", "False");
                        }
                        menuDatas.add(menuData);
                    }

                    hideProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On the first load, a parse failure before the list is created leaves it
                    // null, and the empty list then makes setRecyclerView show the no-data image.
                    // On later loads, either the entries parsed before the error or the previous
                    // list are kept.
                    if (menuDatas == null)
                        menuDatas = new ArrayList<>();
                    hideProgress();
                }
                // Runs after both a successful parse and a parse error, but not after onFailure,
                // which only closes the dialog.
                setRecyclerView();
            }

            @Override
            public void onFailure(String Message) {
                hideProgress();
            }
        });
    }

    private void setRecyclerView() {
        Log.e("setRecyclerView", "" + menuDatas.size());
        // With zero entries, the list is hidden and the no-data image shown. Otherwise a new
        // adapter is attached with the shared listener and 0 as its last argument.
        if (menuDatas.size() <= 0) {
            imgNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            MenuListAdapter adapter = new MenuListAdapter(getActivity(), menuDatas, listener, 0);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards category selections to the host activity only when that activity is a
     * MenuListContentActivity; mainCategoryId is not passed on.
     */
    MainCategoryItemClickListener listener = new MainCategoryItemClickListener() {
        @Override
        public void sendCategoryID(int mainCategoryId, int categoryId, int deptId, String title) {
            Log.e("categoryid", categoryId + "");
            if (getActivity() instanceof MenuListContentActivity) {
                ((MenuListContentActivity) getActivity()).updateData(categoryId, deptId, title);
            }
        }

        // Item selections are ignored here.
        @Override
        public void getItem(int mainId, int position, String value) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // dbHelper is created in mapWidget, which runs in onCreateView before onResume.
        if (dbHelper.getTotalQuantity() > 0) {
            footerLayout.setVisibility(View.VISIBLE);
            // hideView slides the footer in and leaves it visible. The texts are then refreshed
            // from the cart database.
            hideView(footerLayout);
            txtSubTotal.setText(CurrencyCode + " " + Utils.amountFormator(dbHelper.getSubTotal()));
            txtTotalQuantity.setText(dbHelper.getTotalQuantity() + " Item In Cart");

        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plays slide_in_up on the view and sets it visible when the animation ends. The caller has
     * already made the view visible, so the listener only confirms that state.
     */
    private void hideView(final View view) {
        Animation slideUp = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(slideUp);
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment(String mCategoryName) {
        // Each FragmentLifecycle resume fetches the list again; the category name is not used.
        getDataDefault();
    }

    public void showProgress() {
        // The isShowing check keeps repeated loads from calling show on a dialog that is already
        // open.
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
    }

    public void hideProgress() {
        if (pd != null)
            pd.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relLayoutCart) {
            // mContext and mActivity come from onAttach. When offline, a tap only shows an error
            // toast.
            if (Utils.isOnline(this.mContext)) {
                this.mContext.startActivity(new Intent(getActivity(), CartActivity.class));
                mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
            } else
                Toast.displayError(getActivity(), "No Network Available...!Try Later");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // getActivity() already returns the host here because super.onAttach has run.
        mActivity = getActivity();
    }
}
