/*
 * Builds a feedback form at runtime from the questions fetched for the order named in the
 * launching intent, then posts the answers back as a JSON array. onCreateView reads the ids and
 * calls mappingWidgets, which creates the lists and widgets and then starts getFeedback; its
 * success callback appends the views for each question. The id and type lists share the question
 * index, while rating bars and edit texts sit in separate lists in question order. validation and
 * getJsonString walk all of these with one counter per widget kind, and the submit button stays
 * hidden until the question load finishes or fails.
 */
package com.norsatix.kikuubo.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.norsatix.R;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.views.MyCustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements View.OnClickListener {

    /**
     * linearlayout is the container from the layout file; linearLayout is reassigned to each new
     * per-question input row.
     */
    private LinearLayout linearlayout, linearLayout;
    private Button btnFeedback;
    private MyCustomProgressDialog progressDialog;
    private ImageView imgClose;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private EditText editText;
    private RatingBar ratingBar;
    private TextView textView, textView1, textView3;

    /**
     * These four id lists are indexed by question position i, so entry i of each belongs to the
     * same question.
     */
    private List<Integer> feedbackQuestionIdList;
    private List<Integer> frontEndCustomerIdList;
    private List<Integer> restaurantIdList;
    /**
     * allEds and allRatingBars hold only widgets of their own kind, so their indexes differ from
     * the question index.
     */
    private List<EditText> allEds;
    private List<RatingBar> allRatingBars;
    private List<TextView> allTextView;
    private List<Integer> typeIdList;
    private int orderId, userId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Falls back to 0 when the intent has no "value" extra, and that 0 is then sent as the
        // orderid query parameter.
        orderId = getActivity().getIntent().getIntExtra("value", 0);
        userId = (int) getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE).getLong("FrontUserId", 0);
        Log.e("feedback", "orderID in feedback" + orderId);
        // mappingWidgets starts the network load, so orderId must be read before this call.
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);

        // The lists must exist before getFeedback runs at the end of this method, because its
        // callback appends to them.
        typeIdList = new ArrayList<>();
        feedbackQuestionIdList = new ArrayList<>();
        frontEndCustomerIdList = new ArrayList<>();
        restaurantIdList = new ArrayList<>();

        btnFeedback = (Button) view.findViewById(R.id.btnFeedback);
        btnFeedback.setOnClickListener(this);
        // Kept hidden until the load callback, so the form cannot be submitted before the
        // questions arrive.
        btnFeedback.setVisibility(View.GONE);
        allEds = new ArrayList<>();
        allRatingBars = new ArrayList<>();
        allTextView = new ArrayList<>();

        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);

        getFeedback(orderId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getFeedback(int orderId) {
        // Dismissed by either callback below.
        progressDialog.show();
        String URL = "http://203.0.113.10:744/aPi/api/GetCustomerFeedbackQuestion?orderid=" + orderId + "&restaurantid=1";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, URL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // After the fragment is detached getActivity() would return null, so no views are
                // built.
                if (!isAdded()) return;
                Log.e("Feedback:", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // A missing "Data" key throws JSONException, which skips to the catch below.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    // Each question adds four children to linearlayout: label, input row, help
                    // text and a one-pixel divider, so two questions give eight children.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        feedbackQuestionIdList.add(jsonArray.getJSONObject(i).getInt("FeedbackQuestionId"));
                        frontEndCustomerIdList.add(jsonArray.getJSONObject(i).getInt("FrontEndCustomerId"));
                        restaurantIdList.add(jsonArray.getJSONObject(i).getInt("RestaurantId"));

                        textView = new TextView(getActivity());
                        allTextView.add(textView);
                        // Every view for one question takes the question id as its view id.
                        textView.setId(feedbackQuestionIdList.get(i));
                        // Questions are numbered from 1: i = 0 with Name "Food" shows "1 Food:".
                        textView.setText((i + 1) + " " + jsonArray.getJSONObject(i).getString("Name") + ":");
                        textView.setTextSize(14);
                        textView.setPadding(16, 46, 16, 16);
                        linearlayout.addView(textView);

                        linearLayout = new LinearLayout(getActivity());
                        linearLayout.setId(feedbackQuestionIdList.get(i));
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setLayoutParams(params);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setGravity(Gravity.CENTER);

                        // Added before the branch so typeIdList stays aligned with the other lists
                        // at index i.
                        typeIdList.add(jsonArray.getJSONObject(i).getInt("TypeId"));

                        // TypeId 2 gets a rating bar with a caption button; any other TypeId gets
                        // a free-text field.
                        if (jsonArray.getJSONObject(i).getInt("TypeId") == 2) {
                            ratingBar = new RatingBar(getActivity());
                            allRatingBars.add(ratingBar);
                            ratingBar.setId(feedbackQuestionIdList.get(i));
                            // Whole-star steps keep getRating() at integer values, which the
                            // switch in the listener relies on.
                            ratingBar.setStepSize(1.0F);
                            ViewGroup.LayoutParams ratingBarParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            ratingBar.setLayoutParams(ratingBarParams);
                            linearLayout.addView(ratingBar);

                            final Button button = new Button(getActivity());
                            button.setId(feedbackQuestionIdList.get(i));
                            Float density = getResources().getDisplayMetrics().density;
                            // Converts dp to pixels with rounding: at density 2.0, 75 dp gives
                            // 150.5, truncated to 150 px, and 25 dp gives 50 px.
                            int width = (int) ((75 * density) + 0.5f);
                            int height = (int) ((25 * density) + 0.5f);

                            button.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            button.setTextSize(12);
                            // The disabled, invisible button serves only as a caption and appears
                            // once a star count is picked.
                            button.setEnabled(false);
                            button.setPadding(10, 0, 10, 0);
                            button.setTextColor(Color.WHITE);
                            button.setVisibility(View.INVISIBLE);
                            linearLayout.addView(button);

                            // Captured as finals for the listener; a missing key throws and ends
                            // the whole loop.
                            final String Rating1 = jsonArray.getJSONObject(i).getString("Rating1");
                            final String Rating2 = jsonArray.getJSONObject(i).getString("Rating2");
                            final String Rating3 = jsonArray.getJSONObject(i).getString("Rating3");
                            final String Rating4 = jsonArray.getJSONObject(i).getString("Rating4");
                            final String Rating5 = jsonArray.getJSONObject(i).getString("Rating5");
                            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float ratingNumber, boolean isUser) {
                                    // The float rating is truncated to int; a rating of 0 matches
                                    // no case and leaves the caption unchanged.
                                    switch ((int) ratingBar.getRating()) {
                                        case 1:
                                            button.setText(Rating1);
                                            button.setVisibility(View.VISIBLE);
                                            // Ratings 1 and 2 get a red background, 3 blue, and 4
                                            // and 5 green.
                                            button.setBackground(ContextCompat.getDrawable(getActivity(), R.color.red_text));
                                            break;
                                        case 2:
                                            button.setText(Rating2);
                                            button.setVisibility(View.VISIBLE);
                                            button.setBackground(ContextCompat.getDrawable(getActivity(), R.color.red_text));
                                            break;
                                        case 3:
                                            button.setText(Rating3);
                                            button.setVisibility(View.VISIBLE);
                                            button.setBackground(ContextCompat.getDrawable(getActivity(), R.color.colorBlueText));
                                            break;
                                        case 4:
                                            button.setText(Rating4);
                                            button.setVisibility(View.VISIBLE);
                                            button.setBackground(ContextCompat.getDrawable(getActivity(), R.color.green_text));
                                            break;
                                        case 5:
                                            button.setText(Rating5);
                                            button.setVisibility(View.VISIBLE);
                                            button.setBackground(ContextCompat.getDrawable(getActivity(), R.color.green_text));
                                            break;
                                    }
                                }
                            });

                        } else {
                            editText = new EditText(getActivity());
                            allEds.add(editText);
                            Float density = getContext().getResources().getDisplayMetrics().density;
                            // A 320 dp width at density 1.5 is 480.5, truncated to 480 px.
                            int width = (int) ((320 * density) + 0.5f);
                            editText.setTextSize(12);
                            ViewGroup.LayoutParams framelayoutParams = new ViewGroup.LayoutParams(width,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            editText.setLayoutParams(framelayoutParams);
                            linearLayout.addView(editText);
                        }
                        // The row is added to the container only after its rating bar or text
                        // field is placed inside it.
                        linearlayout.addView(linearLayout);

                        textView1 = new TextView(getActivity());
                        textView1.setId(feedbackQuestionIdList.get(i));
                        // Help text is wrapped in parentheses, e.g. "(optional)".
                        textView1.setText("(" + jsonArray.getJSONObject(i).getString("HelpText") + ")");
                        textView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlueText));
                        textView1.setPadding(16, 0, 16, 56);
                        textView1.setTextSize(12);
                        linearlayout.addView(textView1);

                        textView3 = new TextView(getActivity());
                        textView3.setId(feedbackQuestionIdList.get(i));
                        // A full-width view one pixel tall acts as the divider between questions.
                        ViewGroup.LayoutParams framelayout = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        textView3.setLayoutParams(framelayout);
                        textView3.setBackground(ContextCompat.getDrawable(getActivity(), R.color.header_background));
                        textView3.setPadding(-30, 0, 0, -30);
                        linearlayout.addView(textView3);
                    }
                    Log.e("feedbackQuestionIdList", "" + String.valueOf(feedbackQuestionIdList));
                    Log.e("frontEndCustomerIdList", "" + String.valueOf(frontEndCustomerIdList));
                    Log.e("restaurantIdList", "" + String.valueOf(restaurantIdList));
                    Log.e("typeIdList", "" + String.valueOf(typeIdList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown whether or not parsing succeeded.
                btnFeedback.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String reason) {
                // With no questions loaded, validation returns true for the empty lists, so
                // submitting posts "[]".
                btnFeedback.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener and are told apart by their resource ids.
        switch (v.getId()) {
            case R.id.imgClose:
                getActivity().onBackPressed();
                break;
            case R.id.btnFeedback:
                if (validation()) {
                    SaveCustomerFeedback();
                }
                break;
        }
        // Runs after every click, including a submit that fails validation.
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Returns false at the first unanswered question after showing an error. j indexes
     * allRatingBars and k indexes allEds, each advanced only when a widget of its kind passes. For
     * types [2, 1, 2] it checks bar 0, edit text 0, then bar 1.
     */
    private boolean validation() {
        int j = 0;
        int k = 0;
        for (int i = 0; i < feedbackQuestionIdList.size(); i++) {
            Log.e("FeedbackQuestionId", String.valueOf(feedbackQuestionIdList.get(i)));
            if (typeIdList.get(i) == 2) {
                // A rating of 0 means no star was chosen.
                if (!(allRatingBars.get(j).getRating() > 0)) {
                    Toast.displayError(getActivity(), "Select Rating");
                    return false;
                } else {
                    Log.e("Answer", String.valueOf(allRatingBars.get(j).getRating()));
                    j++;
                }
            } else {
                // Only a fully empty field fails; whitespace alone counts as an answer.
                if (allEds.get(k).getText().toString().equalsIgnoreCase("")) {
                    Toast.displayError(getActivity(), "Enter Feedback");
                    return false;
                } else {
                    Log.e("Answer", String.valueOf(allEds.get(k).getText().toString()));
                    k++;
                }
            }
        }
        return true;
    }

    private void SaveCustomerFeedback() {
        // Dismissed in both the response and error listeners.
        progressDialog.show();
        // A new request queue is created on each submission.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        final String url = "http://203.0.113.10:744/aPi/api/SaveCustomerFeedback";
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips handling if the fragment was detached while the request was in flight.
                if (!isAdded()) return;
                Log.e("response ", response.toString());
                try {
                    // Both outcomes show a toast and leave the screen; only the message differs.
                    if (response.getBoolean("Success")) {
                        Toast.displayError(getActivity(), "Thanks for your Feedback");
                        getActivity().onBackPressed();
                    } else {
                        Toast.displayError(getActivity(), "Try Again");
                        getActivity().onBackPressed();
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    progressDialog.dismiss();
                    Toast.displayError(getActivity(), "Try Again");
                    getActivity().onBackPressed();
                }
                progressDialog.dismiss();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The screen stays open on a network or parse error, so the user can submit again.
                Toast.displayError(getActivity(), "Try Again");
                progressDialog.dismiss();
            }
        };
        // The body is the JSON array string from getJsonString, while the reply is parsed as a
        // single JSON object.
        JsonArrayRequest jsonObjReq = new FeedbackFragment.JsonArrayRequest(Request.Method.POST,
                url, getJsonString(),
                responseListener, errorListener);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Builds one object per question in question order, pairing rating bars and edit texts with
     * separate counters as validation does, but here k counts rating bars and j counts edit texts.
     * Every value is a string: a rating of 4 becomes "4.0".
     */
    private String getJsonString() {
        JSONArray jsonArray = new JSONArray();
        int k = 0, j = 0;
        for (int i = 0; i < feedbackQuestionIdList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            Log.e("FeedbackQuestionId", String.valueOf(feedbackQuestionIdList.get(i)));
            try {
                // On a put failure the catch below still lets the partly filled object go into the
                // array.
                jsonObject.put("FeedbackQuestionId", String.valueOf(feedbackQuestionIdList.get(i)));
                if (typeIdList.get(i) == 2) {
                    Log.e("Answer", String.valueOf(allRatingBars.get(k).getRating()));
                    jsonObject.put("Answer", String.valueOf(allRatingBars.get(k).getRating()));
                    k++;
                } else {
                    Log.e("Answer", String.valueOf(allEds.get(j).getText().toString()));
                    jsonObject.put("Answer", String.valueOf(allEds.get(j).getText().toString()));
                    j++;
                }
                jsonObject.put("FrontEndCustomerId", String.valueOf(frontEndCustomerIdList.get(i)));
                jsonObject.put("OrderId", String.valueOf(orderId));
                // Fixed to "1", matching the restaurantid=1 query parameter used when the
                // questions were loaded.
                jsonObject.put("RestaurantId", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        Log.e("json array request", jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Sends a raw string body as JSON through Volley's JsonRequest and parses the reply as one
     * JSONObject; the name does not reflect the parsed type.
     */
    class JsonArrayRequest extends JsonRequest<JSONObject> {

        public JsonArrayRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset from the response headers, or Volley's default when the
                // headers name none.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Attaches cache metadata from the response headers to the parsed result.
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failure types become a ParseError, which Volley delivers to the error
                // listener.
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }
}
