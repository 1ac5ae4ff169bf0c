/*
 * Shows an order-status summary as a pie chart with a two-column grid below it. onCreateView wires
 * the chart and an empty grid. Each onResume rebuilds the progress dialog and loader, then either
 * opens the internet-error screen when offline or requests the statistics. The first Data
 * element's DashboardOrderStatusList is passed to setPieChartMain, which makes one slice per
 * status and rebuilds the grid adapter from the same entries.
 */
package com.norsatix.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.adapters.DashBoardAdapter;
import com.norsatix.data.DashboardData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.views.MyCustomProgressDialog;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display order summary.
 */
public class DashboardFragment extends Fragment {

	private ConnectivityManager connectivityManager;
	private MyCustomProgressDialog progressDialog;
	private AsyncWebServiceLoader asyncWebServiceLoader;
	private RecyclerView recyclerView;
	private DashBoardAdapter adapter;
	private List<DashboardData> data;
	private PieChart mainPieChart;
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Both callbacks have empty bodies.
     */
    private MainCategoryItemClickListener mainCategoryItemClickListenerm = new MainCategoryItemClickListener() {
        @Override
        public void sendCategoryID(int maincategryId, int index, int cid, String name) {

        }

        @Override
        public void getItem(int position, int index, String name) {

        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog and loader are recreated on every resume, so addData always uses ones tied to
		// the current activity.
		progressDialog = new MyCustomProgressDialog(getActivity());
		asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
		if (!isNetworkAvailable()) {

			Intent intent = new Intent(getActivity(),
					InternetErrorActivity.class);
			startActivity(intent);

		} else {
			addData();

		}

	}

	private boolean isNetworkAvailable() {
		connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dashboard, container,
				false);

		mappingWidgets(view);

		return view;
	}


	/**
	 * The grid starts with an empty list; setPieChartMain later replaces its adapter with a filled
	 * one.
	 */
	private void mappingWidgets(View view) {
        data = new ArrayList<>();
		mainPieChart = (PieChart) view.findViewById(R.id.mainPieChart);

		 recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		adapter = new DashBoardAdapter(getActivity(), data);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void addData() {
        // Starts a fresh list on each resume, so repeated visits do not append duplicate status
        // entries.
        data = new ArrayList<>();
		String url = "http://203.0.113.10:744/aPi/api/GetTotalNoOfOrdersByRestaurantId?restaurantId=1&chartFiltertype=1";
        Log.e("Get Order List", "" + url);
		progressDialog.show();

		asyncWebServiceLoader.getStringResult(Request.Method.GET, url,
				new HashMap<String, String>(), new RequestCallback() {
					@Override
					public void onSuccess(String response) {
						Log.e("onSuccess", response);

						try {
							JSONObject mainObj = new JSONObject(response);

							// A missing Success key throws JSONException; the catch leaves the
							// chart untouched.
							if (mainObj.getBoolean("Success")) {
								JSONArray dataArray = mainObj.getJSONArray("Data");

								if (dataArray != null && dataArray.length() > 0) {
									JSONObject statusObject = dataArray.getJSONObject(0);
									JSONArray array = statusObject.getJSONArray("DashboardOrderStatusList");

									setPieChartMain(array);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
                        // Dismissed after both parsed and unparseable replies.
                        progressDialog.dismiss();
					}

					@Override
					public void onFailure(String response) {
						progressDialog.dismiss();
					}
				});
    }


	/**
	 * For each status, the chart gets an Entry whose value is StatusPercentage and whose x index
	 * is the loop index i, plus the status name as its label. The same values are stored in data
	 * for the grid, and an element that fails to parse is skipped.
	 */
	private void setPieChartMain(JSONArray array) {

		ArrayList<String> xValues;
		ArrayList<Entry> yValues;
		xValues = new ArrayList<>();
		yValues = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			try {
			    DashboardData dashboardData = new DashboardData();
				dashboardData.setOrderStatusName(array.getJSONObject(i).getString("OrderStatusName"));
				dashboardData.setStatusPercentage((float) array.getJSONObject(i).getDouble("StatusPercentage"));
				dashboardData.setOthersPercentage((float) array.getJSONObject(i).getDouble("OthersPercentage"));

				yValues.add(new Entry((float) array.getJSONObject(i).getDouble("StatusPercentage"), i));
				xValues.add(array.getJSONObject(i).getString("OrderStatusName"));
				data.add(dashboardData);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        PieDataSet pieDataSet = new PieDataSet(yValues, "Dashboard Order Status");
        // Eight colours; slices beyond the eighth reuse them from the start.
        pieDataSet.setColors(new int[]{
                Color.rgb(46, 199, 201), Color.rgb(182, 162, 222), Color.rgb(90, 177, 239),
                Color.rgb(255, 185, 128), Color.rgb(216, 122, 128), Color.rgb(141, 152, 179),
				Color.rgb(229, 207, 13), Color.rgb(151, 18, 82)
        });

		PieData pieData = new PieData(xValues, pieDataSet);
		pieData.setValueFormatter(new PercentFormatter());

		mainPieChart.setData(pieData);

		mainPieChart.setDrawHoleEnabled(true);
		mainPieChart.setTransparentCircleRadius(40f);
		// Both circles use a radius of 40 percent, so the chart is drawn as a ring.
		mainPieChart.setHoleRadius(40f);

		mainPieChart.setDrawSliceText(false);
		pieData.setDrawValues(false);

		Legend l = mainPieChart.getLegend();
		l.setEnabled(false);

		mainPieChart.setDescription("");
		// A new adapter is built on the filled list, because the adapter from mappingWidgets holds
		// the earlier, empty list.
		adapter = new DashBoardAdapter(getActivity(), data);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

}
