/*
 * Shows one order's full details and lets the user move it to a new state through a web service.
 * onResume checks connectivity and calls getData. getData fetches the order, starts the
 * remaining-time countdown, fills myOrderData and the item list, then calls addData; for admins
 * that sets up the status buttons through setButtonName before setData writes the fields to the
 * views. Admin buttons and the cancel icon open either the delivery-details dialog or the reason
 * dialog, whose save actions send a new OrderStatus through changeOrderStatus or changeStatus. On
 * success the host activity gets RESULT_OK and is closed with onBackPressed. The order id, user
 * id, admin flag and currency code read when the view is created are shared by the requests and
 * the labels.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.TrackOrderActivity;
import com.norsatix.adapters.OrderDetailAdapter;
import com.norsatix.data.MyOrderData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the track button, cancel and logistics icons and the
 * delivery dialog buttons all land in one onClick switch. It is also the item listener of the
 * reason spinner, so choosing "Other" can reveal the free-text field.
 */
public class MyOrderDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    static
    {
        // Runs once when the class loads, so AppCompat can load vector drawables from resources
        // before any of this fragment's layouts or dialogs are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The "Settings" preference file; it supplies CurrencyCode for every amount label and
     * WarningOrderTime for the countdown colour threshold.
     */
    private SharedPreferences preferences;
    /**
     * Ordered items, one MyOrderData per entry of the server's OrderedItem array, holding name,
     * unit, quantity, price and a prebuilt option text; rebuilt on each load and handed to
     * OrderDetailAdapter in setData.
     */
    private ArrayList<MyOrderData> myOrderDatas;
    /**
     * Text form of the int "orderid" intent extra, so a missing extra becomes "0"; it is
     * concatenated into query strings and request maps.
     */
    private String orderId = "";
    /**
     * Front user id sent with every status change so the server can attribute it.
     */
    private int userId;
    /**
     * Decides whether the admin action row and extra customer rows are shown, which label status 0
     * gets, and whether the cancel icon and time row may appear.
     */
    private boolean isAdmin;


    /**
     * The order currently shown; getData replaces it with a fresh object before each request, so
     * values from an earlier load never mix with a new one.
     */
    private MyOrderData myOrderData;

    private AsyncWebServiceLoader asyncWebServiceLoader;

    TextView txtOrderDate, txtpayBy, txtTimeRemain, txtOrderStatus, txtDeliveryCharge, txtTotalAmount, lineStatus,
            txtCouponCode, txtCouponAmount,txtCouponPercentAmount,txtCouponFlatAmount,  txtDeliveryType, txtOrderId, txtOrderNumber, txtCustomerEmail, dash1, txtReason, txtReasonLine,
            txtCustomerName, txtPhone, txtCustomerAdd, txtTotalBill, txtDueDate, txtDeliveryBoyName, txtDeliveryPhoneNo, txtVehicleNo,
            txtErrorDelyName, txtErrorDelyPhoneNo, txtErrorDelyVehicleNo,txtTitle,txtpaystatus,  txtPromotionData, txtPromotionAmount, txtcontainerCharge, lblcontainerCharge;
    private RelativeLayout rlDeliveryType, rlOrderId, rlOrderNumber, rlCustomerEmail, rlTimeRemaining, rlCustomerName, rlReason, rlPhone,
            rlCustomerAdd, rlDeliveryCharge,rlItemContainerAmount;
    private LinearLayout layoutOrderStatus, couponLayout;
    LinearLayout llPromotion;
    private Button btnTrackOrder, btn1, btn2;
    private ImageView imgDelete, imgSentLogistic;
    private RecyclerView recyclerView;
    private EditText edtReason, edtDelyBoyName, edtDelyPhoneno, edtDelyVehicleNo;
    private SearchableSpinner spnReasonFault;
    /**
     * Holds the most recently started countdown so onStop and onDetach can cancel it and stop it
     * writing to the view.
     */
    private CountDownTimer countDownTimer;
    /**
     * Remaining-time text passed in by the caller; setData compares it case-insensitively with
     * "Expired" to decide whether cancelling and the time row are still offered.
     */
    private String timeRemain;

    private MyCustomProgressDialog progressDialog;
    private CardView cardOrderDetails;
    private ArrayAdapter<String> arrayAdapter;
    private Dialog dialogDeliveyDetails, dialogRefundOrder;

    private String CurrencyCode;

    /**
     * Id and Name pairs of the reasons in server order; the reason dialog's save handler turns a
     * spinner position into a ReasonId through this list.
     */
    private ArrayList<HashMap<String, String>> mapReason;

    DecimalFormat formater = new DecimalFormat("0.00");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and reads the intent extras before mapWidget, because mapWidget also
        // loads the preferences that getData and setData later depend on.
        View view = inflater.inflate(R.layout.fragment_my_order_detail, container, false);

        // getIntExtra falls back to 0, so without the extra the fragment requests order "0".
        orderId = String.valueOf(getActivity().getIntent().getIntExtra("orderid", 0));
        timeRemain = getActivity().getIntent().getStringExtra("timeRemain");

        Log.e("time remaining", " " + timeRemain);
        // One progress dialog is shared by the loader and by this fragment's own show and dismiss
        // calls around each request.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        mapWidget(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the error screen is opened instead of loading. Reloading on every resume
        // also refreshes the order after returning from tracking and restarts the countdown that
        // onStop cancelled.
        if (!Utils.isOnline(getActivity())) {
            startActivity(new Intent(getActivity(), InternetErrorActivity.class));
        }
        else {
            getData();
        }
    }
    /**
     * Binds every view of the main layout once. The details card starts hidden and getData makes
     * it visible after each request, whether it succeeded or not.
     */
    private void mapWidget(View view) {
        txtOrderStatus = (TextView) view.findViewById(R.id.txtOrderStatus);
        cardOrderDetails = (CardView) view.findViewById(R.id.cardOrderDetails);
        cardOrderDetails.setVisibility(View.GONE);
        txtOrderDate = (TextView) view.findViewById(R.id.txtOrderDate);
        txtDueDate = (TextView) view.findViewById(R.id.txtDueDate);
        txtpayBy = (TextView) view.findViewById(R.id.txtpayBy);
        txtTotalBill = (TextView) view.findViewById(R.id.txtTotalBill);
        txtTimeRemain = (TextView) view.findViewById(R.id.txtTimeRemain);
        txtpaystatus = (TextView) view.findViewById(R.id.txtpaystatus);
        txtDeliveryCharge = (TextView) view.findViewById(R.id.txtDeliveryCharge);
        txtTotalAmount = (TextView) view.findViewById(R.id.txtTotalAmount);
        txtCouponCode = (TextView) view.findViewById(R.id.txtCouponCode);
        txtCouponAmount = (TextView) view.findViewById(R.id.txtCouponAmount);
        txtCouponPercentAmount = (TextView) view.findViewById(R.id.txtCouponPercentAmount);
        txtCouponFlatAmount = (TextView) view.findViewById(R.id.txtCouponFlatAmount);
        couponLayout = (LinearLayout) view.findViewById(R.id.couponLayout);

        txtDeliveryType = (TextView) view.findViewById(R.id.txtDeliveryType);
        txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
        txtOrderNumber = (TextView) view.findViewById(R.id.txtOrderNumber);
        txtCustomerEmail = (TextView) view.findViewById(R.id.txtCustomerEmail);
        txtReason = (TextView) view.findViewById(R.id.txtReason);
        lineStatus = (TextView) view.findViewById(R.id.lineStatus);

        txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);
        txtCustomerAdd = (TextView) view.findViewById(R.id.txtCustomerAdd);
        txtcontainerCharge = (TextView) view.findViewById(R.id.txtcontainerCharge);
        lblcontainerCharge = (TextView) view.findViewById(R.id.lblcontainerCharge);
        rlItemContainerAmount = (RelativeLayout) view.findViewById(R.id.rlItemContainerAmount);

        rlDeliveryType = (RelativeLayout) view.findViewById(R.id.rlDeliveryType);
        rlOrderId = (RelativeLayout) view.findViewById(R.id.rlOrderId);
        rlOrderNumber = (RelativeLayout) view.findViewById(R.id.rlOrderNumber);
        rlCustomerEmail = (RelativeLayout) view.findViewById(R.id.rlCustomerEmail);
        rlCustomerName = (RelativeLayout) view.findViewById(R.id.rlCustomerName);
        rlReason = (RelativeLayout) view.findViewById(R.id.rlReason);
        rlPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
        rlCustomerAdd = (RelativeLayout) view.findViewById(R.id.rlCustomerAdd);
        rlTimeRemaining = (RelativeLayout) view.findViewById(R.id.rltime);

        txtPromotionData = (TextView) view.findViewById(R.id.txtPromotionData);
        txtPromotionAmount = (TextView) view.findViewById(R.id.txtPromotionAmount);
        rlDeliveryCharge = (RelativeLayout) view.findViewById(R.id.rlDeliveryCharge);
        llPromotion = (LinearLayout) view.findViewById(R.id.llPromotion);

        layoutOrderStatus = (LinearLayout) view.findViewById(R.id.layoutOrderStatus);

        btn1 = (Button) view.findViewById(R.id.btn1);
        btn2 = (Button) view.findViewById(R.id.btn2);

        btnTrackOrder = (Button) view.findViewById(R.id.btnTrackOrder);
        // Only the track button, cancel icon and logistics icon get listeners here; btn1 and btn2
        // get per-status lambdas in setButtonName.
        btnTrackOrder.setOnClickListener(this);

        imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
        dash1 = (TextView) view.findViewById(R.id.dash1);
        imgSentLogistic = (ImageView) view.findViewById(R.id.imgSentLogistic);

        recyclerView = (RecyclerView) view.findViewById(R.id.recylerorder);
        // Fixed size lets the RecyclerView skip re-measuring itself when setData swaps in a new
        // adapter.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        imgDelete.setOnClickListener(this);
        imgSentLogistic.setOnClickListener(this);

        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A second preference file holds the admin flag and the user id, separate from the
        // currency and warning settings above.
        SharedPreferences preference = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        isAdmin = preference.getBoolean("isAdmin", false);

        CurrencyCode=preferences.getString("CurrencyCode","");
        // The id is stored as a long and narrowed to int; a missing value yields 0.
        userId=(int)preference.getLong("FrontUserId", 0);
    }

    /**
     * Applies the admin-only layout before the common setData. For non-admins nothing here
     * changes, so btn1 and btn2 keep their layout defaults and the action row its layout
     * visibility.
     */
    private void addData() {
        if (isAdmin) {
            btnTrackOrder.setVisibility(View.GONE);
            // The action row is shown by default and hidden only for a refunded order (status 3),
            // which has no further admin transition.
            layoutOrderStatus.setVisibility(View.VISIBLE);

            imgDelete.setVisibility(View.GONE);


            if(myOrderData.getOrderStatus() == 3){
                layoutOrderStatus.setVisibility(View.GONE);
            }
            setButtonName(myOrderData.getOrderStatus());

            // These rows are forced visible for admins, but getData and setData hide them again
            // when the server sent an empty or null value.
            rlDeliveryType.setVisibility(View.VISIBLE);
            rlOrderId.setVisibility(View.VISIBLE);
            rlOrderNumber.setVisibility(View.VISIBLE);
            rlCustomerEmail.setVisibility(View.VISIBLE);
            rlCustomerName.setVisibility(View.VISIBLE);
            rlPhone.setVisibility(View.VISIBLE);
            rlCustomerAdd.setVisibility(View.VISIBLE);
        }
        setData();
    }


    /**
     * Sets up the admin action buttons for the given order status
     */
    private void setButtonName(int status) {
        // Maps the current order status to the admin's next actions. Status 0 can be accepted (4)
        // or rejected; 4 can be marked picked for delivery (6) or rejected; 6 can be marked
        // delivered (1) or rejected. Statuses 1, 2 and 7 offer only a refund, and 3 offers
        // nothing.
        switch (status) {
            case 0:
                // The logistics icon shown by getData is hidden for statuses that are new or
                // finished; only statuses 4 and 6, and any status without a case here, keep
                // getData's choice.
                imgSentLogistic.setVisibility(View.GONE);
                btn1.setText("Accept");
                btn2.setText("Reject");

                // Accepting needs no reason, so it posts OrderStatus 4 straight away; rejecting
                // goes through the reason dialog with type 7, which becomes the posted status.
                btn1.setOnClickListener(view -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OrderStatus", "4");
                    map.put("OrderId", "" + orderId);
                    map.put("UserId", "" + userId);
                    changeOrderStatus("http://203.0.113.10:744/aPi/api/ChangeOrderStatus", map, "Accepted");
                });
                btn2.setOnClickListener(view -> {
                    showRefundDialog(7);
                });
                break;
            case 1:
                imgSentLogistic.setVisibility(View.GONE);
                btn1.setText("Refund");
                // Refund is offered only when payment type is not 4 and payment status is 1. For
                // example Payment 1 with PaymentStatus 1 shows it, while Payment 4 hides it
                // whatever its status.
                if (myOrderData.getPayBy() == 4) {
                    btn1.setVisibility(View.GONE);
                }else if (myOrderData.getPayStatus() == 1){
                    btn1.setVisibility(View.VISIBLE);
                } else {
                    btn1.setVisibility(View.GONE);
                }


                // Only one action applies after delivery, so the second button is removed.
                btn2.setVisibility(View.GONE);
                btn1.setOnClickListener(view -> {
                    showRefundDialog(3);
                });
                break;
            case 2:
                imgSentLogistic.setVisibility(View.GONE);
                // Cancelled, refunded and rejected orders show the reason row; setData hides it
                // again if the server sent no refund reason.
                rlReason.setVisibility(View.VISIBLE);
                lineStatus.setVisibility(View.VISIBLE);

                btn1.setText("Refund");
                if (myOrderData.getPayBy() == 4) {
                    btn1.setVisibility(View.GONE);
                }else if (myOrderData.getPayStatus() == 1){
                    btn1.setVisibility(View.VISIBLE);
                } else{
                    btn1.setVisibility(View.GONE);
                }
                btn2.setVisibility(View.GONE);
                btn1.setOnClickListener(view -> {
                    showRefundDialog(3);
                });
                break;
            case 3:
                imgSentLogistic.setVisibility(View.GONE);
                rlReason.setVisibility(View.VISIBLE);
                lineStatus.setVisibility(View.VISIBLE);
                // A refunded order has no further transition, so the whole action row goes.
                layoutOrderStatus.setVisibility(View.GONE);

                break;
            case 4:
                btn1.setText("Delivery Pick");
                btn2.setText("Reject");

                // Delivery pick collects optional driver details in a dialog before posting status
                // 6.
                btn1.setOnClickListener(view -> {
                    AddDeliveryDetailsDialog();
                });
                btn2.setOnClickListener(view -> {
                    showRefundDialog(7);
                });
                break;
            case 7:
                imgSentLogistic.setVisibility(View.GONE);
                rlReason.setVisibility(View.VISIBLE);
                lineStatus.setVisibility(View.VISIBLE);

                btn1.setText("Refund");
                if (myOrderData.getPayBy() == 4) {
                    btn1.setVisibility(View.GONE);
                }else if (myOrderData.getPayStatus() == 1){
                    btn1.setVisibility(View.VISIBLE);
                } else {
                    btn1.setVisibility(View.GONE);
                }
                btn2.setVisibility(View.GONE);

                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRefundDialog(3);
                    }
                });
                break;
            // The order is out for delivery, so the next step is confirming delivery with status 1
            // or rejecting it through the reason dialog.
            case 6:
                btn1.setText("Delivered");
                btn2.setText("Reject");

                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OrderStatus", "1");
                        map.put("OrderId", "" + orderId);
                        map.put("UserId", "" + userId);
                        changeOrderStatus("http://203.0.113.10:744/aPi/api/ChangeOrderStatus", map, "Delivered");
                    }
                });
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRefundDialog(7);
                    }
                });
                break;
        }
    }

    /**
     * Order delivery details pick dialog
     */
    private void AddDeliveryDetailsDialog() {
        // Builds a new delivery-details dialog on each tap, so earlier input is not kept. The
        // field is reused by onClick to read the inputs and dismiss it.
        dialogDeliveyDetails = new Dialog(getActivity());
        dialogDeliveyDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeliveyDetails.setContentView(R.layout.dialog_add_delivery_details);
        dialogDeliveyDetails.setCancelable(true);
        dialogDeliveyDetails.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogDeliveyDetails.show();
        // The full-width size is set after show() so that it applies to the window being shown.
        dialogDeliveyDetails.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Dialog Widgets
        mapDialogWidgetDeliveryDetails();

    }

    /**
     * Map dialog widgets for deliver details pick
     */
    private void mapDialogWidgetDeliveryDetails() {
        // Binds the dialog's fields into fragment fields, because onClick and validateDialog read
        // them outside this method.
        edtDelyBoyName = (EditText) dialogDeliveyDetails.findViewById(R.id.edtDeliveryBoyName);
        edtDelyPhoneno = (EditText) dialogDeliveyDetails.findViewById(R.id.edtDeliveryNumber);
        edtDelyVehicleNo = (EditText) dialogDeliveyDetails.findViewById(R.id.edtDeliveryVehicleNo);

        txtDeliveryBoyName = (TextView) dialogDeliveyDetails.findViewById(R.id.txtDeliveryBoyName);
        txtDeliveryPhoneNo = (TextView) dialogDeliveyDetails.findViewById(R.id.txtDeliveryPhoneNo);
        txtVehicleNo = (TextView) dialogDeliveyDetails.findViewById(R.id.txtVehicleNo);

        txtErrorDelyName = (TextView) dialogDeliveyDetails.findViewById(R.id.txtErrorDeliveryBoyName);
        txtErrorDelyPhoneNo = (TextView) dialogDeliveyDetails.findViewById(R.id.txtErrorDeliveryPhoneNo);
        txtErrorDelyVehicleNo = (TextView) dialogDeliveyDetails.findViewById(R.id.txtErrorVehicleNo);


        // Places the icons as left drawables on the three inputs; the phone watcher below swaps
        // the right drawable between none and the error icon.
        Utils.setVectorDrawable(edtDelyBoyName,0,getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtDelyPhoneno,0,getResources().getDrawable(R.drawable.phone));
        Utils.setVectorDrawable(edtDelyVehicleNo,0,getResources().getDrawable(R.drawable.ic_preference));



        // Applies the same three-way phone check as validateDialog while the user types: empty
        // clears any error, under 7 characters shows the error icon, red underline and message,
        // and exactly 7 clears them.
        edtDelyPhoneno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Utils.isEmpty(edtDelyPhoneno.getText().toString())) {
                    edtDelyPhoneno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                    txtDeliveryPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorDelyPhoneNo.setVisibility(View.GONE);
                } else if (edtDelyPhoneno.getText().toString().length() < 7) {
                    edtDelyPhoneno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtDeliveryPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorDelyPhoneNo.setText("Phone No Must have 7 digits");
                    txtErrorDelyPhoneNo.setVisibility(View.VISIBLE);
                } else if (edtDelyPhoneno.getText().toString().length() <= 7) {
                    edtDelyPhoneno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                    txtDeliveryPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorDelyPhoneNo.setVisibility(View.GONE);
                }
            }
        });

        Button btnAdd = (Button) dialogDeliveyDetails.findViewById(R.id.btnAddDeliveryDetails);
        Button btnCancel = (Button) dialogDeliveyDetails.findViewById(R.id.btnCancelDialogDelivery);

        btnCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        // On the keyboard's done action the vehicle field drops focus and the keyboard is hidden.
        // Returning false leaves the event to the default handling as well.
        edtDelyVehicleNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtDelyVehicleNo.clearFocus();
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(edtDelyVehicleNo.getWindowToken(), 0);
                }
                return false;
            }
        });
        dialogDeliveyDetails.show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the buttons and icons that registered this fragment as their
        // listener.
        switch (view.getId()) {
            // The user's cancel icon opens the reason dialog in cancel mode, type 2, which sends
            // the request through changeStatus rather than changeOrderStatus.
            case R.id.imgDelete:
                showRefundDialog(2);
                break;
            case R.id.btnCancelDialogDelivery: {
                dialogDeliveyDetails.dismiss();
                HashMap<String, String> map = new HashMap<>();
                map.put("OrderStatus", "6");
                map.put("OrderId", "" + orderId);
                map.put("UserId", "" + userId);
                if(!edtDelyBoyName.getText().toString().equalsIgnoreCase(""))
                    map.put("DeliveryPickedPerson",""+edtDelyBoyName.getText().toString().trim());
                if(!edtDelyPhoneno.getText().toString().equalsIgnoreCase(""))
                    map.put("ContactNo",""+edtDelyPhoneno.getText().toString().trim());
                if(!edtDelyVehicleNo.getText().toString().equalsIgnoreCase(""))
                    map.put("VehicleNo",""+edtDelyVehicleNo.getText().toString().trim());
                changeOrderStatus("http://203.0.113.10:744/aPi/api/ChangeOrderStatus", map, "Delivery picked");
            }
            break;
            // Closes the reason dialog; the save button of that dialog has its own listener in
            // mapRefundDialogWidget.
            case R.id.btnCancelDialog:
                dialogRefundOrder.dismiss();
                break;
            case R.id.btnTrackOrder:
                // Passes the numeric order id from the loaded data, so this needs getData to have
                // finished first.
                startActivity(new Intent(getActivity(),TrackOrderActivity.class)
                        .putExtra("orderId",myOrderData.getOrderId()));
                break;
            case R.id.imgSentLogistic:
                sentToLogistics();
                break;
            // Posts status 6 only when the phone check passes. Each of the three details is sent
            // only when its field is not empty, trimmed, so the server receives just the values
            // the admin entered.
            case R.id.btnAddDeliveryDetails: {
                if (validateDialog()) {
                    dialogDeliveyDetails.dismiss();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OrderStatus", "6");
                    map.put("OrderId", "" + orderId);
                    map.put("UserId", "" + userId);

                    if (!edtDelyBoyName.getText().toString().equalsIgnoreCase(""))
                        map.put("DeliveryPickedPerson", "" + edtDelyBoyName.getText().toString().trim());
                    if (!edtDelyPhoneno.getText().toString().equalsIgnoreCase(""))
                        map.put("ContactNo", "" + edtDelyPhoneno.getText().toString().trim());
                    if (!edtDelyVehicleNo.getText().toString().equalsIgnoreCase(""))
                        map.put("VehicleNo", "" + edtDelyVehicleNo.getText().toString().trim());
                    changeOrderStatus("http://203.0.113.10:744/aPi/api/ChangeOrderStatus", map, "Delivery picked");
                }
            }
            break;
        }
    }

    private void sentToLogistics(){
        progressDialog.show();
        // The logistics request is a GET with the order and user in the query string and vehicleid
        // fixed at 0.
        String URL="http://203.0.113.10:744/aPi/api/UpdateOrderToLogistics" + "?orderId=" + orderId+ "&userid=" + userId + "&vehicleid=" + 0;
        asyncWebServiceLoader.getStringResult(Request.Method.GET, URL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e("Response", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Boolean success = jsonObject.getBoolean("Success");
                    // On success the caller gets RESULT_OK and the screen closes, so the list that
                    // opened it can reload.
                    if (success) {
                        Toast.displayError(getActivity(), "Order Sent To Logistics Successfully");
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                    } else {
                        Toast.displayError(getActivity(), "Try Again");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(getActivity(), "Try Again");
                }
            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                Toast.displayError(getActivity(), "Try Again");
            }
        });
    }

    /**
     * Validation for dialog fields
     */
    private boolean validateDialog() {
        // An empty phone passes, since the number is optional; 1 to 6 characters fail and show the
        // error; 7 characters pass and clear the error. For example "12345" returns false and
        // "1234567" returns true.
        Boolean valid = true;
        if (Utils.isEmpty(edtDelyPhoneno.getText().toString())) {
            edtDelyPhoneno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
            txtDeliveryPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorDelyPhoneNo.setVisibility(View.GONE);
            valid = true;
        } else if (edtDelyPhoneno.getText().toString().length() < 7) {
            edtDelyPhoneno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtDeliveryPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorDelyPhoneNo.setText("Phone No Must have 7 digits");
            txtErrorDelyPhoneNo.setVisibility(View.VISIBLE);
            valid = false;
        } else if (edtDelyPhoneno.getText().toString().length() <= 7) {
            edtDelyPhoneno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
            txtDeliveryPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorDelyPhoneNo.setVisibility(View.GONE);
        }
        return valid;
    }

    /**
     * Cancels the order for the user with a GET to the order-status endpoint. The reason id is s,
     * and otherReason carries free text when s is "0".
     */
    private void changeStatus(String s, String otherReason) {
        progressDialog.show();
        // The free text is URI-encoded because it goes into the query string and may contain
        // spaces or symbols.
        String URL="http://203.0.113.10:744/aPi/api/UpdateOrderStatus" + "?OrderId=" + orderId+ "&userid=" + userId + "&reasonId=" + s + "&OtherReason=" + android.net.Uri.encode(otherReason);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, URL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e("Response", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Boolean success = jsonObject.getBoolean("Success");
                    // After a successful cancel the screen closes; the early return skips the
                    // getData refresh below, which would otherwise start a request for a screen
                    // that is going away.
                    if (success) {
                        Toast.displayError(getActivity(), "Order Cancelled Successfully");
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                        progressDialog.dismiss();
                        return;
                    } else {
                        Toast.displayError(getActivity(), "Try Again");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(getActivity(), "Try Again");
                }
                // Reached when the server reported failure or the reply was not valid JSON; the
                // order is reloaded so the view matches the server state.
                getData();
            }

            @Override
            public void onFailure(String message) {
                Toast.displayError(getActivity(), "Try Again");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the order from the server and fills myOrderData, the item list and the coupon,
     * promotion and logistics views. It then calls addData so the status-dependent layout is
     * applied, and the details card becomes visible in every outcome.
     */
    public void getData() {
        myOrderData = new MyOrderData();
        progressDialog.show();
        // The restaurant id is fixed at 1 in this request.
        String URL="http://203.0.113.10:744/aPi/api/GetOrderDetailsData" + "?RestaurantId=1&OrderId=" + orderId;
        Log.e("GetOrderDetailsData", "getData: "+ URL);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, URL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e("Response", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        for (int index= 0; index < jsonArray.length(); index++) {
                            JSONObject obj = jsonArray.getJSONObject(0);
                            // The countdown starts from the server's RemainingMinutes as soon as
                            // the order object is read, before the rest of the model is filled.
                            counter(obj.getInt("RemainingMinutes"));
                            myOrderData.setOrderId(obj.getInt("OrderId"));
                            myOrderData.setSubTotal(obj.getDouble("SubTotal"));
                            myOrderData.setRemainingMinutes(obj.getInt("RemainingMinutes"));
                            myOrderData.setOrderStatus(obj.getInt("OrderStatus"));

                            // JSON null comes back from get() as JSONObject.NULL, whose text is
                            // "null", so that text is the null test used throughout. A null
                            // PaymentStatus becomes 0, shown as "Payment Pending".
                            if(obj.get("PaymentStatus").toString().equalsIgnoreCase("null")){
                                myOrderData.setPayStatus(0);
                            }else{
                                myOrderData.setPayStatus(obj.getInt("PaymentStatus"));
                            }

                            // A null or empty OrderType becomes 0, and setData then labels the
                            // order "Take Away" with no delivery-charge row.
                            if(obj.get("OrderType").toString().equalsIgnoreCase("null") || obj.get("OrderType").toString().equalsIgnoreCase("")){
                                myOrderData.setOrderType(0);
                                rlDeliveryType.setVisibility(View.GONE);

                            }else{
                                myOrderData.setOrderType(obj.getInt("OrderType"));
                            }


                            // The send-to-logistics icon is shown when the order has not been sent
                            // (null or false) and OrderType is not 2; it is hidden once the order
                            // was sent or for type 2.
                            if(obj.get("IsSentToLogistics").toString().equalsIgnoreCase("null")) {
                                if (myOrderData.getOrderType() != 2) {
                                    imgSentLogistic.setVisibility(View.VISIBLE);
                                } else {
                                    imgSentLogistic.setVisibility(View.GONE);
                                }
                            }else if(obj.getBoolean("IsSentToLogistics")){
                                imgSentLogistic.setVisibility(View.GONE);
                            }else if(myOrderData.getOrderType() != 2){
                                imgSentLogistic.setVisibility(View.VISIBLE);
                            }else{
                                imgSentLogistic.setVisibility(View.GONE);
                            }


                            // Both dates are kept as server text; setData parses them for display.
                            myOrderData.setOrderDate(obj.getString("OrderDate"));
                            myOrderData.setDueDate(obj.getString("DueDate"));

                            // A null Payment becomes 0, which getStringPay shows as an empty
                            // label.
                            if(obj.get("Payment").toString().equalsIgnoreCase("null")){
                                myOrderData.setPayBy(0);
                            }else{
                                myOrderData.setPayBy(obj.getInt("Payment"));
                            }
                            // The time text comes from the intent, not from the server, so the
                            // "Expired" checks in setData use the caller's value.
                            myOrderData.setTimeRemaining(timeRemain);
                            // The total bill uses SubTotal, the same value as the sub-total field.
                            myOrderData.setTotalBill(obj.getDouble("SubTotal"));

                            // For these optional text fields, null or empty is stored as "" and
                            // the row is hidden here, so later checks for "" in setData do not
                            // need to handle null.
                            if(!obj.getString("OrderNumber").equalsIgnoreCase("null") && !obj.getString("OrderNumber").equalsIgnoreCase(""))
                                myOrderData.setOrderNumber(obj.getString("OrderNumber"));
                            else{
                                myOrderData.setOrderNumber("");
                                rlOrderNumber.setVisibility(View.GONE);
                            }

                            if(!obj.getString("CustomerEmail").equalsIgnoreCase("null") && !obj.getString("CustomerEmail").equalsIgnoreCase(""))
                                myOrderData.setCustomerEmail(obj.getString("CustomerEmail"));
                            else{
                                myOrderData.setCustomerEmail("");
                                rlCustomerEmail.setVisibility(View.GONE);
                            }

                            // A null reason is stored as "", which makes setData hide the reason
                            // row even for cancelled, refunded or rejected orders.
                            if(obj.get("RefundReason").toString().equalsIgnoreCase("null"))
                                myOrderData.setRefundReason("");
                            else
                                myOrderData.setRefundReason(obj.getString("RefundReason"));

                            if(!obj.getString("CustomerName").equalsIgnoreCase("null") && !obj.getString("CustomerName").equalsIgnoreCase(""))
                                myOrderData.setCustomerName(obj.getString("CustomerName"));
                            else{
                                myOrderData.setCustomerName("");
                                rlCustomerName.setVisibility(View.GONE);
                            }

                            if(!obj.getString("Phone").equalsIgnoreCase("null") && !obj.getString("Phone").equalsIgnoreCase(""))
                                myOrderData.setPhone(obj.getString("Phone"));
                            else{
                                myOrderData.setPhone("");
                                rlPhone.setVisibility(View.GONE);
                            }

                            if(!obj.getString("CustomerAddress").equalsIgnoreCase("null") && !obj.getString("CustomerAddress").equalsIgnoreCase(""))
                                myOrderData.setAddress(obj.getString("CustomerAddress"));
                            else{
                                myOrderData.setAddress("");
                                rlCustomerAdd.setVisibility(View.GONE);
                            }

                            // Null money values are stored as 0; a delivery fee of 0 is shown as
                            // "Free" in setData.
                            if(obj.get("TaxAmount").toString().equalsIgnoreCase("null"))
                                myOrderData.setTax(0);
                            else
                                myOrderData.setTax(obj.getDouble("TaxAmount"));

                            if(obj.get("DeliveryFee").toString().equalsIgnoreCase("null"))
                                myOrderData.setDeliverCharges(0);
                            else
                                myOrderData.setDeliverCharges(obj.getDouble("DeliveryFee"));

                            if(obj.get("TotalAmount").toString().equalsIgnoreCase("null"))
                                myOrderData.setTotalAmount(0);
                            else
                                myOrderData.setTotalAmount(obj.getDouble("TotalAmount"));

                            if (jsonArray.getJSONObject(index).getString("ItemContainerAmount").equalsIgnoreCase("null")){

                                lblcontainerCharge.setVisibility(View.GONE);
                                txtcontainerCharge.setVisibility(View.GONE);
                                txtcontainerCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0)));
                                rlItemContainerAmount.setVisibility(View.GONE);
                            }else
                            {
                                lblcontainerCharge.setVisibility(View.GONE);
                                txtcontainerCharge.setVisibility(View.GONE);
                                txtcontainerCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(jsonArray.getJSONObject(index).getDouble("ItemContainerAmount"))));
                                rlItemContainerAmount.setVisibility(View.GONE);
                            }

                            // A new list per load, so reloading after a status change never
                            // duplicates items.
                            myOrderDatas = new ArrayList<>();
                            JSONArray jArray = obj.getJSONArray("OrderedItem");

                            for (int i = 0; i < jArray.length(); i++) {
                                MyOrderData myOrder = new MyOrderData();
                                JSONObject json = jArray.getJSONObject(i);
                                myOrder.setName(json.getString("ItemName"));
                                if(json.getString("ItemUnitName")!=null)
                                    myOrder.setItemUnitName(json.getString("ItemUnitName"));
                                // Quantity is kept as text and price is preformatted, so the
                                // adapter only displays strings.
                                myOrder.setQuantiy(String.valueOf(json.getInt("Quantity")));
                                myOrder.setPrice(Utils.amountFormator(json.getDouble("OrderOptionAmount")));

                                // Options exist only when the group is not null; then each option
                                // record adds one line to the item's option text.
                                if(!json.get("OrderItemOptionRecordGroup").toString().equalsIgnoreCase("null")){
                                    JSONArray j1=  json.getJSONObject("OrderItemOptionRecordGroup").getJSONArray("OrderItemOptionRecordlist");
                                    for (int j = 0; j < j1.length(); j++) {
                                        JSONObject json1 = j1.getJSONObject(j);

                                        // Each option becomes "+ group-value- " plus currency and
                                        // price. All lines except the last end with a newline, so
                                        // two options with prices 1.5 and 2 give two lines and no
                                        // trailing break; a single option takes the first branch
                                        // and keeps its newline.
                                        if(j == 0){
                                            myOrder.setOption("+ " + json1.getString("OptionMasterName") + "-" + json1.getString("OptionValueName") + "- " + CurrencyCode + Utils.amountFormator(json1.getDouble("ItemOptionPrice")) + "\n");
                                        }else if(j != j1.length() - 1){
                                            myOrder.setOption(myOrder.getOption() + "+ " + json1.getString("OptionMasterName")+ "- " + json1.getString("OptionValueName") + "- " + CurrencyCode + Utils.amountFormator(json1.getDouble("ItemOptionPrice")) + "\n");
                                        } else {
                                            myOrder.setOption(myOrder.getOption() + "+ " + json1.getString("OptionMasterName") + "- " + json1.getString("OptionValueName") + "- " + CurrencyCode + Utils.amountFormator(json1.getDouble("ItemOptionPrice")));
                                        }
                                    }
                                }

                                myOrderDatas.add(myOrder);

                                // Coupon data is read from the last ordered item, so each pass of
                                // the loop sets the same coupon views. A "null" coupon code hides
                                // the whole coupon block.
                                if(jArray.getJSONObject(jArray.length()-1).getString("CouponCode").equalsIgnoreCase("null")){
                                    couponLayout.setVisibility(View.GONE);
                                }else {
                                    couponLayout.setVisibility(View.VISIBLE);

                                    txtCouponFlatAmount.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(jArray.getJSONObject(jArray.length() - 1).getDouble("CouponFlatAmount"))));
                                    txtCouponCode.setText(String.format("(CouponCode - %s):", jArray.getJSONObject(jArray.length() - 1).getString("CouponCode")));

                                    jArray.getJSONObject(jArray.length() - 1).getString("CouponPercent");

                                    // The percent is compared as server text, so only the exact
                                    // text "0.0" hides the percent label and the dash.
                                    if (jArray.getJSONObject(jArray.length() - 1).getString("CouponPercent").equals("0.0")) {
                                        txtCouponAmount.setVisibility(View.GONE);
                                        dash1.setVisibility(View.GONE);
                                    } else {
                                        txtCouponAmount.setVisibility(View.VISIBLE);
                                        dash1.setVisibility(View.VISIBLE);
                                        txtCouponAmount.setText(String.format("Coupon Amount (%s)", jArray.getJSONObject(jArray.length() - 1).getDouble("CouponPercent")));
                                    }
                                    jArray.getJSONObject(jArray.length() - 1).getString("CouponPercentAmount");
                                    // A zero percent amount hides its label and the dash;
                                    // otherwise it is shown with the currency code.
                                    if (jArray.getJSONObject(jArray.length() - 1).getString("CouponPercentAmount").equals("0.0")) {
                                        txtCouponPercentAmount.setVisibility(View.GONE);
                                        dash1.setVisibility(View.GONE);
                                    } else {
                                        txtCouponPercentAmount.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(jArray.getJSONObject(jArray.length() - 1).getDouble("CouponPercentAmount"))));
                                    }
                                }

                                // Promotions are read per item and each pass rewrites the same
                                // views, so the last item's discount group decides what is shown.
                                // An empty group hides the promotion block.
                                JSONArray jArray1 = json.getJSONArray("OrderDiscountRecordGroup");
                                if(jArray1.length()==0){
                                    llPromotion.setVisibility(View.GONE);
                                }else{
                                    llPromotion.setVisibility(View.VISIBLE);
                                    String promotionDetail = "";
                                    // Builds one line per discount from its non-null parts.
                                    // Quantity 2, ItemName "Burger", Rate 10 and PromotionAmount
                                    // 1.5 give "2 - Burger (10.0%) : " plus the currency code, a
                                    // space and "1.5". Every line except the last ends with the
                                    // system line separator.
                                    for (int j = 0; j < jArray1.length(); j++) {
                                        if(!jArray1.getJSONObject(j).get("Quantity").toString().equalsIgnoreCase("null")){
                                            promotionDetail = promotionDetail + jArray1.getJSONObject(j).getInt("Quantity") + " - ";
                                        }
                                        if(!jArray1.getJSONObject(j).get("ItemName").toString().equalsIgnoreCase("null")){
                                            promotionDetail = promotionDetail + jArray1.getJSONObject(j).getString("ItemName");
                                        }
                                        if(!jArray1.getJSONObject(j).get("Rate").toString().equalsIgnoreCase("null")){
                                            promotionDetail = promotionDetail + " (" + jArray1.getJSONObject(j).getDouble("Rate") + "%) : ";
                                        }
                                        if(!jArray1.getJSONObject(j).get("PromotionAmount").toString().equalsIgnoreCase("null")){
                                            if(j == jArray1.length()-1){
                                                promotionDetail = promotionDetail + CurrencyCode + " " + jArray1.getJSONObject(j).getDouble("PromotionAmount");
                                            }else {
                                                promotionDetail = promotionDetail + CurrencyCode + " " + jArray1.getJSONObject(j).getDouble("PromotionAmount") + System.getProperty ("line.separator");
                                            }
                                        }
                                    }
                                    txtPromotionData.setText(promotionDetail);
                                    // The promotion total is shown as a negative amount with the
                                    // currency code.
                                    txtPromotionAmount.setText(String.format(" - %s %s", CurrencyCode, Utils.amountFormator(json.getDouble("PromotionTotalAmount"))));
                                }
                            }
                        }
                        // The layout is applied only when the server reported success; on failure
                        // the card is shown with whatever the views already held.
                        addData();
                    }
                    cardOrderDetails.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // A parse error leaves the fields as they were but still reveals the card and
                    // removes the spinner, so the screen never stays blocked.
                    e.printStackTrace();
                    cardOrderDetails.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String message) {
                cardOrderDetails.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Formats remaining minutes for the time row. At or below WarningOrderTime (default 1) the
     * text turns red; a day or more shows a day count; below a day a timer counts down; zero shows
     * "Expired".
     */
    @SuppressLint("DefaultLocale")
    private void counter(final long remMinutes) {
        Log.e("remaining_Minutes", "counter: " + remMinutes);
        if (remMinutes <= preferences.getInt("WarningOrderTime", 1))
            txtTimeRemain.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_dark));
        else
            txtTimeRemain.setTextColor(ContextCompat.getColor(getActivity(), R.color.noti_first));
        // Whole days by integer division: 1500 minutes gives 1, shown as "1 days"; 1439 minutes
        // gives 0 and starts a timer.
        long days = (remMinutes / 1440);
        if (days < 1) {
            Long remTime = TimeUnit.MINUTES.toMillis(remMinutes);
            Log.e("Remaining Time", "Rem Time in Millisec" + remTime);
            // Zero minutes would give a zero-length timer, so that case shows "Expired" directly.
            if (remMinutes != 0) {
                // Ticks every minute; each tick writes the remaining time as hours:minutes, and
                // the finish handler writes "Expired".
                countDownTimer = new CountDownTimer(remTime, 60000) {
                    public void onTick(long millisUntilFinished) {
                        Log.e("Milli until finish", "onTick:" + millisUntilFinished);
                        // Converts the remaining milliseconds to hours and minutes, for example
                        // 5,400,000 ms gives 5400 seconds, 90 minutes, 1 hour and 30 minutes, so
                        // "01:30".
                        Long serverUptimeSeconds = (millisUntilFinished / 1000);
                        Long serverUptimeMinutes = serverUptimeSeconds / 60;
                        Long serverUptimeHours = serverUptimeMinutes / 60;
                        Long serverUptimeSec = serverUptimeSeconds % 60;
                        Log.e("OrderAdminAdapter", "onTick: " + serverUptimeMinutes %60);
                        Long serverUptimeMin = serverUptimeMinutes % 60;

                        String hours = Long.toString(serverUptimeHours);
                        String minutes = Long.toString(serverUptimeMin);

                        // Values below 10 get a leading zero so the text keeps the HH:MM shape.
                        if (serverUptimeHours < 10) {
                            hours = "0" + hours;
                        }

                        if (serverUptimeMin < 10) {
                            minutes = "0" + minutes;
                        }
                        txtTimeRemain.setText(String.format("%s:%s", hours, minutes));
                        Log.e("OrderAdminAdapter", "onTick: "+serverUptimeMin);
                    }
                    public void onFinish() {
                        txtTimeRemain.setText("Expired");
                        txtTimeRemain.setTextColor(ContextCompat.getColor(getActivity(), R.color.noti_first));
                    }
                }.start();
            } else {
                txtTimeRemain.setText("Expired");
                txtTimeRemain.setTextColor(ContextCompat.getColor(getActivity(), R.color.noti_first));
            }
        } else {
            txtTimeRemain.setText(String.format("%d days", (int)days));
            txtTimeRemain.setTextColor(ContextCompat.getColor(getActivity(), R.color.noti_first));
        }
    }

    /**
     * Writes myOrderData into the views and decides the visibility of the track button, cancel
     * icon, time row and reason row from the order status, admin flag and time text. It ends by
     * attaching a new item adapter.
     */
    @SuppressLint("DefaultLocale")
    private void setData() {
        // Tracking is hidden for rejected, cancelled and refunded orders; other statuses keep the
        // button as set in the layout, or hidden for admins by addData.
        if (myOrderData.getOrderStatus() == 7) {
            btnTrackOrder.setVisibility(View.GONE);
        } else if (myOrderData.getOrderStatus() == 2) {
            btnTrackOrder.setVisibility(View.GONE);
        } else if (myOrderData.getOrderStatus() == 3) {
            btnTrackOrder.setVisibility(View.GONE);
        }

        // Statuses 0, 4, 5 and 6 count as open orders. Only a non-admin whose time has not expired
        // may cancel, and only while the status is 0 or 4.
        if (myOrderData.getOrderStatus() == 0 || myOrderData.getOrderStatus() == 4
                || myOrderData.getOrderStatus() == 5 || myOrderData.getOrderStatus() == 6) {
            if (!timeRemain.equalsIgnoreCase("Expired") && !isAdmin) {
                if (myOrderData.getOrderStatus() == 0 || myOrderData.getOrderStatus() == 4)
                    imgDelete.setVisibility(View.VISIBLE);
                else
                    imgDelete.setVisibility(View.GONE);
            } else {
                imgDelete.setVisibility(View.GONE);
            }

            // The countdown row shows only for non-admins on open orders that have not expired.
            if (! timeRemain.equalsIgnoreCase("Expired")&& !isAdmin){
                rlTimeRemaining.setVisibility(View.VISIBLE);
            } else {
                rlTimeRemaining.setVisibility(View.GONE);
            }

        } else {
            imgDelete.setVisibility(View.GONE);
            rlTimeRemaining.setVisibility(View.GONE);
        }

        // Statuses 2, 3 and 7 show the reason row when a reason text exists; every other status
        // hides it.
        if (myOrderData.getOrderStatus() == 2 || myOrderData.getOrderStatus() == 3
                || myOrderData.getOrderStatus() == 7) {
            rlReason.setVisibility(View.VISIBLE);
            lineStatus.setVisibility(View.VISIBLE);
            if (!myOrderData.getRefundReason().equalsIgnoreCase("")) {
                txtReason.setText(myOrderData.getRefundReason());
            } else {
                rlReason.setVisibility(View.GONE);
                lineStatus.setVisibility(View.GONE);
            }
        } else {
            rlReason.setVisibility(View.GONE);
            lineStatus.setVisibility(View.GONE);
        }

        txtpaystatus.setText(getPayStatus(myOrderData.getPayStatus()));
        txtOrderStatus.setText(getStringValue(myOrderData.getOrderStatus()));
        // Server dates such as "yyyy-MM-ddTHH:mm:ss" are shown with a space instead of the T. Both
        // dates share one try block, so if the order date fails to parse, the due date is not set
        // either.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(myOrderData.getOrderDate());
            Log.e("date", String.valueOf(date));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String newDate = format.format(date);
            Log.e("date changed", newDate);
            txtOrderDate.setText(newDate);
            Date due=simpleDateFormat.parse(myOrderData.getDueDate());
            String DueDate=format.format(due);
            txtDueDate.setText(DueDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        txtpayBy.setText(getStringPay(myOrderData.getPayBy()));
        Log.e("TAG", "TimeRemain: " + myOrderData.getTimeRemaining());

        // A zero delivery charge reads "Free" instead of a formatted amount.
        if (myOrderData.getDeliverCharges()==0)
            txtDeliveryCharge.setText("Free");
        else
            txtDeliveryCharge.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(myOrderData.getDeliverCharges())));
        txtTotalAmount.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(myOrderData.getTotalAmount())));
        txtTotalBill.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(myOrderData.getSubTotal())));

        // Only OrderType 1 is a delivery with a charge row; any other value is shown as take-away,
        // and payment type 4 is relabelled "Cash On Pickup" there.
        if (myOrderData.getOrderType() == 1) {
            txtDeliveryType.setText("Delivery");
            rlDeliveryCharge.setVisibility(View.VISIBLE);
        } else {
            txtDeliveryType.setText("Take Away");
            if(myOrderData.getPayBy() == 4){
                txtpayBy.setText("Cash On Pickup");
            }
            rlDeliveryCharge.setVisibility(View.GONE);
        }

        txtOrderId.setText(String.format("%d", myOrderData.getOrderId()));
        txtOrderNumber.setText(myOrderData.getOrderNumber());
        // Empty values hide their rows for every user; addData had made these rows visible for
        // admins before this runs.
        if(!myOrderData.getCustomerEmail().equalsIgnoreCase(""))
            txtCustomerEmail.setText(myOrderData.getCustomerEmail());
        else
            rlCustomerEmail.setVisibility(View.GONE);

        if(!myOrderData.getCustomerName().equalsIgnoreCase(""))
            txtCustomerName.setText(myOrderData.getCustomerName());
        else
            rlCustomerName.setVisibility(View.GONE);

        if(!myOrderData.getPhone().equalsIgnoreCase(""))
            txtPhone.setText(myOrderData.getPhone());
        else
            rlPhone.setVisibility(View.GONE);

        if(!myOrderData.getAddress().equalsIgnoreCase(""))
            txtCustomerAdd.setText(myOrderData.getAddress());
        else
            rlCustomerAdd.setVisibility(View.GONE);

        // A new adapter is attached on every load, so the list always reflects the latest
        // myOrderDatas.
        OrderDetailAdapter adapter = new OrderDetailAdapter(getActivity(), myOrderDatas);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Turns an order status code into its label; admins see status 0 as "New Order", users see
     * "Pending". Status 5 and unknown codes give an empty string.
     */
    private String getStringValue(int orderStatus) {
        String status = "";
        switch (orderStatus) {
            case 1:
                status = "Delivered";
                break;
            case 0:
                status = isAdmin ? "New Order" : "Pending";
                break;
            case 2:
                status = "Cancelled";
                break;
            case 3:
                status = "Refunded";
                break;
            case 4:
                status = "Accepted";
                break;
            case 6:
                status = "Delivery Picked";
                break;
            case 7:
                status = "Rejected";
                break;
        }
        return status;
    }

    /**
     * Only the reason spinner is handled: choosing "Other", in any letter case, reveals the
     * free-text field and its underline, and any other choice hides them.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnReasonFault:
                if (spnReasonFault.getSelectedItem().toString().equalsIgnoreCase("other")) {
                    edtReason.setVisibility(View.VISIBLE);
                    txtReasonLine.setVisibility(View.VISIBLE);
                } else {
                    edtReason.setVisibility(View.GONE);
                    txtReasonLine.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Fills the reason spinner from the server. For cancel (type 2) the list is wrapped with a
     * "Select Reason" placeholder first and "Other" last, so spinner position p matches mapReason
     * index p - 1. For types 3 and 7 the positions match mapReason directly.
     */
    private void getReasonTitle(String url, int type) {
        Log.e("reason URL", url);
        mapReason = new ArrayList<HashMap<String, String>>();
        List<String> faultNames = new ArrayList<String>();

        if (type == 2) {
            faultNames.add("Select Reason");
        }
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e("reason Response", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        JSONArray faultArray = jsonObject.getJSONArray("Data");
                        // Each reason is stored twice: its name in the spinner list and its Id and
                        // Name in mapReason, in the same order, which keeps positions and ids
                        // aligned.
                        for (int index= 0; index < faultArray.length(); index++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("Id", "" + faultArray.getJSONObject(index).getInt("Id"));
                            hashMap.put("Name", "" + faultArray.getJSONObject(index).getString("Name"));
                            faultNames.add(faultArray.getJSONObject(index).getString("Name"));
                            mapReason.add(hashMap);
                        }
                    } else {
                        addData("reason",spnReasonFault,type);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "Other" is added after the server entries, so it is always the last position in
                // the cancel list.
                if (type == 2) {
                    faultNames.add("Other");
                }
                arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, faultNames);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnReasonFault.setAdapter(arrayAdapter);
                spnReasonFault.setEnabled(true);
                arrayAdapter.notifyDataSetChanged();
                // The list can only be empty for refund or reject when the server returned no
                // reasons; the spinner then gets a placeholder and is disabled.
                if (faultNames.size() <= 0) {
                    addData("reason",spnReasonFault,type);
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed reason request closes the dialog, since saving needs a loaded reason
                // list.
                Toast.displayError(getActivity(), "Try again...");
                dialogRefundOrder.dismiss();
            }
        });
    }

    /**
     * Posts the request map as a POST to change the order status. On a successful reply it shows
     * "Order <statusName> Successfully", hides the action row, sets RESULT_OK and closes the
     * screen; any failure only shows a retry toast and leaves the screen as it was.
     */
    private void changeOrderStatus(String url, HashMap<String, String> mapRequest, final String statusName) {
        Log.e("changeOrderStatus", url);
        Log.e("mapRequest", mapRequest.toString());
        asyncWebServiceLoader.getStringResult(Request.Method.POST, url, mapRequest, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e("Update status", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getBoolean("Success")) {
                        Toast.displayError(getActivity(), "Order " + statusName + " Successfully");
                        layoutOrderStatus.setVisibility(View.GONE);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                    } else {
                        Toast.displayError(getActivity(), "Try again...");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.displayError(getActivity(), "Try again...");
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.displayError(getActivity(), "Try again...");
            }
        });
    }

    /**
     * Builds a new reason dialog each time. The type doubles as the status it will send: 3 refund,
     * 7 reject, 2 cancel.
     */
    private void showRefundDialog(int type) {
        dialogRefundOrder = new Dialog(getActivity());
        dialogRefundOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRefundOrder.setContentView(R.layout.dialog_refund_order);
        dialogRefundOrder.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogRefundOrder.setCancelable(true);
        dialogRefundOrder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Dialog Widgets
        mapRefundDialogWidget(type);
    }

    /**
     * Binds the reason dialog, sets its title by type, starts loading the reasons and wires the
     * buttons. The free-text field starts hidden and is revealed only through onItemSelected when
     * "Other" is chosen.
     */
    private void mapRefundDialogWidget(int type) {
        txtTitle = (TextView) dialogRefundOrder.findViewById(R.id.txtTitle);
        edtReason = (EditText) dialogRefundOrder.findViewById(R.id.edtReason);

        txtReasonLine = (TextView) dialogRefundOrder.findViewById(R.id.txtReasonLine);
        txtReasonLine.setVisibility(View.GONE);
        edtReason.setVisibility(View.GONE);

        if (type == 3) {
            txtTitle.setText("Add Refund Reason");
        } else if (type == 7) {
            txtTitle.setText("Add Reject Reason");
        } else if (type == 2) {
            txtTitle.setText("Add Cancel Reason");
            edtReason.setHint("Enter Cancel Reason");
        }

        spnReasonFault = (SearchableSpinner) dialogRefundOrder.findViewById(R.id.spnReasonFault);
        spnReasonFault.setOnItemSelectedListener(this);

        Button btnCancel = (Button) dialogRefundOrder.findViewById(R.id.btnCancelDialog);
        Button btnSave = (Button) dialogRefundOrder.findViewById(R.id.btnSaveDialog);
        // The reason list is requested for the given type and restaurant 1; the dialog shows at
        // once and the spinner fills when the reply arrives.
        getReasonTitle("http://203.0.113.10:744/aPi/api/GetReasonTitleDetails" + "?faultId=" + type + "&restaurantid=1", type);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRefundOrder.dismiss();
            }
        });

        // Refund and reject are posted with ChangeOrderStatus and a ReasonId; cancel goes through
        // changeStatus and needs a real choice, or "Other" with text.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OrderStatus", "" + type);
                map.put("OrderId", "" + orderId);
                map.put("UserId", "" + userId);
                // Refund and reject lists have no placeholder, so the spinner position is used
                // directly as the mapReason index.
                if (type != 2) {
                    map.put("ReasonId", "" + mapReason.get(spnReasonFault.getSelectedItemPosition()).get("Id"));
                }

                String statusName = "";

                if (type == 3) {
                    statusName = "Refunded";
                } else if (type == 7) {
                    statusName = "Rejected";
                } else if (type == 2) {
                    statusName = "Cancelled";
                }

                if (type == 2) {
                    // Position 0 in the cancel list is the placeholder, so it counts as no choice.
                    if (spnReasonFault.getSelectedItemPosition() == 0) {
                        Toast.displayError(getActivity(), "Please Select Reason");
                    } else if (spnReasonFault.getSelectedItem().toString().equalsIgnoreCase("Other") && edtReason.getText().toString().length() == 0) {
                        Toast.displayError(getActivity(), "Please Enter Other Reason");
                    } else if (spnReasonFault.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                        // "Other" is sent as reason id 0 with the typed text as OtherReason.
                        changeStatus("0", edtReason.getText().toString());
                        dialogRefundOrder.dismiss();
                    } else {
                        // the first spinner entry is the "Select Reason" placeholder
                        changeStatus("" + mapReason.get(spnReasonFault.getSelectedItemPosition() - 1).get("Id"), "");
                        dialogRefundOrder.dismiss();
                    }
                } else {
                    // The dialog is dismissed as soon as the request starts; the outcome is
                    // reported by toast from changeOrderStatus.
                    changeOrderStatus("http://203.0.113.10:744/aPi/api/ChangeOrderStatus", map, statusName);
                    dialogRefundOrder.dismiss();
                }
            }
        });
        dialogRefundOrder.show();
    }

    /**
     * Fills a spinner with placeholder entries only: "Select Reason", plus "Other" for status 2,
     * or "Select Fault". The spinner is disabled so the placeholder cannot be used as a real
     * choice.
     */
    private void addData(String type, Spinner spn, int orderStatus) {
        List<String> faultNames = new ArrayList<String>();
        switch (type) {
            case "reason":
                faultNames.add("Select Reason");
                if (orderStatus == 2) {
                    faultNames.add("Other");
                }
                break;
            case "fault":
                faultNames.add("Select Fault");
                break;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, faultNames);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spn.setAdapter(arrayAdapter);
        spn.setEnabled(false);
    }

    /**
     * Stops the countdown so no tick runs against a detached fragment.
     */
    @Override
    public void onDetach() {
        if(countDownTimer!=null)
            countDownTimer.cancel();
        super.onDetach();
    }

    @Override
    public void onStop(){
        super.onStop();
        if(countDownTimer!=null)
            countDownTimer.cancel();

    }

    /**
     * Turns the payment status code into its label: 0 pending, 1 successful, 2 failed, 3 cash on
     * delivery, 4 not applicable; other codes give an empty string.
     */
    private String getPayStatus(int Status) {
        String strstatus = "";
        switch (Status) {
            case 0:
                strstatus = "Payment Pending";
                break;
            case 1:
                strstatus = "Payment Successful";
                break;
            case 2:
                strstatus = "Payment Failed";
                break;
            case 3:
                strstatus = "Cash on Delivery";
                break;
            case 4:
                strstatus = "Not Applicable";
                break;
        }
        return strstatus;
    }

    /**
     * Turns the payment type code into its label; setData may replace type 4 with "Cash On Pickup"
     * for non-delivery orders. Codes outside 1 to 5 give an empty string.
     */
    private String getStringPay(int payBy) {
        String paymentBy = "";
        switch (payBy) {
            case 1:
                paymentBy = "Credit Card";
                break;
            case 2:
                paymentBy = "Debit Card";
                break;
            case 3:
                paymentBy = "Bank Payment";
                break;
            case 4:
                paymentBy = "Cash On Delivery";
                break;
            case 5:
                paymentBy = "Free Order";
                break;
        }
        return paymentBy;

    }

}
