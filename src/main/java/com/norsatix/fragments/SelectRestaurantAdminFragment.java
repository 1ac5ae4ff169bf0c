/*
 * Admin screen that loads the branches of restaurant 1 into a spinner, lets the admin pick an
 * order status and a start and end date, and opens OrderAdminActivity for that choice.
 * mappingWidgets sets everything up at creation: the fixed status list, both dates at today's
 * midnight, a branch spinner holding only the prompt, then the branch request when online, or
 * InternetErrorActivity when not. getRestaurantsBranch fills mapRestaurantBranchList in the same
 * order as the spinner entries after the prompt, and showOrders relies on that order to turn a
 * spinner position back into a branch id.
 */
package com.norsatix.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.OrderAdminActivity;
import com.norsatix.R;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin home: picks the branch, the order status and a date range, then opens
 * OrderAdminActivity, whose AllOrderAdminFragment lists the matching orders.
 * The branch goes into the "SilverSpoon" preferences as "RestaurantLocationId";
 * the status and dates go as the extras "id", "StartDate" and "EndDate".
 */
public class SelectRestaurantAdminFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SelectRestaurantAdminFragment.class.getSimpleName();
    /**
     * The restaurant id is fixed to 1, so only that restaurant's branches are listed.
     */
    private static final String branchURL = "http://203.0.113.10:744/aPi/api/GetBranchListByRestaurantId?restaurantId=" + 1;

    // Status codes and labels as the order adapters show them (MyOrderAdapter, TrackOrderFragment).
    private final int[] statusIds = {0, 4, 6, 1, 2, 3, 7};
    private final String[] statusNames = {"Pending", "Accepted", "Delivery Picked", "Delivered", "Cancelled", "Refunded", "Rejected"};

    private Spinner spnBranch, spnOrderStatus;
    private TextView txtStartDate, txtEndDate;
    private Button btnShowOrders;
    private SharedPreferences preferences;
    private String Session = "SilverSpoon";
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Each map holds "Name" and "Id"; list index i matches branch spinner position i + 1.
     */
    private ArrayList<HashMap<String, String>> mapRestaurantBranchList;
    private Calendar startCalendar, endCalendar;
    /**
     * Text in this pattern is what goes into the date extras, e.g. day 5 of month 3 reads "03-05-"
     * followed by the four-digit year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");

    public SelectRestaurantAdminFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_restaurant_admin, container, false);
        mappingWidgets(v);
        return v;
    }

    private void mappingWidgets(View v) {
        spnBranch = (Spinner) v.findViewById(R.id.spnBranch);
        spnOrderStatus = (Spinner) v.findViewById(R.id.spnOrderStatus);
        txtStartDate = (TextView) v.findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) v.findViewById(R.id.txtEndDate);
        btnShowOrders = (Button) v.findViewById(R.id.btnShowOrders);

        txtStartDate.setOnClickListener(this);
        txtEndDate.setOnClickListener(this);
        btnShowOrders.setOnClickListener(this);

        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, statusNames);
        statusAdapter.setDropDownViewResource(R.layout.spinner_item);
        spnOrderStatus.setAdapter(statusAdapter);

        // Two separate Calendar objects, so changing one date never moves the other; time fields
        // are zeroed.
        startCalendar = today();
        endCalendar = today();
        txtStartDate.setText(dateFormat.format(startCalendar.getTime()));
        txtEndDate.setText(dateFormat.format(endCalendar.getTime()));

        mapRestaurantBranchList = new ArrayList<>();
        // Set at once so the spinner shows the prompt while the request runs or when it never
        // runs.
        setBranchAdapter(new ArrayList<String>());

        // Offline, no branch request is made and the spinner keeps only the prompt, so showOrders
        // will refuse.
        if (!Utils.isOnline(getActivity())) {
            startActivity(new Intent(getActivity(), InternetErrorActivity.class));
        } else {
            getRestaurantsBranch();
        }
    }

    /**
     * Current date with hour, minute, second and millisecond set to 0.
     */
    private Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The prompt is always position 0 and branch names follow in list order, which the index
     * mapping in showOrders depends on.
     */
    private void setBranchAdapter(List<String> branchNames) {
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.select_restaurant_branch));
        spinnerArray.addAll(branchNames);
        ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, spinnerArray);
        branchAdapter.setDropDownViewResource(R.layout.spinner_item);
        spnBranch.setAdapter(branchAdapter);
    }

    private void getRestaurantsBranch() {
        Log.e(TAG, "getRestaurantsBranch: " + branchURL);
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, branchURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                // getString and getActivity need an attached fragment; the dialog is dismissed
                // before this check so it closes either way.
                if (!isAdded()) return;
                Log.e("ResponseRestBranch", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("Success")) {
                        JSONArray jsonArray = object.getJSONArray("Data");
                        // A new list replaces the old one rather than appending, and names and
                        // maps are added in the same loop so their indexes stay aligned; the int
                        // id is stored as a string.
                        mapRestaurantBranchList = new ArrayList<>();
                        List<String> branchNames = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Name", jsonArray.getJSONObject(i).getString("LocationName"));
                            map.put("Id", "" + jsonArray.getJSONObject(i).getInt("RestaurantLocationId"));
                            branchNames.add(jsonArray.getJSONObject(i).getString("LocationName"));
                            mapRestaurantBranchList.add(map);
                        }
                        setBranchAdapter(branchNames);
                    } else {
                        // A refusal leaves the spinner with only the prompt.
                        Toast.displayError(getActivity(), getString(R.string.somrthingwentwrong));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getRestaurantsBranch: " + e.getMessage());
                    Toast.displayError(getActivity(), getString(R.string.somrthingwentwrong));
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                Log.e(TAG, "getRestaurantsBranch: " + error);
                if (isAdded())
                    Toast.displayError(getActivity(), getString(R.string.tryagain_aftersometime));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtStartDate:
                showDatePicker(startCalendar, txtStartDate);
                break;
            case R.id.txtEndDate:
                showDatePicker(endCalendar, txtEndDate);
                break;
            case R.id.btnShowOrders:
                showOrders();
                break;
        }
    }

    /**
     * The chosen date is written into the passed Calendar, so the next opening starts from it;
     * start and end are picked independently of each other.
     */
    private void showDatePicker(final Calendar calendar, final TextView txtDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txtDate.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showOrders() {
        int branchPosition = spnBranch.getSelectedItemPosition();
        // Position 0 is the prompt; with 3 branches, positions 1 to 3 are valid and map to list
        // indexes 0 to 2.
        if (branchPosition <= 0 || branchPosition > mapRestaurantBranchList.size()) {
            Toast.displayError(getActivity(), getString(R.string.error_select_branch));
            return;
        }

        String branchId = mapRestaurantBranchList.get(branchPosition - 1).get("Id");
        // apply writes in the background; the id is saved before the order screen opens.
        preferences.edit().putString("RestaurantLocationId", branchId).apply();

        Intent intent = new Intent(getActivity(), OrderAdminActivity.class);
        // The status spinner position indexes statusIds, and the code is sent as a string, e.g.
        // position 0 gives "0".
        intent.putExtra("id", "" + statusIds[spnOrderStatus.getSelectedItemPosition()]);
        // Dates are read from the text views, so they are already in MM-dd-yyyy form.
        intent.putExtra("StartDate", txtStartDate.getText().toString());
        intent.putExtra("EndDate", txtEndDate.getText().toString());
        Log.e(TAG, "showOrders: branch " + branchId + " status " + intent.getStringExtra("id")
                + " " + intent.getStringExtra("StartDate") + " - " + intent.getStringExtra("EndDate"));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
    }
}
