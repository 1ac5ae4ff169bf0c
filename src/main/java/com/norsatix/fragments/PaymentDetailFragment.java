/*
 * Collects card holder name, number, expiry and CVV, checks them on the device, and on Pay places
 * the order held in the host activity's "jsonData" extra. onCreateView parses that extra into
 * jsonObject and wires the form, and onActivityCreated opens the DBHelper that clearCart later
 * empties. pay runs its guards in order (busy flag, form, payment type, order data, network)
 * before savePlaceOrder stamps PaymentOption and posts the order. A saved order's first Message
 * entry becomes the order id for ChargeCustomer, whose every outcome clears the cart and returns
 * home. A server refusal instead shows a blocking dialog whose OK button finishes the activity.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Config;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card form shown by PaymentMethodFragment in its frameFragment when the user picks Credit Card or
 * Debit Card (Config.PAYMENT_TYPE). Pay validates the form, then places the order the same way
 * PaymentMethodFragment does for cash on delivery: SaveCheckOutOrderDetails with the host activity's
 * "jsonData", then ChargeCustomer with the new order id, then the local cart is cleared and the user
 * goes back to MainActivityBottomNavigation.
 * <p>
 * There is no payment gateway in this app: the card details are only checked locally and are NOT sent
 * anywhere (not in the order JSON, not to ChargeCustomer). The charge is left to the restaurant's own
 * server, which gets an empty token, as PaymentMethodFragment and CheckOutFragment send.
 */
