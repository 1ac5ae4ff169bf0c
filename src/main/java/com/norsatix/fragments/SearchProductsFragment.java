/*
 * Lets the user type a product search, shows the matching items fetched over HTTP in a list, and
 * then passes the chosen item on. Once the text reaches three characters, each edit calls
 * getSearchResults. That method clears the list, sends a GET request and, on a successful reply,
 * parses the JSON Data array into SearchData rows bound to a fresh SearchAdapter. The adapter
 * reports taps through the listener field, which either opens CustomiseOrderActivity for the item
 * or returns category details to the host activity as a result. The listener reads the shared data
 * list by the index it receives, so it always sees the rows of the latest response. mContext and
 * mActivity are set in onAttach, which runs before onCreateView, and mapWidgets depends on them.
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

/**
 * Reads IsFromCategory from the host activity's intent and may finish that activity, with or
 * without a result, when a row is tapped.
 */
public class SearchProductsFragment extends Fragment implements View.OnClickListener {

    private String TAG = SearchProductsFragment.class.getSimpleName();

    private EditText edtSearch;
    private RecyclerView recyclerSearchResult;
    private ImageView imgNoData;

    private Context mContext;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private List<SearchData> data;
    private SearchAdapter searchAdapter;
    private SharedPreferences pref;
    /**
     * Row to scroll to after a response is bound; it is reset to 0 straight after use.
     */
    private int currentVisiblePosition = 0;
    private SharedPreferences preferences;
    /**
     * Overwritten for every parsed item, so it ends as the master category name of the last item
     * in the latest response; it is passed to each new adapter and into the category result.
     */
    private String MainCategoryName;
    /**
     * Holds the SharedPreferences file name; inside that file the key DeliveryType holds the order
     * type id sent with each search.
     */
    private String DeliveryType;
    /**
     * Copied from the host intent's IsFromCategory extra, false when absent, and handed to every
     * SearchAdapter.
     */
    private Boolean categoryFlag;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_products, container, false);
        // Must be set before mapWidgets, which opens the preferences file by this name.
        DeliveryType = "DeliveryType";
        mapWidgets(view);
        return view;
    }

    public void mapWidgets(View view) {
        data = new ArrayList<>();
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        pref = mContext.getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The extra is read from the activity's intent, not from fragment arguments, so the host
        // activity decides the flag.
        categoryFlag = mActivity.getIntent().getBooleanExtra("IsFromCategory", false);
        Log.e("categoryfrommapping", String.valueOf(categoryFlag));
        ImageView imgBackBtn = (ImageView) view.findViewById(R.id.imgBack);
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // Focuses the search box and raises the keyboard so typing can start at once.
        edtSearch.requestFocus();
        openSoftInput(edtSearch);
        recyclerSearchResult = (RecyclerView) view.findViewById(R.id.recyclerSearchResult);
        recyclerSearchResult.setVisibility(View.GONE);
        recyclerSearchResult.setHasFixedSize(true);
        recyclerSearchResult.setLayoutManager(new LinearLayoutManager(getActivity()));

        imgBackBtn.setOnClickListener(this);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e(TAG, "beforeTextChanged: " + s.toString() + " " + start + (after) + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: " + s + (start) + (before) + count);
                // A search needs at least three characters: "piz" sends a request, "pi" does not.
                // Every further edit past that point sends another request.
                if (edtSearch.getText().toString().length() > 2) {

                    getSearchResults(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e(TAG, "afterTextChanged: " + s);
                // Toggles the list only; under three characters the list is hidden and the
                // progress dialog is dismissed if it is showing.
                if (edtSearch.getText().toString().length() > 2) {

                    recyclerSearchResult.setVisibility(View.VISIBLE);
                    imgNoData.setVisibility(View.GONE);
                } else {
                    recyclerSearchResult.setVisibility(View.GONE);
                    imgNoData.setVisibility(View.GONE);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard or a hardware Enter key-down only hides the keyboard
                // and consumes the event; other actions return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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
        if (edtSearch.getText().length() > 2) {
            if (imgNoData.getVisibility() == View.VISIBLE) {
                imgNoData.setVisibility(View.GONE);
            }
            // Re-runs the current query on resume so the list is rebuilt with the present
            // preference values.
            if (!progressDialog.isShowing()) progressDialog.show();
            progressDialog.dismiss();

            getSearchResults(edtSearch.getText().toString());

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so any click here means going back.
        mActivity.onBackPressed();
    }

    private void getSearchResults(CharSequence s) {

        // Binds an empty list straight away so rows from the previous query are cleared while the
        // request runs.
        data = new ArrayList<>();
        Log.e("getSearchResults2", String.valueOf(categoryFlag));
        searchAdapter = new SearchAdapter(getActivity(), data, false, listener,categoryFlag,MainCategoryName);
        recyclerSearchResult.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        Log.e(TAG, "getSearchResults: restaurantid=1&searchtext=" + s + "&orderTypeId=" + pref.getInt("DeliveryType", 1) + "&datetime=" + pref.getString("OrderDate", ""));
        // restaurantid is fixed at 1, orderTypeId falls back to 1 and datetime falls back to an
        // empty string when the preferences hold no value.
        String strUrl1 = "http://203.0.113.10:744/aPi/api/" + "GetItemListForSearching?restaurantid=" + 1 + "&searchtext=" + Uri.encode(String.valueOf(s)) + "&orderTypeId=" + pref.getInt("DeliveryType", 1) + "&datetime=" + pref.getString("OrderDate", "");
        // Uri.encode already turns spaces in the search text into %20, so this step only affects
        // spaces in the unencoded OrderDate value.
        String strUrl = strUrl1.replaceAll(" ", "%20");
        Log.e("serverurlofserach", strUrl);

        asyncWebServiceLoader.getStringResult(Request.Method.GET, strUrl, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "SearchResults:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When Success is false the keyboard is hidden and data stays the empty list
                    // from the start of the call, so the block after the try hides the list.
                    if (jsonObject.getBoolean("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // A new list is built here; rows added before a parse error stay in it and
                        // are still bound after the catch.
                        data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            SearchData receiptcounterName = new SearchData();
                            receiptcounterName.setItemId(obj.getInt("Id"));
                            receiptcounterName.setSpicyness(obj.getInt("Spicyness"));
                            // A JSON null prints as "null", so the revised price is left unset,
                            // which the listener uses to choose how to format the price.
                            if (!obj.get("RevisedSellingPrice").toString().equalsIgnoreCase("null")) {
                                receiptcounterName.setRevisedSellingPrice(obj.getDouble("RevisedSellingPrice"));
                            }

                            receiptcounterName.setName(obj.getString("Name"));
                            receiptcounterName.setItemPrice(obj.getDouble("ItemPrice"));
                            receiptcounterName.setDesc(obj.getString("ItemDescription"));
                            receiptcounterName.setVeg(obj.getBoolean("IsVegItem"));
                            receiptcounterName.setOutOfStock(obj.getBoolean("OutOfStock"));
                            receiptcounterName.setVegNonVegSpecific(obj.getBoolean("IsVegNonVegSpecific"));
                            receiptcounterName.setRecommended(obj.getBoolean("IsRecommended"));
                            receiptcounterName.setNew(obj.getBoolean("IsNew"));
                            receiptcounterName.setImgPath(obj.getString("ImagePath"));
                            receiptcounterName.setTag(obj.getInt("Tag"));
                            receiptcounterName.setMasterCategoryName(obj.getString("MasterCategoryName"));
                            receiptcounterName.setMasterCategoryId(obj.getInt("MasterCategoryId"));
                            receiptcounterName.setPromotionDescription(obj.getString("PromotionDescription"));
                            receiptcounterName.setVisibleOnlyMinPrice(obj.getBoolean("IsVisibleOnlyMinPrice"));
                            // isNull is true for a missing key or a JSON null, so the price is
                            // left unset in either case.
                            if (!obj.isNull("MinPrice")) {
                                receiptcounterName.setMinPrice(obj.getDouble("MinPrice"));
                            }
                            if (!obj.isNull("MaxPrice")) {
                                receiptcounterName.setMaxPrice(obj.getDouble("MaxPrice"));
                            }
                            MainCategoryName=obj.getString("MasterCategoryName");

                            data.add(receiptcounterName);
                        }
                        recyclerSearchResult.setVisibility(View.VISIBLE);


                    } else {

                        edtSearch.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

                    }
                } catch (Exception e) {
                    // A parse error still shows the list, holding whatever rows were parsed before
                    // the error.
                    recyclerSearchResult.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                Log.e("searchAdapter3", String.valueOf(categoryFlag));
                // The adapter is rebuilt for every outcome (success, Success false or exception),
                // each time with the current data list.
                searchAdapter = new SearchAdapter(getActivity(), data, false, listener,categoryFlag,MainCategoryName);
                recyclerSearchResult.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                recyclerSearchResult.getLayoutManager().scrollToPosition(currentVisiblePosition);
                currentVisiblePosition = 0;
                // An empty result hides both the list and the no-data image.
                if (data.size() == 0) {
                    recyclerSearchResult.setVisibility(View.GONE);
                    imgNoData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e(TAG, "onFailure: " + response);
                // The list is shown with the empty adapter set before the request was sent.
                recyclerSearchResult.setVisibility(View.VISIBLE);

            }
        });
    }

    //Open Softkeyboard automatically
    public void openSoftInput(View view) {
        // SHOW_IMPLICIT asks for the keyboard as a soft request, so the system may decline to show
        // it.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host activity is already attached here, so getActivity returns it for later use in
        // mapWidgets and the listener.
        mActivity = getActivity();
    }

    private void closeKeabord() {

        // Hides the keyboard for whichever activity view holds focus and does nothing when no view
        // is focused.
        View view = mActivity.getCurrentFocus();
        if (view != null) {

            InputMethodManager manger = (InputMethodManager)
                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manger.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }
    /**
     * Handles taps reported by SearchAdapter; tag1 in sendCategoryID indexes the data list of the
     * latest response.
     */
    MainCategoryItemClickListener listener =new MainCategoryItemClickListener() {
        @Override
        public void sendCategoryID(int tag1, int tag, int id,String MainCategoryName) {
            Log.e("Sendacategory ==>" + tag, String.valueOf(tag1));
            String currCode = preferences.getString("CurrencyCode", "");
            closeKeabord();
            recyclerSearchResult.setVisibility(View.GONE);
            // These are the MinPrice and MaxPrice values parsed from the response, which stay
            // unset when the JSON has null for them.
            Double minPrice =  data.get(tag1).getMinPrice();
            Double maxPrice = data.get(tag1).getMaxPrice();
            String price ="";
            // With no revised price and both bounds shown, min 5.0 and max 8.0 give "CODE 5.0 -
            // 8.0", and equal bounds give "CODE 5.0". When only the minimum is to be shown it is
            // "CODE 5.0". A revised price of 4.5 always gives "CODE 4.5".
            if(data.get(tag1).getRevisedSellingPrice() == null)
            {
                if (!data.get(tag1).getVisibleOnlyMinPrice()) {
                    if (minPrice.equals(maxPrice)) {
                        price = currCode + " " + minPrice;

                    } else {
                        price = currCode + " " + minPrice +" - "+ maxPrice;
                    }

                } else {
                    price = currCode + " " + minPrice;
                }
            }

            else
            {
                price = currCode + " " + data.get(tag1).getRevisedSellingPrice();
            }
            Intent intent = new Intent();
            // Tag 0 opens the item for customising and closes the search host. Any other tag
            // returns the category details to the caller instead.
            if (tag == 0) {
                if (Utils.isOnline(mContext)) {
                    if (Utils.isOnline(mContext)) {
                        Intent i = new Intent(getActivity(), CustomiseOrderActivity.class);
                        i.putExtra("id", data.get(tag1).getItemId());
                        i.putExtra("name", data.get(tag1).getName());
                        i.putExtra("imagepath", data.get(tag1).getImgPath());
                        i.putExtra("ItemDescription", data.get(tag1).getDesc());
                        // Strips the currency prefix so the extra holds only the number part, e.g.
                        // "5.0 - 8.0".
                        i.putExtra("revisedPrice", price.replace(currCode + " ", ""));
                        mContext.startActivity(i);
                        mActivity.finish();
                    } else {

                        Toast.displayError(getActivity(), "No Network Available...!Try Later");
                    }
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!Try Later");
                }
            } else {

                Log.e("ElseforCategory" + tag, String.valueOf(tag1));
                    intent.putExtra("Tag", tag);
                    intent.putExtra("categoryId", data.get(tag1).getItemId());
                    intent.putExtra("MasterCategoryId", data.get(tag1).getMasterCategoryId());
                    intent.putExtra("MasterCategoryName", MainCategoryName);
                    // The caller receives RESULT_OK with the item id as categoryId, its master
                    // category id, and the last parsed master category name.
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();

            }
        }

        @Override
        public void getItem(int position, int tag,String MainCategoryName) {

            Intent intent = new Intent();
            Log.e("==>" + tag, String.valueOf(position));
            intent.putExtra("MId", position);
            intent.putExtra("Id", tag);
            intent.putExtra("MasterCategoryName", MainCategoryName);
            // Uses result code 100 rather than RESULT_OK, so the caller can tell this path apart
            // from a category pick.
            mActivity.setResult(100, intent);
            mActivity.finish();
        }
    };

}
