/*
 * Lists the restaurant's coupons in a RecyclerView. mappingWidgets sets up an empty list and
 * adapter, and each onResume builds a new loader and, when online, fetches the coupon list. The
 * success callback turns each Data entry into a PromoCodeData and swaps in a fresh adapter over
 * the new list. It then scrolls back to the row saved in onPause, and shows the no-data image
 * instead of the list when nothing was loaded. onPause and the callback share
 * currentVisiblePosition, which carries the scroll position across one pause and resume.
 */
package com.norsatix.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.norsatix.adapters.PromoCodeAdapter;
import com.norsatix.data.PromoCodeData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "DealsFragment";
    private RecyclerView recyclerView;
    private ImageView imgNoData;
    private List<PromoCodeData> data;
    private PromoCodeAdapter adapter;
    /**
     * Index of the first fully visible row, saved in onPause and reset to 0 once applied; it is -1
     * when no row was fully visible.
     */
    private int currentVisiblePosition = 0;
    private MyCustomProgressDialog myCustomProgressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both objects are recreated on every resume with the current activity, before the request
        // that uses them.
        myCustomProgressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), myCustomProgressDialog);
        if (!Utils.isOnline(getActivity())) {
            startActivity(new Intent(getActivity(), InternetErrorActivity.class));
        } else {
            addCouponData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals, container, false);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        // Gives the adapter an empty list until the first response arrives; addCouponData later
        // replaces both the list and the adapter.
        data = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Stays hidden until the first response, failure or parse error.
        recyclerView.setVisibility(View.GONE);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new PromoCodeAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        imgNoData = view.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    private void addCouponData() {
        // A new list on each load, so repeated resumes do not add the same coupons twice; the old
        // adapter keeps its old list until the callback replaces it.
        data = new ArrayList<>();

        String url = "http://203.0.113.10:744/aPi/api/GetCouponListForMobile?RestaurantId=1";
        myCustomProgressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When Success is false no rows are added, and the empty check below shows the
                    // no-data image.
                    if (jsonObject.getBoolean("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectItr = jsonArray.getJSONObject(i);
                                PromoCodeData promo = new PromoCodeData();
                                // Each entry needs Code, Description, CouponId and
                                // CouponImagePath; a missing key throws, ending the loop with the
                                // entries already added kept.
                                promo.setPromoCode(jsonObjectItr.getString("Code"));
                                promo.setCodeDetail(jsonObjectItr.getString("Description"));
                                promo.setCouponId(jsonObjectItr.getInt("CouponId"));
                                promo.setImgCouponPath(jsonObjectItr.getString("CouponImagePath"));
                                data.add(promo);
                            }
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        myCustomProgressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recyclerView.setVisibility(View.VISIBLE);
                    myCustomProgressDialog.dismiss();
                }
                myCustomProgressDialog.dismiss();
                // A new adapter is needed because data now points to a different list from the one
                // the previous adapter was built with.
                adapter = new PromoCodeAdapter(getActivity(), data);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // restore the position saved in onPause
                recyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
                // Cleared once used, so a later load without a pause in between starts at the top.
                currentVisiblePosition = 0;
                // An empty result, whether from no coupons, Success false, or a parse error before
                // the first row, shows the no-data image in place of the list.
                if( data.size() == 0)
                {
                    recyclerView.setVisibility(View.GONE);
                    imgNoData.setVisibility(View.VISIBLE);
                } else {
                    imgNoData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String result) {
                // On failure the list is shown with whatever adapter it already had, and the
                // no-data image is left as it was.
                recyclerView.setVisibility(View.VISIBLE);
                myCustomProgressDialog.dismiss();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        currentVisiblePosition = 0;
        // Saves the first fully visible row so the next successful load can scroll back to it.
        currentVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

    }
}
