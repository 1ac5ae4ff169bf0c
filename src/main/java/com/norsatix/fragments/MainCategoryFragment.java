/*
 * Shows a three-column grid of master categories and a banner slider of offer images, both loaded
 * from a web service each time the fragment resumes. onAttach stores the host context and
 * activity, and onCreate reads the delivery settings from the host activity's intent; onCreate
 * relies on that ordering. onCreateView binds an empty adapter, and onResume rebuilds the shared
 * progress dialog and loader before starting both requests. The category response either opens a
 * blocking closed-restaurant dialog or fills the list, then rebinds the adapter and restores the
 * scroll position saved in onPause. Tapping a category opens SubCategoryActivity with the delivery
 * settings and the chosen category.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.SubCategoryActivity;
import com.norsatix.adapters.MainCategoryAdapter;
import com.norsatix.data.MainCategoryData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.utils.FragmentLifecycle;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCategoryFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MainCategoryAdapter adapter;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    /**
     * Backing list of the grid; addData swaps in a new list, and the adapter only sees it once the
     * success callback builds a new adapter.
     */
    private List<MainCategoryData> data;
    /**
     * Created once in mappingWidgets and not cleared by addData, so the IDs from each load are
     * appended after those of earlier loads.
     */
    private List<Integer> cIdList;
    private String AdvanceOrderDateTime,DeliveryDateTime;
    private String DeliveryAvailableMessage;
    public Dialog dialogRestAlert;
    private ImageView imgNoData;
    /**
     * Read from the host intent in onCreate, defaulting to 1, and forwarded unchanged to
     * SubCategoryActivity; DeliveryFor 2 makes addData send DeliveryDateTime.
     */
    private int DeliveryFor,DeliveryTypeint;
    /**
     * End up holding the ID and name of the last element parsed in addData, and are passed to each
     * new MainCategoryAdapter.
     */
    private int MaincategoryId;
    private String MainCategoryName;
    /**
     * Saved in onPause and applied after the next successful category load, then reset to 0 so a
     * later load starts at the top.
     */
    private int currentVisiblePosition= 0;
    private Context mContext;
    private Activity mActivity;
    private SliderLayout sliderLayout;
    /**
     * Maps a slide label such as "Offer 1" to its image URL; replaced on every resume and on every
     * successful banner response.
     */
    private HashMap<String,String> Hash_file_maps = null;

    ViewPager viewPager;
    ViewPagerAdapter viewadapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity is set in onAttach, which runs before onCreate; with no extras the types
        // default to 1 and DeliveryDateTime stays null.
        DeliveryFor = mActivity.getIntent().getIntExtra("DeliveryFor",1);
        DeliveryTypeint = mActivity.getIntent().getIntExtra("DeliveryType",1);
        DeliveryDateTime = mActivity.getIntent().getStringExtra("DeliveryDateTime");

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog and loader are made on every resume, and both requests below share this one
        // dialog, so either response can dismiss it.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(),progressDialog);
        Hash_file_maps = new HashMap<String, String>();

        // When offline, only the error screen is launched and neither request runs, so the grid
        // and slider keep whatever they showed before.
        if(!isNetworkAvailable()){
            startActivity(new Intent(getActivity(),InternetErrorActivity.class));
        }else{
            addOfferImage();
            addData(DeliveryFor,DeliveryDateTime);
        }

    }


    /**
     * True only when an active network exists and reports connected; a null NetworkInfo counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_category, container, false);
        mappingWidgets(view);
        return view;
    }


    /**
     * Called from onCreateView, so the lists and views exist before onResume starts any request.
     */
    private void mappingWidgets(View view) {
        data = new ArrayList<>();
        cIdList=new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Three columns; onPause casts this manager to LinearLayoutManager, which
        // GridLayoutManager extends.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        sliderLayout = (SliderLayout) view.findViewById(R.id.slidermaincategory);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
        // Bound to the still-empty list so the grid is attached before data arrives; at this point
        // MaincategoryId is 0 and MainCategoryName is null.
        adapter = new MainCategoryAdapter(getActivity(), data,mainCategoryItemClickListenerm,MaincategoryId,MainCategoryName);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        imgNoData= (ImageView)view.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);

    }

    //OnPageChangeListener
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        // Index of the page treated as visible; it only advances when a selection happens while
        // online.
        int currentPosition=0;

        @Override
        public void onPageSelected(int position) {
            // When offline, only a toast is shown and currentPosition is left alone, so the next
            // online selection pauses the page recorded last.
            if (!Utils.isOnline(getActivity())){
                Toast.displayError(getActivity(),"No Network Available...!Try Later");
            }
            else{
                // Each page fragment must implement FragmentLifecycle or these casts throw; the
                // old page is paused before the new one is resumed with a null argument.
                FragmentLifecycle fragmentToHide = (FragmentLifecycle)viewadapter.getItem(currentPosition);
                fragmentToHide.onPauseFragment();

                FragmentLifecycle fragmentToShow = (FragmentLifecycle)viewadapter.getItem(position);
                fragmentToShow.onResumeFragment(null);

                currentPosition = position;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
        }
    };

    //SubCategory sending
    private MainCategoryItemClickListener mainCategoryItemClickListenerm=new MainCategoryItemClickListener() {
        @Override
        public void sendCategoryID(int MastercategoryId, int CategoryID, int CardId,String CategoryName) {
            Log.e("DeliveryType", String.valueOf(DeliveryTypeint));
            Log.e("DeliveryFor", String.valueOf(DeliveryFor));
            Log.e("DeliveryDateTime", String.valueOf(DeliveryDateTime));
            Log.e("MastercategoryId", String.valueOf(CategoryID));
            // MastercategoryId is used as an index into data, so it must lie between 0 and
            // data.size() - 1 or get throws.
            Log.e("CategoryName", data.get(MastercategoryId).getCategoryname());

            Intent intent = new Intent(mContext, SubCategoryActivity.class);
            intent.putExtra("DeliveryType",DeliveryTypeint);
            intent.putExtra("isFromMainCategory",true);
            intent.putExtra("DeliveryFor",DeliveryFor);
            intent.putExtra("DeliveryDateTime",DeliveryDateTime);
            // The CategoryID extra comes from the data element at that index, while the
            // MastercategoryId extra carries the CategoryID argument.
            intent.putExtra("CategoryID",data.get(MastercategoryId).getCategoryID());
            intent.putExtra("MastercategoryId",CategoryID);
            intent.putExtra("CategoryName",data.get(MastercategoryId).getCategoryname());
            mContext.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
        }

        @Override
        public void getItem(int position, int MastercategoryId, String CategoryName) {

        }
    };

    //SubCategory sending
    public void getItemforsearch(int CategoryID, int MastercategoryId, String CategoryName) {

        Log.e("DeliveryType", String.valueOf(DeliveryTypeint));
        Log.e("DeliveryFor", String.valueOf(DeliveryFor));
        Log.e("DeliveryDateTime", String.valueOf(DeliveryDateTime));
        Log.e("CategoryID", String.valueOf(MastercategoryId));
        Log.e("MastercategoryId", String.valueOf(CategoryID));
        Log.e("CategoryName", CategoryName);

        // Unlike the grid listener, this takes IDs and name directly from the caller; the
        // MastercategoryId argument goes into the CategoryID extra and the CategoryID argument
        // into the MastercategoryId extra.
        Intent intent = new Intent(mContext, SubCategoryActivity.class);
        intent.putExtra("DeliveryType", DeliveryTypeint);
        intent.putExtra("DeliveryFor", DeliveryFor);
        intent.putExtra("DeliveryDateTime", DeliveryDateTime);
        intent.putExtra("CategoryID", MastercategoryId);
        intent.putExtra("MastercategoryId", CategoryID);
        intent.putExtra("CategoryName", CategoryName);
        mContext.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);

        Log.e("Data", "Set");


    }


    //----------------------method for all data show----------------//
    private void addData(int DeliveryFor,String DeliveryDateTime){
        // The adapter still holds the previous list until the success callback rebinds it; on
        // failure the grid keeps showing the old items.
        data = new ArrayList<MainCategoryData>();
        String strUrl;
        // Only DeliveryFor 2 appends the date and time, with spaces encoded as %20; a null
        // DeliveryDateTime is concatenated as the text "null". Every other value sends an empty
        // dateTime.
        if(DeliveryFor == 2){
            strUrl = "http://203.0.113.10:744/aPi/api/GetMasterCategoryListForPlaceOrder?restaurantId=1&dateTime="+DeliveryDateTime;
            strUrl = strUrl.replaceAll(" ","%20");
        }else{
            strUrl = "http://203.0.113.10:744/aPi/api/GetMasterCategoryListForPlaceOrder?restaurantId=1&dateTime=".replaceAll(" ","%20");
        }

        Log.e("Get Order List",""+strUrl);

        // Shown here and dismissed in every branch of both callbacks, including the parse error
        // and the failure path.
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, strUrl, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {

                Log.e("response",response);

                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Data");
                    // Closure info is read from the first element only; an empty Data array leaves
                    // both empty so the length check below can show the no-data image.
                    AdvanceOrderDateTime = jsonArray.length() > 0 ? jsonArray.getJSONObject(0).getString("AdvanceOrderDateTime") : "";
                    DeliveryAvailableMessage = jsonArray.length() > 0 ? jsonArray.getJSONObject(0).getString("DeliveryAvailableMessage") : "";
                    // A non-empty AdvanceOrderDateTime means the restaurant is closed: no items
                    // are parsed, and the dialog's button leaves the screen.
                    if(!Utils.isEmpty(AdvanceOrderDateTime)){
                        progressDialog.dismiss();
                        showDialog("Restaurant Closed","Our restaurant is closed at these time. We will accept your order from "+AdvanceOrderDateTime);
                    }else{
                        if (jsonArray.length()>0){
                            for(int i=0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MainCategoryData modelData = new MainCategoryData();
                                modelData.setCategoryID(jsonObject.getInt("MasterCategoryId"));
                                modelData.setCategoryname(jsonObject.getString("MasterCategoryName"));
                                modelData.setCategoryDescription(jsonObject.getString("MasterCategoryDescription"));
                                modelData.setImgPathCategory(jsonObject.getString("ImagePath"));
                                // Overwritten on every pass, so after the loop these hold the
                                // values of the last category in the response.
                                MaincategoryId=jsonObject.getInt("MasterCategoryId");
                                MainCategoryName=jsonObject.getString("MasterCategoryName");
                                cIdList.add(MaincategoryId);
                                data.add(modelData);

                            }
                            // The categories are still listed, and this dialog is shown over them
                            // only for DeliveryType 1 when the server sends a delivery message.
                            if(!Utils.isEmpty(DeliveryAvailableMessage) && DeliveryTypeint==1){
                                showDialog("Delivery Closed",""+"Delivery is closed for your selected date & time. Please select another date and time");
                            }
                        }else{
                            // An empty Data array hides the grid and shows the no-data image; a
                            // later load with items does not make the grid visible again here.
                            recyclerView.setVisibility(View.GONE);
                            imgNoData.setVisibility(View.VISIBLE);
                        }
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                // Runs after the closed, empty, filled and parse-error paths alike, so the grid is
                // always rebound to the current list, which may be empty.
                adapter = new MainCategoryAdapter(getActivity(), data,mainCategoryItemClickListenerm,MaincategoryId,MainCategoryName);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Restores the position saved in onPause, for example the fifth category when the
                // user left with it at the top.
                recyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
                currentVisiblePosition=0;
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
            }
        });
    }

    //----------------------Method for offer image----------------------//
    private void addOfferImage(){
        // Replaces the loader that onResume just built, reusing the same progress dialog; this
        // request never shows that dialog itself.
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(),progressDialog);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, "http://203.0.113.10:744/aPi/api/GetAppOfferImage?restaurantid=1", new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response",""+response);
                try {
                    JSONObject object = new JSONObject(response);
                    // When Success is false, the slider and the map are left unchanged.
                    if (object.getBoolean("Success")) {
                        Hash_file_maps = new HashMap<String, String>();
                        JSONArray jsonArray = object.getJSONArray("Data");

                        //--------------for banner slider show-----------------
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each '~' in BannerPath is replaced with the application base
                                // address to form an absolute image URL.
                                String url = jsonObject.getString("BannerPath").replace("~","http://203.0.113.10:744/aPP/");
                                Log.e("url",url);
                                // Labels run "Offer 1" to "Offer n"; HashMap iteration order is
                                // unspecified, so the slides may not appear in that order.
                                Hash_file_maps.put("Offer "+(i+1),url);
                            }


                            Log.e("hash size",String.valueOf(Hash_file_maps.size()));


                            sliderLayout.removeAllSliders();
                            // Sliders are cleared first so repeated resumes do not stack duplicate
                            // slides.
                            for(String name : Hash_file_maps.keySet()){

                                DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                                textSliderView
                                        .image(Hash_file_maps.get(name))
                                        .setScaleType(BaseSliderView.ScaleType.Fit);
                                //add your extra information
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle()
                                        .putString("extra", name);
                                sliderLayout.addSlider(textSliderView);

                            }

                            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            sliderLayout.setCustomAnimation(new DescriptionAnimation());
                            sliderLayout.setDuration(3000);
                            sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });


                            // With a single banner, auto-cycling stops and a no-op transformer
                            // replaces the Accordion effect, so the lone image stays still.
                            if(Hash_file_maps.size()<2){
                                sliderLayout.stopAutoCycle();
                                sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                                    @Override
                                    protected void onTransform(View view, float v) {
                                    }
                                });
                            }

                        } else {
                            // An empty Data array hides the slider entirely.
                            sliderLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed banner response makes the category grid visible and dismisses
                    // the shared dialog, even if the category request is still running.
                    recyclerView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
            }
        });
    }


    //===================even spacing between grid columns========================//
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns and total gap in pixels; each item receives a share of the gap based
         * on its column.
         */
        private int spanCount;
        private int spacing;

        private GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Column is the adapter position modulo spanCount, so items fill rows left to right.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column


            // With spanCount 3 and spacing 30: column 0 gets left 0 and right 20, column 1 gets 10
            // and 10, column 2 gets 20 and 0, so each column loses 20 pixels and every gap between
            // columns is 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only items after the first row get a top gap, so the first row is flush with the top
            // of the list.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it in dialogRestAlert, which
     * mapErrorDialogWidget then reads.
     */
    private void showDialog(String Title,String ms){
        dialogRestAlert = new Dialog(mContext);
        dialogRestAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestAlert.setContentView(R.layout.dialog_restopen);
        // Not cancelable, so the only way out is the OK button, which also leaves the screen.
        dialogRestAlert.setCancelable(false);
        dialogRestAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Window window = dialogRestAlert.getWindow();
        dialogRestAlert.show();
        // Stretches the dialog to the full screen width while its height wraps the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mapErrorDialogWidget(Title,ms);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    private void mapErrorDialogWidget(String title,String message) {

        TextView txtDialogMessage = (TextView) dialogRestAlert.findViewById(R.id.txtDialogMessage);
        TextView txtDialogTitle = (TextView) dialogRestAlert.findViewById(R.id.txtDialogTitle);

        Button btnOkNet = (Button) dialogRestAlert.findViewById(R.id.btnOkNet);
        btnOkNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRestAlert.dismiss();
                // Dismissing either the closed or the delivery dialog also triggers the activity's
                // back action, so the user leaves this screen.
                mActivity.onBackPressed();
            }
        } );
        txtDialogTitle.setText(title);
        txtDialogMessage.setText(message);
    }

    // Remember the first fully visible category so the list scrolls back to it after reloading.
    @Override
    public void onPause() {
        super.onPause();
        currentVisiblePosition = 0;
        // The cast works because the grid's GridLayoutManager extends LinearLayoutManager.
        currentVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }


    /**
     * Keeps fragments and titles in two parallel lists, indexed by page position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adding to both lists together keeps each title at the same index as its fragment.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Returns the same element as getItem for the given position.
         */
        public Fragment getCurrentFragment(int position){

            return  mFragmentList.get(position);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        // Stores the host activity for the intent reads, transitions and back handling used
        // throughout.
        mActivity = getActivity();
    }
}
