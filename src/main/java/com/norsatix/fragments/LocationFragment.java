/*
 * Lets the user choose a city and then an area from two searchable spinners, or fill the two
 * labels from the device's position, before moving on to a date step. City names for state 1 load
 * while the widgets are mapped. Choosing a city looks up its id in mapCity and loads that city's
 * areas into the second spinner. Both spinners start with a prompt entry at position 0, so spinner
 * positions run one ahead of the indices in mapCity and mapLocation. Next needs a real choice in
 * both spinners and then replaces the container's fragment with SelectDateFragment.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norsatix.R;
import com.norsatix.utils.GPSTracker;
import com.norsatix.utils.Toast;
import com.norsatix.views.MyProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Button btnGPSLocation, btnNext;
    private TextView txtCity, txtLocation;
    private SearchableSpinner spnLocation, spnCity;
    private MyProgressDialog progressDialog;
    /**
     * Position read by getCurrentLocation and passed to the geocoder.
     */
    private double lat, lng;
    private List<Address> addresses = null;
    /**
     * Spinner labels shared by getCities and getLocation; each call replaces it with a new list
     * headed by its prompt, and its response builds the adapter from this field.
     */
    private List<String> list;
    /**
     * One name and id map per spinner entry after the prompt, so the entry at spinner position p
     * is at index p - 1.
     */
    private ArrayList<HashMap<String, String>> mapCity, mapLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        // Created before mappingWidgets because getCities shows it straight away.
        progressDialog = new MyProgressDialog(getActivity(), R.mipmap.ic_launcher_foreground);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        txtCity = view.findViewById(R.id.txtCity);
        txtLocation = view.findViewById(R.id.txtLocation);
        btnGPSLocation = view.findViewById(R.id.btnGPSLocation);
        btnNext = view.findViewById(R.id.btnNext);
        // The request starts before the spinners are looked up; Volley delivers the response later
        // on the main thread, by which time spnCity is assigned.
        getCities(1);
        spnLocation = view.findViewById(R.id.spnLocation);
        spnCity = view.findViewById(R.id.spnCity);
        btnGPSLocation.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        txtCity.setOnClickListener(this);
        txtLocation.setOnClickListener(this);
        spnCity.setOnItemSelectedListener(this);
        spnLocation.setOnItemSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any dialog still showing when the fragment returns to the front.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGPSLocation:
                getCurrentLocation();

                break;
            case R.id.btnNext:

                // Position 0 is the prompt entry, so both spinners must be above 0 to move on.
                if (spnLocation.getSelectedItemPosition() > 0 && spnCity.getSelectedItemPosition() > 0) {

                    // Replaces this fragment without a back stack entry, and the chosen city and
                    // area are not passed to the new fragment.
                    addFragment(new SelectDateFragment(), false);

                } else if (spnCity.getSelectedItemPosition() <= 0) {
                    // City is checked first, so with neither chosen only the city message appears.
                    Toast.displayError(getActivity(), "Select City");
                } else if (spnLocation.getSelectedItemPosition() <= 0) {
                    Toast.displayError(getActivity(), "Select Location");
                }

                break;

            case R.id.txtLocation:
                // Tapping the label opens the location spinner as if it had been tapped.
                spnLocation.performClick();
                break;

            case R.id.txtCity:
                spnCity.performClick();
                break;

        }
    }


    private void getCities(final int StateId) {
        mapCity = new ArrayList<>();
        list = new ArrayList<>();
        list.add("Select City");
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog.show();
        String URL = "http://203.0.113.10:744/aPi/api/GetCityData?StateId=" + StateId;
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops if the fragment is no longer added, because getActivity could then
                        // be null.
                        if (!isAdded()) return;
                        Log.e("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When Success is false only the prompt entry is shown.
                            if (jsonObject.getBoolean("Success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    // Each name goes into both the spinner list and mapCity,
                                    // keeping them aligned: the second city sits at spinner
                                    // position 2 and mapCity index 1.
                                    list.add(jsonObject1.getString("Name"));

                                    map.put("name", jsonObject1.getString("Name"));
                                    map.put("id", jsonObject1.getInt("CityId") + "");
                                    mapCity.add(map);
                                }
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // The adapter is set even after a parse error, so the spinner always gets
                        // at least the prompt entry.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_transparent, list);
                        spnCity.setAdapter(arrayAdapter);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", "response error");
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Initial timeout of 0 ms, at most one retry, and a backoff multiplier of 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private void getCurrentLocation() {
        GPSTracker gps;
        gps = new GPSTracker(getActivity());
        // Nothing is read unless the tracker reports that a position is available.
        if (gps.canGetLocation()) {
            lat = gps.getLatitude();
            lng = gps.getLongitude();
            Geocoder gCoder;
            gCoder = new Geocoder(getActivity(), Locale.getDefault());
            String currentCity = "";
            String currentLocation = "";
            Geocoder.isPresent();
            try {
                progressDialog.show();
                // Asks for at most one address; Geocoder.getFromLocation blocks the thread that
                // calls it, here the click handler.
                addresses = gCoder.getFromLocation(lat, lng, 1);
                Log.e("add", String.valueOf(addresses));
                if (addresses.size() > 0) {
                    // The address must have a maximum line index above 2, that is, at least four
                    // lines; otherwise both labels end up as empty strings.
                    if (addresses.get(0).getMaxAddressLineIndex() > 2) {
                        // The city comes from the address's locality field, not from its address
                        // lines.
                        currentCity = addresses.get(0).getLocality();
                        // join all address lines except the last two, comma separated
                        for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex() - 2; i++) {
                            if (i == addresses.get(0).getMaxAddressLineIndex() - 2) {
                                currentLocation = currentLocation.concat(addresses.get(0).getAddressLine(i));
                            } else {
                                currentLocation = currentLocation.concat(addresses.get(0).getAddressLine(i)).concat(",");
                            }

                            Log.e("address full", addresses.get(0).getAddressLine(i));
                        }
                    } else {
                        Toast.displayError(getActivity(), "Enter Manually");
                    }
                } else {
                    // With no address found, the labels show the spinners' prompt texts instead.
                    currentCity = "Select City";
                    currentLocation = "Select Location";
                    Toast.displayError(getActivity(), "No Data Found");
                }
                progressDialog.dismiss();

            } catch (IOException e) {
                e.printStackTrace();
                // After an I/O error the labels are still overwritten below with whatever was
                // built, which is empty here.
                Toast.displayError(getActivity(), "Something Went Wrong");
                progressDialog.dismiss();
            }
            // Only the labels change; the spinners keep their selections, so Next still needs a
            // choice in both.
            txtCity.setText(currentCity);
            txtLocation.setText(currentLocation);

        } else {
            // can't get location
            Toast.displayError(getActivity(), "Could not Find Info");
        }
    }

    /**
     * Replaces whatever fragment_container holds, and the back stack entry is added only when
     * addToBackStack is true.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 1 is handled, and it shows a fixed message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Toast.displayError(getActivity(), "back");
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is the prompt, so choosing it leaves the labels and lists unchanged.
        if (position > 0) {
            switch (adapterView.getId()) {
                case R.id.spnCity:
                    txtCity.setText(spnCity.getSelectedItem().toString());
                    if (mapCity.size() > 0) {
                        // Subtracts one for the prompt entry: position 3 reads mapCity index 2 and
                        // loads that city's areas. The size check skips this while mapCity is
                        // still empty.
                        getLocation(mapCity.get(position - 1).get("id"));
                    }
                    Log.e("spncity selected", spnCity.getSelectedItem().toString());
                    break;
                case R.id.spnLocation:
                    // Choosing an area only updates the label; no id is looked up in mapLocation
                    // here.
                    txtLocation.setText(spnLocation.getSelectedItem().toString());
                    Log.e("spnlocataion selected", spnLocation.getSelectedItem().toString());
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void getLocation(String CityId) {
        // Resets the area list and map on each city choice, so the previous city's areas are
        // replaced when the response arrives.
        mapLocation = new ArrayList<>();
        list = new ArrayList<>();
        list.add("Select Location");
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        progressDialog.show();
        String URL = "http://203.0.113.10:744/aPi/api/GetAreaData?CityId=" + CityId;
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        Log.e("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("Success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    list.add(jsonObject1.getString("Name"));

                                    map.put("name", jsonObject1.getString("Name"));
                                    // AreaId is stored under the same "id" key that the city maps
                                    // use.
                                    map.put("id", jsonObject1.getInt("AreaId") + "");
                                    mapLocation.add(map);
                                }
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // As with cities, the adapter is rebuilt even when Success is false or
                        // parsing fails, leaving at least the prompt entry.
                        ArrayAdapter<String> locationdataAdapterdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_transparent, list);
                        spnLocation.setAdapter(locationdataAdapterdapter);
                        locationdataAdapterdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "response error");
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Same timeout and retry settings as the city request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
