/*
 * Lists table bookings for an admin and lets each booking be accepted or rejected. onCreateView
 * builds the RecyclerView and the empty-state image and reads the user id from preferences.
 * onResume then creates a fresh progress dialog and web loader and fetches the bookings, so the
 * list reloads whenever the fragment resumes. Adapter row actions call changeStatus, which sends
 * the new status with the booking id and user id and reloads the list on success. Each load
 * replaces the data list, so a new adapter is attached after every fetch.
 */
package com.norsatix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.norsatix.R;
import com.norsatix.adapters.BookTableAdminAdapter;
import com.norsatix.data.BookTableData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class BookTableAdminFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = BookTableAdminFragment.class.getSimpleName();

    private ImageView imgNoData;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new list on every load; changeStatus indexes it by adapter position.
     */
    private List<BookTableData> data;
    private BookTableAdminAdapter adapter;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Sent as the userid query parameter on every status update.
     */
    private int userId;

    public BookTableAdminFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so recyclerView and imgNoData exist by the time the
        // fetch below starts.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        addCouponData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_table_admin, container, false);
        mappingWidgets(view);
        return view;
    }


    /**
     * method for views initilization
     *
     * @param view
     */
    private void mappingWidgets(View view) {
        data = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Hidden until the first response decides between rows and the no-data image.
        recyclerView.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // Initial adapter over an empty list; it is swapped for a new one after each fetch.
        adapter = new BookTableAdminAdapter(getActivity(), data, listener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);

        preferences = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        // Stored as a long and narrowed to int; an absent key gives 0, which is then sent as the
        // user id.
        userId = (int) (preferences.getLong("FrontUserId", 0));
        Log.e("userid",""+userId);

    }

    /**
     * loads the table bookings into the list
     */
    private void addCouponData() {
        // A new list is assigned before the request, so rows from the previous load are dropped
        // rather than duplicated.
        data = new ArrayList<>();
        progressDialog.show();
        // The restaurant id is fixed at 1 in the query.
        asyncWebServiceLoader.getStringResult(Request.Method.GET, "http://203.0.113.10:744/aPi/api/GetTableBookingDetails?restaurantid=1", new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("Response", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing Success key throws JSONException and lands in the catch below,
                    // which shows Try Again.
                    Boolean isSuccess = jsonObject.getBoolean("Success");
                    if (isSuccess) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // An empty Data array shows the no-data image instead of the list.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                BookTableData dto = new BookTableData();

                                dto.setPreference(jsonObject.getString("Preference"));
                                // NoOfGuest is read as an int and stored as text, so 4 becomes
                                // "4".
                                dto.setNoOfGuest("" + jsonObject.getInt("NoOfGuest"));
                                dto.setTableBookigId(jsonObject.getInt("TableBookigId"));
                                dto.setBookingTime(jsonObject.getString("BookingTimeString"));
                                dto.setExpiredstatus(jsonObject.getString("Expiredstatus"));
                                dto.setName(jsonObject.getString("Name"));
                                dto.setPhone(jsonObject.getString("Phone"));
                                dto.setBranchName(jsonObject.getString("BranchName"));
                                dto.setStatus(jsonObject.getInt("StatusEnum"));

                                data.add(dto);
                                recyclerView.setVisibility(View.VISIBLE);
                                imgNoData.setVisibility(View.GONE);
                                progressDialog.dismiss();

                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            imgNoData.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }

                    } else {
                        // A false Success shows the list, which is still empty, and leaves the
                        // no-data image as it was.
                        recyclerView.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.displayError(getActivity(),"Try Again");
                    recyclerView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }

                // A new adapter is needed because data now refers to a different list than the one
                // the earlier adapter holds; this also runs after the failure branches, which
                // leaves an empty list.
                adapter = new BookTableAdminAdapter(getActivity(), data, listener);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String result) {
                // A request failure only clears the spinner and shows the list; the adapter
                // attached earlier stays in place.
                recyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Booking actions reuse the cart listener: onPlusMinus ignores isPlus and always sends status
     * 2, while onDelete sends status 1.
     */
    private OnCartItemClickListener listener = new OnCartItemClickListener() {
        @Override
        public void onPlusMinus(Boolean isPlus, int position) {
            // 1 for ACCEPTED, 2 for REJECTED

            changeStatus(position, 2);
        }

        @Override
        public void onDelete(int position) {

            changeStatus(position, 1);
        }
    };

    /**
     * Example: at position 0, a booking with id 42 given status 1 while userId is 7 builds a URL
     * ending in tableBookingId=42&status=1&userid=7.
     */
    private void changeStatus(int position, int status) {
        progressDialog.show();
        String url = "http://203.0.113.10:744/aPi/api/UpdateTableBookingStatus?tableBookingId="
                + data.get(position).getTableBookigId() + "&status=" + status + "&userid=" + userId;
        Log.e("url cancel status", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("Response", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean iscancelled = jsonObject.getBoolean("Success");
                    if (iscancelled) {
                        // status is captured by this anonymous callback, so it must stay
                        // effectively final.
                        if(status==1){
                            Toast.displayError(getActivity(),"Booked table Accepted Successfully");
                        }else {
                            Toast.displayError(getActivity(),"Booked table Rejected Successfully");
                        }
                        // addCouponData shows the spinner again and its own callback dismisses it,
                        // which is why this path returns before the dismiss below.
                        addCouponData();
                        return;

                    } else {
                        Toast.displayError(getActivity(),"Try Again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.displayError(getActivity(),"Try Again");
                    progressDialog.dismiss();
                }
                // Reached after a false Success or a parse error; after a parse error, dismiss has
                // already run once in the catch.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String result) {
                Toast.displayError(getActivity(),"Try Again");
                progressDialog.dismiss();
            }
        });
    }


}
