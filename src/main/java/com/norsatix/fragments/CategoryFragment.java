/*
 * Shows a two-level expandable list of menu categories fetched over HTTP, and opens a product list
 * when a subcategory is tapped. onCreateView inflates the binding, and mapWidgets builds the
 * progress dialog and loader, places the group indicator at the right edge, then starts addData.
 * addData fetches the master categories and builds the group rows. If the first entry carries an
 * advance-order time, it instead shows a non-cancelable closed dialog whose OK button backs out of
 * the activity. getCategoryList then sends one request per group and stores each reply's
 * subcategory names in the adapter's child map under that group's name.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.ProductListActivity;
import com.norsatix.R;
import com.norsatix.adapters.ExpandableListAdapter;
import com.norsatix.data.MainCategoryData;
import com.norsatix.data.MasterCategoryData;
import com.norsatix.databinding.FragmentCategoryBinding;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
    /**
     * Binding for the fragment layout; it is set in onCreateView and used afterwards for the
     * expandable list lvExp.
     */
    FragmentCategoryBinding mBinding;


    private List<MainCategoryData> data;
    /**
     * Set in onAttach; showDialog builds its Dialog from it, so it must be non-null by the time a
     * reply arrives.
     */
    private Context mContext;
    private Activity mActivity;


    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Both are read from the first master category of each reply; a non-empty AdvanceOrderDateTime
     * means orders are not accepted now.
     */
    private String AdvanceOrderDateTime, DeliveryAvailableMessage;

    /**
     * Group rows handed to the adapter; getCategoryList walks it by index, and that index matches
     * masterCategoryData because both come from the same JSON array in the same order.
     */
    List<MainCategoryData> mainCategoryDataList = new ArrayList<>();
    /**
     * Gson copy of the master categories; the child-click handler reads ids from it by group and
     * child position, and getCategoryList attaches each group's subcategories here.
     */
    ArrayList<MasterCategoryData> masterCategoryData = new ArrayList<>();
    HashMap<String, List<String>> listDataChild;

    ExpandableListAdapter listAdapter;
    /**
     * Group names in list order; the group-click handler uses them as keys into the adapter's
     * child map.
     */
    List<String> listDataHeader;
    public Dialog dialogRestAlert;
    /**
     * After the parsing loop this holds the id of the last group parsed.
     */
    int MaincategoryId;
    private String MainCategoryName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_category, container, false);
        mapWidgets();
        return mBinding.getRoot();
    }

    /**
     * Runs once per view creation, so the first category request is sent as soon as the layout
     * exists.
     */
    private void mapWidgets() {
        listDataChild = new HashMap<String, List<String>>();
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels, used as the right bound of the group indicator.
        int width = size.x;


        // Converts 50dp to pixels for the indicator's width; for example, at a density of 2.0 this
        // is 100 px, so the indicator spans the last 100 px of the screen.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());

        // (<left-bound>, <right-bound>) Bounds for the indicator view.
        if (Build.VERSION.SDK_INT < 18) {

            mBinding.lvExp.setIndicatorBounds(width - dp, width);
        } else {

            // The relative variant exists only from API 18, hence the version check above.
            mBinding.lvExp.setIndicatorBoundsRelative(width - dp, width);
        }
        // Mode 0 takes the else branch in addData, so the request carries an empty dateTime.
        addData(0, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Sets the list's height to the full measured height of every row, so the list can be shown
     * without its own scrolling. group names a group whose expanded state is about to flip; -1
     * means no group is flipping.
     */
    private void setExpandableListViewHeight(ExpandableListView listView,
                                             int group) {
        ExpandableListAdapter listAdapter =
                (ExpandableListAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            // Children are counted for groups that will be open after the flip: open and not
            // flipping, or closed and flipping. For example, with group 1 collapsed and group ==
            // 1, group 1's children are added.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between groups, so n groups add n - 1 divider heights.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * Rebuilds all collections before each request, so a repeated call starts from empty lists
     * instead of appending to the old ones.
     */
    private void addData(final int i, final String currentDate) {
        mainCategoryDataList = new ArrayList<>();
        masterCategoryData = new ArrayList<>();
        listDataChild = new HashMap<String, List<String>>();
        data = new ArrayList<>();

        String url = "";
        // Mode 2 sends currentDate as the dateTime; in both branches spaces in the URL are encoded
        // as %20.
        if (i == 2)
            url = ("http://203.0.113.10:744/aPi/api/GetMasterCategoryListForPlaceOrder?" + "restaurantId=1" + "&dateTime=" + currentDate).replaceAll(" ", "%20");
        else
            url = ("http://203.0.113.10:744/aPi/api/GetMasterCategoryListForPlaceOrder?" + "restaurantId=1" + "&dateTime=").replaceAll(" ", "%20");
        Log.e("Get Order List", "" + url);
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // Replies that arrive after the fragment is detached are dropped, because the code
                // below needs the activity and the binding.
                if (!isAdded()) return;

                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    // An empty Data array makes getJSONObject(0) throw; the catch below dismisses
                    // the dialog, and the list is then shown with no groups.
                    AdvanceOrderDateTime = jsonArray.getJSONObject(0).getString("AdvanceOrderDateTime");
                    DeliveryAvailableMessage = jsonArray.getJSONObject(0).getString("DeliveryAvailableMessage");

                    if (!Utils.isEmpty(AdvanceOrderDateTime)) {
                        progressDialog.dismiss();
                        // The closed dialog replaces the category list: no groups are parsed, but
                        // the adapter below is still set, with empty lists.
                        showDialog("Restaurant Closed", "Our restaurant is closed at these time. We will accept your order from " + AdvanceOrderDateTime);
                    } else {

                        if (jsonArray.length() > 0) {

                            Gson gson = new Gson();
                            masterCategoryData = gson.fromJson(
                                    jsonArray.toString(),
                                    new TypeToken<ArrayList<MasterCategoryData>>() {
                                    }.getType());

                            listDataHeader = new ArrayList<String>();

                            // Each element becomes one group row and one header name, kept in the
                            // same order as masterCategoryData.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                MainCategoryData mainCategoryData = new MainCategoryData();
                                mainCategoryData.setCategoryID(jsonObject1.getInt("MasterCategoryId"));
                                mainCategoryData.setCategoryname(jsonObject1.getString("MasterCategoryName"));
                                mainCategoryData.setCategoryDescription(jsonObject1.getString("MasterCategoryDescription"));
                                mainCategoryData.setImgPathCategory(jsonObject1.getString("ImagePath"));
                                MaincategoryId = jsonObject1.getInt("MasterCategoryId");
                                MainCategoryName = jsonObject1.getString("MasterCategoryName");
                                listDataHeader.add(MainCategoryName);
                                mainCategoryDataList.add(mainCategoryData);
                                data.add(mainCategoryData);

                            }

                            // Sends the subcategory requests for every group now in
                            // mainCategoryDataList; their replies later write into listAdapter,
                            // which is assigned below.
                            getCategoryList(MaincategoryId, 0);
                        } else {
                            mBinding.lvExp.setVisibility(View.GONE);


                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    progressDialog.dismiss();
                }

                // Runs after every outcome above, whether closed, parsed or failed, so the list
                // always gets an adapter, even an empty one.
                listAdapter = new ExpandableListAdapter(getActivity(), mainCategoryDataList, listDataChild);
                mBinding.lvExp.setAdapter(listAdapter);

                // -1 means no group is toggling, so only groups that are already expanded add
                // child heights.
                setExpandableListViewHeight(mBinding.lvExp, -1);

                mBinding.lvExp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {

                        // category click
                        Log.e("MasterCategoryName: ", masterCategoryData.get(groupPosition).getMasterCategoryName());
                        Log.e("MasterCategoryId: ", "" + masterCategoryData.get(groupPosition).getMasterCategoryId());
                        Log.e("CategoryName: ", masterCategoryData.get(groupPosition).getData().get(childPosition).getCategoryName());
                        Log.e("CategoryId: ", "" + masterCategoryData.get(groupPosition).getData().get(childPosition).getCategoryId());

                        // Passes the subcategory id, its position within the group and the master
                        // category id to the product list screen.
                        Intent i = new Intent(getActivity(), ProductListActivity.class);
                        i.putExtra("id", masterCategoryData.get(groupPosition).getData().get(childPosition).getCategoryId());
                        i.putExtra("index", childPosition);
                        i.putExtra("MainCategoryID", masterCategoryData.get(groupPosition).getMasterCategoryId());
                        startActivity(i);
                        return false;
                    }
                });


                mBinding.lvExp.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                        // Taps on a group with no stored child list are consumed, so the group
                        // does not expand; groups are only filled by getCategoryList replies.
                        if (listAdapter._listDataChild.get(listDataHeader.get(groupPosition)) == null) {
                            return true;
                        } else
                            return false;
                    }
                });

            }

            @Override
            public void onFailure(String response) {

                progressDialog.dismiss();

            }
        });
    }
    /**
     * The dialog has no title bar and cannot be dismissed by back or outside touch; OK is the only
     * way out.
     */
    private void showDialog(String title, String msg) {
        dialogRestAlert = new Dialog(mContext);
        dialogRestAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestAlert.setContentView(R.layout.dialog_restopen);
        dialogRestAlert.setCancelable(false);
        dialogRestAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogRestAlert.show();
        // The window is stretched to full width after show(); the height follows the content.
        dialogRestAlert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mapErrorDialogWidget(title, msg);
    }

    private void mapErrorDialogWidget(String title, String msg) {

        final TextView txtMessage = (TextView) dialogRestAlert.findViewById(R.id.txtDialogMessage);
        TextView txtTitle = (TextView) dialogRestAlert.findViewById(R.id.txtDialogTitle);
        Button btnOk = (Button) dialogRestAlert.findViewById(R.id.btnOkNet);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRestAlert.dismiss();
                // After dismissing, the back press makes the user leave this screen instead of
                // browsing a closed menu.
                mActivity.onBackPressed();


            }
        });

        txtTitle.setText(title);
        txtMessage.setText(msg);
    }

    /**
     * Sends one request per group, and each request shows the progress dialog. Each callback
     * captures its own group index and name, so replies can arrive in any order and still fill the
     * right group.
     */
    private void getCategoryList(int maincategoryId, final int flag) {

        int arraySize = mainCategoryDataList.size();

        if (arraySize > 0) {

            for (int i = 0; i < arraySize; i++) {

                final int finalI = i;
                final int categoryID = mainCategoryDataList.get(i).getCategoryID();
                final String finalName = mainCategoryDataList.get(i).getCategoryname();

                String callURL = "http://203.0.113.10:744/aPi/api/GetAllItemCategoriesForMobile?" + "restaurantid=1&MasterCategoryId="
                        + categoryID + "&dateTime=" + "&ordertypeid=1";

                progressDialog.show();

                asyncWebServiceLoader.getStringResult(Request.Method.GET, callURL, new HashMap<String, String>(), new RequestCallback() {

                    @Override
                    public void onSuccess(String result) {
                        Log.e("onSuccess: ", result);
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            // If Success is missing or false, nothing is stored, so that group
                            // keeps no children and taps on it are consumed.
                            if(jsonObject.has("Success") && jsonObject.getBoolean("Success")) {
                                if (jsonObject.getJSONArray("Data")!=null && jsonObject.getJSONArray("Data").length() > 0) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                                    Gson gson = new Gson();
                                    List<MasterCategoryData.Category> category = gson.fromJson(
                                            jsonArray.toString(),
                                            new TypeToken<ArrayList<MasterCategoryData.Category>>() {
                                            }.getType());

                                    List<String> array = new ArrayList<String>();
                                    List<String> array1 = new ArrayList<String>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        array.add(jsonArray.getJSONObject(i).getString("CategoryName"));
                                        array1.add(jsonArray.getJSONObject(i).getString("CategoryId"));
                                    }
                                    // Attaches the parsed subcategories to the same index, so the
                                    // child-click lookup by position matches the names shown.
                                    masterCategoryData.get(finalI).setData(category);

                                    // Child lists are keyed by group name, so two groups with the
                                    // same name share one entry and the later reply wins.
                                    listAdapter._listDataChild.put(finalName, array);

                                }
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        Log.e("onFailure: ", response);
                        progressDialog.dismiss();
                    }
                });
            }


        }
    }
}
