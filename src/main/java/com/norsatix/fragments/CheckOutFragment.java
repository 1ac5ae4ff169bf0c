/*
 * Shows the checkout summary for the current order. It reads the order id from the local database,
 * asks the web service for the priced order details, and fills the item list and the tax,
 * container, delivery, promotion, free-item and coupon rows. The normal and express radio buttons
 * and the coupon Apply button each run that fetch again, so the figures on screen come from the
 * server's latest calculation. TotalAmount, set by the fetch, decides what the main button does. A
 * zero total places the order directly and then calls the charge endpoint; any other total opens
 * the payment-method screen with the order JSON from the launching intent. One progress dialog is
 * shared: each request shows it and the request's callbacks dismiss it.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.PaymentMethodActivity;
import com.norsatix.R;
import com.norsatix.adapters.CheckoutAdapter;
import com.norsatix.data.CheckoutData;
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

/**
 * Implements OnClickListener so that the Apply button and the delivery-address button are both
 * handled by the single onClick switch below.
 */
public class CheckOutFragment extends Fragment implements View.OnClickListener {


    private View lineCont, lineTax, lineTotalTax;
    private EditText edtCouponCode;
    private TextView dash1, txtCouponAmount, txtPromotionData, txtCouponFlatAmount, txtCouponPercentAmount, txtcontainerCharge, txtCouponCode, txtPromotionAmount, titletax, txtCheckOutExpressDeliveryCharge;
    TextView txtFreeQuantity, txtTax1, txtTax2, txtTax3, txtTax4, txtTax5, txtTax6, txtTax7, txtTaxAmount1, txtTaxAmount2, txtTaxAmount3, txtTaxAmount4, txtTaxAmount5, txtTaxAmount6, txtTaxAmount7;
    private LinearLayout FreeItemLayout, couponLayout, taxLayout1, taxLayout2, taxLayout3, taxLayout4, taxLayout5, taxLayout6, taxLayout7, llTotalTax, llPromotion, llExpressDelivery;
    TextView txtCheckOutTotalTax, txtCheckOutTotal, txtCheckOutDeliveryCharge, lblCheckOutDeliveryCharge, lblcontainerCharge, txtCheckOutSubTotal;
    private Button btnApply, btnDeliveryAddress;
    private SharedPreferences preferences;
    private String CurrencyCode;
    private RadioButton rdNormal, rdExpress;
    private TextView txtMsg;
    private MyCustomProgressDialog progressDialog;
    private RecyclerView mRecyclerView;
    private List<CheckoutData> myDataset;
    private RecyclerView.Adapter mAdapter;
    /**
     * Local order id read from dbHelper.getAllOrder() in GetOrderDetails; CheckCoupon reuses it,
     * so a fetch must have run before a coupon is applied.
     */
    private int orderId;
    private RelativeLayout checkOutRelative;
    private String areaId = "", branchId = "";
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private DBHelper dbHelper;
    /**
     * Boxed Double written by each GetOrderDetails response. onClick and the post-fetch check
     * compare it with equals(0.0), which is an exact match, so a value like 0.001 counts as
     * non-zero and goes to the payment screen.
     */
    private Double TotalAmount = 0.0;
    /**
     * Holds the "Message" array from a successful order save; its first element is passed to
     * ChargeCustomer as the order id.
     */
    private JSONArray jsonArray;
    /**
     * orderType defaults to 1 and is overwritten from preferences in onCreateView.
     * OrderDetailsIdList is overwritten on each loop pass, so after a fetch it holds the last
     * item's id.
     */
    private int orderType = 1, OrderDetailsIdList;
    DecimalFormat formater = new DecimalFormat("0.00");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_check_out, container, false);
        // This preferences file supplies only the currency code here. mappingWidgets then points
        // the same field at a different file, which GetOrderDetails uses to store TotalAmount.
        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The delivery type is stored by an earlier screen and defaults to 1 when absent. Every
        // outcome of placeOrder and ChargeCustomer clears this file, so the next checkout starts
        // again from the default.
        orderType = getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE).getInt("DeliveryType", 1);
        // Must be read before mappingWidgets runs, because mappingWidgets reassigns preferences
        // and starts the first fetch, which formats every amount with CurrencyCode.
        CurrencyCode = preferences.getString("CurrencyCode", "");
        mappingWidgets(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void mappingWidgets(View view) {

        // Both ids come from the host activity's intent. If an extra is missing, the field is null
        // and string concatenation puts the literal text "null" into the GetOrderDetails URL.
        areaId = getActivity().getIntent().getStringExtra("areaId");
        branchId = getActivity().getIntent().getStringExtra("branchId");

        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        mRecyclerView = view.findViewById(R.id.checkoutRecycler);
        preferences = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        btnApply = view.findViewById(R.id.btnApply);
        // Apply starts disabled and greyed out. The TextWatcher below enables it only while the
        // coupon field holds at least one character.
        btnApply.setEnabled(false);
        btnApply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
        btnDeliveryAddress = view.findViewById(R.id.btnDeliveryAddress);
        txtCheckOutSubTotal = view.findViewById(R.id.txtCheckOutSubTotal);
        rdNormal = view.findViewById(R.id.rdNormal);
        rdExpress = view.findViewById(R.id.rdExpress);
        txtTax1 = view.findViewById(R.id.txtTax1);
        txtTax2 = view.findViewById(R.id.txtTax2);
        txtTax3 = view.findViewById(R.id.txtTax3);
        txtTax4 = view.findViewById(R.id.txtTax4);
        txtTax5 = view.findViewById(R.id.txtTax5);
        txtTax6 = view.findViewById(R.id.txtTax6);
        txtTax7 = view.findViewById(R.id.txtTax7);

        lineTax = view.findViewById(R.id.lineTax);
        lineTotalTax = view.findViewById(R.id.lineTotalTax);
        lineCont = view.findViewById(R.id.lineCont);

        txtTaxAmount1 = view.findViewById(R.id.txtTaxAmount1);
        txtCheckOutExpressDeliveryCharge = view.findViewById(R.id.txtCheckOutExpressDeliveryCharge);
        txtTaxAmount2 = view.findViewById(R.id.txtTaxAmount2);
        txtTaxAmount3 = view.findViewById(R.id.txtTaxAmount3);
        txtTaxAmount4 = view.findViewById(R.id.txtTaxAmount4);
        txtTaxAmount5 = view.findViewById(R.id.txtTaxAmount5);
        txtTaxAmount6 = view.findViewById(R.id.txtTaxAmount6);
        txtTaxAmount7 = view.findViewById(R.id.txtTaxAmount7);
        txtCheckOutTotalTax = view.findViewById(R.id.txtCheckOutTotalTax);
        txtCheckOutDeliveryCharge = view.findViewById(R.id.txtCheckOutDeliveryCharge);
        lblCheckOutDeliveryCharge = view.findViewById(R.id.lblCheckOutDeliveryCharge);
        lblcontainerCharge = view.findViewById(R.id.lblcontainerCharge);
        View lineDeliveryCharge = view.findViewById(R.id.lineDeliveryCharge);
        LinearLayout linearthree = view.findViewById(R.id.linearThree);

        // Type 2 hides the delivery-charge label, value, divider and the linearThree block. Any
        // other type shows the delivery-charge rows.
        if (orderType == 2) {
            txtCheckOutDeliveryCharge.setVisibility(View.GONE);
            lblCheckOutDeliveryCharge.setVisibility(View.GONE);
            lineDeliveryCharge.setVisibility(View.GONE);
            linearthree.setVisibility(View.GONE);
        } else {
            txtCheckOutDeliveryCharge.setVisibility(View.VISIBLE);
            lblCheckOutDeliveryCharge.setVisibility(View.VISIBLE);
            lineDeliveryCharge.setVisibility(View.VISIBLE);
        }

        txtCheckOutTotal = view.findViewById(R.id.txtCheckOutTotal);
        txtMsg = view.findViewById(R.id.txtMsg);
        txtCouponCode = view.findViewById(R.id.txtCouponCode);
        txtCouponAmount = view.findViewById(R.id.txtCouponAmount);
        txtCouponPercentAmount = view.findViewById(R.id.txtCouponPercentAmount);
        dash1 = view.findViewById(R.id.dash1);
        txtCouponFlatAmount = view.findViewById(R.id.txtCouponFlatAmount);
        txtFreeQuantity = view.findViewById(R.id.txtFreeQuantity);
        checkOutRelative = view.findViewById(R.id.checkOutRelative);
        txtcontainerCharge = view.findViewById(R.id.txtcontainerCharge);
        txtPromotionData = view.findViewById(R.id.txtPromotionData);
        txtPromotionAmount = view.findViewById(R.id.txtPromotionAmount);
        llExpressDelivery = view.findViewById(R.id.llExpressDelivery);
        // The whole summary stays hidden until the first GetOrderDetails callback, success or
        // failure, makes it visible.
        checkOutRelative.setVisibility(View.GONE);
        edtCouponCode = view.findViewById(R.id.edtCouponCode);

        edtCouponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, including spaces, so a code of only spaces still enables
                // Apply and is sent to CheckCoupon.
                if (edtCouponCode.getText().toString().length() > 0) {
                    btnApply.setEnabled(true);
                    btnApply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBlueText));
                } else {
                    btnApply.setEnabled(false);
                    btnApply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
                }
            }
        });

        edtCouponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's Done action the field loses focus and the soft keyboard is
                // hidden. Returning false leaves the event to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtCouponCode.clearFocus();

                    @SuppressLint("WrongConstant") InputMethodManager in = (InputMethodManager) getActivity()
                            .getSystemService("input_method");

                    if (in != null) {
                        in.hideSoftInputFromWindow(edtCouponCode.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        couponLayout = view.findViewById(R.id.couponLayout);
        FreeItemLayout = view.findViewById(R.id.FreeItemLayout);


        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // mAdapter is still null at this point. GetOrderDetails attaches a new CheckoutAdapter
        // once items arrive.
        mRecyclerView.setAdapter(mAdapter);

        taxLayout3 = view.findViewById(R.id.taxLayout3);
        taxLayout2 = view.findViewById(R.id.taxLayout2);
        titletax = view.findViewById(R.id.titletax);
        taxLayout1 = view.findViewById(R.id.taxLayout1);
        taxLayout4 = view.findViewById(R.id.taxLayout4);
        taxLayout5 = view.findViewById(R.id.taxLayout5);
        taxLayout6 = view.findViewById(R.id.taxLayout6);
        taxLayout7 = view.findViewById(R.id.taxLayout7);
        llTotalTax = view.findViewById(R.id.llTotalTax);
        llPromotion = view.findViewById(R.id.llPromotion);

        btnDeliveryAddress.setOnClickListener(this);
        btnApply.setOnClickListener(this);

        dbHelper = new DBHelper(getActivity());
        // The first fetch always asks for normal delivery pricing, which matches rdNormal being
        // checked on the next line.
        GetOrderDetails(false);

        // This runs before rdNormal's listener is registered below, so checking it here does not
        // start a second fetch.
        rdNormal.setChecked(true);

        // Checking Express unchecks Normal and fetches express pricing. The unchecked button's
        // listener also fires, but with isChecked false it does nothing, so each switch causes one
        // fetch.
        rdExpress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdExpress.setChecked(true);
                    rdNormal.setChecked(false);
                    llExpressDelivery.setVisibility(View.GONE);
                    GetOrderDetails(true);
                }
            }
        });

        // Mirror of the Express listener. GetOrderDetails also calls rdNormal.setChecked(true)
        // when express delivery is unavailable; if Normal was unchecked at that moment, this
        // listener fires and fetches again with false.
        rdNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdNormal.setChecked(true);
                    rdExpress.setChecked(false);
                    llExpressDelivery.setVisibility(View.GONE);
                    GetOrderDetails(false);
                }
            }
        });

        edtCouponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtCouponCode.clearFocus();

                    @SuppressLint("WrongConstant") InputMethodManager in = (InputMethodManager) getActivity()
                            .getSystemService("input_method");

                    if (in != null) {
                        in.hideSoftInputFromWindow(edtCouponCode.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Handles the two registered buttons. Apply checks the coupon, and the delivery-address
        // button either places the order or goes on to payment.
        switch (v.getId()) {
            case R.id.btnApply:
                // Apply the entered coupon
                edtCouponCode.clearFocus();

                @SuppressLint("WrongConstant") InputMethodManager in = (InputMethodManager) getActivity()
                        .getSystemService("input_method");

                if (in != null) {
                    in.hideSoftInputFromWindow(edtCouponCode.getWindowToken(), 0);
                }

                String couponCode = edtCouponCode.getText().toString();
                // The restaurant id 1 passed here matches the fixed restaurantId=1 in the
                // GetOrderDetails URL. orderId and orderType are the fragment's fields, not values
                // read fresh.
                CheckCoupon(1, orderId, orderType, couponCode);
                break;

            case R.id.btnDeliveryAddress:
                // Nothing is sent while offline; the user only sees an error toast.
                if (Utils.isOnline(getActivity())) {
                    // TotalAmount comes from the last GetOrderDetails response. Zero skips payment
                    // and saves the order directly; any other amount forwards the same "jsonData"
                    // extra to PaymentMethodActivity.
                    if (TotalAmount.equals(0.0)) {
                        placeOrder();
                    } else {
                        Intent intent = new Intent(getActivity(), PaymentMethodActivity.class);
                        intent.putExtra("jsonData", getActivity().getIntent().getStringExtra("jsonData"));
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                    }
                } else {
                    Toast.displayError(getActivity(), "No Network Available...!!Try Later");
                }
                break;
        }
    }

    private void placeOrder() {
        JSONObject jsonRequest = null;
        try {
            // The order body is the "jsonData" extra from the launching intent. PaymentOption 5 is
            // added to it, the same number ChargeCustomer sends as PaymentTypeId.
            jsonRequest = new JSONObject(getActivity().getIntent().getStringExtra("jsonData"));
            jsonRequest.put("PaymentOption", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog stays shown through a successful save, because ChargeCustomer shows it again
        // and dismisses it when the charge call ends.
        progressDialog.show();
        Log.e("request json", jsonRequest + "");

        asyncWebServiceLoader.getJsonRequest(Request.Method.POST, "http://203.0.113.10:744/aPi/api/SaveCheckOutOrderDetails", jsonRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("PlaceOrder", "" + result);
                    JSONObject jsonObject1 = new JSONObject(result);
                    // On success the first "Message" entry is taken as the new order id and
                    // charged with an empty token. On a false Success flag, the first message is
                    // shown in a dialog and the user stays on this screen.
                    if (jsonObject1.getBoolean("Success")) {
                        jsonArray = new JSONArray();
                        jsonArray = jsonObject1.getJSONArray("Message");
                        Toast.displayError(getActivity(), "Thanks for placing Order With Us !!");
                        ChargeCustomer("", jsonArray.getString(0));

                    } else {
                        Log.e("PlaceOrder", "Success false");
                        showFalseDialog(jsonObject1.getJSONArray("Message").getString(0));
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("PlaceOrder", "JsonError" + e);
                    Toast.displayMessage(getActivity(), "Order not placed Try Again...!!!");
                    getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE)
                            .edit().clear().apply();
                    progressDialog.dismiss();
                    Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
            }

            // A network failure ends the same way as a parse error: a toast, then back to the main
            // screen. The delivery type is not cleared on this path.
            @Override
            public void onFailure(String message) {
                Toast.displayMessage(getActivity(), "Network Error Try Again...!!!");
                progressDialog.dismiss();

                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }
        });
    }

    private void showFalseDialog(String message) {
        final Dialog dialog_res = new Dialog(getActivity());
        dialog_res.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_res.setContentView(R.layout.dialog_restopen);
        // The dialog cannot be dismissed by back or an outside tap; only the OK button wired in
        // mapErrorDialogWidget closes it.
        dialog_res.setCancelable(false);
        dialog_res.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog_res.show();
        // The size is set after show(), so it applies to the displayed window: full width, height
        // fitted to the content.
        dialog_res.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);

        mapErrorDialogWidget(message, dialog_res);
    }

    private void mapErrorDialogWidget(String message, final Dialog dialogError) {
        TextView txtDialogMessage = dialogError.findViewById(R.id.txtDialogMessage);
        TextView txtDialogTitle = dialogError.findViewById(R.id.txtDialogTitle);
        Button btnOkNet = dialogError.findViewById(R.id.btnOkNet);

        btnOkNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });
        txtDialogTitle.setText("Order Alert");
        // The server message goes through Html.fromHtml, so markup in it is rendered as formatted
        // text rather than shown as raw tags.
        txtDialogMessage.setText(Html.fromHtml(message));
    }


    /**
     * Fetches the priced order from the server and redraws the whole summary. It is called at
     * start-up, on each delivery-option switch, when express delivery is unavailable and Normal
     * gets re-checked, and after each coupon check.
     */
    public void GetOrderDetails(Boolean isExpressDelivery) {
        progressDialog.show();
        // A new list on every call means a re-fetch replaces the displayed items instead of adding
        // to them.
        myDataset = new ArrayList<>();
        orderId = dbHelper.getAllOrder();
        Log.e("orderIdGetOrderDetails:", orderId + "");
        // The boolean is written as "true" or "false" in the query, and restaurantId is fixed at
        // 1. Example: order 12 with express gives
        // ...orderId=12&restaurantId=1&...&IsExpressDelivery=true.
        String url = "http://203.0.113.10:744/aPi/api/GetOrderDetails?orderId=" + orderId + "&restaurantId=" + 1 + "&areaId=" + areaId + "&branchid=" + branchId + "&IsExpressDelivery=" + isExpressDelivery;
        Log.e("GetOrderDetails", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String response) {
                Log.e("OrderList:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "Data" is read before "Success" is checked, so a response without a Data
                    // array goes straight to the catch block and only the visibility and dismiss
                    // steps after it run.
                    JSONArray dataArray = jsonObject.getJSONArray("Data");
                    if (jsonObject.getBoolean("Success")) {
                        // The summary fields are read from every element, and each pass overwrites
                        // the same views. Only the values of the last element stay on screen.
                        for (int i = 0; i < dataArray.length(); i++) {
                            OrderDetailsIdList = dataArray.getJSONObject(i).getInt("OrderDetailsId");
                            Log.e("OrderDetailsIdList", "" + OrderDetailsIdList);
                            String itemName = dataArray.getJSONObject(i).getString("ItemName");
                            String UnitName = dataArray.getJSONObject(i).getString("ItemUnitName");
                            String quantity = dataArray.getJSONObject(i).getString("Quantity");
                            String price = Utils.amountFormator(dataArray.getJSONObject(i).getDouble("Price"));
                            Boolean isVegItem = dataArray.getJSONObject(i).getBoolean("IsVegItem");
                            Boolean isVegNonVegSpecific = dataArray.getJSONObject(i).getBoolean("IsVegNonVegSpecific");
                            // The line total includes options: (Price + OrderOptionAmount) ×
                            // Quantity. For example, price 100 with options of 20 and quantity 2
                            // gives 240, formatted by Utils.amountFormator.
                            String orderOptionAmount = Utils.amountFormator((dataArray.getJSONObject(i).getDouble("Price") + dataArray.getJSONObject(i).getDouble("OrderOptionAmount")) * dataArray.getJSONObject(i).getInt("Quantity"));

                            // getString returns the text "null" for a JSON null. The tax row is
                            // hidden only for that text or an exact "0.0"; a value sent as "0"
                            // would still be shown.
                            if (dataArray.getJSONObject(i).getString("TaxAmount").equalsIgnoreCase("null") || dataArray.getJSONObject(i).getString("TaxAmount").equals("0.0")) {
                                titletax.setVisibility(View.GONE);
                                txtCheckOutTotalTax.setVisibility(View.GONE);
                                llTotalTax.setVisibility(View.GONE);
                                lineTotalTax.setVisibility(View.GONE);
                            } else {
                                txtCheckOutTotalTax.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject(i).getDouble("TaxAmount"))));
                                llTotalTax.setVisibility(View.VISIBLE);
                                lineTotalTax.setVisibility(View.VISIBLE);
                            }

                            // A null total shows 0 and sets TotalAmount to 0.0. Otherwise the raw
                            // string is saved under "TotalAmount" in preferences and parsed, so
                            // "250.5" becomes 250.5.
                            if (dataArray.getJSONObject(i).getString("TotalAmount").equalsIgnoreCase("null")) {
                                txtCheckOutTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0.0)));
                                CheckOutFragment.this.TotalAmount = 0.0;
                            } else {
                                txtCheckOutTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject(i).getDouble("TotalAmount"))));
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("TotalAmount", dataArray.getJSONObject(i).getString("TotalAmount"));
                                editor.apply();
                                TotalAmount = Double.valueOf(dataArray.getJSONObject(i).getString("TotalAmount"));
                            }

                            // When express delivery is offered, the Normal label shows the
                            // delivery charge and time, and the Express label shows the express
                            // charge string as received, without amountFormator. When it is not
                            // offered, Express is hidden and Normal is forced on.
                            if (dataArray.getJSONObject(i).getBoolean("IsAvailableExpressDelivery")) {
                                rdExpress.setVisibility(View.VISIBLE);
                                rdNormal.setText(String.format("(%s %s) Delivery %s", CurrencyCode,
                                        Utils.amountFormator((Double.parseDouble(dataArray.getJSONObject(i).getString("DeliveryCharge")))),
                                        dataArray.getJSONObject(i).getString("DeliveryTime")));
                                txtCheckOutExpressDeliveryCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(Double.parseDouble(dataArray.getJSONObject(i).getString("ExpressDeliveryCharge")))));
                                rdExpress.setText(String.format("(%s %s) Express Delivery", CurrencyCode, dataArray.getJSONObject(i).getString("ExpressDeliveryCharge")));
                            } else {
                                rdExpress.setVisibility(View.GONE);
                                rdNormal.setText(String.format("Your order will get delivered in %s", dataArray.getJSONObject(i).getString("DeliveryTime")));
                                rdNormal.setChecked(true);
                            }
                            // The container row is hidden for "null" or an exact "0". Any other
                            // text, such as "0.0", shows the row with the formatted amount.
                            if (dataArray.getJSONObject(i).getString("ItemContainerAmount").equalsIgnoreCase("null") || dataArray.getJSONObject(i).getString("ItemContainerAmount").equalsIgnoreCase("0")) {
                                lineCont.setVisibility(View.GONE);
                                lblcontainerCharge.setVisibility(View.GONE);
                                txtcontainerCharge.setVisibility(View.GONE);
                                txtcontainerCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0.0)));
                            } else {
                                lineCont.setVisibility(View.VISIBLE);
                                lblcontainerCharge.setVisibility(View.VISIBLE);
                                txtcontainerCharge.setVisibility(View.VISIBLE);
                                txtcontainerCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject(i).getDouble("ItemContainerAmount"))));
                            }
                            txtCheckOutSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject(i).getDouble("SubTotal"))));
                            // Only an exact "0.0" fee shows "Free"; every other value is formatted
                            // with the currency code.
                            if (dataArray.getJSONObject(i).getString("Deliveryfee").equalsIgnoreCase("0.0")) {
                                txtCheckOutDeliveryCharge.setText("Free");
                            } else {
                                txtCheckOutDeliveryCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject(i).getDouble("Deliveryfee"))));
                            }

                            String optionName = "";

                            // Options are joined with a comma and newline, and there is no space
                            // between the currency code and the price. Two options give "+ Size -
                            // Large - <code>20.00,\n+ Extra - Cheese - <code>5.00".
                            if (dataArray.getJSONObject(i).has("OrderItemOptionRecord") && dataArray.getJSONObject(i).get("OrderItemOptionRecord") instanceof JSONArray) {
                                JSONArray jsonArray = dataArray.getJSONObject(i).getJSONArray("OrderItemOptionRecord");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    optionName = String.format("%s+ %s - %s - %s%s", optionName, jsonArray.getJSONObject(j).getString("OptionMasterName"), jsonArray.getJSONObject(j).getString("OptionValueName"), CurrencyCode, Utils.amountFormator(jsonArray.getJSONObject(j).getDouble("ItemOptionPrice")));
                                    if (j < (jsonArray.length() - 1))
                                        optionName += ",\n";
                                }
                            }

                            myDataset.add(new CheckoutData(isVegNonVegSpecific, isVegItem, itemName, quantity, "  x  " + price, orderOptionAmount, optionName, UnitName));
                            // A new adapter is built and attached on every pass with the growing
                            // list. After the loop, the adapter in place holds every item.
                            mAdapter = new CheckoutAdapter(getActivity(), myDataset);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            // All seven tax rows and their divider are hidden on every pass;
                            // nothing in this method makes them visible again.
                            taxLayout1.setVisibility(View.GONE);
                            taxLayout2.setVisibility(View.GONE);
                            taxLayout3.setVisibility(View.GONE);
                            taxLayout4.setVisibility(View.GONE);
                            taxLayout5.setVisibility(View.GONE);
                            taxLayout6.setVisibility(View.GONE);
                            taxLayout7.setVisibility(View.GONE);
                            lineTax.setVisibility(View.GONE);
                            JSONArray taxArray = new JSONArray();
                            // The OrderDiscountRecord entries drive the promotion block, and an
                            // empty array hides it. promotionData is declared inside the loop, so
                            // it starts empty for each item.
                            taxArray = dataArray.getJSONObject(i).getJSONArray("OrderDiscountRecord");
                            String promotionData = "";


                            if (taxArray.length() == 0) {
                                llPromotion.setVisibility(View.GONE);
                            } else {
                                llPromotion.setVisibility(View.VISIBLE);

                                // Each part is added only when it is not JSON null, and Rate and
                                // PromotionAmount are added as raw doubles. Quantity 2, ItemName
                                // X, Rate 10 and amount 5 give "2 - X (10.0%) : <code> 5.0"; every
                                // entry except the last ends with a newline.
                                for (int k = 0; k < taxArray.length(); k++) {
                                    if (!taxArray.getJSONObject(k).get("Quantity").toString().equalsIgnoreCase("null")) {
                                        promotionData += taxArray.getJSONObject(k).getInt("Quantity") + " - ";
                                    }

                                    if (!taxArray.getJSONObject(k).get("ItemName").toString().equalsIgnoreCase("null")) {
                                        promotionData += taxArray.getJSONObject(k).getString("ItemName");
                                    }

                                    if (!taxArray.getJSONObject(k).get("Rate").toString().equalsIgnoreCase("null")) {
                                        promotionData += " (" + taxArray.getJSONObject(k).getDouble("Rate") + "%) : ";
                                    }

                                    if (!taxArray.getJSONObject(k).get("PromotionAmount").toString().equalsIgnoreCase("null")) {
                                        if (k == taxArray.length() - 1) {
                                            promotionData += CurrencyCode + " " + taxArray.getJSONObject(k).getDouble("PromotionAmount");
                                        } else {
                                            promotionData += String.format("%s %s\n", CurrencyCode, taxArray.getJSONObject(k).getDouble("PromotionAmount"));
                                        }
                                    }
                                }

                                txtPromotionData.setText(promotionData);
                                // The promotion total is formatted and prefixed with " - " to show
                                // it as a deduction.
                                txtPromotionAmount.setText(String.format(" - %s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject(i).getDouble("PromotionTotalAmount"))));
                            }

                            // Free items are shown as "Quantity-ItemName-UnitName", one per line.
                            // An empty array hides the section.
                            JSONArray jsonArray = dataArray.getJSONObject(i).getJSONArray("OrderFreeItemsRecord");
                            String freeQuantity = "";

                            if (jsonArray.length() == 0) {
                                FreeItemLayout.setVisibility(View.GONE);
                            } else {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    FreeItemLayout.setVisibility(View.VISIBLE);
                                    freeQuantity = String.format("%s%s-%s-%s", freeQuantity, jsonArray.getJSONObject(j).getString("Quantity"), jsonArray.getJSONObject(j).getString("ItemName"), jsonArray.getJSONObject(j).getString("UnitName"));
                                    if (j < (jsonArray.length() - 1))
                                        freeQuantity += String.format("%s\n", "");
                                }
                                txtFreeQuantity.setText(freeQuantity);

                            }

                            // Coupon data is always read from the last element, whatever index the
                            // loop is on, so every pass draws the same coupon row.
                            if (dataArray.getJSONObject((dataArray.length() - 1)).getString("CouponCode").equalsIgnoreCase("null")) {
                                couponLayout.setVisibility(View.GONE);
                            } else {
                                couponLayout.setVisibility(View.VISIBLE);
                                txtCouponCode.setText(String.format("(CouponCode - %s):", dataArray.getJSONObject((dataArray.length() - 1)).getString("CouponCode")));
                                // A null percent hides the percent label. A percent amount of
                                // exactly 0.0 hides both the amount and its dash. The flat amount
                                // is always set whenever a coupon code is present.
                                if (dataArray.getJSONObject((dataArray.length() - 1)).getString("CouponPercent").equals("null")) {
                                    txtCouponAmount.setVisibility(View.GONE);
                                } else {
                                    txtCouponAmount.setText(String.format("Coupon Amount (%s)", dataArray.getJSONObject((dataArray.length() - 1)).getString("CouponPercent")));
                                }

                                if (dataArray.getJSONObject((dataArray.length() - 1)).getDouble("CouponPercentAmount") == 0.0) {
                                    txtCouponPercentAmount.setVisibility(View.GONE);
                                    dash1.setVisibility(View.GONE);
                                } else {
                                    txtCouponPercentAmount.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject((dataArray.length() - 1)).getDouble("CouponPercentAmount"))));
                                }

                                txtCouponFlatAmount.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataArray.getJSONObject((dataArray.length() - 1)).getDouble("CouponFlatAmount"))));
                            }
                        }

                        // Runs once after the loop. A zero total relabels the main button "Place
                        // Order", which matches onClick taking the placeOrder path for a zero
                        // total.
                        if (TotalAmount.equals(0.0)) {
                            Log.e("total", 0 + "");
                            Toast.displayError(getActivity(), "no payment");
                            btnDeliveryAddress.setText("Place Order");
                        }

                    } else {
                        // When Success is false, the list is hidden and the subtotal, tax,
                        // delivery and total figures are reset to zero, with TotalAmount set to
                        // 0.0.
                        mRecyclerView.setVisibility(View.GONE);
                        txtCheckOutTotalTax.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0.0)));
                        llTotalTax.setVisibility(View.GONE);
                        lineTotalTax.setVisibility(View.GONE);
                        txtCheckOutSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0.0)));
                        txtCheckOutDeliveryCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0.0)));
                        couponLayout.setVisibility(View.GONE);
                        FreeItemLayout.setVisibility(View.GONE);
                        txtCheckOutTotal.setText(CurrencyCode + " " + Utils.amountFormator(0.0));
                        TotalAmount = 0.0;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, a false Success flag or a parse error, so the summary is
                // always revealed and the dialog closed.
                checkOutRelative.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                // On a network failure the summary is still revealed, showing whatever values the
                // views last held.
                checkOutRelative.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to apply a coupon, shows its verdict in txtMsg, then fetches the order again
     * so the totals include any discount.
     */
    public void CheckCoupon(int resId, int orderId, int orderType, String couponCode) {
        progressDialog.show();
        // Uri.encode escapes the code, so spaces, "&" or "=" in user input cannot break the query
        // string.
        String url = "http://203.0.113.10:744/aPi/api/CheckOutOrderApplyCoupon?restaurantid=" + resId + "&orderid=" + orderId + "&ordertype=" + orderType + "&couponcode=" + Uri.encode(couponCode);
        Log.e("ApplyCouponsURL", "" + url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("OrderList:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("Data");
                    // Each Data entry sets the message colour: IsValidCoupon 0 gives red and any
                    // other value gives green. The entry's message is shown and the order is
                    // fetched again, keeping the current express choice.
                    for (int i = 0; i < dataArray.length(); i++) {
                        if (dataArray.getJSONObject(i).getInt("IsValidCoupon") == 0) {
                            txtMsg.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_text));

                        } else {
                            txtMsg.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_text));
                        }

                        txtMsg.setText(dataArray.getJSONObject(i).getString("Message"));
                        txtMsg.setVisibility(View.VISIBLE);
                        GetOrderDetails(rdExpress.isChecked());
                    }
                    // The top-level Success flag is only logged. The colour and text shown depend
                    // only on the Data entries.
                    Log.e("CouponSuccess", "" + jsonObject.getBoolean("Success"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
            }
        });
    }

    private void ChargeCustomer(String token, String orderId) {
        progressDialog.show();
        Log.e("orderId", "" + orderId);
        Log.e("token in charge 3", "" + token);
        // Called only from placeOrder, with an empty token and the saved order's id. PaymentTypeId
        // 5 matches the PaymentOption added to the save request. The parameters travel in the
        // query string, and the params map is empty.
        String url = "http://203.0.113.10:744/aPi/api/ChargeCustomer?token=" + token + "&orderId=" + orderId + "&PaymentTypeId=5";
        Log.e("url", url);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                Log.e("Response", response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // The Success flag only chooses between the success and failure toasts. The
                    // steps after it run either way.
                    if (mainObject.getBoolean("Success")) {
                        Toast.displayMessage(getActivity(), getString(R.string.payment_success));
                    } else {
                        Toast.displayMessage(getActivity(), getString(R.string.payment_failed));
                    }
                    // After the charge call, the local order data is removed through
                    // dbHelper.dropTable() and the delivery type is cleared before returning to
                    // the main screen with extras value 3 and "fromcodPayment".
                    dbHelper.dropTable();
                    getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE)
                            .edit().clear().apply();
                    //navigate to home page
                    Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class)
                            .putExtra("value", 3)
                            .putExtra("message", "fromcodPayment");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.displayMessage(getActivity(), getString(R.string.payment_failed));
                    dbHelper.dropTable();
                    getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE)
                            .edit().clear().apply();
                    //on error still navigates to home page
                    Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class)
                            .putExtra("value", 3)
                            .putExtra("message", "fromcodPayment");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
            }

            // A network failure is also reported as a failed payment. The cleanup and navigation
            // are the same as on the other paths, so every outcome of the charge leaves this
            // screen.
            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                Toast.displayMessage(getActivity(), R.string.payment_failed);
                dbHelper.dropTable();
                getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE)
                        .edit().clear().apply();
                //on failure still navigates to home page
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class)
                        .putExtra("value", 3)
                        .putExtra("message", "fromcodPayment");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }
        });
    }


}
