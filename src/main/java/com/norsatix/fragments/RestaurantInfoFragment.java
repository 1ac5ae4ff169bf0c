/*
 * Shows one restaurant's details, with a header image whose colours tint the hosting activity's
 * collapsing toolbar. onCreateView inflates the layout, creates a progress dialog and web loader,
 * and binds the fragment's own views. onActivityCreated then looks up the toolbar and header image
 * in the activity, postpones its enter transition and calls getData. On a successful response,
 * getData fills the name, description, phone, address and seven weekday rows, then either calls
 * loadFullImage or releases the transition at once. loadFullImage hands the loaded bitmap to
 * Palette, whose result reaches applyPalette; applyPalette and startPostponedTransition both
 * release the postponed transition.
 */
package com.norsatix.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.transition.Slide;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.WebViewActivity;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantInfoFragment extends Fragment implements View.OnClickListener
{
    /**
     * Views below are bound from the fragment layout in mapWidget, except imgFullScreen and
     * collapsingToolbarLayout, which belong to the hosting activity.
     */
    private TextView txtRestaurantName;
    private TextView txtAreaName;
    private TextView txtOpeningHours;
    private TextView txtOpeningHoursMonday;
    private TextView txtOpeningHoursTuesday;
    private TextView txtOpeningHoursWednesday;
    private TextView txtOpeningHoursThursday;
    private TextView txtOpeningHoursFriday;
    private TextView txtOpeningHoursSaturday;
    private TextView txtOpeningHoursSunday;
    private TextView txtAddress;
    private TextView txtPhoneNo;
    private TextView txtMonday;
    private TextView txtTuesday;
    private TextView txtWednesday;
    private TextView txtThursday;
    private TextView txtFriday;
    private TextView txtSaturday;
    private TextView txtSunday;
    private ImageView imgFB;
    private ImageView imgTwitter;
    private ImageView imgInsta;
    private ImageView imgFullScreen;
    private Button btnPlaceOrder;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Formatted hours per weekday, rebuilt by plain assignment in getData, so a second response
     * replaces rather than appends; "" until a response arrives.
     */
    private String mondayTime = "";
    private String tuesdayTime = "";
    private String wednesdayTime = "";
    private String thursdayTime = "";
    private String fridayTime = "";
    private String saturdayTime = "";
    private String sundayTime = "";
    /**
     * Page addresses handed to WebViewActivity through the "loadUrl" extra in onClick.
     */
    private String FBShareLink = "https://www.facebook.com/ExampleRestaurant/";
    private String TwitterShareLink = "https://twitter.com/ExampleRestaurant";
    private String LinkedInShareLink = "https://www.instagram.com/example_restaurant/";

    //region Override Methods
    //region onCreateView()
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_restaurant_info, container, false);
        // The same dialog is given to the loader and is also shown and dismissed directly in
        // getData.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // Listeners are set here, so clicks can reach onClick once the view exists, even before
        // data loads.
        mapWidget(rootView);
        return rootView;
    }
    //endregion

    //region mapWidget()
    private void mapWidget(View v)
    {
        imgFB = (ImageView) v.findViewById(R.id.imgFB);
        imgTwitter = (ImageView) v.findViewById(R.id.imgTwitter);
        imgInsta = (ImageView) v.findViewById(R.id.imgInsta);

        btnPlaceOrder = (Button) v.findViewById(R.id.btnPlaceOrder);
        txtRestaurantName = (TextView) v.findViewById(R.id.txtRestaurantName);
        txtAreaName = (TextView) v.findViewById(R.id.txtAreaName);
        txtOpeningHoursMonday = (TextView) v.findViewById(R.id.txtOpeningHoursMonday);
        txtOpeningHoursTuesday = (TextView) v.findViewById(R.id.txtOpeningHoursTuesday);
        txtOpeningHoursWednesday = (TextView) v.findViewById(R.id.txtOpeningHoursWednesday);
        txtOpeningHoursThursday = (TextView) v.findViewById(R.id.txtOpeningHoursThursday);
        txtOpeningHoursFriday = (TextView) v.findViewById(R.id.txtOpeningHoursFriday);
        txtOpeningHoursSaturday = (TextView) v.findViewById(R.id.txtOpeningHoursSaturday);
        txtOpeningHoursSunday = (TextView) v.findViewById(R.id.txtOpeningHoursSunday);
        txtAddress = (TextView) v.findViewById(R.id.txtAddress);
        txtPhoneNo = (TextView) v.findViewById(R.id.txtPhoneNo);
        txtMonday = (TextView) v.findViewById(R.id.txtMonday);
        txtTuesday = (TextView) v.findViewById(R.id.txtTuesday);
        txtWednesday = (TextView) v.findViewById(R.id.txtWednesday);
        txtThursday = (TextView) v.findViewById(R.id.txtThursday);
        txtFriday = (TextView) v.findViewById(R.id.txtFriday);
        txtSaturday = (TextView) v.findViewById(R.id.txtSaturday);
        txtSunday = (TextView) v.findViewById(R.id.txtSunday);

        // All four views share this fragment as listener; onClick tells them apart by view id.
        btnPlaceOrder.setOnClickListener(this);
        imgFB.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgInsta.setOnClickListener(this);
    }
    //endregion

    @Override
    public void onResume()
    {
        super.onResume();
    }

    //region onActivityCreated()
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.e("hello", "created");
        // These lookups go through the activity, not rootView, so the activity layout must contain
        // these ids; a missing collapsing_toolbar would make setTitle throw a
        // NullPointerException.
        imgFullScreen = (ImageView) getActivity().findViewById(R.id.image);
        ViewCompat.setTransitionName(getActivity().findViewById(R.id.app_bar_layout), "");
        collapsingToolbarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Restaurant Info");
        // A transparent expanded title hides the text while the app bar is open, so "Restaurant
        // Info" shows only once the toolbar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        // The enter transition waits for the header image; startPostponedTransition or
        // applyPalette releases it later from getData's callbacks.
        getActivity().supportPostponeEnterTransition();
        // The request starts only after the transition is postponed, so a fast response cannot
        // release it before it was postponed.
        getData();
    }
    //endregion
    //endregion

    //region getData()
    private void getData()
    {
        // Shown before the request; each branch of both callbacks below ends by dismissing it.
        progressDialog.show();
        String url = "http://203.0.113.10:744/aPi/api/GeRestaurantInfoForMobile?restaurantId=1";
        // A GET with an empty parameter map; the restaurant id travels in the query string.
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback()
        {
            @Override
            public void onSuccess(String responseObject)
            {
                Log.e("response", responseObject);
                try
                {
                    // A body that is not a JSON object throws JSONException and lands in the catch
                    // block.
                    final JSONObject jsonObject = new JSONObject(responseObject);
                    // When Success is false, nothing is filled in and the progress dialog is
                    // dismissed.
                    if (jsonObject.getBoolean("Success"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Element 0 serves twice: as the source of the restaurant fields here and
                        // as Monday's row below. Data needs at least seven objects, since indices
                        // 0 to 6 are read.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        // getString throws JSONException on a missing key; views set before the
                        // throw keep their new text, and the rest keep their layout defaults.
                        txtRestaurantName.setText(jsonObject1.getString("RestaurantName"));
                        txtAreaName.setText(jsonObject1.getString("Description"));

                        // InfoScreenImage is optional. Without it loadFullImage is never called,
                        // so the postponed enter transition is released here instead.
                        if (jsonObject1.has("InfoScreenImage"))
                            loadFullImage(jsonObject1.getString("InfoScreenImage"));
                        else
                            startPostponedTransition();

                        // isNull is true for a missing key or a JSON null, and either shows "N/A".
                        txtPhoneNo.setText(jsonObject1.isNull("PhoneNumber") ? "N/A" : jsonObject1.getString("PhoneNumber"));
                        txtAddress.setText(jsonObject1.isNull("Address") ? "N/A" : jsonObject1.getString("Address"));

                        //region Days
                        txtMonday.setText(jsonArray.getJSONObject(0).getString("WeekDayName"));
                        txtTuesday.setText(jsonArray.getJSONObject(1).getString("WeekDayName"));
                        txtWednesday.setText(jsonArray.getJSONObject(2).getString("WeekDayName"));
                        txtThursday.setText(jsonArray.getJSONObject(3).getString("WeekDayName"));
                        txtFriday.setText(jsonArray.getJSONObject(4).getString("WeekDayName"));
                        txtSaturday.setText(jsonArray.getJSONObject(5).getString("WeekDayName"));
                        txtSunday.setText(jsonArray.getJSONObject(6).getString("WeekDayName"));
                        //endregion

                        //region Time
                        if (!jsonArray.getJSONObject(0).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            mondayTime = jsonArray.getJSONObject(0).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(0).get("DayToTime").toString().equalsIgnoreCase("null"))
                                mondayTime += " - " + jsonArray.getJSONObject(0).getString("DayToTime");
                            txtOpeningHoursMonday.setText(mondayTime);
                        }
                        else
                        {
                            txtOpeningHoursMonday.setText("Closed");
                            // Red is set only on closed days; open days keep the layout's colour.
                            txtOpeningHoursMonday.setTextColor(Color.RED);
                        }

                        // Tuesday through Sunday repeat Monday's rule on indices 1 to 6.
                        if (!jsonArray.getJSONObject(1).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            tuesdayTime = jsonArray.getJSONObject(1).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(1).get("DayToTime").toString().equalsIgnoreCase("null"))
                                tuesdayTime += " - " + jsonArray.getJSONObject(1).getString("DayToTime");
                            txtOpeningHoursTuesday.setText(tuesdayTime);
                        }
                        else
                        {
                            txtOpeningHoursTuesday.setText("Closed");
                            txtOpeningHoursTuesday.setTextColor(Color.RED);
                        }

                        if (!jsonArray.getJSONObject(2).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            wednesdayTime = jsonArray.getJSONObject(2).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(2).get("DayToTime").toString().equalsIgnoreCase("null"))
                                wednesdayTime += " - " + jsonArray.getJSONObject(2).getString("DayToTime");
                            txtOpeningHoursWednesday.setText(wednesdayTime);
                        }
                        else
                        {
                            txtOpeningHoursWednesday.setText("Closed");
                            txtOpeningHoursWednesday.setTextColor(Color.RED);
                        }

                        if (!jsonArray.getJSONObject(3).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            thursdayTime = jsonArray.getJSONObject(3).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(3).get("DayToTime").toString().equalsIgnoreCase("null"))
                                thursdayTime += " - " + jsonArray.getJSONObject(3).getString("DayToTime");
                            txtOpeningHoursThursday.setText(thursdayTime);
                        }
                        else
                        {
                            txtOpeningHoursThursday.setText("Closed");
                            txtOpeningHoursThursday.setTextColor(Color.RED);
                        }

                        if (!jsonArray.getJSONObject(4).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            fridayTime = jsonArray.getJSONObject(4).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(4).get("DayToTime").toString().equalsIgnoreCase("null"))
                                fridayTime += " - " + jsonArray.getJSONObject(4).getString("DayToTime");
                            txtOpeningHoursFriday.setText(fridayTime);
                        }
                        else
                        {
                            txtOpeningHoursFriday.setText("Closed");
                            txtOpeningHoursFriday.setTextColor(Color.RED);
                        }

                        if (!jsonArray.getJSONObject(5).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            saturdayTime = jsonArray.getJSONObject(5).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(5).get("DayToTime").toString().equalsIgnoreCase("null"))
                                saturdayTime += " - " + jsonArray.getJSONObject(5).getString("DayToTime");
                            txtOpeningHoursSaturday.setText(saturdayTime);
                        }
                        else
                        {
                            txtOpeningHoursSaturday.setText("Closed");
                            txtOpeningHoursSaturday.setTextColor(Color.RED);
                        }

                        if (!jsonArray.getJSONObject(6).get("DayFromTime").toString().equalsIgnoreCase("null"))
                        {
                            sundayTime = jsonArray.getJSONObject(6).getString("DayFromTime");
                            if (!jsonArray.getJSONObject(6).get("DayToTime").toString().equalsIgnoreCase("null"))
                                sundayTime += " - " + jsonArray.getJSONObject(6).getString("DayToTime");
                            txtOpeningHoursSunday.setText(sundayTime);
                        }
                        else
                        {
                            txtOpeningHoursSunday.setText("Closed");
                            txtOpeningHoursSunday.setTextColor(Color.RED);
                        }
                        //endregion

                        progressDialog.dismiss();
                    }
                    else
                        progressDialog.dismiss();
                }
                catch (JSONException e)
                {
                    // A parse failure or short array ends here. The dialog is dismissed, but the
                    // postponed transition is not released on this path.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String errorMessage)
            {
                // Only the dialog is dismissed; the views keep their layout defaults.
                progressDialog.dismiss();
            }
        });
    }
    //endregion

    //region loadFullImage()
    private void loadFullImage(String imageUrl)
    {
        // A leading "~" in the image path stands for the app's base URL
        if (!Utils.isEmpty(imageUrl.replace("~", "http://203.0.113.10:744/aPP/")) &&
                !imageUrl.replace("~", "http://203.0.113.10:744/aPP/").equalsIgnoreCase(" ") &&
                imageUrl.replace("~", "http://203.0.113.10:744/aPP/") != " ")
        {
            // White is used as both placeholder and error image, so a failed load leaves a white
            // header. On failure the palette is not applied, but onError still releases the
            // postponed transition.
            Picasso.with(getActivity()).load(imageUrl.replace("~", "http://203.0.113.10:744/aPP/")).
                    placeholder(R.color.white).error(R.color.white).fit().into(imgFullScreen, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    // Palette works out swatches asynchronously from the displayed bitmap and
                    // passes them to applyPalette, which also releases the transition on success.
                    Palette.from(((BitmapDrawable) imgFullScreen.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            applyPalette(palette);
                        }
                    });
                }

                @Override
                public void onError()
                {
                    startPostponedTransition();
                }
            });
        }
        else
        {
            // With no usable image URL, white is still loaded; if it cannot be decoded, onError
            // releases the postponed transition.
            Picasso.with(getActivity()).
                    load(R.color.white).
                    placeholder(R.color.white).error(R.color.white).fit().into(imgFullScreen, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    Palette.from(((BitmapDrawable) imgFullScreen.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            applyPalette(palette);
                        }
                    });
                }

                @Override
                public void onError()
                {
                    startPostponedTransition();
                }
            });
        }
    }
    //endregion

    private void startPostponedTransition()
    {
        // Picasso and network callbacks can arrive after the fragment is detached, when
        // getActivity returns null, so the call is skipped then.
        if (getActivity() != null)
            getActivity().supportStartPostponedEnterTransition();
    }

    //region View.OnClickListener
    @Override
    public void onClick(View view)
    {
        // Each case launches a new activity; ids not listed here are ignored.
        switch (view.getId())
        {
            case R.id.btnPlaceOrder:
            {
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivityBottomNavigation is already in the
                // task, the activities above it are finished rather than a fresh copy being
                // stacked on top.
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.imgFB:
                // The braces around the first case keep its intent local, so this case can declare
                // its own intent in the switch scope; the next two cases use other names.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("loadUrl", FBShareLink);
                startActivity(intent);
                break;

            case R.id.imgInsta:
                // The Instagram icon opens whatever LinkedInShareLink holds.
                Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                intent2.putExtra("loadUrl", LinkedInShareLink);
                startActivity(intent2);
                break;

            case R.id.imgTwitter:
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("loadUrl", TwitterShareLink);
                startActivity(intent1);
                break;
        }
    }
    //endregion

    //region initActivityTransitions()
    private void initActivityTransitions()
    {
        // Window enter and return transitions exist only from API 21, so older devices keep the
        // default animation.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Slide transition = new Slide();
            // The status bar background is excluded so it stays put while the content slides.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getActivity().getWindow().setEnterTransition(transition);
            getActivity().getWindow().setReturnTransition(transition);
        }
    }
    //endregion

    //region applyPalette()
    private void applyPalette(Palette palette)
    {
        // Palette delivers its result asynchronously, possibly after detach, when no context is
        // left to resolve colours.
        if (getActivity() == null)
            return;
        int primaryDark = ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark);
        int primary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        // getMutedColor returns primary when the image has no muted swatch. For the white
        // fallback, for example, the scrim then matches the app's primary colour.
        collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(primary));
        collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(primaryDark));
        // This is the success-path release of the transition postponed in onActivityCreated;
        // failure paths use startPostponedTransition instead.
        getActivity().supportStartPostponedEnterTransition();
    }
    //endregion
}
