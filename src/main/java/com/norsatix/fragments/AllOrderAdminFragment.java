/*
 * Shows a paged list of orders fetched by POST from one order endpoint, with a dialog that
 * searches the same endpoint by a chosen criterion. When the view is created it reads the order
 * status id and date range from the activity's intent, and the branch id from shared preferences.
 * It then loads page 1 through addData, or first opens InternetErrorActivity when offline and
 * loads only after that returns RESULT_OK. Scrolling calls loadNextPage, which appends to the
 * shared data list, while addData replaces both the list and the adapter. The fields currentPage,
 * TOTAL_PAGES, isLoading, isLastPage and isFromSearch are shared by the scroll listener and both
 * response handlers, and they decide whether a loading footer is shown or more pages are
 * requested.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.adapters.OrderAdminAdapter;
import com.norsatix.data.MyOrderData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.PaginationAdapterCallback;
import com.norsatix.utils.PaginationScrollListener;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request map sends RestaurantId fixed at "1" and the intent's id as OrderStatus; search
 * requests add SearchText and Criteria and leave out the paging keys.
 */
public class AllOrderAdminFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private RecyclerView recyclerView;
    private Spinner spnCriteria;
    private FloatingActionButton btnFab;
    private Button btnCancel;
    private TextView txtUnderCount;
    /**
     * Backing list handed to the adapter; addData and SearchOrders swap in a new list, while
     * loadNextPage appends to whichever list is current.
     */
    private List<MyOrderData> data;
    private Dialog dialogFilter;
    private OrderAdminAdapter adapter;
    private EditText edtSearch;
    private Button btnSearch;
    private TextView txtErrorTop, txtErrorSearch;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private ImageView imgNoData;
    private SharedPreferences preferences;
    /**
     * Name of the shared preferences file that holds isAdmin and RestaurantLocationId.
     */
    private String Session = "SilverSpoon";
    /**
     * Order status filter read from the intent extra "id" and sent as OrderStatus; if the extra is
     * absent the map holds the text "null".
     */
    private String id;
    private MyCustomProgressDialog progressDialog;
    /**
     * Index 0 is a placeholder that onItemSelected ignores, so selectedCriteria stays null until a
     * real criterion is picked.
     */
    private String[] criteria = {"Select Criteria", "Order No.", "Name", "Phone", "Email"};
    private ArrayAdapter<String> dataAdapter;
    /**
     * Spinner label of the chosen criterion, or null when none is picked; SearchOrders replaces
     * "Order No." with "Id" before sending and resets this to null after each search.
     */
    private String selectedCriteria;
    private String RestaurantLocationId = "";
    /**
     * These dates stay empty unless the intent supplies them, and they are sent as-is in every
     * request.
     */
    private String fromDate = "";
    private String toDate = "";
    private Boolean isAdmin = false;
    private String TotalUnreadCounts;
    /**
     * Set by a search. While it is true, the scroll listener requests no pages and addData marks
     * the last page instead of adding a footer; only onActivityResult sets it back to false.
     */
    private Boolean isFromSearch = false;
    private int currentVisiblePosition = 0;
    /**
     * OrderId of the first row of the latest addData response, or 0 before any; getScrollHashMap
     * sends it as OrderId only when it is non-zero.
     */
    private int orderIdForPaging = 0;

    //pagination
    private static final int PAGE_START = 1;
    public final String myOrderURL = "http://203.0.113.10:744/aPi/api/GetOrderData";
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count derived from TotalCount by getTotalPageCount; it is compared with currentPage to
     * decide whether the loading footer is added.
     */
    private int TOTAL_PAGES = 0;
    /**
     * TotalCount from the first row of the latest addData response; scroll loading is attempted
     * only when it exceeds PAGE_SIZE.
     */
    private int TOTAL_ITEMS = 0;
    private int PAGE_SIZE = 10;
    /**
     * 1-based page index; the scroll listener increments it before requesting, and loadNextPage's
     * failure handler decrements it back.
     */
    private int currentPage = PAGE_START;
    private PaginationAdapterCallback paginationAdapterCallback;

    public AllOrderAdminFragment() {
        // Retry hook given to the adapter; it re-requests with the current currentPage and OrderId
        // anchor.
        paginationAdapterCallback = new PaginationAdapterCallback() {
            @Override
            public void retryPageLoad() {
                loadNextPage(getScrollHashMap());
            }
        };
    }

    private String TAG = "AllOrderAdminFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_order_admin, container, false);
        // Widget binding, configuration reading and the first load all happen here, so they run
        // again each time the view is recreated.
        mappingWidgets(v);
        return v;
    }

    private void mappingWidgets(View v) {
        // The list must exist before the adapter is built from it a few lines below.
        data = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        txtUnderCount = (TextView) v.findViewById(R.id.txtUnderCount);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderAdminAdapter(getActivity(), data, paginationAdapterCallback);
        recyclerView.setAdapter(adapter);

        // Answers the listener's queries from the shared paging fields. loadMoreItems sets
        // isLoading before the request so repeated scroll events do not start a second one, and it
        // advances currentPage; for example, TotalCount 25 gives 3 pages, and scrolling from page
        // 1 sends CurrentPage 2.
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                if (!isFromSearch) {
                    Log.e(TAG, "loadMoreItems: " + TOTAL_ITEMS + " " + TOTAL_PAGES + " " + currentPage);
                    // With 10 or fewer results there is no second page, so nothing is requested.
                    if (TOTAL_ITEMS > PAGE_SIZE) {
                        isLoading = true;
                        currentPage += 1;
                        loadNextPage(getScrollHashMap());
                    }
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

        imgNoData = (ImageView) v.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);
        btnFab = (FloatingActionButton) v.findViewById(R.id.btnFab);

        btnFab.setVisibility(View.VISIBLE);
        btnFab.setOnClickListener(this);
        // Intent extras and preferences are read before the first request because getHashMap
        // copies them into the map.
        id = getActivity().getIntent().getStringExtra("id");
        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        isAdmin = preferences.getBoolean("isAdmin", false);
        progressDialog = new MyCustomProgressDialog(getActivity());

        if (getActivity().getIntent().hasExtra("StartDate")) {
            fromDate = getActivity().getIntent().getStringExtra("StartDate");
        }
        if (getActivity().getIntent().hasExtra("EndDate")) {
            toDate = getActivity().getIntent().getStringExtra("EndDate");
        }

        RestaurantLocationId = preferences.getString("RestaurantLocationId", "");

        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // When offline, loading waits for InternetErrorActivity; request code 0 is what
        // onActivityResult checks before it loads.
        if (!Utils.isOnline(getActivity())) {
            startActivityForResult(new Intent(getActivity(), InternetErrorActivity.class), 0);
        } else {
            addData(getHashMap());
        }
    }

    /**
     * Builds the map for a scroll page: the same filters as getHashMap, but with the live
     * currentPage and, once known, the OrderId of the first row from the last full load.
     */
    private HashMap<String, String> getScrollHashMap() {
        HashMap<String, String> mapRequest = new HashMap<>();


        mapRequest.put("RestaurantId", "1");
        mapRequest.put("OrderStatus", "" + id);
        mapRequest.put("BranchId", "" + RestaurantLocationId);
        mapRequest.put("StartDate", fromDate);
        mapRequest.put("EndDate", toDate);
        mapRequest.put("PageSize", "" + PAGE_SIZE);
        mapRequest.put("CurrentPage", "" + currentPage);
        if (orderIdForPaging != 0)
            mapRequest.put("OrderId", "" + orderIdForPaging);
        return mapRequest;
    }

    /**
     * Full load used for page 1 and for searches: it shows the progress dialog, posts the map, and
     * on success replaces data and the adapter with the parsed rows.
     */
    public void addData(HashMap<String, String> mapRequest) {

        Log.e("url of order", myOrderURL);
        Log.e("mapRequest", mapRequest.toString());

        progressDialog.show();


        asyncWebServiceLoader.getStringResult(Request.Method.POST, myOrderURL, mapRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {

                Log.e("response", result);

                try {
                    JSONObject jsonData = new JSONObject(result);
                    if (jsonData.getBoolean("Success")) {
                        JSONArray data1 = jsonData.getJSONArray("Data");

                        if (data1.length() > 0) {

                            // TotalCount and TotalUnRead are read only from the first row.
                            TOTAL_ITEMS = data1.getJSONObject(0).getInt("TotalCount");
                            TOTAL_PAGES = getTotalPageCount(data1.getJSONObject(0).getInt("TotalCount"));
                            Log.e(TAG, "First Load: " + TOTAL_ITEMS + TOTAL_PAGES);

                            recyclerView.setVisibility(View.VISIBLE);
                            imgNoData.setVisibility(View.GONE);
                            // A fresh list replaces the old one, so rows from earlier loads or
                            // pages are dropped.
                            data = new ArrayList<MyOrderData>();
                            JSONObject jsonObject = new JSONObject();
                            JSONObject jsonObject1 = data1.getJSONObject(0);

                            TotalUnreadCounts = String.valueOf(jsonObject1.getInt("TotalUnRead"));

                            for (int i = 0; i < data1.length(); i++) {
                                JSONObject jsData = data1.getJSONObject(i);


                                MyOrderData orderData = new MyOrderData();
                                orderData.setOrderId(jsData.getInt("OrderId"));

                                // Captures the first order id for later scroll requests.
                                if (i == 0)
                                    orderIdForPaging = jsData.getInt("OrderId");
                                orderData.setRead(jsData.getBoolean("IsRead"));
                                orderData.setOrderStatus(jsData.getInt("OrderStatus"));
                                // The accepted date is set only when the string is neither empty
                                // nor a single space; otherwise the object keeps its default.
                                if (jsData.getString("AcceptedDateString") != null && !jsData.getString("AcceptedDateString").equals(" ") && !jsData.getString("AcceptedDateString").isEmpty())
                                    orderData.setAcceptedDate(jsData.getString("AcceptedDateString"));

                                orderData.setOrderDate(jsData.getString("OrderDateString"));
                                orderData.setTimeRemaining(jsData.getString("DateDifference"));
                                // A JSON null prints as "null", so in those cases the amount is
                                // left unset, the refund reason becomes an empty string and the
                                // phone becomes "N/A". A missing key throws and ends the loop
                                // through the catch.
                                if (!jsData.get("TotalAmount").toString().equalsIgnoreCase("null"))
                                    orderData.setTotalAmount(jsData.getDouble("TotalAmount"));
                                if (jsData.get("RefundReason").toString().equalsIgnoreCase("null"))
                                    orderData.setRefundReason("");
                                else
                                    orderData.setRefundReason(jsData.getString("RefundReason"));

                                orderData.setCustomerName(jsData.getString("CustomerName"));

                                if (!jsData.get("Phone").toString().equalsIgnoreCase("null")) {
                                    orderData.setPhone(jsData.getString("Phone"));
                                } else
                                    orderData.setPhone("N/A");

                                Log.e("RemainingMinutes", "setRemainingMinutes: " + jsData.getString("RemainingMinutes"));
                                // Parsed as a long, so a non-numeric value throws JSONException.
                                orderData.setRemainingMinutes(jsData.getLong("RemainingMinutes"));

                                orderData.setLocationName(jsData.getString("LocationName"));

                                data.add(orderData);
                            }

                            txtUnderCount.setText("Total Unread Orders : " + TotalUnreadCounts);


                        } else {
                            // An empty result or Success false hides the list and the unread count
                            // and shows the no-data image; the code after the try still runs and
                            // rebuilds the adapter from the current data list.
                            recyclerView.setVisibility(View.GONE);
                            txtUnderCount.setVisibility(View.GONE);
                            imgNoData.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        txtUnderCount.setVisibility(View.GONE);
                        imgNoData.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Returning here skips the adapter rebuild, so the previous list stays on
                    // screen.
                    progressDialog.dismiss();
                    return;
                }

                // A new adapter bound to the new list replaces the old one, and later scroll pages
                // are appended to this same list.
                adapter = new OrderAdminAdapter(getActivity(), data, paginationAdapterCallback);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                progressDialog.dismiss();
                // The footer is added only for non-search loads that have more pages. For example,
                // 25 orders give 3 pages with currentPage 1, so a footer is added, while a search
                // marks isLastPage at once.
                if (!isFromSearch && currentPage != TOTAL_PAGES) adapter.addLoadingFooter();
                else isLastPage = true;
            }


            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Ceiling of count divided by 10, computed with doubles. For example, 25 gives 2.5, which
     * truncates to 2, and the remainder above 0 makes it 3; 30 gives exactly 3, and 0 gives 0.
     */
    private int getTotalPageCount(int count) {

        Log.e(TAG, "getTotalPageCount: " + count);
        double countDouble = count;
        Log.e(TAG, "getTotalPageCount:Double " + countDouble);
        double totalPages = countDouble / 10.0;
        Log.e(TAG, "getTotalPageCount: " + totalPages);
        int totalPagesInt = (int) totalPages;
        Log.e(TAG, "getTotalPageCount: " + totalPagesInt);
        if (totalPages - totalPagesInt > 0)
            return totalPagesInt + 1;
        else
            return totalPagesInt;

    }

    /**
     * Fetches the page named in the map and appends its rows to data. Unlike addData, it shows no
     * progress dialog and leaves TOTAL_ITEMS, TOTAL_PAGES and orderIdForPaging unchanged.
     */
    public void loadNextPage(HashMap<String, String> mapRequest) {


        Log.e("url of order", myOrderURL);
        Log.e("mapRequest", mapRequest.toString());

        asyncWebServiceLoader.getStringResult(Request.Method.POST, myOrderURL, mapRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The footer is removed and isLoading cleared first, so the listener can ask again
                // even if parsing fails below.
                adapter.removeLoadingFooter();
                isLoading = false;
                Log.e("response", result);

                try {
                    JSONObject jsonData = new JSONObject(result);
                    if (jsonData.getBoolean("Success")) {
                        JSONArray data1 = jsonData.getJSONArray("Data");

                        // An empty page or Success false adds nothing, yet the footer logic below
                        // still runs.
                        if (data1.length() > 0) {

                            recyclerView.setVisibility(View.VISIBLE);
                            imgNoData.setVisibility(View.GONE);

                            JSONObject jsonObject = new JSONObject();
                            JSONObject jsonObject1 = data1.getJSONObject(0);

                            TotalUnreadCounts = String.valueOf(jsonObject1.getInt("TotalUnRead"));

                            for (int i = 0; i < data1.length(); i++) {
                                JSONObject jsData = data1.getJSONObject(i);


                                MyOrderData orderData = new MyOrderData();
                                orderData.setOrderId(jsData.getInt("OrderId"));

                                orderData.setRead(jsData.getBoolean("IsRead"));
                                orderData.setOrderStatus(jsData.getInt("OrderStatus"));
                                if (jsData.getString("AcceptedDateString") != null && !jsData.getString("AcceptedDateString").equals(" ") && !jsData.getString("AcceptedDateString").isEmpty())
                                    orderData.setAcceptedDate(jsData.getString("AcceptedDateString"));

                                orderData.setOrderDate(jsData.getString("OrderDateString"));
                                orderData.setTimeRemaining(jsData.getString("DateDifference"));
                                if (!jsData.get("TotalAmount").toString().equalsIgnoreCase("null"))
                                    orderData.setTotalAmount(jsData.getDouble("TotalAmount"));
                                if (jsData.get("RefundReason").toString().equalsIgnoreCase("null"))
                                    orderData.setRefundReason("");
                                else
                                    orderData.setRefundReason(jsData.getString("RefundReason"));

                                orderData.setCustomerName(jsData.getString("CustomerName"));

                                if (!jsData.get("Phone").toString().equalsIgnoreCase("null")) {
                                    orderData.setPhone(jsData.getString("Phone"));
                                } else
                                    orderData.setPhone("N/A");

                                Log.e("RemainingMinutes", "setRemainingMinutes: " + jsData.getString("RemainingMinutes"));
                                orderData.setRemainingMinutes(jsData.getLong("RemainingMinutes"));

                                orderData.setLocationName(jsData.getString("LocationName"));

                                data.add(orderData);
                            }

                            txtUnderCount.setText("Total Unread Orders : " + TotalUnreadCounts);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error keeps the rows added before the failing one, because each row
                    // was appended as soon as it was built.
                    e.printStackTrace();

                }

                adapter.notifyDataSetChanged();

                // After page 3 of 3, currentPage equals TOTAL_PAGES, so isLastPage is set and the
                // listener stops loading.
                if (currentPage != TOTAL_PAGES) adapter.addLoadingFooter();
                else isLastPage = true;
            }


            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                isLoading = false;
                // Rolling back the page index lets the next scroll or retry request the same page
                // again.
                currentPage -= 1;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // This local id is the clicked view's id and shadows the order status field.
        int id = v.getId();
        switch (id) {
            case R.id.btnCancel:
                dialogFilter.dismiss();
                break;
            case R.id.btnFab:
                ShowFilterDialog();
                break;
            case R.id.btnSearch:
                // An empty box is replaced by a single space here, but SearchOrders reads the box
                // itself and shows the empty-text error in that case.
                SearchOrders(edtSearch.getText().toString().isEmpty() ? " " : edtSearch.getText().toString());

                break;
        }
    }


    /**
     * A new dialog with new widgets is built on each open, so the spinner starts on the
     * placeholder and the text box starts empty.
     */
    private void ShowFilterDialog() {
        dialogFilter = new Dialog(getActivity());
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.dialog_filter);
        dialogFilter.setCancelable(true);
        dialogFilter.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialogFilter.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapDialogWidget();
    }

    private void mapDialogWidget() {
        edtSearch = (EditText) dialogFilter.findViewById(R.id.edtSearch);
        txtErrorTop = (TextView) dialogFilter.findViewById(R.id.txtErrorTop);
        txtErrorSearch = (TextView) dialogFilter.findViewById(R.id.txtErrorSearch);
        spnCriteria = (Spinner) dialogFilter.findViewById(R.id.spnCriteria);
        // The listener is attached before the adapter, and selection of the placeholder at index 0
        // is ignored by onItemSelected.
        spnCriteria.setOnItemSelectedListener(this);

        dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, criteria);

        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        //attaching data adapter to spinner

        spnCriteria.setAdapter(dataAdapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing restores the normal border, and it hides the search error only when that
                // error shows one of the two messages SearchOrders sets.
                edtSearch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textfield_border));
                if (txtErrorSearch.getText().equals("*Enter Text")
                        || txtErrorSearch.getText().equals(getResources().getString(R.string.invalid_input)))
                    txtErrorSearch.setVisibility(View.GONE);


            }
        });

        btnSearch = (Button) dialogFilter.findViewById(R.id.btnSearch);
        btnCancel = (Button) dialogFilter.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        dialogFilter.show();
    }

    /**
     * Validates the input and then runs a search through addData. Empty text or an invalid email
     * shows an error in the dialog, and a missing criterion shows its own error; the request is
     * sent only when text is present and a criterion is chosen.
     */
    private void SearchOrders(String searchText) {

        if (edtSearch.getText().toString().isEmpty()) {
            edtSearch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
            txtErrorSearch.setText("*Enter Text");
            txtErrorSearch.setVisibility(View.VISIBLE);
        } else if (spnCriteria.getSelectedItem().toString().equalsIgnoreCase("Email")) {
            if (!Utils.isValidEmail(edtSearch.getText().toString())) {
                edtSearch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.textview_error));
                txtErrorSearch.setText(getResources().getString(R.string.invalid_input));
                txtErrorSearch.setVisibility(View.VISIBLE);
                return;
            }
        }

        // There is no return here, so an empty box and a missing criterion can both show their
        // errors at once.
        if (selectedCriteria == null) {
            spnCriteria.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_red));
            txtErrorTop.setText("*Select the Criteria");
            txtErrorTop.setVisibility(View.VISIBLE);
        }

        if (!edtSearch.getText().toString().isEmpty() && selectedCriteria != null) {

            Log.e("selectedCriteria", "" + selectedCriteria);
            dialogFilter.dismiss();
            // The list is replaced before the request, so no earlier rows remain if the search
            // returns none.
            data = new ArrayList<>();
            // The criterion sent for order numbers is "Id"; the other labels are sent as shown.
            if (spnCriteria.getSelectedItem().toString().equalsIgnoreCase("Order No.")) {
                selectedCriteria = "Id";
            }

            // No PageSize or CurrentPage is sent, and setting isFromSearch below stops scroll
            // paging for the results.
            HashMap<String, String> mapRequest = new HashMap<>();

            mapRequest.put("RestaurantId", "1");
            mapRequest.put("OrderStatus", "" + id);
            mapRequest.put("SearchText", "" + searchText);
            mapRequest.put("Criteria", "" + selectedCriteria);
            mapRequest.put("BranchId", "" + RestaurantLocationId);
            mapRequest.put("StartDate", fromDate);
            mapRequest.put("EndDate", toDate);

            addData(mapRequest);
            // Clearing the criterion forces a new selection for the next search, since each dialog
            // opening starts on the placeholder.
            selectedCriteria = null;
            isFromSearch = true;
        }
    }

    /**
     * Map for the first page: always CurrentPage 1 and no OrderId, so a full reload sends no
     * paging anchor.
     */
    private HashMap<String, String> getHashMap() {
        HashMap<String, String> mapRequest = new HashMap<>();


        mapRequest.put("RestaurantId", "1");
        mapRequest.put("OrderStatus", "" + id);
        mapRequest.put("BranchId", "" + RestaurantLocationId);
        mapRequest.put("StartDate", fromDate);
        mapRequest.put("EndDate", toDate);
        mapRequest.put("PageSize", "" + PAGE_SIZE);
        mapRequest.put("CurrentPage", "1");
        return mapRequest;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.spnCriteria:
                // Position 0 is the placeholder and is skipped, leaving selectedCriteria as it
                // was.
                if (position > 0) {
                    // Called before the label is stored; it clears the text box, so changing the
                    // criterion discards any typed text.
                    setEditTextType();
                    selectedCriteria = parent.getItemAtPosition(position).toString();
                    spnCriteria.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_grey));
                    if (txtErrorTop.getText().equals("*Select the Criteria")) {
                        txtErrorTop.setVisibility(View.GONE);
                    }

                }
                break;


        }
    }

    private void setEditTextType() {
        // Picks the keyboard by label: numeric for order numbers and phones, plain text for names,
        // and email-address text for email. The placeholder matches no case and changes nothing.
        switch (spnCriteria.getSelectedItem().toString()) {
            case "Order No.":
                edtSearch.setText("");
                edtSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Phone":
                edtSearch.setText("");
                edtSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Name":
                edtSearch.setText("");
                edtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "Email":
                edtSearch.setText("");
                edtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDetach() {
        // Stops the adapter's countdown timer, if one was started, so it does not keep ticking
        // after the fragment leaves its activity.
        if (adapter.countDownTimer != null) {
            adapter.countDownTimer.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the InternetErrorActivity launch. On RESULT_OK the search flag and
        // paging state are reset and page 1 is loaded again; no load is made for other results.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            isFromSearch = false;
            currentPage = PAGE_START;
            isLastPage = false;
            addData(getHashMap());
        }
    }

}
