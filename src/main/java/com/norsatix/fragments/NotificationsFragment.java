/*
 * Loads the signed-in user's notification log from a web service and lists it in a RecyclerView.
 * onAttach keeps the context, and onCreateView builds the list with an empty adapter and reads the
 * stored user id. Each onResume either opens InternetErrorActivity when the device is offline or
 * requests the list again. The response callback fills a fresh list and reformats each entry's
 * creation time. It then switches the list and the empty-state image on or off and installs a new
 * adapter over the new list.
 */
package com.norsatix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.adapters.NotificationAdapter;
import com.norsatix.data.NotificationData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    /**
     * Backing list for the adapter. It is replaced by a new list on every load, which is why the
     * adapter is rebuilt after each response.
     */
    private List<NotificationData> data;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Read once per view creation from preferences. It is 0 when nothing is stored, and that 0 is
     * still sent in the request.
     */
    private int userId;
    private ImageView imgNoData;
    private Context mContext;

    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog and loader are recreated on every resume, so each request uses a dialog bound
        // to the current activity.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        // mContext is set in onAttach, which runs before onResume.
        if (!Utils.isOnline(mContext)) {
            startActivity(new Intent(getActivity(), InternetErrorActivity.class));

        } else {
            addCouponData();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        // The list starts hidden with an empty adapter and becomes visible only once a response
        // arrives.
        data = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.GONE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new NotificationAdapter(getActivity(), data);
        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // This needs mContext, so it relies on onAttach having run before onCreateView.
        SharedPreferences lastLogin = mContext
                .getSharedPreferences("SilverSpoon",
                        Context.MODE_PRIVATE);

        // The id is stored as a long and narrowed to int here, so values beyond the int range
        // would wrap.
        userId = (int) lastLogin.getLong("FrontUserId", 0);
        Log.e("userid", userId + "");
    }

    private void addCouponData() {
        // Each request gets a fresh list, so repeated resumes don't append duplicates. The adapter
        // from mappingWidgets still holds the previous list until it is replaced below.
        data = new ArrayList<>();

        String URL = "http://203.0.113.10:744/aPi/api/GetLogNotificationList?userid=" + userId;
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, URL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response", response + "");
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // When Success is false the list stays empty and only the dialog is dismissed.
                    // A missing key throws and ends up in the catch below.
                    boolean success = rootObject.getBoolean("Success");
                    if (success) {
                        JSONArray dataArray = rootObject.getJSONArray("Data");
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                NotificationData notificationData = new NotificationData();
                                notificationData.setNotificationName(object.getString("NotificationName"));
                                notificationData.setNotificationType(object.getInt("NotificationType"));
                                notificationData.setRefDocId(object.getInt("RefDocId"));
                                notificationData.setDescription(object.getString("Description"));
                                Date date = null;
                                // Converts the server timestamp from the pattern with a literal T
                                // between date and time to the pattern with a space there. If
                                // parsing fails, date stays null and the raw string is stored
                                // unchanged.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                try {
                                    date = sdf.parse(object.getString("CreatedDate"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                notificationData.setCreatedDate(date != null ? sdf.format(date) : object.getString("CreatedDate"));

                                data.add(notificationData);
                                // Visibility and dismissal are repeated for each entry, so a
                                // non-empty array leaves the list visible and the dialog closed.
                                recyclerView.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                            }

                        } else {
                            progressDialog.dismiss();
                            recyclerView.setVisibility(View.GONE);
                            imgNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // Entries parsed before the failing one stay in data and are still shown.
                    e.printStackTrace();
                    recyclerView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }

                // A new adapter is needed because data now refers to the list built in this
                // request, not the one the earlier adapter was given.
                adapter = new NotificationAdapter(getActivity(), data);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String Message) {
                // On failure the list is made visible but not reloaded, so it shows whatever the
                // current adapter holds.
                recyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for use in onCreateView and onResume.
        mContext = context;
    }
}
