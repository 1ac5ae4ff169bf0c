/*
 * Collects the address half of a sign-up, submits the registration, then confirms the phone number
 * with a one-time code before storing a login session. The hosting activity's intent supplies
 * name, email, password, phone and country code; the city list loads at start, and choosing a city
 * loads its areas. register() posts the form and keeps the whole response in jsonObject; the code
 * dialog's countdown and resend flow follow, and a successful verifyOtp() hands that saved
 * response to doLogin(), which writes preferences and restarts the main activity. A location
 * button looks up place names for the current position, and the list loaders use them to preselect
 * matching rows, passing the match through the shared ifId and mainId fields.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.WebViewActivity;
import com.norsatix.data.DBHelper;
import com.norsatix.data.GPSData;
import com.norsatix.data.StateModel;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.GPSTracker;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragmentSecond extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Name of the SharedPreferences file that doLogin() writes the session into.
     */
    String Session = "SilverSpoon";
    /**
     * Name of the preferences file whose "OTPVerificationTimeLimit" entry, in minutes, sets the
     * length of each code countdown.
     */
    String BasicSettings = "Settings";
    @SuppressLint("StaticFieldLeak")
    public static EditText edtOtp;
    private ScrollView scrollRegister;
    TextView txtLoginNow, txtAddressOne, txtAddressTwo;
    public TextView txtErrorTermsConditions, txtTermConditions;
    Button btnRegister;
    EditText edtAddressOne, edtAddressTwo;
    TextView txtErrorCountry, txtErrorState, txtErrorCity, txtErrorArea, txtErrorAddressOne, txtErrorAddressTwo;
    private SearchableSpinner spnCountry, spnState, spnCity, spnArea;
    /**
     * Each list holds one map per server row, in server order, with no entry for the hint row, so
     * list index equals spinner position minus one. mapCity and mapArea use the keys "Id" and
     * "Name", mapState uses "StateId" and "Name", and mapCountries uses "CountryId" and
     * "CountryName".
     */
    ArrayList<HashMap<String, String>> mapCountries, mapState, mapCity, mapArea;
    int stateId, cityId;
    String firstName, lastName, email, password, phoneNo;
    /**
     * preferences is reused: first it points at the "Sharedfirebase" file to read regId, and
     * doLogin() later repoints it at the session file.
     */
    private SharedPreferences preferancesettings, preferences;
    public Dialog otpVerificationDialog;
    public Button btnResend, btnCancelOTP;
    Button btnVerify;
    /**
     * Server id of the newly created user, taken from the registration response; verifyOtp() and
     * ResendOtpFrontUser() both send it, so they depend on register() having succeeded first.
     */
    public String FrontUserId;
    public TextView txtMsg, txtTimer;
    private MyCustomProgressDialog progressDialog;
    private CheckBox chkAcceptTermConditions;
    private String termConditionUrl;
    private ArrayAdapter<String> dataAdapter;
    /**
     * Read from the "regId" preference with "NoNumber" as the default; in this class it is only
     * logged.
     */
    public String RegisterID;
    private String CountryCode;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    Button btnGpsLocation;
    /**
     * Shared by every list loader: ifId is the spinner position to preselect (matched row index
     * plus one, or 0 for the hint), and mainId becomes 1 when a located name matched a row. After
     * the toast check, mainId goes back to 0 whenever a match was found or no name was located.
     */
    int ifId = 0, mainId = 0;
    List<StateModel> stateList;
    private Boolean Success = false;
    /**
     * Turned on by ResendOtpFrontUser(); from then on verifyOtp() adds IsLoginVerification=true,
     * and nothing in this class turns it off again.
     */
    private Boolean otpflag = false;
    /**
     * Address components from the last location lookup, each holding a long name and its list of
     * type tags.
     */
    private List<GPSData> posts;
    /**
     * city, area, state and country hold names found by the location lookup, with "" meaning none.
     * Each loader shows the progress dialog, and the "select manually" toast, only when its own
     * name is non-empty.
     */
    private String city = "";
    private String area = "";
    private String state = "";
    private String country = "";
    /**
     * Full registration response, kept so doLogin() can read its Data object after the code is
     * verified; verifyOtp() uses a local of the same name, so it reaches this field through
     * RegisterFragmentSecond.this.
     */
    private JSONObject jsonObject = null;
    /**
     * True only when the launching intent carried isFromCart=true; it decides whether doLogin()
     * keeps or clears the local cart data.
     */
    private boolean isFromCart = false;
    /**
     * Holds the countdown started after a successful resend, so cancel, successful verification, a
     * new resend or onDestroy() can stop it before its callbacks touch the dialog views.
     */
    private CountDownTimer resendTimer;

    static {
        // Runs once per process, before any view of this class is inflated, so AppCompat can load
        // vector drawable resources in places such as the compound drawables set below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_fragment_second, container, false);
        // The extra is read only when present, so a missing extra leaves isFromCart false.
        if (getActivity().getIntent().hasExtra("isFromCart")) {
            isFromCart = getActivity().getIntent().getBooleanExtra("isFromCart", false);
        }
        // The loader is handed the same progress dialog this fragment shows and dismisses around
        // each request.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        preferences = getActivity().getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        RegisterID = preferences.getString("regId", "NoNumber");
        Log.e("", "RegID" + RegisterID);
        // Must run after the dialog and loader exist, because mappingWidgets() calls GetCity(),
        // which sends a request through the loader at once.
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        scrollRegister = view.findViewById(R.id.scrollRegister);
        // The form stays hidden while listeners and lists are wired, and it is shown again near
        // the end of this method once the city request has been sent.
        scrollRegister.setVisibility(View.GONE);
        edtAddressOne = view.findViewById(R.id.edtAddressOne);
        edtAddressTwo = view.findViewById(R.id.edtAddressTwo);
        spnCountry = view.findViewById(R.id.spnCountry);
        spnState = view.findViewById(R.id.spnState);
        spnCity = view.findViewById(R.id.spnCity);
        spnArea = view.findViewById(R.id.spnArea);
        btnRegister = view.findViewById(R.id.btnRegister);
        txtLoginNow = view.findViewById(R.id.txtLoginNow);
        txtErrorTermsConditions = view.findViewById(R.id.txtErrorTermsConditions);
        txtErrorCountry = view.findViewById(R.id.txtErrorCountry);
        txtErrorState = view.findViewById(R.id.txtErrorState);
        txtErrorCity = view.findViewById(R.id.txtErrorCity);
        txtErrorArea = view.findViewById(R.id.txtErrorArea);
        btnGpsLocation = view.findViewById(R.id.btnGpsLocation);
        txtErrorAddressTwo = view.findViewById(R.id.txtErrorAddressTwo);
        txtErrorAddressOne = view.findViewById(R.id.txtErrorAddressOne);
        chkAcceptTermConditions = view.findViewById(R.id.chkAcceptTermConditions);
        txtAddressTwo = view.findViewById(R.id.txtAddressTwo);
        txtAddressOne = view.findViewById(R.id.txtAddressOne);
        txtTermConditions = view.findViewById(R.id.txtTermConditions);
        firstName = getActivity().getIntent().getStringExtra("FirstName");
        lastName = getActivity().getIntent().getStringExtra("LastName");
        email = getActivity().getIntent().getStringExtra("Email");
        phoneNo = getActivity().getIntent().getStringExtra("PhoneNo");
        password = getActivity().getIntent().getStringExtra("Password");
        // getIntExtra falls back to 0, so a missing country code is sent to the server as "0".
        CountryCode = String.valueOf(getActivity().getIntent().getIntExtra("CountryCode", 0));

        setVectorDrawables();

        btnRegister.setOnClickListener(this);
        txtLoginNow.setOnClickListener(this);
        btnGpsLocation.setOnClickListener(this);
        // The listener reads termConditionUrl when it is clicked, not when it is created, so the
        // field being set a few lines later still works.
        txtTermConditions.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("loadUrl", termConditionUrl);
            getActivity().startActivity(intent);
        });
        termConditionUrl = "http://203.0.113.10:744/aPP//UserFront/TermsAndConditions";
        Log.e("term", termConditionUrl);
        // Ticking the box hides the terms error at once and unticking shows it again; validation()
        // shows it again as well if the box is unticked at submit time.
        chkAcceptTermConditions.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                txtErrorTermsConditions.setVisibility(View.GONE);
            } else {
                txtErrorTermsConditions.setVisibility(View.VISIBLE);
                txtErrorTermsConditions.setText(getResources().getString(R.string.check_term_condition));
            }
        });
        edtAddressOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only clears the error look once the field has text; emptying the field does not
                // bring the error back, which is left to validation().
                if (!Utils.isEmpty(edtAddressOne.getText().toString())) {
                    edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
                    txtAddressOne.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorAddressOne.setVisibility(View.GONE);
                }
            }
        });

        // All four spinners report to this fragment's onItemSelected(), which tells them apart by
        // view id.
        spnCountry.setOnItemSelectedListener(this);
        spnState.setOnItemSelectedListener(this);
        spnCity.setOnItemSelectedListener(this);
        spnArea.setOnItemSelectedListener(this);

        mapCountries = new ArrayList<>();
        mapState = new ArrayList<>();
        mapCity = new ArrayList<>();
        mapArea = new ArrayList<>();

        // The city list is requested for state id 1, the same state id that register() always
        // sends; the country and state spinners are not filled on this path.
        spnCity.setEnabled(true);
        GetCity(1);
        scrollRegister.setVisibility(View.VISIBLE);
        // Until a city is picked, the area spinner holds only its hint and is disabled.
        addData("area", spnArea);
        // Created here so onClick() and the OTP callbacks always have a dialog object; its layout
        // is set only in OtpVerificationDialog().
        otpVerificationDialog = new Dialog(getActivity());
    }

    /**
     * Sets the left-hand icons of both address fields and the location button through
     * Utils.setVectorDrawable.
     */
    private void setVectorDrawables() {
        Utils.setVectorDrawable(edtAddressOne, 0, getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(edtAddressTwo, 0, getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(btnGpsLocation, 0, getResources().getDrawable(R.drawable.ic_action_location));
    }

    private void GetCountries() {
        // Fills the country spinner with a single fixed entry and locks it, then asks for the
        // states of country id 1 and unlocks the state spinner for the result.
        List<String> list = new ArrayList<>();
        list.add("Uganda");
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
        dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
        spnCountry.setAdapter(dataAdapter1);
        spnCountry.setEnabled(false);
        GetState(1);
        spnState.setEnabled(true);
        spnCountry.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the resend countdown so its onTick() and onFinish() cannot update views or start
        // activities after the fragment is gone.
        if (resendTimer != null) resendTimer.cancel();
        edtOtp = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 in every spinner is the hint row, so "i <= 0" or "i > 0" separates hint from
        // real rows. Choosing the hint in the country, state or city spinner resets the area
        // spinner to its disabled hint.
        switch (adapterView.getId()) {
            case R.id.spnCountry:
                if (i <= 0) {
                    addData("area", spnArea);
                }
                break;
            case R.id.spnState:
                if (i <= 0) {
                    addData("area", spnArea);
                }
                break;
            case R.id.spnCity:
                // The size check skips the lookup while the city list is empty, because GetCity()
                // replaces mapCity before its response arrives.
                if (i > 0) {
                    if (mapCity.size() > 0) {
                        txtErrorCity.setVisibility(View.GONE);
                        // The hint offset is removed here: picking the row at position 3 reads
                        // mapCity.get(2), parses its "Id", and that id is used to load the areas.
                        cityId = Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);

                        GetArea(cityId);
                        spnArea.setEnabled(true);
                        spnCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                    }
                } else {
                    addData("area", spnArea);
                }
                break;
            case R.id.spnArea:
                // Choosing an area only clears its error look; its id is read later by register().
                if (i > 0) {
                    if (mapArea.size() > 0) {
                        txtErrorArea.setVisibility(View.GONE);
                        spnArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Replaces a spinner's contents with one hint row chosen by key ("state", "city" or "area";
     * any other key leaves the list empty) and disables it. Because only position 0 then exists,
     * validation() fails that spinner until real rows are loaded.
     */
    private void addData(String spinner, Spinner spnData) {
        List<String> list = new ArrayList<String>();
        switch (spinner) {
            case "state":
                list.add("Select State");
                break;
            case "city":
                list.add("Select City");
                break;

            case "area":
                list.add("Select Area");
                break;
        }

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
        dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
        spnData.setAdapter(dataAdapter1);
        spnData.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Dialog buttons also arrive here, since mapDialogWidget() sets this fragment as their
        // listener.
        switch (view.getId()) {
            case R.id.btnRegister:
                // Without a connection no request is sent; the error screen is opened instead,
                // with the enter animation.
                if (Utils.isOnline(getActivity())) {
                    if (validation()) {
                        register();
                    }
                } else {
                    startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            case R.id.btnGpsLocation:
                if (Utils.isOnline(getActivity())) {
                    getLocation();
                } else {
                    startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;
            case R.id.btnCancelOTP:
                // Cancel only closes the dialog, leaving the user on the form; the close order
                // means no resend countdown stays running behind it.
                if (resendTimer != null) resendTimer.cancel();
                otpVerificationDialog.dismiss();
                break;
            case R.id.btnVerify:
                // The Verify button is disabled while the field is empty, and this length check
                // guards the same rule.
                if (edtOtp.getText().length() > 0) {
                    /*Call verify otp service.*/
                    verifyOtp(edtOtp.getText().toString());
                    edtOtp.clearFocus();
                    // The keyboard is hidden using the code field's window token once the field
                    // has lost focus.
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(edtOtp.getWindowToken(), 0);
                }

                break;
            case R.id.btnResend:
                // The button is disabled and greyed before the request, so a second tap cannot
                // send a second resend while the first is pending.
                btnResend.setEnabled(false);
                btnResend.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
                ResendOtpFrontUser();
                break;
        }

    }

    public void getLocation() {
        // The located names are cleared first so a lookup that fails or finds nothing cannot leave
        // earlier names to preselect rows.
        city = "";
        area = "";
        state = "";
        country = "";
        posts = new ArrayList<>();

        GPSTracker gps = new GPSTracker(getActivity());

        // When the tracker returns no location, nothing further happens and no message is shown.
        Location loc = gps.getLocation();
        if (loc != null) {
            getData(loc);
        }
    }

    private void getData(Location location) {
        /*Showing the ProgressDialog on screen when sending http request.*/
        progressDialog.show();

        posts = new ArrayList<>();
        // The position is sent as "latitude,longitude" text in the address parameter of a
        // geocoding JSON request.
        String jsonUrl = "http://maps.googleapis.com/maps/api/geocode/json?address=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=true";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, jsonUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("on Response", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // Only an "OK" status is parsed, and only the first result's
                    // address_components are used. A component such as
                    // {"long_name":"X","types":["locality","political"]} becomes one GPSData named
                    // X with the types [locality, political].
                    if (obj.getString("status").equalsIgnoreCase("OK")) {
                        JSONArray Results = obj.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                        for (int i = 0; i < Results.length(); i++) {
                            JSONObject jsonobject = Results.getJSONObject(i);
                            GPSData gData = new GPSData();
                            gData.setLong_name(jsonobject.getString("long_name"));
                            JSONArray arrayTypes = jsonobject.getJSONArray("types");

                            List<String> listTypes = new ArrayList<>();
                            for (int j = 0; j < arrayTypes.length(); j++) {
                                listTypes.add(arrayTypes.getString(j));
                            }

                            gData.setTypes(listTypes);
                            posts.add(gData);
                        }
                        /*Calling the method for fetch data from response.*/
                        fetchData();
                        // fetchData() runs before the dialog is dismissed, and any list reload it
                        // starts sends its own request after that.
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        Toast.displayError(getContext(), "Something went wrong.");
                    }
                } catch (JSONException e) {
                    // A malformed response closes the progress dialog and shows nothing to the
                    // user.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String response) {
                /*Hiding the ProgressDialog on screen after failure response of http request.*/
                progressDialog.dismiss();
            }
        });
    }


    public void fetchData() {
        // Calls equals() for every type tag of every stored component, and equals() copies the
        // name into the matching field. For a component with types [administrative_area_level_2,
        // political], the first tag sets city and reloads the city list, while "political" matches
        // nothing. Matched names are also appended to a local builder, each followed by " ,".
        Log.e("call", "fetch data");
        StringBuilder stringBuilder = new StringBuilder();
        if (posts.size() > 0) {
            for (int i = 0; i < posts.size(); i++) {
                List<String> listTypes = new ArrayList<>();
                listTypes = posts.get(i).getTypes();

                for (int j = 0; j < listTypes.size(); j++) {
                    if (equals(listTypes.get(j), posts.get(i).getLong_name())) {
                        stringBuilder.append(posts.get(i).getLong_name() + " ,");
                    }
                }
            }
        }
    }

    /**
     * This overload takes two strings, so it does not replace Object.equals. It returns true for
     * "route" and for the four types it records: level-2 area into city, level-1 area into state,
     * country, and sublocality into area, all compared ignoring case.
     */
    public boolean equals(String types, String value) {
        boolean allow = false;
        if (types.equalsIgnoreCase("route")) {
            allow = true;
        } else if (types.equalsIgnoreCase("administrative_area_level_2")) {
            city = value;
            // The reload uses state id 1. GetCity() reads city when its response arrives, so the
            // row whose name matches the located city, ignoring case, becomes selected.
            GetCity(1);
            allow = true;
        } else if (types.equalsIgnoreCase("administrative_area_level_1")) {
            state = value;
            allow = true;
        } else if (types.equalsIgnoreCase("country")) {
            Log.e("call", "get country equal");
            country = value;
            allow = true;
        } else if (types.equalsIgnoreCase("sublocality")) {
            area = value;
            allow = true;
        }
        return allow;
    }

    public boolean validation() {
        // Every check runs rather than stopping at the first failure, so all errors are shown at
        // once. Country and state are not checked, because register() sends fixed ids for them.
        boolean result = true;

        if (Utils.isEmpty(edtAddressOne.getText().toString())) {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, R.drawable.error, 0);
            txtAddressOne.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorAddressOne.setVisibility(View.VISIBLE);
            txtErrorAddressOne.setText(getResources().getString(R.string.empty_field));
            result = false;
        } else {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
            txtAddressOne.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorAddressOne.setVisibility(View.GONE);
        }
        if (!chkAcceptTermConditions.isChecked()) {
            txtErrorTermsConditions.setVisibility(View.VISIBLE);
            txtErrorTermsConditions.setText(getResources().getString(R.string.check_term_condition));
            result = false;
        }
        // A position below 1 covers both the hint row (0) and no selection at all, which
        // AdapterView reports as -1.
        if (spnCity.getSelectedItemPosition() < 1) {
            spnCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorCity.setVisibility(View.VISIBLE);
            txtErrorCity.setText(getResources().getString(R.string.empty_field));
            result = false;
        } else {
            spnCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorCity.setVisibility(View.GONE);
        }
        if (spnArea.getSelectedItemPosition() < 1) {
            spnArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorArea.setVisibility(View.VISIBLE);
            txtErrorArea.setText(getResources().getString(R.string.empty_field));
            result = false;
        } else {
            spnArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorArea.setVisibility(View.GONE);
        }
        return result;
    }

    /*Method for sending the http request for client sign up.*/
    private void register() {
        /*Showing the ProgressDialog on screen when sending http request.*/
        progressDialog.show();
        // Request body: the first-step fields from the intent, the selected city and area ids,
        // both address lines, and several fixed ids.
        HashMap<String, String> map = new HashMap<>();
        map.put("FirstName", firstName);
        map.put("LastName", lastName);
        map.put("Email", email);
        map.put("Password", password);
        // Country and state ids are fixed to "1" whatever the country and state spinners show.
        map.put("CountryId", "1");
        map.put("StateId", "1");
        // validation() has already required positions of at least 1, so subtracting one for the
        // hint row stays in range; an area at position 2 sends mapArea.get(1).get("Id").
        map.put("CityId", mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
        map.put("AreaId", mapArea.get(spnArea.getSelectedItemPosition() - 1).get("Id"));
        map.put("Address1", "" + edtAddressOne.getText().toString());
        map.put("Address2", "" + edtAddressTwo.getText().toString());
        map.put("CityIdForOrderNowBlock", "0");
        map.put("AreaIdForOrderNowBlock", "0");
        map.put("Phone", phoneNo);
        map.put("RestaurantId", "1");
        map.put("CountryCode", "" + CountryCode);

        // The response is stored in the jsonObject field before anything is checked, because
        // doLogin() later reads its Data object. An empty body skips parsing and only closes the
        // dialog.
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/FrontUserRegistration", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", "onResponse: " + response);
                if (!response.isEmpty()) {
                    try {
                        jsonObject = new JSONObject(response);
                        Success = jsonObject.getBoolean("Success");
                        // The Message array is read before Success is checked, so a response
                        // without it throws and goes to the catch even when Success is true, and
                        // then no dialog opens.
                        JSONArray messageArray = jsonObject.getJSONArray("Message");
                        if (Success) {
                            JSONObject jsonobjectMain = jsonObject.getJSONObject("Data");
                            FrontUserId = jsonobjectMain.getString("FrontUserId");
                            Log.e("FrontUserId ", "" + FrontUserId);
                            /*OTP verification.*/
                            OtpVerificationDialog();

                        } else {
                            if (messageArray.length() > 0) {
                                // On refusal the first server message is shown, or a generic text
                                // when the array is empty.
                                Toast.displayMessage(getActivity(), messageArray.getString(0));
                            } else {
                                Toast.displayMessage(getActivity(), getString(R.string.somrthingwentwrong));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
                /*Hiding the ProgressDialog on screen after server responds.*/
                progressDialog.dismiss();
                // Every success path ends here, so the progress dialog is closed whether or not
                // the code dialog opened.
                Log.e("Dismiss", "progressDialog Dismiss");
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });
    }

    private void OtpVerificationDialog() {

        progressDialog.dismiss();
        // The no-title feature has to be requested before setContentView; Android refuses feature
        // requests once content has been added.
        otpVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*Setting the view of the dialog.*/
        otpVerificationDialog.setContentView(R.layout.dialog_otpverification);

        /*Setting the flag of cancelable to false of the dialog.*/
        otpVerificationDialog.setCancelable(false);
        // Non-cancelable means back presses and outside taps do nothing, so the dialog closes only
        // through Cancel or a successful verification.
        otpVerificationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        otpVerificationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        /*Mapping the widgets according to id.*/
        mapDialogWidget();
    }

    private void mapDialogWidget() {
        // Every view lookup goes to the dialog, so this method must run after setContentView in
        // OtpVerificationDialog().
        txtMsg = otpVerificationDialog.findViewById(R.id.txtMsg);
        txtTimer = otpVerificationDialog.findViewById(R.id.txtTimer);
        btnResend = otpVerificationDialog.findViewById(R.id.btnResend);
        btnCancelOTP = otpVerificationDialog.findViewById(R.id.btnCancelOTP);
        btnVerify = otpVerificationDialog.findViewById(R.id.btnVerify);
        edtOtp = otpVerificationDialog.findViewById(R.id.edtOtp);

        txtMsg.setText("Please wait while verify your contact number!");
        // Resend stays hidden until the first countdown ends or a wrong code is reported, and
        // Verify stays disabled until a code is typed.
        btnResend.setVisibility(View.GONE);
        /*Setting the listener to the buttons.*/
        btnResend.setOnClickListener(this);
        btnCancelOTP.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnVerify.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
        btnVerify.setEnabled(false);

        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Verify is enabled and coloured blue only while the field holds at least one
                // character.
                if (edtOtp.getText().length() > 0) {
                    btnVerify.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBlueText));
                    btnVerify.setEnabled(true);
                } else {
                    btnVerify.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nav_textcolor));
                    btnVerify.setEnabled(false);
                }
            }
        });
        otpVerificationDialog.show();

        // preferancesettings is set here and read again by ResendOtpFrontUser(), which is safe
        // because Resend can only be reached from this dialog.
        preferancesettings = getActivity().getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);
        Log.e("2222222222222222222", String.valueOf(preferancesettings.getInt("OTPVerificationTimeLimit", 0)));
        // The limit in minutes is turned into milliseconds with a tick each second; a missing or
        // zero limit gives a 0 ms countdown that finishes at once and shows Resend. The product is
        // an int, so limits above 35791 minutes would overflow.
        new CountDownTimer(preferancesettings.getInt("OTPVerificationTimeLimit", 0) * 60000, 1000) {

            public void onTick(long millisUntilFinished) {
                /*Timer updation according to time.*/
                long secondsLong = millisUntilFinished / 1000;
                // Example: 125500 ms left gives 125 s, which is 2 min 5 s, shown as "02 : 05".
                // Minutes are taken modulo 60, so 3700 s shows "01 : 40".
                long minutesLong = secondsLong / 60;
                secondsLong = secondsLong % 60;
                minutesLong = minutesLong % 60;

                String mmStr = Long.toString(minutesLong);
                String str1 = minutesLong < 10 ? "0" + mmStr : mmStr;
                String ssStr = Long.toString(secondsLong);
                String str2 = secondsLong < 10 ? "0" + ssStr : ssStr;
                String timerText = str1 + " : " + str2;

                txtTimer.setText(timerText);
            }

            public void onFinish() {
                // When time runs out, the timer text is hidden and Resend is offered.
                txtTimer.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /*Method for fetch countries from web service within the APP.*/
    public void GetCountries(SearchableSpinner page, int countryId) {
        // Fills the given spinner from the server's country list, with a hint at position 0, and
        // preselects the row whose name matches the located country, ignoring case; if several
        // rows match, the last one wins.
        mapCountries = new ArrayList<>();
        ifId = 0;
        /*Showing the ProgressDialog on screen when sending http request.*/
        progressDialog.show();
        List<String> list = new ArrayList<String>();

        list.add("Select country...");

        asyncWebServiceLoader.getStringResult(Request.Method.GET, "http://203.0.113.10:744/aPi/api/GetAllCountries?restaurantId=1", new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("All Item Categories", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray catJsonArray;
                    catJsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < catJsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        Log.e("CountryId", "" + catJsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("CountryName", catJsonArray.getJSONObject(i).getString("Name"));
                        if (country.equalsIgnoreCase(catJsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }

                        map.put("CountryId", String.valueOf(catJsonArray.getJSONObject(i).getInt("Id")));
                        map.put("CountryName", catJsonArray.getJSONObject(i).getString("Name"));

                        list.add(catJsonArray.getJSONObject(i).getString("Name"));
                        mapCountries.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter below is still built after a parse error, showing the hint plus
                    // any rows parsed before it.
                    progressDialog.dismiss();
                    scrollRegister.setVisibility(View.VISIBLE);
                }

                scrollRegister.setVisibility(View.VISIBLE);
                dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);

                /*Setting country list in the dropdown list*/
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                page.setAdapter(dataAdapter);

                page.setSelection(ifId, false);
                dataAdapter.notifyDataSetChanged();
                progressDialog.dismiss();

                /*Showing the toast msg if the located country is not in the list*/
                if (mainId == 0 && !country.equalsIgnoreCase("")) {
                    Toast.displayError(getActivity(), "select country manually");
                } else {
                    mainId = 0;
                }
            }

            @Override
            public void onFailure(String response) {
                scrollRegister.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    /*Method for fetch states from web service within the APP.*/
    public void GetState(int countryId) {
        // The progress dialog is shown only when a located state exists, so the background load
        // started from GetCountries() does not block the screen.
        ifId = 0;
        if (!state.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        String url = "http://203.0.113.10:744/aPi/api/GetAllStates?countryId=" + countryId + "&restaurantid=1";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("State list:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    stateList = new ArrayList<>();
                    // stateList and stateArray both start with a hint entry, so their indexes
                    // match spinner positions; with 3 states the array holds 4 names, the hint at
                    // 0 and the states at 1 to 3.
                    stateList.add(new StateModel(0, "Select State...", null));

                    String[] stateArray = new String[jsonArray.length() + 1];
                    stateArray[0] = "Select State...";

                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("StateId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        if (state.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }

                        map.put("StateId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));

                        stateList.add(new StateModel(jsonArray.getJSONObject(i).getInt("Id"), jsonArray.getJSONObject(i).getString("Name")
                                , jsonArray.getJSONObject(i).getString("Value")));
                        stateArray[i + 1] = jsonArray.getJSONObject(i).getString("Name");
                        mapState.add(map);
                        Log.e("mapstatevalue", " " + String.valueOf(mapState.get(i)));
                    }

                    dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stateArray);

                    /*Setting states in dropdown list.*/
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    spnState.setAdapter(dataAdapter);
                    spnState.setSelection(ifId, false);
                    dataAdapter.notifyDataSetChanged();
                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                    /*Showing the toast msg if the located state is not in the list*/
                    if (mainId == 0 && !state.equalsIgnoreCase("")) {
                        Toast.displayError(getActivity(), "select state manually");
                    } else {
                        mainId = 0;
                    }
                    if (mapState.size() != 0) {
                        stateId = Integer.parseInt(mapState.get(spnState.getSelectedItemPosition()).get("StateId"));
                    }
                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(String response) {
                if (!state.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /*Method for fetch citys from web service within the APP.*/
    public void GetCity(int stateId) {
        // mapCity is replaced before the request is sent, so selections made before the response
        // arrives find an empty list and are skipped.
        ifId = 0;
        if (!city.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        mapCity = new ArrayList<>();

        String url = "http://203.0.113.10:744/aPi/api/GetAllCities?stateId=" + stateId + "&restaurantid=1";
        List<String> list = new ArrayList<String>();
        list.add("Select City...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("City list:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray;
                    jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        if (city.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            // If the located city matches the row at i = 3, ifId becomes 4, that
                            // position is selected, and mainId returns to 0 after the toast check.
                            ifId = i + 1;
                            mainId = 1;
                        }

                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));

                        list.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCity.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!city.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
                // The adapter is built even after a parse error, from the hint plus any rows read
                // before the failure.
                dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);

                /*Setting city list in dropdown list.*/
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCity.setAdapter(dataAdapter);
                spnCity.setSelection(ifId, false);
                dataAdapter.notifyDataSetChanged();
                if (!city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
                /*Showing the toast msg if the located city is not in the list*/
                if (mainId == 0 && !city.equalsIgnoreCase("")) {
                    Toast.displayError(getActivity(), "select city manually");
                } else {
                    mainId = 0;
                }
            }

            @Override
            public void onFailure(String response) {
                if (!city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /*Method for getting the area from web service.*/
    public void GetArea(int cityId) {
        // Works like GetCity(): mapArea is reset before the request, the row matching the located
        // area name is preselected, and the progress dialog and toast depend on whether an area
        // name was located.
        ifId = 0;
        if (!area.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        mapArea = new ArrayList<>();
        String url = "http://203.0.113.10:744/aPi/api/GetAllAreas?cityId=" + cityId + "&restaurantid=1";
        List<String> list = new ArrayList<String>();
        list.add("Select Area...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Area list:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray;
                    jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        if (area.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }

                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));

                        list.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapArea.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!area.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
                dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);

                /*Setting area in the dropdown list.*/
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnArea.setAdapter(dataAdapter);
                // setSelection with animate=false places the matched area, or the hint when ifId
                // is 0.
                spnArea.setSelection(ifId, false);
                if (!area.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
                if (mainId == 0 && !area.equalsIgnoreCase("")) {
                    Toast.displayError(getActivity(), "select area manually");
                } else {
                    mainId = 0;
                }
            }

            @Override
            public void onFailure(String response) {
                if (!area.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /*Method for verifying the otp.*/
    private void verifyOtp(String otp) {
        // Sends the user id with the typed code, and after any resend also
        // IsLoginVerification=true. On success the resend timer stops, the dialog closes, and the
        // saved registration response, not this reply, is passed to doLogin(). A wrong code shows
        // Resend and a retry message, while parse or network failures are only logged.
        Log.e("Final", "" + FrontUserId);
        Log.e("Final", "" + otp);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("FrontUserId", FrontUserId);
        map.put("OTP", otp);
        Log.e("otpflag", String.valueOf(otpflag));
        if (otpflag) {
            map.put("IsLoginVerification", "true");
        }

        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/verifyOtp", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("VerifyResponse", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        /*Calling the method for default login user*/
                        if (resendTimer != null) resendTimer.cancel();
                        otpVerificationDialog.dismiss();
                        android.widget.Toast.makeText(getActivity(), "Phone number verified successfully", android.widget.Toast.LENGTH_SHORT).show();
                        doLogin(RegisterFragmentSecond.this.jsonObject);
                    } else {
                        // The countdown text is hidden when Resend is shown, so the user can ask
                        // for a new code at once.
                        btnResend.setVisibility(View.VISIBLE);
                        txtTimer.setVisibility(View.GONE);
                        txtMsg.setText("Wrong OTP, Please Try Again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e("VerifyResponse", "" + response);
            }
        });
    }

    /*Method for resending the otp.*/
    private void ResendOtpFrontUser() {
        // otpflag is set before the request is sent, so even a failed resend makes later
        // verifications carry the flag. Parse errors and network failures are only logged, and
        // Resend stays disabled from the tap in onClick().
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("FrontUserId", FrontUserId);
        otpflag = true;
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/ResendOtpFrontUser", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("ResendOtpResponse", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        btnResend.setVisibility(View.GONE);
                        txtMsg.setText("OTP Resend to your Device");
                        txtTimer.setVisibility(View.VISIBLE);
                        // The previous resend countdown is cancelled before a new one replaces it,
                        // so only one can update the timer text.
                        if (resendTimer != null) resendTimer.cancel();
                        resendTimer = new CountDownTimer(preferancesettings.getInt("OTPVerificationTimeLimit", 0) * 60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                long secondsLong = millisUntilFinished / 1000;
                                long minutesLong = secondsLong / 60;
                                secondsLong = secondsLong % 60;
                                minutesLong = minutesLong % 60;

                                String mmStr = Long.toString(minutesLong);
                                String str1 = minutesLong < 10 ? "0" + mmStr : mmStr;
                                String ssStr = Long.toString(secondsLong);
                                String str2 = secondsLong < 10 ? "0" + ssStr : ssStr;
                                String timerText = String.format(str1 + " : " + str2);
                                txtTimer.setText(timerText);
                            }

                            // If this countdown also runs out, the user is told to contact the
                            // admin and the main activity is opened without logging in.
                            public void onFinish() {
                                txtTimer.setVisibility(View.GONE);
                                txtMsg.setText(R.string.pleasecontact_admin);
                                Toast.displayMessage(getActivity(), R.string.pleasecontact_admin);
                                startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class));
                            }
                        }.start();

                    } else {
                        // When the server refuses to resend, the user is sent to the main activity
                        // with a retry-later message.
                        txtMsg.setText(R.string.tryagain_aftersometime);
                        Toast.displayMessage(getActivity(), getString(R.string.tryagain_aftersometime));
                        startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e("ResendOtpFrontUser", "" + response);
            }
        });
    }

    private void doLogin(JSONObject jsonObject) {
        // Reads the Data object of the saved registration response. A missing key throws before
        // apply(), so no session is written and no navigation happens.
        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject dataObj = jsonObject.getJSONObject("Data");
            editor.putString("Email", dataObj.getString("Email"));
            editor.putString("FirstName", dataObj.getString("FirstName"));
            // A JSON null comes back from get() as JSONObject.NULL, whose text is "null", so a
            // null last name, or the literal text "null", is stored as "".
            if (!dataObj.get("LastName").toString().equalsIgnoreCase("null")) {
                editor.putString("LastName", dataObj.getString("LastName"));
            } else {
                editor.putString("LastName", "");
            }
            // The id is read as an int but stored as a long, so readers of this preference must
            // use getLong.
            editor.putLong("FrontUserId", dataObj.getInt("FrontUserId"));
            editor.putString("AuthenticationKey", dataObj.getString("AuthenticationKey"));
            editor.putString("Phone", dataObj.getString("Phone"));
            editor.putInt("RestaurantId", dataObj.getInt("RestaurantId"));
            editor.putBoolean("IsNotificationon", dataObj.getBoolean("IsNotificationOn"));
            editor.putBoolean("stayloggedin", true);

            editor.apply();
            DBHelper dbHelper = new DBHelper(getActivity());
            // From the cart, the local table and the DeliveryType preferences are kept and the
            // flag is passed on; otherwise both are cleared. Both paths clear the task so back
            // does not return to registration.
            if (isFromCart) {
                Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("isFromCart", true);
                startActivity(i);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            } else {
                dbHelper.dropTable();
                getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE).edit().clear().apply();
                Intent i = new Intent(getActivity(), MainActivityBottomNavigation.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the location permission; only the first grant result is checked,
            // and a grant starts the same lookup as the location button.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    Toast.displayError(getActivity(), "Permission denied to Access Location");
                }
                break;
        }
    }
}