public class PaymentDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PaymentDetailFragment.class.getSimpleName();

    /*
     * Server payment option ids, as MyOrderDetailFragment.getStringPay names them:
     * 1 Credit Card, 2 Debit Card, 3 Bank Payment, 4 Cash On Delivery, 5 Free Order.
     * Used both as PaymentOption of SaveCheckOutOrderDetails and as PaymentTypeId of ChargeCustomer
     * (cash sends 4/4 in PaymentMethodFragment, a free order 5/5 in CheckOutFragment).
     */
    private static final int PAYMENT_OPTION_CREDIT_CARD = 1;
    private static final int PAYMENT_OPTION_DEBIT_CARD = 2;

    private EditText edtCardHolderName, edtCardNumber, edtExpiryMonth, edtExpiryYear, edtCvv;
    private Button btnPay, btnOkNet;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private SharedPreferences pref;
    private String DeliveryType = "DeliveryType";
    private DBHelper dbHelper;
    private Dialog dialogError;
    private TextView txtDialogTitle, txtDialogMessage;
    /**
     * Order payload parsed from the activity extra; it stays null when the extra is missing or is
     * not valid JSON, and pay checks that before any request.
     */
    private JSONObject jsonObject;
    /**
     * Message array of the last successful save; its first entry is passed on as the order id.
     */
    private JSONArray jsonArray;
    /**
     * Set when savePlaceOrder starts and reset only in its onFailure; while it is set, Pay taps
     * return at once, so one order cannot be posted twice by repeated taps.
     */
    private boolean isPlacingOrder = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment_detail, container, false);

        // Same preferences file that clearCart wipes once the charge step has finished.
        pref = getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        // Without this extra the form still shows, but pay stops with an error toast because
        // jsonObject stays null.
        String jsonData = getActivity().getIntent().getStringExtra("jsonData");
        if (jsonData == null) {
            Log.e(TAG, "onCreateView: no jsonData extra");
        } else {
            try {
                jsonObject = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "onCreateView: bad jsonData " + e);
            }
        }

        mappingWidgets(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after onCreateView, which is why clearCart checks it for null.
        dbHelper = new DBHelper(getActivity());
    }

    private void mappingWidgets(View view) {

        edtCardHolderName = (EditText) view.findViewById(R.id.edtCardHolderName);
        edtCardNumber = (EditText) view.findViewById(R.id.edtCardNumber);
        edtExpiryMonth = (EditText) view.findViewById(R.id.edtExpiryMonth);
        edtExpiryYear = (EditText) view.findViewById(R.id.edtExpiryYear);
        edtCvv = (EditText) view.findViewById(R.id.edtCvv);
        btnPay = (Button) view.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only btnPay registers this fragment as its listener.
            case R.id.btnPay:
                pay();
                break;
        }
    }

    /**
     * Each guard stops with its own message; the busy flag is checked first, so a tap during a
     * request shows no validation toasts at all.
     */
    private void pay() {
        if (isPlacingOrder) {
            return;
        }
        if (!isValidCard()) {
            return;
        }

        // Config.PAYMENT_TYPE is static state set by the payment method screen; 0 here means it
        // holds neither card label.
        int paymentOption = getPaymentOption();
        if (paymentOption == 0) {
            Log.e(TAG, "pay: unknown payment type " + Config.PAYMENT_TYPE);
            Toast.displayError(getActivity(), "Please select Credit Card or Debit Card");
            return;
        }
        if (jsonObject == null) {
            Log.e(TAG, "pay: no order data");
            Toast.displayError(getActivity(), "Order not placed Try Again...!!!");
            return;
        }
        if (!Utils.isOnline(getActivity())) {
            Toast.displayError(getActivity(), "No Network Available...!!Try Later");
            return;
        }

        savePlaceOrder(paymentOption);
    }

    /**
     * @return the server payment option id for Config.PAYMENT_TYPE, or 0 when it is neither card type.
     */
    private int getPaymentOption() {
        // equals is called on the literal, so a null PAYMENT_TYPE yields false rather than an
        // exception; the match is exact and case sensitive.
        if ("Credit Card".equals(Config.PAYMENT_TYPE)) {
            return PAYMENT_OPTION_CREDIT_CARD;
        } else if ("Debit Card".equals(Config.PAYMENT_TYPE)) {
            return PAYMENT_OPTION_DEBIT_CARD;
        }
        return 0;
    }

    /**
     * Plain local checks only; the values are not kept or sent.
     */
    private boolean isValidCard() {
        // Checks stop at the first bad field; showCardError focuses it, toasts and returns false,
        // so each branch can return its result directly.
        String holderName = edtCardHolderName.getText().toString().trim();
        // All whitespace is removed, not just trimmed, so "4111 1111 1111 1111" becomes 16 digits
        // and passes the 13 to 19 digit rule.
        String cardNumber = edtCardNumber.getText().toString().replaceAll("\\s", "");
        String month = edtExpiryMonth.getText().toString().trim();
        String year = edtExpiryYear.getText().toString().trim();
        String cvv = edtCvv.getText().toString().trim();

        if (holderName.isEmpty()) {
            return showCardError(edtCardHolderName, "Please enter card holder name");
        }
        if (cardNumber.isEmpty()) {
            return showCardError(edtCardNumber, "Please enter card number");
        }
        if (!cardNumber.matches("\\d{13,19}")) {
            return showCardError(edtCardNumber, "Card number must be 13 to 19 digits");
        }
        if (month.isEmpty()) {
            return showCardError(edtExpiryMonth, "Please enter expiry month");
        }
        // The regex runs first, so parseInt only ever sees one or two digits; "00" fails the lower
        // bound, "13" the upper, while "7" and "07" both pass.
        if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return showCardError(edtExpiryMonth, "Please enter a valid expiry month (01-12)");
        }
        if (year.isEmpty()) {
            return showCardError(edtExpiryYear, "Please enter expiry year");
        }
        // Only two or four digits are accepted, so "3" or "202" are rejected here.
        if (!year.matches("\\d{2}|\\d{4}")) {
            return showCardError(edtExpiryYear, "Please enter a valid expiry year");
        }

        int expiryMonth = Integer.parseInt(month);
        int expiryYear = Integer.parseInt(year);
        // A two-digit year is read as 20YY, for example "27" becomes 2027.
        if (year.length() == 2) {
            expiryYear += 2000;
        }
        // A card is valid until the end of its expiry month.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 matches the user's 1 to 12. In month 3 of year
        // Y, expiry 3/Y passes, 2/Y is expired, and 1/(Y+1) passes because its year is later.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // The month field gets the focus even when the year is what makes the card expired.
        if (expiryYear < currentYear || (expiryYear == currentYear && expiryMonth < currentMonth)) {
            return showCardError(edtExpiryMonth, "Card has expired");
        }

        if (cvv.isEmpty()) {
            return showCardError(edtCvv, "Please enter CVV");
        }
        if (!cvv.matches("\\d{3,4}")) {
            return showCardError(edtCvv, "CVV must be 3 or 4 digits");
        }
        return true;
    }

    private boolean showCardError(EditText editText, String message) {
        editText.requestFocus();
        Toast.displayError(getActivity(), message);
        return false;
    }

    /**
     * The PaymentOption key is written into the shared jsonObject, so a retry after a network
     * failure simply overwrites it with the current card type.
     */
    private void savePlaceOrder(final int paymentOption) {

        isPlacingOrder = true;
        try {
            jsonObject.put("PaymentOption", paymentOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressDialog.show();
        Log.e(TAG, "request json " + jsonObject);
        asyncWebServiceLoader.getJsonRequest(Request.Method.POST, "http://203.0.113.10:744/aPi/api/SaveCheckOutOrderDetails", jsonObject,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String results) {
                        try {
                            Log.e(TAG, "PlaceOrder " + results);
                            JSONObject jsonResult = new JSONObject(results);
                            progressDialog.dismiss();
                            if (jsonResult.getBoolean("Success") == true) {
                                // Success true means the order is saved; Message index 0 is taken
                                // as its id for the charge call.
                                jsonArray = jsonResult.getJSONArray("Message");
                                Toast.displayError(getActivity(), "Thanks for placing Order With Us !!");
                                // Empty token: there is no gateway, the card data is not sent.
                                ChargeCustomer("", jsonArray.getString(0), paymentOption);
                            } else {
                                Log.e(TAG, "PlaceOrder Success false");
                                // The first Message entry is shown as HTML in the dialog; the busy
                                // flag stays set, and the dialog's OK button finishes the
                                // activity.
                                showFalseDialog(jsonResult.getJSONArray("Message").getString(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "PlaceOrder JsonError " + e);
                            progressDialog.dismiss();
                            Toast.displayMessage(getActivity(), "Order not placed Try Again...!!!");
                            goToMain(false);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.e(TAG, "PlaceOrder failure " + message);
                        progressDialog.dismiss();
                        Toast.displayMessage(getActivity(), "Network Error Try Again...!!!");
                        // Only a network failure re-enables Pay; the cart and form are left as
                        // they were.
                        isPlacingOrder = false;
                    }
                });
    }

    /**
     * All parameters travel in the query string and the body map is empty; with the empty token,
     * order id "125" and option 1 the query reads "token=&orderId=125&PaymentTypeId=1".
     */
    private void ChargeCustomer(String tokken, String orderId, int paymentTypeId) {
        progressDialog.show();
        Log.e(TAG, "orderId " + orderId);
        Log.e(TAG, "token in charge " + tokken);
        String url = "http://203.0.113.10:744/aPi/api/ChargeCustomer?token=" + tokken + "&orderId=" + orderId
                + "&PaymentTypeId=" + paymentTypeId;
        Log.e(TAG, "url " + url);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String results) {
                progressDialog.dismiss();
                Log.e(TAG, "ChargeCustomer " + results);
                try {
                    JSONObject jsonObj = new JSONObject(results);
                    // Success only chooses the toast; success, refusal and a parse error alike go
                    // on to clear the cart and go home, because the order was already saved by the
                    // previous call.
                    if (jsonObj.getBoolean("Success")) {
                        Toast.displayMessage(getActivity(), R.string.payment_success);
                    } else {
                        Toast.displayMessage(getActivity(), R.string.payment_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "ChargeCustomer JsonError " + e);
                    Toast.displayMessage(getActivity(), R.string.payment_failed);
                }
                clearCart();
                goToMain(true);
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "ChargeCustomer failure " + message);
                progressDialog.dismiss();
                // A failed charge request ends the same way as a completed one: failure toast,
                // cleared cart, home screen.
                Toast.displayMessage(getActivity(), R.string.payment_failed);
                clearCart();
                goToMain(true);
            }
        });
    }

    /**
     * Empties the local SQLite cart and the DeliveryType preferences, as PaymentMethodFragment does.
     */
    private void clearCart() {
        if (dbHelper != null) {
            // dropTable empties the local cart; commit writes the cleared preferences
            // synchronously before the screen changes.
            dbHelper.dropTable();
        }
        pref.edit().clear().commit();
    }

    /**
     * With fromPayment the home screen receives value 3 and message "fromcodPayment"; CLEAR_TOP
     * closes any screens above an existing home instance in the task.
     */
    private void goToMain(boolean fromPayment) {
        // Request callbacks can arrive after the fragment has left its activity, so a null
        // activity only logs.
        if (getActivity() == null) {
            Log.e(TAG, "goToMain: fragment is no longer attached");
            return;
        }
        Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class);
        if (fromPayment) {
            i.putExtra("value", 3).putExtra("message", "fromcodPayment");
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
    }

    private void showFalseDialog(String message) {
        if (getActivity() == null) {
            Log.e(TAG, "showFalseDialog: fragment is no longer attached");
            return;
        }
        // Not cancelable, so only the OK button closes it.
        dialogError = new Dialog(getActivity());
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.setContentView(R.layout.dialog_restopen);
        dialogError.setCancelable(false);
        //set the animation on the dialog
        dialogError.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogError.show();
        dialogError.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The views exist only after setContentView, so they are looked up here, after show.
        mapErrorDialogWidget(message);
    }

    private void mapErrorDialogWidget(String message) {
        txtDialogMessage = (TextView) dialogError.findViewById(R.id.txtDialogMessage);
        txtDialogTitle = (TextView) dialogError.findViewById(R.id.txtDialogTitle);
        btnOkNet = (Button) dialogError.findViewById(R.id.btnOkNet);
        // OK dismisses the dialog and finishes the host activity, leaving the payment flow.
        btnOkNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogError.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        txtDialogTitle.setText("Order Alert");
        // The server message is parsed as HTML so its markup renders as text styles.
        txtDialogMessage.setText(Html.fromHtml(message));
    }
}
