/*
 * Shows the tracking state of one order: it fetches that order's details, builds a four-step
 * progress list (Pending, Accepted, Delivery Picked, Delivered) and shows a live countdown, a day
 * count, or an expired or delivered message. Control runs from onCreateView to mappingWidgets to
 * getRemainingTime. The asynchronous success callback then parses each Data entry, stores
 * orderStatus and remaining_Minutes in fields, and calls getData to append the step rows. It then
 * decides which of txtZero, layoutCounter, txtExpired and imgExpired are visible, and may call
 * startCounter. The single CountDownTimer field is cancelled before a replacement is created and
 * again in onDetach.
 */
package com.norsatix.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.R;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackOrderFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = TrackOrderFragment.class.getSimpleName();
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Order to track, read from the hosting activity's intent; 0 when the extra is absent.
     */
    private int orderId;
    private LinearLayout linearlayout;
    /**
     * Status code from the server; getData maps 0 to Pending, 4 to Accepted, 6 to Delivery Picked
     * and 1 to Delivered.
     */
    private int orderStatus;
    /**
     * Minutes left for the order, from RemainingMinutes; onSuccess and startCounter both branch on
     * it.
     */
    private long remaining_Minutes;
    private TextView txtZero, txtExpired;
    private ImageView imgExpired;
    private LinearLayout layoutCounter;
    private MyCustomProgressDialog progressDialog;
    public CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_track_order, container, false);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        // The same dialog instance is handed to the loader, so the loader can use it during
        // requests.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        // getActivity() is non-null here because this runs from onCreateView, while the fragment
        // is attached.
        orderId = getActivity().getIntent().getIntExtra("orderId", 0);
        linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        layoutCounter = (LinearLayout) view.findViewById(R.id.layoutCounter);
        txtZero = (TextView) view.findViewById(R.id.txtZero);
        txtExpired = (TextView) view.findViewById(R.id.txtExpired);
        imgExpired = (ImageView) view.findViewById(R.id.imgExpired);

        // The request is sent on every view creation, and each successful response appends new
        // step rows to linearlayout.
        getRemainingTime();
    }

    private void getRemainingTime() {
        // The order id is appended to the query string; the restaurant id is fixed at 1.
        String str_Url = "http://203.0.113.10:744/aPi//api/GetOrderDetailsData?RestaurantId=1&OrderId=" + orderId;
        Log.e("GetOrderDetailsData", "getData: " + str_Url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, str_Url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When Success is false, nothing on screen changes.
                    if (jsonObject.getBoolean("Success")) {
                        JSONArray jArray = jsonObject.getJSONArray("Data");
                        // Each entry overwrites the two fields and appends four more rows, so n
                        // entries produce 4n rows, and the last entry decides what is visible.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonData = jArray.getJSONObject(i);
                            // getInt throws JSONException when a key is missing; the catch below
                            // then stops processing, leaving any views already changed as they
                            // are.
                            orderStatus = jsonData.getInt("OrderStatus");
                            remaining_Minutes = jsonData.getInt("RemainingMinutes");
                            getData(orderStatus);

                            // No time left: the counter is hidden and the order is shown as
                            // expired, unless it is delivered.
                            if (remaining_Minutes == 0) {
                                txtZero.setVisibility(View.GONE);
                                layoutCounter.setVisibility(View.GONE);

                                txtExpired.setVisibility(View.VISIBLE);
                                txtExpired.setText(R.string.order_expired);
                                imgExpired.setImageResource(R.drawable.ic_expired_order);
                                // A delivered status replaces the expired text and image and makes
                                // the image visible; otherwise the image's visibility is left
                                // unchanged.
                                if (orderStatus == 1) {
                                    imgExpired.setVisibility(View.VISIBLE);
                                    txtExpired.setText(R.string.order_delivered_successfully);
                                    imgExpired.setImageResource(R.drawable.ic_delivered);
                                }
                            } else {
                                layoutCounter.setVisibility(View.VISIBLE);
                                txtExpired.setVisibility(View.GONE);

                                // Delivered with time still left: the counter gives way to the
                                // delivered message.
                                if (orderStatus == 1) {
                                    layoutCounter.setVisibility(View.GONE);
                                    imgExpired.setVisibility(View.VISIBLE);

                                    imgExpired.setImageResource(R.drawable.ic_delivered);
                                    txtExpired.setText("Delivered");
                                    txtExpired.setVisibility(View.VISIBLE);
                                } else if (orderStatus >= 0) {
                                    startCounter();
                                } else {
                                    // A negative status shows the minutes as fixed text without
                                    // padding, e.g. 45 gives "00:45:00" and 5 gives "00:5:00".
                                    txtZero.setText("00:" + remaining_Minutes + ":00");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void startCounter() {
        // Less than one day left: count down as hh:mm:ss, otherwise show the number of days
        if (remaining_Minutes / (24 * 60) < 1) {
            // E.g. 90 minutes gives 5,400,000 ms for the timer.
            Long rem_MilliSec = TimeUnit.MINUTES.toMillis(remaining_Minutes);
            Log.e("Remaining Time", "Rem Time in Millisec" + rem_MilliSec);
            if (remaining_Minutes != 0) {
                // Cancelling the earlier timer keeps two timers from writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 1000 ms until rem_MilliSec has elapsed, then onFinish runs.
                countDownTimer = new CountDownTimer(rem_MilliSec, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.e("Milli until finish", "onTick:" + millisUntilFinished);
                        // E.g. 5,399,000 ms left gives temp_sec 5399, temp_min 89, temp_hr 1,
                        // sec_val 59 and min 29, which displays as "01:29:59".
                        Long temp_sec = (millisUntilFinished / 1000);
                        Long temp_min = temp_sec / 60;
                        Long temp_hr = temp_min / 60;
                        Long sec_val = temp_sec % 60;

                        Log.e("OrderAdminAdapter", "onTick: " + temp_min % 60);
                        Long min = temp_min % 60;
                        String hr_val = Long.toString(temp_hr);
                        String min_val = Long.toString(min);
                        String sec_value = Long.toString(sec_val);
                        // Each part is padded to two digits; hours stay below 24 because this
                        // branch only runs for under one day.
                        if (temp_hr < 10) hr_val = "0" + hr_val;
                        if (min < 10) min_val = "0" + min_val;
                        if (sec_val < 10) sec_value = "0" + sec_value;

                        txtZero.setVisibility(View.VISIBLE);
                        txtZero.setText(hr_val + ":" + min_val + ":" + sec_value);
                        imgExpired.setVisibility(View.GONE);
                        txtExpired.setVisibility(View.GONE);
                        // The orderStatus field is read on each tick, so a status of 1 shows the
                        // delivered message in place of the countdown.
                        if (orderStatus == 1) {
                            txtZero.setVisibility(View.GONE);
                            imgExpired.setVisibility(View.GONE);

                            imgExpired.setImageResource(R.drawable.ic_delivered);
                            txtExpired.setText("Delivered");
                            txtExpired.setVisibility(View.VISIBLE);
                            imgExpired.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, the counter area switches to the expired message and
                        // image.
                        layoutCounter.setVisibility(View.GONE);

                        txtExpired.setVisibility(View.VISIBLE);
                        imgExpired.setVisibility(View.VISIBLE);
                        txtExpired.setText(R.string.order_expired);
                        imgExpired.setImageResource(R.drawable.ic_expired_order);
                    }
                }.start();
            } else {
                // Zero minutes left skips the timer and shows the expired state at once.
                layoutCounter.setVisibility(View.GONE);

                txtExpired.setVisibility(View.VISIBLE);
                imgExpired.setVisibility(View.VISIBLE);
                txtExpired.setText(R.string.order_expired);
                imgExpired.setImageResource(R.drawable.ic_expired_order);
            }
        } else {
            layoutCounter.setVisibility(View.VISIBLE);
            // Integer division drops partial days, e.g. 3000 minutes gives 2 days; this branch
            // shows no live countdown.
            int days_val = (int) (remaining_Minutes / (24 * 60));
            txtZero.setText(days_val + " days");
            txtZero.setTextColor(ContextCompat.getColor(getActivity(), R.color.noti_first));
            txtExpired.setVisibility(View.GONE);
            imgExpired.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Uses the system display density and truncates the result, e.g. 5 dp at density 2.75 gives 13
     * px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Appends one step row for label s: a non-zero isRead picks the BoldView theme for the icon,
     * and a non-zero isCheck highlights the connector line and the label.
     */
    private void addView(String s, int isRead, int isCheck) {
        // Inflated with no parent, so linearlayout.addView gives the row default layout params.
        View view1 = getActivity().getLayoutInflater().inflate(R.layout.view_track_order, null);
        TextView txtOrderStatus = (TextView) view1.findViewById(R.id.txtOrderStatus);
        TextView line1 = (TextView) view1.findViewById(R.id.line1);
        ImageView imgOrder = (ImageView) view1.findViewById(R.id.imgOrder);
        VectorDrawableCompat vectorDrawable = null;

        if (isRead != 0) {
            // The theme is passed to VectorDrawableCompat.create so theme attributes inside the
            // vector resolve against BoldView rather than NormalView.
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.BoldView);
            switch (s) {
                case "Pending":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_pending_order_new, ctw.getTheme());
                    break;
                case "Accepted":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_accepted_order, ctw.getTheme());
                    break;
                case "Delivery Picked":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_delivery_picked_new, ctw.getTheme());
                    break;
                case "Delivered":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_delivery_complete, ctw.getTheme());
                    break;
            }
            // An unknown label leaves vectorDrawable null; here the existing image is kept, while
            // the normal branch below sets null and clears it.
            if (vectorDrawable != null) {
                imgOrder.setImageDrawable(vectorDrawable);
            }
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.NormalView);
            switch (s) {
                case "Pending":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_pending_order_new, ctw.getTheme());
                    break;
                case "Accepted":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_accepted_order, ctw.getTheme());
                    break;
                case "Delivery Picked":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_delivery_picked_new, ctw.getTheme());
                    break;
                case "Delivered":
                    vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_delivery_complete, ctw.getTheme());
                    break;
            }
            imgOrder.setImageDrawable(vectorDrawable);
        }
        if (isCheck != 0) {
            // The cast requires line1's parent in the row layout to be a RelativeLayout; otherwise
            // it throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) line1.getLayoutParams();
            layoutParams.height = dpToPx(5);
            line1.setLayoutParams(layoutParams);
            line1.setBackgroundColor(Color.parseColor("#26a69a"));
            txtOrderStatus.setTextColor(Color.parseColor("#26a69a"));
            txtOrderStatus.setTypeface(txtOrderStatus.getTypeface(), Typeface.BOLD);
        }

        // Pending is always the first row, so its connector line is hidden.
        if (s.equalsIgnoreCase("Pending")) line1.setVisibility(View.GONE);
        txtOrderStatus.setText(s);
        linearlayout.addView(view1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each known status adds four rows with the steps reached so far marked: 0 marks one step, 4
     * two, 6 three, and 1 all four. Any other status adds no rows.
     */
    private void getData(int status) {
        switch (status) {
            case 0:
                addView("Pending", 1, 1);
                addView("Accepted", 0, 0);
                addView("Delivery Picked", 0, 0);
                addView("Delivered", 0, 0);
                break;
            case 4:
                addView("Pending", 1, 1);
                addView("Accepted", 1, 1);
                addView("Delivery Picked", 0, 0);
                addView("Delivered", 0, 0);
                break;
            case 6:
                addView("Pending", 1, 1);
                addView("Accepted", 1, 1);
                addView("Delivery Picked", 1, 1);
                addView("Delivered", 0, 0);
                break;
            case 1:
                addView("Pending", 1, 1);
                addView("Accepted", 1, 1);
                addView("Delivery Picked", 1, 1);
                addView("Delivered", 1, 1);
                break;
        }
    }

    @Override
    public void onDetach() {
        // Stops the timer so that ticks do not update the views after the fragment has left its
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetach();
    }
}
