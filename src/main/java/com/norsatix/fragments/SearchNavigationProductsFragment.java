/*
 * Runs a live product search. Once the search box holds more than two characters, each edit sends
 * a GET to the item-search endpoint, passing the order type and date read from the "DeliveryType"
 * preferences. The JSON rows are parsed into SearchData and shown through a fresh SearchAdapter.
 * Tapping a result goes through the listener: tag 0 opens CustomiseOrderActivity with a formatted
 * price, and other tags open SubCategoryActivity with delivery extras copied from the host
 * activity's intent. onAttach must run before onCreateView, because mapWidgets and openSoftInput
 * use mContext and mActivity. The request callback and the listener share data, and the listener
 * indexes it by row.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.CustomiseOrderActivity;
import com.norsatix.R;
import com.norsatix.SubCategoryActivity;
import com.norsatix.adapters.SearchAdapter;
import com.norsatix.data.SearchData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNavigationProductsFragment extends Fragment implements View.OnClickListener {
    private String TAG = "SearchProductsFragment";
    private EditText edtSearch;
    private RecyclerView recyclerSearchResult;
    private ImageView imgNoData;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private List<SearchData> data;
    private SearchAdapter searchAdapter;
    private ProgressDialog progressDialog;
    /**
     * Read from the host intent with default 1 and only forwarded to SubCategoryActivity; the
     * search request reads its order type from pref instead.
     */
    private int DeliveryFor, DeliveryTypeint;
    /**
     * DeliveryType holds the name of a preferences file, set in onCreateView, not a delivery type
     * value. DeliveryDateTime is null when the host intent lacks that extra.
     */
    private String DeliveryType, DeliveryDateTime;
    private SharedPreferences pref;
    private Context mContext;
    private Activity mActivity;
    private SharedPreferences preferences;
    /**
     * Taken from the "IsFromCategory" intent extra, default false, and passed to every
     * SearchAdapter this class builds.
     */
    private Boolean categoryFlag;
    /**
     * Overwritten by each parsed row, so the adapter receives the MasterCategoryName of the last
     * row in the latest response; null before the first successful parse.
     */
    private String MainCategoryName;
    /**
     * Each response scrolls the list to this position and then resets it to 0.
     */
    private int currentVisiblePosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_products, container, false);
        // Must be set before mapWidgets, which opens the preferences file under this name.
        DeliveryType = "DeliveryType";

        mapWidgets(view);

        return view;
    }

    /**
     * Builds the empty result list and the progress dialog, which is shared with the loader. It
     * reads delivery values from the host intent and wires the search box listeners.
     */
    public void mapWidgets(View view) {
        data = new ArrayList<>();
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // pref is the store that getSearchResults reads "DeliveryType" and "OrderDate" from.
        pref = mContext.getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        DeliveryFor = mActivity.getIntent().getIntExtra("DeliveryFor", 1);
        DeliveryTypeint = mActivity.getIntent().getIntExtra("DeliveryType", 1);
        DeliveryDateTime = mActivity.getIntent().getStringExtra("DeliveryDateTime");
        preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        categoryFlag = mActivity.getIntent().getBooleanExtra("IsFromCategory",false);
        Log.e("categoryfrommapping",String.valueOf(categoryFlag));
        //Widgets mapping
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);
        imgBack.setVisibility(View.GONE);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // Focuses the box and raises the keyboard so typing can start at once.
        edtSearch.requestFocus();
        openSoftInput(edtSearch);
        recyclerSearchResult = (RecyclerView) view.findViewById(R.id.recyclerSearchResult);
        recyclerSearchResult.setVisibility(View.GONE);
        recyclerSearchResult.setHasFixedSize(true);
        recyclerSearchResult.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Event assign
        imgBack.setOnClickListener(this);

        //Search Edit text Listener
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e(TAG, "beforeTextChanged: " + charSequence.toString() + " " + i + i2 + i1);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e(TAG, "onTextChanged: " + charSequence + i + i1 + i2);

                // Queries start at three characters: "pa" sends nothing, while "pan" sends a
                // request. Every further edit at that length or more sends another request.
                if (edtSearch.getText().toString().length() > 2) {
                    getSearchResults(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e(TAG, "afterTextChanged: " + editable);
                // Uses the same three-character threshold. Dropping below it hides the list and
                // dismisses any dialog still shown by an in-flight request.
                if (edtSearch.getText().toString().length() > 2) {
                    recyclerSearchResult.setVisibility(View.VISIBLE);
                    imgNoData.setVisibility(View.GONE);

                } else {
                    recyclerSearchResult.setVisibility(View.GONE);
                    imgNoData.setVisibility(View.GONE);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The Done action, or an Enter key-down, only hides the keyboard and consumes the
                // event. Searching already happens on every text change.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    closeKeabord();

                    return true;
                }
                return false;
            }
        });



    }


    @Override
    public void onResume() {
        super.onResume();
        openSoftInput(edtSearch);
        // On return to this screen with a query of three or more characters, the search is re-run
        // for the current text.
        if (edtSearch.getText().length() > 2) {
            if (imgNoData.getVisibility() == View.VISIBLE) {
                imgNoData.setVisibility(View.GONE);
            }
            // Whatever its prior state, the dialog ends up dismissed before the new request
            // starts.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            progressDialog.dismiss();
            getSearchResults(edtSearch.getText().toString());
        }

    }

    @Override
    public void onClick(View view) {
        //Back button delegates to the activity's back handling
        mActivity.onBackPressed();
    }

    /**
     * Installs an adapter over a new empty list first, so old results disappear while the request
     * is pending. The callback later replaces both data and the adapter.
     */
    private void getSearchResults(CharSequence searchText) {
        data = new ArrayList<>();
        Log.e("getSearchResults2", String.valueOf(categoryFlag));
        searchAdapter = new SearchAdapter(getActivity(), data, false, listener,categoryFlag,MainCategoryName);
        recyclerSearchResult.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        Log.e(TAG, "getSearchResults: restaurantid=1&searchtext=" + searchText + "&orderTypeId=" + pref.getInt("DeliveryType", 1) + "&datetime=" + pref.getString("OrderDate", ""));
        // Restaurant id is fixed at 1. The text is URI-encoded, the order type defaults to 1 and
        // the date defaults to an empty string.
        String url = "http://203.0.113.10:744/aPi/api/GetItemListForSearching?restaurantid=1&searchtext=" + Uri.encode(searchText.toString()) + "&orderTypeId=" + pref.getInt("DeliveryType", 1) + "&datetime=" + pref.getString("OrderDate", "");
        // Uri.encode already escapes spaces in the search text, so this mainly escapes spaces in
        // the unencoded OrderDate value.
        url = url.replaceAll(" ", "%20");
        Log.e("serverurlofserach", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "SearchResults:" + result);
                try {
                    JSONObject mResultObject = new JSONObject(result);
                    // When Success is false, data stays empty and the keyboard is hidden. Control
                    // then falls through to the adapter rebuild below, which hides the empty list.
                    if (mResultObject.getBoolean("Success")) {
                        JSONArray jsonArray = mResultObject.getJSONArray("Data");
                        data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            SearchData searchData = new SearchData();
                            searchData.setItemId(jsonObject.getInt("Id"));
                            searchData.setSpicyness(jsonObject.getInt("Spicyness"));
                            // A JSON null converts to the string "null", so the price is set only
                            // when a real value arrives. Otherwise the field stays unset and
                            // sendCategoryID falls back to min/max pricing.
                            if (!jsonObject.get("RevisedSellingPrice").toString().equalsIgnoreCase("null")) {
                                searchData.setRevisedSellingPrice(jsonObject.getDouble("RevisedSellingPrice"));
                            }
                            searchData.setName(jsonObject.getString("Name"));
                            searchData.setItemPrice(jsonObject.getDouble("ItemPrice"));
                            searchData.setDesc(jsonObject.getString("ItemDescription"));
                            searchData.setVeg(jsonObject.getBoolean("IsVegItem"));
                            searchData.setOutOfStock(jsonObject.getBoolean("OutOfStock"));
                            searchData.setVegNonVegSpecific(jsonObject.getBoolean("IsVegNonVegSpecific"));
                            searchData.setRecommended(jsonObject.getBoolean("IsRecommended"));
                            searchData.setNew(jsonObject.getBoolean("IsNew"));
                            searchData.setImgPath(jsonObject.getString("ImagePath"));
                            searchData.setTag(jsonObject.getInt("Tag"));
                            searchData.setMasterCategoryName(jsonObject.getString("MasterCategoryName"));
                            searchData.setMasterCategoryId(jsonObject.getInt("MasterCategoryId"));
                            searchData.setPromotionDescription(jsonObject.getString("PromotionDescription"));
                            searchData.setVisibleOnlyMinPrice(jsonObject.getBoolean("IsVisibleOnlyMinPrice"));
                            // MinPrice and MaxPrice are set only when non-null; sendCategoryID
                            // formats the displayed price from them.
                            if (!jsonObject.isNull("MinPrice")) {
                                searchData.setMinPrice(jsonObject.getDouble("MinPrice"));
                            }
                            if (!jsonObject.isNull("MaxPrice")) {
                                searchData.setMaxPrice(jsonObject.getDouble("MaxPrice"));
                            }

                            MainCategoryName = jsonObject.getString("MasterCategoryName");
                            data.add(searchData);
                        }

                        recyclerSearchResult.setVisibility(View.VISIBLE);
                    } else {
                        edtSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    }
                } catch (Exception e) {

                    recyclerSearchResult.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    Toast.displayError(getActivity(), "Some results could not be loaded...!Try Later");
                }
                Log.e("searchAdapter3", String.valueOf(categoryFlag));
                // Runs for every response, parsed or not. If requests overlap, the last response
                // to arrive decides what the list shows.
                searchAdapter = new SearchAdapter(getActivity(), data, false, listener, categoryFlag,MainCategoryName);
                recyclerSearchResult.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                recyclerSearchResult.getLayoutManager().scrollToPosition(currentVisiblePosition);
                currentVisiblePosition = 0;
                // An empty result hides the list.
                if (data.size() == 0) {
                    recyclerSearchResult.setVisibility(View.GONE);
                    imgNoData.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(final String result) {
                Log.e(TAG, "onFailure: " + result);
                // The list is made visible again, but it still holds the empty adapter installed
                // at the start of getSearchResults.
                recyclerSearchResult.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a non-forced request, on behalf of the focused view.
     */
    public void openSoftInput(View view) {
        view.requestFocus();
        InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAttach(Context context) {
        // Stores the context and host activity for mapWidgets, openSoftInput, the listener and
        // closeKeabord.
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * Given to every SearchAdapter, and receives the taps on result rows.
     */
    MainCategoryItemClickListener listener = new MainCategoryItemClickListener() {
        @Override
        public void getItem(int masterCategoryID, int categoryID, String MasterCategoryName) {

            Intent intent = new Intent(mContext, SubCategoryActivity.class);
            intent.putExtra("DeliveryType", DeliveryTypeint);
            intent.putExtra("DeliveryFor", DeliveryFor);
            intent.putExtra("DeliveryDateTime", DeliveryDateTime);
            intent.putExtra("CategoryID", categoryID);
            intent.putExtra("MastercategoryId",masterCategoryID);
            intent.putExtra("CategoryName", MasterCategoryName);
            mContext.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
        }

        @Override
        public void sendCategoryID(int itemId, int tag, int categoryId, String categoryTitle) {
            Log.e("Sendacategory ==>" + tag, String.valueOf(itemId));
            String CURRENCY_CODE = preferences.getString("CurrencyCode", "");
            closeKeabord();
            // Hides the results before leaving for the next screen. onResume later re-runs the
            // search and shows them again.
            recyclerSearchResult.setVisibility(View.GONE);
            Double mMinPrice = data.get(itemId).getMinPrice();
            Double mMaxPrice = data.get(itemId).getMaxPrice();
            String str_menuItemPrice = "";
            if (data.get(itemId).getRevisedSellingPrice() != null) {
                str_menuItemPrice = CURRENCY_CODE + " " + data.get(itemId).getRevisedSellingPrice();
            } else {
                if (!data.get(itemId).getVisibleOnlyMinPrice()) {
                    if (mMinPrice.equals(mMaxPrice)) {
                        str_menuItemPrice = CURRENCY_CODE + " " + mMinPrice;
                    } else {
                        str_menuItemPrice = CURRENCY_CODE + " " + mMinPrice + " - " + mMaxPrice;
                    }
                } else {
                    str_menuItemPrice = CURRENCY_CODE + " " + mMinPrice;
                }

            }

            Intent intent = new Intent();
            // Tag 0 leads to the customise screen; every other tag leads to the sub-category
            // screen through getItem.
            if (tag == 0) { //Tag 0 opens the customise screen for the item
                if (Utils.isOnline(mContext)) {
                    if (Utils.isOnline(mContext)) {
                        Intent updateIntent = new Intent(getActivity(), CustomiseOrderActivity.class);
                        // The customise screen receives the server item id, name, image path and
                        // the price to pay as text, without the currency code it adds itself.
                        updateIntent.putExtra("id", data.get(itemId).getItemId());
                        updateIntent.putExtra("name", data.get(itemId).getName());
                        updateIntent.putExtra("imagepath", data.get(itemId).getImgPath());
                        updateIntent.putExtra("ItemDescription", data.get(itemId).getDesc());
                        // Strips the "X " prefix, so the extra holds "250.0" or "100.0 - 150.0".
                        updateIntent.putExtra("revisedPrice", str_menuItemPrice.replace(CURRENCY_CODE + " ", ""));
                        mContext.startActivity(updateIntent);
                    } else {
                        Toast.displayError(getActivity(), "No Network Available...!Try Later");
                    }
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
            } else {
                Log.e("ElseforCategory" + tag, String.valueOf(itemId));
                intent.putExtra("Tag", tag);
                intent.putExtra("categoryId", data.get(itemId).getItemId());
                intent.putExtra("MasterCategoryId",data.get(itemId).getMasterCategoryId());
                intent.putExtra("MasterCategoryName",categoryTitle);
                // Passes categoryId as both the master and category id, and the item name as the
                // category title.
                getItem(categoryId, categoryId, data.get(itemId).getName());
            }
        }
    };

    /**
     * Hides the keyboard for whichever view currently has focus; does nothing when no view is
     * focused.
     */
    private void closeKeabord() {
        View view = mActivity.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
