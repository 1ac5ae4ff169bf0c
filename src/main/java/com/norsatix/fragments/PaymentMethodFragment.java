/*
 * Lets the user pick a payment method for a checkout and, for the cash option, submits the order.
 * onCreateView reads the total, currency code and allowed methods from SharedPreferences, and the
 * order JSON from the host activity's "jsonData" intent extra; mappingWidgets then hides or
 * disables methods that are not allowed. Card choices swap a PaymentDetailFragment into the frame,
 * while the place-order button calls savePlaceOrder, which posts the JSON and, on success, passes
 * the returned order id to ChargeCustomer. Each outcome of ChargeCustomer calls dropTable, clears
 * the DeliveryType preferences and returns to MainActivityBottomNavigation.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodFragment extends Fragment implements View.OnClickListener {

    private RadioButton radioDebit, radioCredit, radioMobileBanking, radioCOD;
    private RadioGroup radioGroup;
    private Button btnPlaceOrder, btnOkNet;
    private PaymentDetailFragment paymentDetailFragment;
    private FrameLayout frameFragment;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private TextView txtTotalAmount;
    private ImageView imgCredit, imgDebit;
    /**
     * Three preference files: pref is "DeliveryType" (cleared after an order attempt), preferences
     * is "SilverSpoon" (holds TotalAmount) and pr is "Settings" (currency and allowed payment
     * methods).
     */
    private SharedPreferences pref, preferences, pr;
    /**
     * DeliveryType is the name of the preferences file, not a value; totalAmount and CurrencyCode
     * are filled in onCreateView and combined for the total label.
     */
    private String DeliveryType = "DeliveryType", totalAmount, CurrencyCode = "";
    DecimalFormat formater = new DecimalFormat("0.00");
    private int deliveryType = 1, orderId;
    private DBHelper dbHelper;
    private Dialog dialogError;
    private TextView txtDialogTitle, txtDialogMessage;
    /**
     * Order payload parsed from the intent; savePlaceOrder adds PaymentOption to it and posts it.
     */
    private JSONObject jsonObject;
    /**
     * Each flag defaults to false when the Settings key is absent, so a method with no stored
     * setting is treated as not allowed.
     */
    private Boolean IsCreditCardAllowed, IsDebitCardAllowed, IsCODAllowed;
    private JSONArray jsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment_method, container, false);

        preferences = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        pref = getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        pr = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        deliveryType = pref.getInt("DeliveryType", 1);
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // TotalAmount is stored as a string and parsed here; a missing key becomes "0", but a
        // non-numeric value makes parseDouble throw, which is not caught.
        totalAmount = Utils.amountFormator(Double.parseDouble(preferences.getString("TotalAmount", "0")));
        CurrencyCode = pr.getString("CurrencyCode", "");

        IsCreditCardAllowed = pr.getBoolean("IsCreditCardAllowed", false);
        IsDebitCardAllowed = pr.getBoolean("IsDebitCardAllowed", false);
        IsCODAllowed = pr.getBoolean("IsCODAllowed", false);
        try {
            // If the extra cannot be parsed the exception is only printed and jsonObject stays
            // null.
            jsonObject = new JSONObject(getActivity().getIntent().getStringExtra("jsonData"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mappingWidgets(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here so that it exists before any ChargeCustomer callback calls dropTable.
        dbHelper = new DBHelper(getActivity());
    }

    private void mappingWidgets(View view) {

        radioDebit = (RadioButton) view.findViewById(R.id.radioDebit);
        radioCredit = (RadioButton) view.findViewById(R.id.radioCredit);
        radioMobileBanking = (RadioButton) view.findViewById(R.id.radioMobileBanking);
        radioCOD = (RadioButton) view.findViewById(R.id.radioCOD);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        txtTotalAmount = (TextView) view.findViewById(R.id.txtTotalAmount);
        txtTotalAmount = (TextView) view.findViewById(R.id.txtTotalAmount);
        imgCredit = (ImageView) view.findViewById(R.id.imgCredit);
        imgDebit = (ImageView) view.findViewById(R.id.imgDebit);
        btnPlaceOrder = (Button) view.findViewById(R.id.btnPlaceOrder);
        radioCOD.setOnClickListener(this);
        radioCredit.setOnClickListener(this);
        radioDebit.setOnClickListener(this);
        radioMobileBanking.setOnClickListener(this);
        frameFragment = (FrameLayout) view.findViewById(R.id.frameFragment);
        btnPlaceOrder.setOnClickListener(this);
        // A View keeps only one click listener, so this listener replaces the fragment set just
        // above; placing an order never reaches onClick.
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePlaceOrder();
            }
        });

        //deliveryType = 1 => delivery
        //deliveryType = 2 => Pickup
        if (deliveryType == 2) {
            radioCOD.setText(R.string.cash_on_pickup);
        }

        // Shows the currency code, a space, then the formatted total, e.g. "USD" and an amount of
        // 12.50 give "USD 12.50".
        txtTotalAmount.setText(CurrencyCode + " " + totalAmount);

        // GONE removes the option from the layout so it takes no space, and disabling it blocks
        // selection.
        if (!IsCreditCardAllowed) {
            radioCredit.setEnabled(false);
            radioCredit.setVisibility(View.GONE);
            imgDebit.setVisibility(View.GONE);
        }
        if (!IsDebitCardAllowed) {
            radioDebit.setEnabled(false);
            radioDebit.setVisibility(View.GONE);
            imgCredit.setVisibility(View.GONE);
        }
        // Cash on delivery is only disabled, so it stays visible but cannot be picked.
        if (!IsCODAllowed) {
            radioCOD.setEnabled(false);
        }
    }

    /**
     * Sends the order, then chains into ChargeCustomer; a server refusal shows a dialog, and a bad
     * response or network failure sends the user back to the main screen.
     */
    private void savePlaceOrder() {


        try {
            // put overwrites any existing PaymentOption, so repeated taps send the same value.
            jsonObject.put("PaymentOption", 4);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressDialog.show();
        Log.e("request json", "" + jsonObject);
        asyncWebServiceLoader.getJsonRequest(Request.Method.POST, "http://203.0.113.10:744/aPi/api/SaveCheckOutOrderDetails", jsonObject,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String results) {
                        Log.e("result json request", jsonObject.toString());
                        try {
                            Log.e("PlaceOrder", "" + results);
                            JSONObject jsonObject = new JSONObject(results);
                            // On success the first entry of the Message array is taken as the
                            // order id and charged with an empty token.
                            if (jsonObject.getBoolean("Success") == true) {
                                jsonArray = new JSONArray();
                                jsonArray = jsonObject.getJSONArray("Message");
                                Toast.displayError(getActivity(), "Thanks for placing Order With Us !!");
                                ChargeCustomer("", jsonArray.getString(0));
                            } else {
                                Log.e("PlaceOrder", "Success false");
                                // When Success is false, the first Message entry from the server
                                // becomes the dialog text.
                                showFalseDialog(jsonObject.getJSONArray("Message").getString(0));
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.e("PlaceOrder", "JsonError" + e);

                            Toast.displayMessage(getActivity(), "Order not placed Try Again...!!!");
                            pref.edit().clear().commit();
                            progressDialog.dismiss();
                            Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class);
                            // CLEAR_TOP finishes any activities above an existing main activity
                            // instance, so back does not return to checkout.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);


                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.displayMessage(getActivity(), "Network Error Try Again...!!!");
                        progressDialog.dismiss();
                        Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it, and that button also
     * finishes the host activity.
     */
    private void showFalseDialog(String message) {
        dialogError = new Dialog(getActivity());
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.setContentView(R.layout.dialog_restopen);
        dialogError.setCancelable(false);
        //set the animation on the dialog
        dialogError.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogError.show();
        // The layout is set after show() so the window is already created and fills the screen
        // width.
        dialogError.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapErrorDialogWidget(message);
    }

    private void mapErrorDialogWidget(String message) {
        txtDialogMessage = (TextView) dialogError.findViewById(R.id.txtDialogMessage);
        txtDialogTitle = (TextView) dialogError.findViewById(R.id.txtDialogTitle);
        btnOkNet = (Button) dialogError.findViewById(R.id.btnOkNet);
        btnOkNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogError.dismiss();
                getActivity().finish();

            }
        });
        txtDialogTitle.setText("Order Alert");
        // The server message is rendered as HTML, so tags in it format the text.
        txtDialogMessage.setText(Html.fromHtml(message));
    }

    @Override
    public void onClick(View v) {
        // Only the four radio buttons reach this method, since the place-order button's listener
        // was replaced, so the cast holds for every caller.
        boolean checked = ((RadioButton) v).isChecked();

        switch (v.getId()) {
            case R.id.radioCredit:

                if (checked) {
                    // Config.PAYMENT_TYPE is only written when the button ends up checked.
                    Config.PAYMENT_TYPE = "Credit Card";
                }
                // A new PaymentDetailFragment replaces whatever is in the frame, without a back
                // stack entry, and the place-order button is hidden while it shows.
                addFragment(new PaymentDetailFragment(), false);
                btnPlaceOrder.setVisibility(View.GONE);
                frameFragment.setVisibility(View.VISIBLE);
                break;

            case R.id.radioDebit:
                if (checked) {
                    Config.PAYMENT_TYPE = "Debit Card";
                }
                addFragment(new PaymentDetailFragment(), false);
                btnPlaceOrder.setVisibility(View.GONE);
                frameFragment.setVisibility(View.VISIBLE);
                break;

            // Mobile banking only shows a toast and hides the place-order button; the frame is
            // left as it was.
            case R.id.radioMobileBanking:
                if (checked) {
                    Toast.displayMessage(getActivity(), "Remains to implement");
                }
                btnPlaceOrder.setVisibility(View.GONE);
                break;

            case R.id.radioCOD:
                // Cash brings back the place-order button and hides the frame; any card fragment
                // stays attached but hidden.
                btnPlaceOrder.setVisibility(View.VISIBLE);
                frameFragment.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Uses the activity's fragment manager, so R.id.frameFragment must be in the activity's view
     * hierarchy; commit() schedules the transaction rather than running it at once.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameFragment, fragment);

        if (addToBackStack)
            ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * The token and order id are concatenated into the query string unencoded, e.g. token "" and
     * order id "105" give "token=&orderId=105&PaymentTypeId=4".
     */
    private void ChargeCustomer(String tokken, String orderId) {
        progressDialog.show();
        Log.e("orderId", "" + orderId);
        Log.e("token in charge 3", "" + tokken);
        String url = "http://203.0.113.10:744/aPi/api/ChargeCustomer?token=" + tokken + "&orderId=" + orderId + "&PaymentTypeId=4";
        Log.e("url", url);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String results) {
                progressDialog.dismiss();
                Log.e("Response", results);

                try {
                    JSONObject jsonObj = new JSONObject(results);
                    // A false Success only adds a toast; the cleanup and navigation below run in
                    // both cases.
                    if (jsonObj.getBoolean("Success") == false) {
                        Toast.displayMessage(getActivity(), getString(R.string.payment_failed));
                    }
                    // Cart cleanup runs before navigation, and the extras value 3 and
                    // "fromcodPayment" are passed to the main activity.
                    dbHelper.dropTable();
                    pref.edit().clear().commit();
                    Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class).putExtra("value", 3).putExtra("message", "fromcodPayment");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.displayMessage(getActivity(), getString(R.string.payment_failed));
                    dbHelper.dropTable();
                    pref.edit().clear().commit();
                    Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class).putExtra("value", 3).putExtra("message", "fromcodPayment");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);


                }

            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                Toast.displayMessage(getActivity(), R.string.payment_failed);
                dbHelper.dropTable();
                pref.edit().clear().commit();
                Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class).putExtra("value", 3).putExtra("message", "fromcodPayment");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);

            }
        });
    }
}
