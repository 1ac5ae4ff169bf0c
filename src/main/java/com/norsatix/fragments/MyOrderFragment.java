/*
 * Shows the signed-in user's orders in a paged RecyclerView and lets the user cancel an order with
 * a chosen reason. onCreateView reads the admin flag and user id from shared preferences and loads
 * page one through addData, which rebuilds the adapter. The scroll listener then fetches later
 * pages through loadNextPage, which appends to the same list. Cancelling runs from the adapter's
 * delete callback: a dialog fills a reason spinner from the server, then changeStatus posts the
 * cancellation and reloads from page one. The paging fields (currentPage, isLoading, isLastPage,
 * TOTAL_PAGES) are shared by these paths.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.adapters.MyOrderAdapter;
import com.norsatix.data.MyOrderData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.PaginationAdapterCallback;
import com.norsatix.utils.PaginationScrollListener;
import com.norsatix.utils.Toast;
import com.norsatix.views.MyCustomProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the item-selected listener for the reason spinner in the cancel dialog, so
 * onItemSelected must check which view fired it.
 */
public class MyOrderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private RecyclerView recyclerView;
    /**
     * Name of the private preferences file that holds the isAdmin flag and FrontUserId read in
     * onCreateView.
     */
    private String Session = "SilverSpoon";
    private boolean isAdmin = false;
    /**
     * Read from a long preference and narrowed to int, so ids above Integer.MAX_VALUE would wrap.
     * It is used in every order request URL.
     */
    private int frontUserId;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyOrderAdapter adapter;
    private List<MyOrderData> data;
    private ImageView imgNoData;
    private Context mContext;
    /**
     * Adapter position saved in onPause and applied once after the next full reload in addData,
     * then reset to 0.
     */
    private int currentVisiblePosition = 0;
    /**
     * Set when the scroll listener asks for another page and cleared when that page arrives, so
     * PaginationScrollListener can hold back duplicate requests.
     */
    private boolean isLoading = false;
    /**
     * Set once the page just shown equals TOTAL_PAGES; both reload paths reset it to false before
     * calling addData.
     */
    private boolean isLastPage = false;
    /**
     * Derived from the first row's TotalCount in addData via getTotalPageCount. It stays at its
     * old value when a page comes back empty.
     */
    private int TOTAL_PAGES = 0;
    private int TOTAL_ITEMS = 0;
    /**
     * Sent as PageSize in both list requests and compared with TOTAL_ITEMS before loading more.
     */
    private int PAGE_SIZE = 10;
    /**
     * 1-based page index sent as CurrentPage by loadNextPage. It is advanced in loadMoreItems
     * before the request goes out.
     */
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 1;
    private static final String TAG = "MyOrderFragment";
    private ArrayAdapter<String> arrayAdapter;
    private Activity mActivity;
    /**
     * Reason rows from the server, each holding "Id" and "Name". Index i matches spinner position
     * i+1, because position 0 is the "Select Reason" prompt.
     */
    private ArrayList<HashMap<String, String>> mapReason;
    private Dialog dialogCancelOrder;
    private TextView txtReasonLine;
    private EditText edtReason;
    private SearchableSpinner spnReasonFault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses mContext, so it only works after onAttach has run. A null active network counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_order, container, false);

        mappingWidgets(view);

        // Must run after mappingWidgets, which already passed isAdmin to the first adapter. That
        // first adapter therefore gets the default false; the adapter rebuilt in addData gets the
        // stored value.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Session, Context.MODE_PRIVATE);
        isAdmin = sharedPreferences.getBoolean("isAdmin", false);
        frontUserId = (int) sharedPreferences.getLong("FrontUserId", 0);
        //Show progress dialog
        progressDialog = new MyCustomProgressDialog(getActivity());

        // One loader is shared by all requests in this fragment and drives the same progress
        // dialog.
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        // When offline, no list request is made. InternetErrorActivity is started with request
        // code 0, and onActivityResult retries the load when it returns RESULT_OK.
        if (!isNetworkAvailable()) {
            Intent intentInternetError = new Intent(getActivity(), InternetErrorActivity.class);
            startActivityForResult(intentInternetError, 0);
        } else {
            addData();
        }
        return view;
    }

    /**
     * Creates the empty list and first adapter so the RecyclerView has something to bind before
     * any response arrives. It also attaches the paging scroll listener, whose callbacks read this
     * fragment's paging fields.
     */
    private void mappingWidgets(View view) {
        data = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MyOrderAdapter(getActivity(), data, isAdmin, listener, paginationAdapterCallback);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            // Called by PaginationScrollListener near the end of the list when isLoading and
            // isLastPage are both false. With the default PAGE_SIZE of 10, more pages are
            // requested only when the total count is above 10; for example, 23 items gives
            // requests for pages 2 and 3.
            @Override
            protected void loadMoreItems() {
                Log.e(TAG, "loadMoreItems: " + TOTAL_ITEMS + " " + TOTAL_PAGES + " " + currentPage);
                if (TOTAL_ITEMS > PAGE_SIZE)
                {
                    isLoading = true;
                    currentPage += 1;
                loadNextPage();
                }
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        adapter.notifyDataSetChanged();
        imgNoData = view.findViewById(R.id.imgNoData);
        //Set initial visibility
        imgNoData.setVisibility(View.GONE);
    }

    /**
     * Lets the adapter's retry row repeat the last failed page request. currentPage was already
     * advanced, so the retry asks for the same page again.
     */
    private PaginationAdapterCallback paginationAdapterCallback = new PaginationAdapterCallback() {
        @Override
        public void retryPageLoad() {
            loadNextPage();
        }
    };

    /**
     * Fetches page currentPage and appends its orders to data. This is the same list instance the
     * current adapter was built with in addData, so notifyDataSetChanged shows the new rows under
     * the existing ones.
     */
    private void loadNextPage() {
        String Url = "http://203.0.113.10:744/aPi/api/SelectOrderByFrontUserId?FrontUserId=" + frontUserId + "&restaurantId=1&PageSize=" + PAGE_SIZE + "&CurrentPage=" + currentPage;
        Log.e("On next", "" + Url);

        asyncWebServiceLoader.getStringResult(Request.Method.GET, Url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The footer added after the previous page is removed before new rows are added,
                // so it never sits between pages.
                adapter.removeLoadingFooter();
                isLoading = false;

                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mObject = jsonArray.getJSONObject(i);

                            MyOrderData myOrderData = new MyOrderData();
                            myOrderData.setOrderId(mObject.getInt("OrderId"));
                            myOrderData.setOrderingForNow(mObject.getBoolean("IsOrderingForNow"));
                            myOrderData.setOrderType(mObject.getInt("OrderType"));
                            myOrderData.setOrderStatus(mObject.getInt("OrderStatus"));

                            // The server time, for example "…T14:05:30", is reformatted to "…
                            // 14:05", dropping the seconds. If parsing fails, the order date is
                            // left unset and the row is still added.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                Date date = format.parse(mObject.getString("OrderDate"));
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String formattedDate = format1.format(date);
                                myOrderData.setOrderDate(formattedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // JSONObject.NULL prints as "null", so a JSON null for DateDifference
                            // is shown as "Expired" rather than as the text "null".
                            if (mObject.get("DateDifference").toString().equalsIgnoreCase("null")) {
                                myOrderData.setTimeRemaining("Expired");
                            } else {
                                myOrderData.setTimeRemaining(mObject.getString("DateDifference"));
                                Log.e("dateDifference", "" + mObject.getString("DateDifference"));
                            }
                            if (mObject.get("RefundReason").toString().equalsIgnoreCase("null")) {
                                myOrderData.setRefundReason("");
                            } else {
                                myOrderData.setRefundReason(mObject.getString("RefundReason"));

                            }
                            // A null TotalAmount becomes 0 so that getDouble does not throw and
                            // drop the rest of the page.
                            if (mObject.get("TotalAmount").toString().equalsIgnoreCase("null")) {
                                myOrderData.setTotalAmount(0);
                            } else {
                                myOrderData.setTotalAmount(mObject.getDouble("TotalAmount"));
                            }
                            // RemainingMinutes has no null guard. A missing or null value throws
                            // JSONException, which skips this row and every row after it on the
                            // page.
                            myOrderData.setRemainingMinutes(mObject.getLong("RemainingMinutes"));

                            data.add(myOrderData);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        imgNoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // Adds a footer while more pages remain. For example, with TOTAL_PAGES 3, pages 1
                // and 2 get a footer and page 3 sets isLastPage, which stops the scroll listener.
                if (currentPage != TOTAL_PAGES)
                {
                    adapter.addLoadingFooter();
                }
                else
                {
                    isLastPage = true;
                }
            }

            @Override
            public void onFailure(String ex) {
                // Failure leaves isLoading true and currentPage advanced. The adapter's retry row
                // is the only path back, through retryPageLoad.
                adapter.showRetry(true, ex);
            }
        });
    }

    /**
     * Full reload of page one. A new list is assigned to data before the request, and a new
     * adapter is built on it in the callback, so all earlier pages are dropped. Callers that
     * reload after a change reset currentPage and isLastPage first.
     */
    private void addData() {
        data = new ArrayList<>();

        // CurrentPage is fixed at 1 here rather than taken from currentPage.
        String Url = "http://203.0.113.10:744/aPi/api/SelectOrderByFrontUserId?FrontUserId=" + frontUserId+"&restaurantId=1&PageSize="+PAGE_SIZE+"&CurrentPage=1";
        Log.e("Get Order List", "" + Url);
        progressDialog.show();

        asyncWebServiceLoader.getStringResult(Request.Method.GET, Url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    if (jsonArray.length() > 0) {
                        // TotalCount is read from the first row only and is taken as the total for
                        // all pages.
                        TOTAL_ITEMS = jsonArray.getJSONObject(0).getInt("TotalCount");
                        TOTAL_PAGES = getTotalPageCount(jsonArray.getJSONObject(0).getInt("TotalCount"));
                        Log.e(TAG, "First Load: " + TOTAL_ITEMS + TOTAL_PAGES);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mObject = jsonArray.getJSONObject(i);

                            MyOrderData myOrderData = new MyOrderData();
                            myOrderData.setOrderId(mObject.getInt("OrderId"));
                            myOrderData.setOrderingForNow(mObject.getBoolean("IsOrderingForNow"));
                            myOrderData.setOrderType(mObject.getInt("OrderType"));
                            myOrderData.setOrderStatus(mObject.getInt("OrderStatus"));

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                Date date = format.parse(mObject.getString("OrderDate"));
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String formattedDate = format1.format(date);
                                myOrderData.setOrderDate(formattedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mObject.get("DateDifference").toString().equalsIgnoreCase("null")) {
                                myOrderData.setTimeRemaining("Expired");

                            } else {
                                myOrderData.setTimeRemaining(mObject.getString("DateDifference"));
                                Log.e("dateDifference", "" + mObject.getString("DateDifference"));
                            }
                            if (mObject.get("RefundReason").toString().equalsIgnoreCase("null")) {
                                myOrderData.setRefundReason("");
                            } else {
                                myOrderData.setRefundReason(mObject.getString("RefundReason"));

                            }
                            if (mObject.get("TotalAmount").toString().equalsIgnoreCase("null")) {
                                myOrderData.setTotalAmount(0);
                            } else {
                                myOrderData.setTotalAmount(mObject.getDouble("TotalAmount"));
                            }
                            myOrderData.setRemainingMinutes(mObject.getLong("RemainingMinutes"));


                            data.add(myOrderData);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        imgNoData.setVisibility(View.VISIBLE);
                    }
                    // The dialog is dismissed on both the parsed and the JSONException paths, but
                    // not if the callback throws anything else.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

                // A fresh adapter replaces the one from mappingWidgets so it binds the new list
                // and the stored isAdmin flag. The listener and retry callback are passed again so
                // cancel and retry keep working.
                adapter = new MyOrderAdapter(getActivity(), data, isAdmin,listener,paginationAdapterCallback);
                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();

                // Restores the position saved in onPause after returning to the screen, then
                // clears it so later reloads start at the top.
                recyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
                currentVisiblePosition = 0;

                // Same footer rule as loadNextPage. With a TotalCount of 8, TOTAL_PAGES is 1 and
                // currentPage is 1, so no footer is added and isLastPage becomes true.
                if (currentPage != TOTAL_PAGES)
                {
                    adapter.addLoadingFooter();
                }
                else
                {
                    isLastPage = true;
                }
            }

            @Override
            public void onFailure(String ex) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Ceiling division by 10: the whole part of totalItems/10 plus one when there is a remainder.
     * For example, 23 gives 2.3, whole part 2, remainder 0.3, so 3 pages; 20 gives exactly 2; 0
     * gives 0. The divisor is the literal 10, not PAGE_SIZE.
     */
    private int getTotalPageCount(int totalItems) {
        Log.e(TAG, "getTotalPageCount: "+totalItems );
        double totalItemsDouble = totalItems;
        Log.e(TAG, "getTotalPageCount:Double "+totalItemsDouble );
        double current_page_double = totalItemsDouble / 10;
        Log.e(TAG, "getTotalPageCount: "+current_page_double );
        int current_page_int = (int) current_page_double;
        Log.e(TAG, "getTotalPageCount: "+current_page_int );
        double remainder = current_page_double - (double) current_page_int;
        Log.e(TAG, "getTotalPageCount: "+remainder );
        if (remainder > 0)
        {
            current_page_int = current_page_int+1;
        }
        return current_page_int;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        }
    }

    /**
     * Sends the cancellation for the order at adapterPosition in data, so the position must still
     * refer to the same row as when the dialog opened. The reason id and free text are
     * URI-encoded; "0" with typed text marks an "Other" reason.
     */
    private void changeStatus(int adapterPosition, String id, String Reason) {
        progressDialog.show();
        String Url = "http://203.0.113.10:744/aPi/api/UpdateOrderStatus?OrderId=" + data.get(adapterPosition).getOrderId() + "&userid=" + frontUserId+ "&reasonId=" + Uri.encode(id)+"&OtherReason="+Uri.encode(Reason);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, Url, new HashMap<>(),
                new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("Response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success, paging is reset and the whole list is reloaded, so the
                            // cancelled order's new status comes from the server rather than from
                            // a local edit.
                            if (jsonObject.getBoolean("Success")) {

                                Toast.displayError(getActivity(), "Order Cancelled Successfully");
                                currentPage=PAGE_START;
                                isLastPage = false;
                                addData();
                            } else {
                                Toast.displayError(getActivity(), "Try Again");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.displayError(getActivity(), "Try Again");
                            progressDialog.dismiss();
                        }
                        // Runs after both branches, so the dialog shown here is dismissed even
                        // when addData has just shown it again for the reload.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String ex) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Wired into every adapter this fragment creates. Only the delete action does anything here;
     * it opens the cancel dialog for that row.
     */
    private OnCartItemClickListener listener = new OnCartItemClickListener() {
        @Override
        public void onPlusMinus(Boolean isAdd, int Position) {

        }

        @Override
        public void onDelete(int Position) {
            showCancelDialog(Position);
        }
    };


    /**
     * Builds a new Dialog each time, so the widget fields set in mapRefundDialogWidget always
     * refer to the most recent dialog.
     */
    private void showCancelDialog(final int position) {
        dialogCancelOrder = new Dialog(mContext);
        dialogCancelOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogCancelOrder.setContentView(R.layout.dialog_refund_order);
        dialogCancelOrder.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogCancelOrder.setCancelable(true);
        dialogCancelOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapRefundDialogWidget(position);
    }

    /**
     * The free-text reason starts hidden; onItemSelected shows it only when "Other" is selected.
     * The reason list is requested before the dialog is shown and fills the spinner when it
     * arrives.
     */
    private void mapRefundDialogWidget(final int position) {
        TextView txtTitle = dialogCancelOrder.findViewById(R.id.txtTitle);
        txtReasonLine = dialogCancelOrder.findViewById(R.id.txtReasonLine);
        edtReason = dialogCancelOrder.findViewById(R.id.edtReason);

        txtTitle.setText(R.string.add_cancel_reason);
        edtReason.setHint("Enter Cancel Reason");

        txtReasonLine.setVisibility(View.GONE);
        txtReasonLine.setVisibility(View.GONE);
        edtReason.setVisibility(View.GONE);

        spnReasonFault = dialogCancelOrder.findViewById(R.id.spnReasonFault);
        spnReasonFault.setOnItemSelectedListener(this);

        Button btnCancelDialog = dialogCancelOrder.findViewById(R.id.btnCancelDialog);

        Button btnSaveDialog = dialogCancelOrder.findViewById(R.id.btnSaveDialog);

        getReasonTitle("http://203.0.113.10:744/aPi/api/GetReasonTitleDetails?faultId=2&restaurantid=1");

        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancelOrder.dismiss();
            }
        });
        btnSaveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the "Select Reason" prompt, so saving is refused until a real
                // entry is chosen.
                if (spnReasonFault.getSelectedItemPosition() == 0) {
                    Toast.displayError(getActivity(), "Please Select Reason");
                } else {
                    if (spnReasonFault.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                        if (edtReason.getText().toString().length() == 0) {
                            Toast.displayError(getActivity(), "Please Enter Other Reason");
                        } else {
                            if (spnReasonFault.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                                changeStatus(position, "0", edtReason.getText().toString());
                                dialogCancelOrder.dismiss();
                            }
                        }
                    } else {
                            // Spinner positions are shifted by one from mapReason because of the
                            // prompt row. For example, with reasons A (Id 4) and B (Id 7), the
                            // spinner reads [Select Reason, A, B, Other], and choosing B at
                            // position 2 sends mapReason.get(1), which is Id "7".
                            changeStatus(position, mapReason.get(spnReasonFault.getSelectedItemPosition() - 1).get("Id"),"");
                            dialogCancelOrder.dismiss();
                    }
                }
            }
        });
        dialogCancelOrder.show();
    }
    /**
     * Fallback spinner contents: the prompt and "Other" only. The spinner is left disabled, so
     * callers that want it usable must enable it afterwards.
     */
    private void addSpinnerData(SearchableSpinner spinner) {
        //create a list of items for the spinner.
        List<String> items = new ArrayList<>();
        String from = "reason";
        switch (from) {
            case "reason":
                items.add("Select Reason");
                items.add("Other");
                break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
                R.layout.spinner_item,
                items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first fully visible row for addData to restore. LinearLayoutManager returns
        // RecyclerView.NO_POSITION (-1) when no row is fully visible.
        currentVisiblePosition=0;
        currentVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The check on the view id keeps this listener tied to the cancel dialog's spinner. The
        // match on "other" ignores case, like the save check.
        if (parent.getId() == R.id.spnReasonFault) {
            if (spnReasonFault.getSelectedItem().toString().equalsIgnoreCase("other")) {
                edtReason.setVisibility(View.VISIBLE);
                txtReasonLine.setVisibility(View.VISIBLE);
            } else {
                edtReason.setVisibility(View.GONE);
                txtReasonLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebuilds mapReason and the spinner entries from the server: the prompt first, then each
     * reason Name in response order, then "Other" last. A response that is not successful, or a
     * JSON error, leaves only the prompt and "Other", and the spinner is still enabled.
     */
    private void getReasonTitle(String Url) {
        mapReason = new ArrayList<>();
        final List<String> reasonNames = new ArrayList<>();
        reasonNames.add("Select Reason");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, Url, new HashMap<String, String>(),
                new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("Success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    // Ids are kept as strings because changeStatus puts them
                                    // straight into the request URL.
                                    map.put("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                                    map.put("Name", "" + jsonArray.getJSONObject(i).getString("Name"));


                                    reasonNames.add(jsonArray.getJSONObject(i).getString("Name"));
                                    mapReason.add(map);
                                }
                            } else {
                                addSpinnerData(spnReasonFault);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // "Other" is appended after the server reasons on every success path, so
                        // it is always the last spinner entry.
                        reasonNames.add("Other");
                        arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, reasonNames);
                        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                        spnReasonFault.setAdapter(arrayAdapter);
                        spnReasonFault.setEnabled(true);
                        arrayAdapter.notifyDataSetChanged();

                        if (reasonNames.size() <= 0) {
                            addSpinnerData(spnReasonFault);
                        }
                    }

                    @Override
                    public void onFailure(String ex) {
                        // On a network failure the fallback list is shown and then re-enabled, so
                        // the user can still choose "Other" and type a reason.
                        addSpinnerData(spnReasonFault);
                        spnReasonFault.setEnabled(true);
                    }
                });
    }

    @Override
    public void onDetach() {
        // Stops the countdown timer held by the adapter, so it does not keep running after the
        // fragment is detached.
        if (adapter.countDownTimer != null)
            adapter.countDownTimer.cancel();
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext and mActivity are set here and used later by the network check, the preferences
        // read, the dialogs and the spinner adapters.
        this.mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when starting InternetErrorActivity. Any result other
        // than RESULT_OK leaves the list empty and unloaded.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isNetworkAvailable()) {
                    Intent intentInternetError = new Intent(getActivity(), InternetErrorActivity.class);
                    startActivityForResult(intentInternetError, 0);
                } else {
                    // Resets paging before the full reload, so a later scroll starts again from
                    // page 2.
                    currentPage=PAGE_START;
                    isLastPage = false;
                    addData();
                }
            }
        }
    }
}
