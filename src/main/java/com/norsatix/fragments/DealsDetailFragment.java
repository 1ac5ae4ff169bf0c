/*
 * Shows the details of one coupon. The coupon id comes from the hosting activity's intent, and the
 * currency code comes from the "Settings" shared preferences. On each resume, a GET request
 * fetches the coupon and fills the card's text views and image. The card is hidden in mapWidget
 * and is shown again whether the answer parses, fails to parse, or the request fails. The loader
 * and progress dialog are created in onActivityCreated, and getData relies on that having run
 * before onResume calls it.
 */
package com.norsatix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DealsDetailFragment extends Fragment implements View.OnClickListener {
   private ImageView  imgDeal;
   private TextView txtPromoCode,txtPromoDetail,txtStartDate,txtExpiryDate,txtMinAmount,txtTotalUses,txtFreeDelivery;
   /**
    * Coupon id taken from the intent extra "promocode". It is 0 when the extra is absent and is
    * sent to the server unchanged as CouponId.
    */
   private int promoCode = 0;
    DecimalFormat formater = new DecimalFormat("0.00");
    private CardView dealsDetailsCard;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Put in front of the minimum order amount. When the preference is unset it stays empty, and
     * the amount text then starts with a space.
     */
    private String CurrencyCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals_details, container, false);

        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        // Read from the activity's intent rather than from fragment arguments, so the id depends
        // on how the hosting activity was started.
        promoCode = getActivity().getIntent().getIntExtra("promocode",0);
        Log.e("promo value",promoCode+"");

        mapWidget(view);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once the activity exists; getData, called from onResume, uses both this dialog and
        // the loader.
        progressDialog = new MyCustomProgressDialog(getActivity());

        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so coming back to the fragment refetches the coupon;
        // when offline, the error screen opens and no request is made.
        if (!Utils.isOnline(getActivity())) {
            startActivity(new Intent(getActivity(), InternetErrorActivity.class));
        } else {
           getData();
        }
    }

    private void mapWidget(View view) {
       txtPromoCode = view.findViewById(R.id.txtPromoCode);
       txtPromoDetail = view.findViewById(R.id.txtPromoDetail);
       txtStartDate = view.findViewById(R.id.txtStartDate);
       txtExpiryDate = view.findViewById(R.id.txtExpiryDate);
       txtMinAmount = view.findViewById(R.id.txtMinAmount);
       txtTotalUses = view.findViewById(R.id.txtTotalUses);
       txtFreeDelivery = view.findViewById(R.id.txtFreeDelivery);
       imgDeal = view.findViewById(R.id.imgDeal);

       dealsDetailsCard = view.findViewById(R.id.dealsDetailsCard);
       // Kept hidden until getData's callback has answered, so the layout's default texts are not
       // shown first.
       dealsDetailsCard.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void getData()
    {
        // RestaurantId is fixed at 1, and the coupon id is appended as a plain number.
        String url = "http://203.0.113.10:744/aPi/api/GetCouponData?CouponId=" + promoCode + "&RestaurantId=1";
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("Response", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only the first element of Data is read; an empty or missing array throws
                    // JSONException, which the catch below handles.
                    JSONObject jsonObject = object.getJSONArray("Data").getJSONObject(0);
                    txtPromoCode.setText( jsonObject.getString("Code"));
                    txtPromoDetail.setText(jsonObject.getString("Description"));
                    // A JSON null read with get is JSONObject.NULL, whose toString is "null", so a
                    // null field shows "N/A"; a string value "null" would match too.
                    if(jsonObject.get("StartDate").toString().equalsIgnoreCase("null"))
                    {
                        txtStartDate.setText("N/A");
                    }
                    else
                    {
                        // Keeps only the first ten characters of the value; a shorter string
                        // throws StringIndexOutOfBoundsException, which is not a JSONException.
                        txtStartDate.setText(jsonObject.getString("StartDate").substring(0, 10));
                    }
                    if(jsonObject.get("ExpiryDate").toString().equalsIgnoreCase("null"))
                    {
                        txtExpiryDate.setText("N/A");
                    }
                    else
                    {
                        txtExpiryDate.setText(jsonObject.getString("ExpiryDate").substring(0, 10));
                    }
                    if(jsonObject.get("MinimumOrderAmt").toString().equalsIgnoreCase("null"))
                    {
                        txtMinAmount.setText("N/A");
                    }
                    else
                    {
                        // The currency code and the formatted amount are joined with one space.
                        txtMinAmount.setText( CurrencyCode + " " + Utils.amountFormator(jsonObject.getDouble("MinimumOrderAmt")) );
                    }
                    if(jsonObject.get("TotalMaxNoOfUses").toString().equalsIgnoreCase("null"))
                    {
                        txtTotalUses.setText("N/A");
                    }
                    else
                    {
                        txtTotalUses.setText(String.valueOf(jsonObject.getInt("TotalMaxNoOfUses")));
                    }
                    // The image is loaded only when the path is not null, not empty according to
                    // Utils.isEmpty, and not a single space.
                    if(!jsonObject.get("CouponImagePath").toString().equalsIgnoreCase("null") && !Utils.isEmpty(jsonObject.get("CouponImagePath").toString()) && !jsonObject.get("CouponImagePath").toString().equalsIgnoreCase(" ") && jsonObject.get("CouponImagePath").toString() != " ")
                    {
                        // Each "~" in the path is replaced with the server's base address to form
                        // the image URL; white is shown while loading and on error.
                        Picasso.with(getActivity()).load(jsonObject.getString("CouponImagePath").replace("~", "http://203.0.113.10:744/aPP/")).placeholder(R.color.white).error(R.color.white).into(imgDeal);
                    }
                    else
                    {
                        // Loads a fixed name instead of a server path, with the same white
                        // placeholder and error image.
                        Picasso.with(getActivity()).load("notimageavailable").placeholder(R.color.white).error(R.color.white).into(imgDeal);
                    }
                    if(jsonObject.get("FreeDelivery").toString().equalsIgnoreCase("null"))
                    {
                        txtFreeDelivery.setText("N/A");
                    }
                    else
                    {
                        // getBoolean accepts a JSON boolean or the strings "true" and "false" in
                        // any case; any other value throws JSONException.
                        if(jsonObject.getBoolean("FreeDelivery"))
                        {
                            txtFreeDelivery.setText("Yes");
                        }
                        else
                        {
                            txtFreeDelivery.setText("No");
                        }
                    }
                    // Shown only after every field has been set.
                    dealsDetailsCard.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the card is still shown, keeping whatever fields were
                    // filled before the exception.
                    dealsDetailsCard.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String result) {
                // On failure no field has been set, so the card shows the layout's default texts.
                dealsDetailsCard.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }


}
