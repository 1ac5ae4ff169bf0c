/*
 * Runs a two-mode registration screen. The individual form is checked and its values are handed to
 * RegisterSecondActivity. The company form is posted to a registration service and then confirmed
 * with a one-time code. mappingWidgets binds every view, installs live validators and starts two
 * city downloads, and onItemSelected turns a chosen city into an area download for the matching
 * spinner. On the company path, registerCompanyUser keeps the response in jsonObject and
 * FrontUserId, OtpVerificationDialog and mapDialogWidget show the code dialog with a countdown,
 * and verifyOtp passes the kept response to doLogin once the code is accepted, so registration
 * must succeed before verification means anything.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.norsatix.InternetErrorActivity;
import com.norsatix.LoginActivity;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.RegisterSecondActivity;
import com.norsatix.WebViewActivity;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Config;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.hbb20.CountryCodePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches on view id for both the form buttons and the buttons inside the OTP
 * dialog. One onItemSelected serves all four searchable spinners. A new button or spinner wired to
 * this object needs its own case, or it falls through to the default branch and does nothing.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = RegisterFragment.class.getSimpleName();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static and public, and rebound to the new dialog's field each time mapDialogWidget runs;
     * onClick reads it for btnVerify, so it must refer to the dialog currently on screen.
     */
    public static EditText edtOtp;
    Button btnNext, btnCancel, btnCompnayUser, btnUser, btnCompanyUserRegister;
    TextView txtLoginNow, txtName, txtLastName, txtEmailReg, txtPhoneNo, txtPasswordReg;
    TextView txtErrorLastName, txtErrorEmailReg, txtErrorPhoneNo, txtErrorPasswordReg;
    LinearLayout lyLinearLogin, lyLinearLoginCompany;
    TextView txtCompanyUserAddress1, txtCompanyUserEmail, txtCompanyUserPhone, txtTinNumber;
    TextView txtCompanyFirstName, txtCompanyAddress, txtCompanyPhone, txtCompanyName, txtCompanyUserPassword, txtCompanyUserConfirmPassword;
    TextView txtErrorCompanyUserAddress1, txtErrorCompanyUserEmail, txtErrorCompanyUserPhone;
    TextView txtErrorCompanyFirstName, txtErrorCompanyAddress, txtErrorCompanyPhone, txtErrorCompanyName, txtErrorName, txtErrorCompanyUserPassword, txtErrorCompanyUserConformPassword;
    TextView txtErrorCompanyUserCity, txtErrorCompanyUserArea, txtErrorCompanyCity, txtErrorCompanyArea, txtTermConditions, txtErrorTermsConditions;
    private SearchableSpinner spnCompanyUserCity, spnCompanyUserArea, spnCompanyCity, spnCompanyArea;
    /**
     * Filled from Data.FrontUserId of an accepted registration response and sent with the typed
     * code by verifyOtp; it stays null until registerCompanyUser has succeeded once.
     */
    public String FrontUserId;
    /**
     * Assigned after the terms click listener is installed, which works because the listener reads
     * this field at click time, not when it is created.
     */
    private String termConditionUrl;
    /**
     * Device registration id read in mappingWidgets from a private preference file under "regId",
     * falling back to "NoNumber"; registerCompanyUser sends it as DeviceId.
     */
    public String RegisterID;
    public Button btnVerify;
    public TextView txtMsg, txtTimer;
    public Button btnResend, btnCancelOTP;
    private EditText edtName = null;
    private EditText edtCompanyUserAddress2 = null;
    private EditText edtCompanyUserConfirmPassword = null;
    private EditText edtCompanyLastName = null;
    private EditText edtCompanyFirstName = null;
    private EditText edtCompanyUserPassword = null;
    private EditText edtCompanyUserPhone = null;
    private EditText edtCompanyUserAddress1 = null;
    private EditText edtCompanyAddress = null;
    private EditText edtCompanyPhone = null;
    private EditText edtTinNumber = null;
    private EditText edtCompanyName = null;
    private EditText edtCompanyUserEmail = null;
    /**
     * True shows the individual form and false the company form; onClick sets it for btnUser and
     * btnCompnayUser and passes it straight to switchUserType.
     */
    boolean isEmail = true;
    /**
     * Created in mappingWidgets and replaced by a fresh dialog in OtpVerificationDialog for every
     * accepted registration; it is only ever assigned new Dialog objects, so it is not null once
     * mappingWidgets has run.
     */
    public Dialog otpVerificationDialog;
    /**
     * Countdown shown in the OTP dialog; both the dialog's dismiss listener and onDestroy cancel
     * it so its ticks stop updating dialog views that are gone.
     */
    private CountDownTimer cT;
    private EditText edtEmailReg = null;
    private EditText edtPhoneNo = null;
	private CountryCodePicker ccp_getFullNumber1, ccp_getFullNumber, ccp_getFullNumber2;
    private EditText edtLastName = null;
    private EditText edtPasswordReg = null;
    /**
     * Each of these four lists holds one map with "Id" and "Name" per server entry, in the same
     * order as the matching spinner's labels minus the placeholder at position 0, so spinner
     * position p corresponds to list index p - 1.
     */
    private ArrayList<HashMap<String, String>> mapArea;
    private ArrayList<HashMap<String, String>> mapCity;
    private ArrayList<HashMap<String, String>> mapCompanyUserCity;
    private ArrayList<HashMap<String, String>> mapCompanyUserArea;
    private MyCustomProgressDialog progressDialog;
    private ArrayAdapter<String> dataAdapter;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Snapshot of the individual form taken by getData at the end of validation; btnNext copies
     * these into the intent for RegisterSecondActivity.
     */
    private String firstName, lastName, email, phoneNo, password;
    private CheckBox chkAcceptTermConditions;
    /**
     * Preference file from which mapDialogWidget reads the OTP time limit in minutes.
     */
    String BasicSettings = "Settings";
    /**
     * Preference file that doLogin fills with the signed-in user's details.
     */
    String Session = "SilverSpoon";
    /**
     * preferences first holds the device-id file opened in mappingWidgets and is reassigned to the
     * session file by doLogin; preferancesettings is opened in mapDialogWidget.
     */
    SharedPreferences preferancesettings, preferences;
    /**
     * Success flag of the most recent parsed registration response.
     */
    Boolean Success = false;
    /**
     * When true, verifyOtp adds IsLoginVerification=true to the verification request.
     */
    Boolean otpflag = false;
    /**
     * Copied from the hosting activity's "isFromCart" extra; doLogin uses it to choose the intent
     * for the main screen and whether the local table and the delivery-type preferences are wiped.
     */
    private boolean isFromCart = false;
    /**
     * Id of the city last chosen in either city spinner; the two spinners overwrite each other's
     * value here.
     */
    int cityId;
    /**
     * Names to preselect in the city and area spinners, compared ignoring case. While a name is
     * empty the loaders show neither the progress dialog nor the "select manually" toast, and no
     * entry matches unless the server sends an empty name.
     */
    private String city = "", area = "";
    /**
     * Whole registration response, parsed in registerCompanyUser and kept until the code is
     * accepted, when verifyOtp passes it to doLogin to read its Data object.
     */
    private JSONObject jsonObject = null;
    /**
     * Spinner position to select after a list loads, 0 being the placeholder. All four loaders
     * reset it and write it, so two loads in flight together, as started at the end of
     * mappingWidgets, can overwrite each other's match.
     */
    int ifId = 0;
    /**
     * Raised to 1 by a city loader that matched city; each loader afterwards either shows the
     * manual-selection toast (when it is 0 and a name was given) or resets it to 0.
     */
    int mainId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stopping the countdown here keeps onTick and onFinish from running against the dialog
        // views after the fragment is destroyed.
        if (cT != null) {
            cT.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        mappingWidgets(view);
        return view;
    }

    /**
     * Binds every widget, sets click and selection listeners, installs the live validators,
     * creates the shared progress dialog and web loader, then starts the city downloads. Every
     * other method that reads a widget or list field assumes this has already run.
     */
    private void mappingWidgets(View view) {
        // Only the "regId" value is needed from this file; preferences is reassigned later by
        // doLogin.
        preferences = getActivity().getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        RegisterID = preferences.getString("regId", "NoNumber");
        chkAcceptTermConditions = (CheckBox) view.findViewById(R.id.chkAcceptTermConditions);
        edtName = (EditText) view.findViewById(R.id.edtName);
        edtCompanyLastName = (EditText) view.findViewById(R.id.edtCompanyLastName);
        edtCompanyUserAddress2 = (EditText) view.findViewById(R.id.edtCompanyUserAddress2);
        edtCompanyUserConfirmPassword = (EditText) view.findViewById(R.id.edtCompanyUserConfirmPassword);
        txtErrorCompanyUserEmail = (TextView) view.findViewById(R.id.txtErrorCompanyUserEmail);
        txtCompanyUserEmail = (TextView) view.findViewById(R.id.txtCompanyUserEmail);
        edtCompanyUserPassword = (EditText) view.findViewById(R.id.edtCompanyUserPassword);
        txtErrorCompanyUserArea = (TextView) view.findViewById(R.id.txtErrorCompanyUserArea);
        txtErrorCompanyUserCity = (TextView) view.findViewById(R.id.txtErrorCompanyUserCity);
        spnCompanyUserCity = (SearchableSpinner) view.findViewById(R.id.spnCompanyUserCity);
        spnCompanyUserArea = (SearchableSpinner) view.findViewById(R.id.spnCompanyUserArea);
        txtCompanyFirstName = (TextView) view.findViewById(R.id.txtCompanyFirstName);
        txtErrorCompanyUserAddress1 = (TextView) view.findViewById(R.id.txtErrorCompanyUserAddress1);
        txtCompanyUserAddress1 = (TextView) view.findViewById(R.id.txtCompanyUserAddress1);
        txtCompanyFirstName = (TextView) view.findViewById(R.id.txtCompanyFirstName);
        txtCompanyUserPhone = (TextView) view.findViewById(R.id.txtCompanyUserPhone);
        txtErrorTermsConditions = (TextView) view.findViewById(R.id.txtErrorTermsConditions);
        txtErrorCompanyUserPhone = (TextView) view.findViewById(R.id.txtErrorCompanyUserPhone);
        txtErrorCompanyFirstName = (TextView) view.findViewById(R.id.txtErrorCompanyFirstName);
        edtCompanyFirstName = (EditText) view.findViewById(R.id.edtCompanyFirstName);
        txtErrorCompanyCity = (TextView) view.findViewById(R.id.txtErrorCompanyCity);
        txtTermConditions = (TextView) view.findViewById(R.id.txtTermConditions);
        txtErrorCompanyArea = (TextView) view.findViewById(R.id.txtErrorCompanyArea);
        spnCompanyCity = (SearchableSpinner) view.findViewById(R.id.spnCompanyCity);
        spnCompanyArea = (SearchableSpinner) view.findViewById(R.id.spnCompanyArea);
        edtCompanyAddress = (EditText) view.findViewById(R.id.edtCompanyAddress);
        edtCompanyUserAddress1 = (EditText) view.findViewById(R.id.edtCompanyUserAddress1);
        txtCompanyPhone = (TextView) view.findViewById(R.id.txtCompanyPhone);
        txtErrorCompanyPhone = (TextView) view.findViewById(R.id.txtErrorCompanyPhone);
        txtCompanyAddress = (TextView) view.findViewById(R.id.txtCompanyAddress);
        txtErrorCompanyAddress = (TextView) view.findViewById(R.id.txtErrorCompanyAddress);
        edtCompanyPhone = (EditText) view.findViewById(R.id.edtCompanyPhone);
        edtCompanyUserPhone = (EditText) view.findViewById(R.id.edtCompanyUserPhone);
        txtTinNumber = (TextView) view.findViewById(R.id.txtTinNumber);
        edtTinNumber = (EditText) view.findViewById(R.id.edtTinNumber);
        txtCompanyName = (TextView) view.findViewById(R.id.txtCompanyName);
        txtErrorCompanyName = (TextView) view.findViewById(R.id.txtErrorCompanyName);
        edtCompanyName = (EditText) view.findViewById(R.id.edtCompanyName);
        btnUser = (Button) view.findViewById(R.id.btnUser);
        btnCompnayUser = (Button) view.findViewById(R.id.btnCompnayUser);
        btnUser.setOnClickListener(this);
        btnCompnayUser.setOnClickListener(this);
        edtEmailReg = (EditText) view.findViewById(R.id.edtEmailReg);
        edtCompanyUserEmail = (EditText) view.findViewById(R.id.edtCompanyUserEmail);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
		// Each picker is tied to one number field: ccp_getFullNumber1 to the company phone,
		// ccp_getFullNumber to the individual phone, ccp_getFullNumber2 to the company user phone.
		// Their selected codes are read as integers when the forms are submitted.
		ccp_getFullNumber1 = (CountryCodePicker) view.findViewById(R.id.ccp_getFullNumber1);
        ccp_getFullNumber1.registerCarrierNumberEditText(edtCompanyPhone);
        ccp_getFullNumber = (CountryCodePicker) view.findViewById(R.id.ccp_getFullNumber);
        ccp_getFullNumber.registerCarrierNumberEditText(edtPhoneNo);
		ccp_getFullNumber2 = (CountryCodePicker) view.findViewById(R.id.ccp_getFullNumber2);
        ccp_getFullNumber2.registerCarrierNumberEditText(edtCompanyUserPhone);

        edtPasswordReg = (EditText) view.findViewById(R.id.edtPasswordReg);
        // Masks the typed characters; the two company password fields below get the same
        // treatment.
        edtPasswordReg.setTransformationMethod(new PasswordTransformationMethod());
        edtCompanyUserPassword = (EditText) view.findViewById(R.id.edtCompanyUserPassword);
        edtCompanyUserPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtCompanyUserConfirmPassword = (EditText) view.findViewById(R.id.edtCompanyUserConfirmPassword);
        edtCompanyUserConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnCompanyUserRegister = (Button) view.findViewById(R.id.btnCompanyUserRegister);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        txtLoginNow = (TextView) view.findViewById(R.id.txtLoginNow);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtErrorName = (TextView) view.findViewById(R.id.txtErrorName);
        txtLastName = (TextView) view.findViewById(R.id.txtLastName);
        txtErrorLastName = (TextView) view.findViewById(R.id.txtErrorLastName);
        txtEmailReg = (TextView) view.findViewById(R.id.txtEmailReg);
        txtErrorEmailReg = (TextView) view.findViewById(R.id.txtErrorEmailReg);
        txtPhoneNo = (TextView) view.findViewById(R.id.txtPhoneNo);
        txtErrorPhoneNo = (TextView) view.findViewById(R.id.txtErrorPhoneNo);
        txtPasswordReg = (TextView) view.findViewById(R.id.txtPasswordReg);
        txtCompanyUserPassword = (TextView) view.findViewById(R.id.txtCompanyUserPassword);
        txtCompanyUserConfirmPassword = (TextView) view.findViewById(R.id.txtCompanyUserConfirmPassword);
        lyLinearLoginCompany = (LinearLayout) view.findViewById(R.id.lyLinearLoginCompany);
        lyLinearLogin = (LinearLayout) view.findViewById(R.id.lyLinearLogin);
        txtErrorPasswordReg = (TextView) view.findViewById(R.id.txtErrorPasswordReg);
        txtErrorCompanyUserPassword = (TextView) view.findViewById(R.id.txtErrorCompanyUserPassword);
        txtErrorCompanyUserConformPassword = (TextView) view.findViewById(R.id.txtErrorCompanyUserConformPassword);

        //Click Listener
        btnNext.setOnClickListener(this);
        // The company submit, cancel and login-link clicks all go to the shared onClick.
        btnCompanyUserRegister.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        txtLoginNow.setOnClickListener(this);
        // All four spinners report to onItemSelected, which tells them apart by parent id.
        spnCompanyCity.setOnItemSelectedListener(this);
        spnCompanyUserCity.setOnItemSelectedListener(this);
        spnCompanyUserArea.setOnItemSelectedListener(this);
        spnCompanyArea.setOnItemSelectedListener(this);

        // One progress dialog is shared with the web loader, so registerCompanyUser, the list
        // loaders and OtpVerificationDialog all show and dismiss the same instance.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // Empty lists from the start give the size checks in onItemSelected something to read
        // before any response arrives.
        mapCity = new ArrayList<>();
        mapArea = new ArrayList<>();
        mapCompanyUserCity = new ArrayList<>();
        mapCompanyUserArea = new ArrayList<>();
        spnCompanyCity.setEnabled(true);
        // Icons are set before switchUserType so the first visible form already has them; isEmail
        // starts true, so the individual form is shown first.
        setVectorDrawables();
        switchUserType(isEmail);
        // Opens the terms page in WebViewActivity, passing the address under the "loadUrl" extra.
        txtTermConditions.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("loadUrl", termConditionUrl);
            getActivity().startActivity(intent);
        });
        termConditionUrl = "http://203.0.113.10:744/aPP//UserFront/TermsAndConditions";
        Log.e("term", termConditionUrl);
        otpVerificationDialog = new Dialog(getActivity());
        // Only overrides the false default when the host intent carries the extra.
        if (getActivity().getIntent().hasExtra("isFromCart")) {
            isFromCart = getActivity().getIntent().getBooleanExtra("isFromCart", false);
        }
        // Typing in the first-name field clears its error state at once: plain icon, grey label
        // bar, hidden message. Emptiness is judged again only by validation when btnNext is
        // pressed.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorName.setVisibility(View.GONE);
            }
        });

        // Immediate feedback on the terms box: the error set by validationForCompanyUser
        // disappears as soon as the box is ticked and comes back if it is unticked.
        chkAcceptTermConditions.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                txtErrorTermsConditions.setVisibility(View.GONE);
            } else {
                txtErrorTermsConditions.setVisibility(View.VISIBLE);
                txtErrorTermsConditions.setText(getResources().getString(R.string.check_term_condition));
            }
        });

        // Same clear-on-edit pattern for the company first name; validationForCompanyUser checks
        // it again on submit.
        edtCompanyFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtCompanyFirstName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtCompanyFirstName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyFirstName.setVisibility(View.GONE);
            }
        });

        // Clear-on-edit for the company address; emptiness is only judged on submit.
        edtCompanyAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtCompanyAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtCompanyAddress.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyAddress.setVisibility(View.GONE);
            }
        });

        // Clear-on-edit for the first address line of the company user.
        edtCompanyUserAddress1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtCompanyUserAddress1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtCompanyUserAddress1.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyUserAddress1.setVisibility(View.GONE);
            }
        });

        // First of two watchers on the company phone. Watchers run in the order they were added,
        // so this one clears the error and the second one, added further down, may set it again;
        // typing "12345" ends with the seven-character error shown.
        edtCompanyPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtCompanyPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtCompanyPhone.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyPhone.setVisibility(View.GONE);
            }
        });

        edtCompanyUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked in onTextChanged, so the state follows every keystroke: empty shows the
                // empty-field message, fewer than 7 characters the length message, anything else
                // clears it. "123456" is flagged and "1234567" passes; length counts characters,
                // not digits.
                if (Utils.isEmpty(edtCompanyUserPhone.getText().toString())) {
                    edtCompanyUserPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtCompanyUserPhone.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserPhone.setText(getResources().getString(R.string.empty_field));
                    txtErrorCompanyUserPhone.setVisibility(View.VISIBLE);
                } else if (edtCompanyUserPhone.getText().toString().length() < 7) {
                    edtCompanyUserPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtCompanyUserPhone.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserPhone.setText("Phone number must have 7 digits");
                    txtErrorCompanyUserPhone.setVisibility(View.VISIBLE);
                } else if (!Utils.isEmpty(edtCompanyUserPhone.getText().toString()) && edtCompanyUserPhone.getText().toString().length() >= 7) {
                    edtCompanyUserPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                    txtCompanyUserPhone.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorCompanyUserPhone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The tax number has no error message of its own; any edit only restores the grey label
        // bar.
        edtTinNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtTinNumber.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            }
        });

        // Clear-on-edit for the company name; validationForCompanyUser decides emptiness on
        // submit.
        edtCompanyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtCompanyName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyName.setVisibility(View.GONE);
            }
        });

        // Clear-on-edit for the last name, which neither validation method checks.
        edtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtLastName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                txtLastName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorLastName.setVisibility(View.GONE);
            }
        });

        edtEmailReg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Email is optional: an empty field leaves the current marking untouched, while
                // any text is checked with Utils.isValidEmail and marked or cleared.
                if (!Utils.isEmpty(edtEmailReg.getText().toString())) {
                    if (!Utils.isValidEmail(edtEmailReg.getText().toString())) {
                        edtEmailReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
                        txtEmailReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                        txtErrorEmailReg.setText(getResources().getString(R.string.invalid_input));
                        txtErrorEmailReg.setVisibility(View.VISIBLE);
                    } else if (Utils.isValidEmail(edtEmailReg.getText().toString())) {
                        edtEmailReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                        txtEmailReg.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                        txtErrorEmailReg.setVisibility(View.GONE);
                    }
                }
            }
        });

        edtCompanyUserEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same optional-email rule for the company user as for the individual form.
                if (!Utils.isEmpty(edtCompanyUserEmail.getText().toString())) {
                    if (!Utils.isValidEmail(edtCompanyUserEmail.getText().toString())) {
                        edtCompanyUserEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
                        txtCompanyUserEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                        txtErrorCompanyUserEmail.setText(getResources().getString(R.string.invalid_input));
                        txtErrorCompanyUserEmail.setVisibility(View.VISIBLE);
                    } else if (Utils.isValidEmail(edtCompanyUserEmail.getText().toString())) {
                        edtCompanyUserEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                        txtCompanyUserEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                        txtErrorCompanyUserEmail.setVisibility(View.GONE);
                    }
                }
            }
        });

        edtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The individual phone is required: empty shows the empty-field message, under 7
                // characters the length message, 7 or more clears the error.
                if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPhoneNo.setText(getResources().getString(R.string.empty_field));
                    txtErrorPhoneNo.setVisibility(View.VISIBLE);
                } else if (edtPhoneNo.getText().toString().length() < 7) {
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPhoneNo.setText("Phone number must have 7 digits");
                    txtErrorPhoneNo.setVisibility(View.VISIBLE);
                } else if (edtPhoneNo.getText().toString().length() >= 7 && !Utils.isEmpty(edtPhoneNo.getText().toString())) {
                    edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                    txtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorPhoneNo.setVisibility(View.GONE);
                }
            }
        });

        edtCompanyPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Second company phone watcher. The number is optional, so an empty field keeps
                // the cleared state from the first watcher, while a non-empty value must reach 7
                // characters.
                if (!Utils.isEmpty(edtCompanyPhone.getText().toString())) {
                    if (edtCompanyPhone.getText().toString().length() < 7) {
                        edtCompanyPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                        txtCompanyPhone.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                        txtErrorCompanyPhone.setText("Phone number must have 7 digits");
                        txtErrorCompanyPhone.setVisibility(View.VISIBLE);
                    } else if (edtCompanyPhone.getText().toString().length() >= 7) {
                        edtCompanyPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                        txtCompanyPhone.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                        txtErrorCompanyPhone.setVisibility(View.GONE);
                    }
                }
            }
        });

        edtPasswordReg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Password length must lie in 6..20 inclusive: "abcde" (5) and a 21-character
                // value are flagged, "abcdef" and a 20-character value pass. The extra emptiness
                // tests in the last condition are already implied by reaching it.
                if (Utils.isEmpty(edtPasswordReg.getText().toString())) {
                    edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPasswordReg.setText(getResources().getString(R.string.empty_field));
                    txtErrorPasswordReg.setVisibility(View.VISIBLE);
                } else if (edtPasswordReg.getText().toString().length() < 6) {
                    edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPasswordReg.setText("Password must have 6 characters");
                    txtErrorPasswordReg.setVisibility(View.VISIBLE);
                } else if (edtPasswordReg.getText().toString().length() > 20) {
                    edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorPasswordReg.setText("Password must not exceed 20 characters");
                    txtErrorPasswordReg.setVisibility(View.VISIBLE);
                } else if (!Utils.isEmpty(edtPasswordReg.getText().toString()) && edtPasswordReg.getText().toString().length() >= 6 && !Utils.isEmpty(edtPasswordReg.getText().toString())) {
                    edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, 0, 0);
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorPasswordReg.setVisibility(View.GONE);
                }
            }
        });

        edtCompanyUserPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 6..20 inclusive rule for the company user password; the confirmation field
                // is not re-checked when this one changes.
                if (Utils.isEmpty(edtCompanyUserPassword.getText().toString())) {
                    edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserPassword.setText(getResources().getString(R.string.empty_field));
                    txtErrorCompanyUserPassword.setVisibility(View.VISIBLE);
                } else if (edtCompanyUserPassword.getText().toString().length() < 6) {
                    edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserPassword.setText("Password must have 6 characters");
                    txtErrorCompanyUserPassword.setVisibility(View.VISIBLE);
                } else if (edtCompanyUserPassword.getText().toString().length() > 20) {
                    edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserPassword.setText("Password must not exceed 20 characters");
                    txtErrorCompanyUserPassword.setVisibility(View.VISIBLE);
                } else if (!Utils.isEmpty(edtCompanyUserPassword.getText().toString()) && edtCompanyUserPassword.getText().toString().length() >= 6 && !Utils.isEmpty(edtCompanyUserPassword.getText().toString())) {
                    edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, 0, 0);
                    txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorCompanyUserPassword.setVisibility(View.GONE);
                }
            }
        });

        edtCompanyUserConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each keystroke the confirmation is compared with the password field in this
                // order: empty, mismatch, match. A later change to the password does not update
                // this message until the confirmation is edited again or the form is submitted.
                if (Utils.isEmpty(edtCompanyUserConfirmPassword.getText().toString())) {
                    edtCompanyUserConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtCompanyUserConfirmPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserConformPassword.setText(getResources().getString(R.string.empty_field));
                    txtErrorCompanyUserConformPassword.setVisibility(View.VISIBLE);
                } else if (!edtCompanyUserPassword.getText().toString().equals(edtCompanyUserConfirmPassword.getText().toString())) {
                    edtCompanyUserConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
                    txtCompanyUserConfirmPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    txtErrorCompanyUserConformPassword.setText("Password must be same");
                    txtErrorCompanyUserConformPassword.setVisibility(View.VISIBLE);
                } else if (!Utils.isEmpty(edtCompanyUserConfirmPassword.getText().toString()) && edtCompanyUserConfirmPassword.getText().toString().equals(edtCompanyUserPassword.getText().toString())) {
                    edtCompanyUserConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, 0, 0);
                    txtCompanyUserConfirmPassword.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                    txtErrorCompanyUserConformPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On the keyboard's Done action the field loses focus and the soft keyboard is hidden;
        // returning false leaves the action to the default handling as well.
        edtPasswordReg.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edtPasswordReg.clearFocus();
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(edtPasswordReg.getWindowToken(), 0);
            }
            return false;
        });

        edtCompanyUserPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edtCompanyUserPassword.clearFocus();
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(edtCompanyUserPassword.getWindowToken(), 0);
            }
            return false;
        });

        edtCompanyUserConfirmPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edtCompanyUserConfirmPassword.clearFocus();
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(edtCompanyUserConfirmPassword.getWindowToken(), 0);
            }
            return false;
        });
        // Both city spinners are filled from state 1 at start-up; the two requests run at the same
        // time and share ifId and mainId.
        GetCity(1);
        GetCityForCompanyUser(1);
    }

    /**
     * Gives each input its leading icon through Utils.setVectorDrawable, passing 0 as the second
     * argument in every call; the text watchers and validators later replace these icons with
     * setCompoundDrawablesWithIntrinsicBounds.
     */
    private void setVectorDrawables() {
        Utils.setVectorDrawable(edtCompanyName, 0, getResources().getDrawable(R.drawable.ic_company));
        Utils.setVectorDrawable(edtTinNumber, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtCompanyAddress, 0, getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(edtCompanyFirstName, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtCompanyLastName, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtCompanyUserEmail, 0, getResources().getDrawable(R.drawable.atemail));
        Utils.setVectorDrawable(edtCompanyUserAddress1, 0, getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(edtCompanyUserAddress2, 0, getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(edtCompanyUserPassword, 0, getResources().getDrawable(R.drawable.passwordblack));
        Utils.setVectorDrawable(edtCompanyUserConfirmPassword, 0, getResources().getDrawable(R.drawable.passwordblack));

        Utils.setVectorDrawable(edtName, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtLastName, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtEmailReg, 0, getResources().getDrawable(R.drawable.atemail));
        Utils.setVectorDrawable(edtPasswordReg, 0, getResources().getDrawable(R.drawable.passwordblack));
    }

    /**
     * Called from registerCompanyUser's success path. Closes the registration progress dialog and
     * builds a fresh dialog that is not cancelable, so back presses and outside taps cannot close
     * it. Its dismiss listener cancels the countdown, so closing it by btnCancelOTP or by a
     * verified code stops the timer.
     */
    private void OtpVerificationDialog() {
        progressDialog.dismiss();
        otpVerificationDialog = new Dialog(getActivity());
        otpVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpVerificationDialog.setContentView(R.layout.dialog_otpverification);
        otpVerificationDialog.setCancelable(false);
        otpVerificationDialog.setOnDismissListener(dialog -> {
            if (cT != null) {
                cT.cancel();
            }
        });
        otpVerificationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The dialog fills the screen width and wraps its content in height.
        otpVerificationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogWidget();
    }

    /**
     * Binds the dialog's views, keeps btnVerify disabled until a code is typed, shows the dialog
     * and starts the countdown. The resend button stays hidden until the countdown finishes or
     * verifyOtp reports a wrong code.
     */
    private void mapDialogWidget() {
        txtMsg = (TextView) otpVerificationDialog.findViewById(R.id.txtMsg);
        txtTimer = (TextView) otpVerificationDialog.findViewById(R.id.txtTimer);
        btnResend = (Button) otpVerificationDialog.findViewById(R.id.btnResend);
        btnCancelOTP = (Button) otpVerificationDialog.findViewById(R.id.btnCancelOTP);
        btnVerify = (Button) otpVerificationDialog.findViewById(R.id.btnVerify);
        edtOtp = (EditText) otpVerificationDialog.findViewById(R.id.edtOtp);
        txtMsg.setText("Please wait while verify your contact number!");
        btnResend.setVisibility(View.GONE);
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
                // Verification is enabled as soon as one character is present and greyed out again
                // when the field is cleared.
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
        preferancesettings = getActivity().getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);
        Log.e("2222222222222222222", String.valueOf(preferancesettings.getInt("OTPVerificationTimeLimit", 0)));
        // The stored limit is in minutes: a stored 2 gives 2 * 60000 = 120000 ms, ticking each
        // 1000 ms. When the key is missing, the default 0 makes a zero-length timer, which
        // finishes straight away and shows the resend button.
        cT = new CountDownTimer(preferancesettings.getInt("OTPVerificationTimeLimit", 0) * 60000,
                1000) {
            public void onTick(long millisUntilFinished) {

                // Formats the remaining time as "MM : SS": 125000 ms gives 125 s, 2 min and 5 s,
                // shown as "02 : 05". Minutes are taken modulo 60, so a limit of an hour or more
                // shows only the minutes past the hour.
                Long totalSeconds = millisUntilFinished / 1000;
                Long totalMinutes = totalSeconds / 60;
                Long seconds = totalSeconds % 60;
                Long minutes = totalMinutes % 60;

                String textStringMin = Long.toString(minutes);
                String textStringSec = Long.toString(seconds);
                textStringMin = minutes < 10 ? "0" + textStringMin : textStringMin;
                textStringSec = seconds < 10 ? "0" + textStringSec : textStringSec;
                String textString = textStringMin + " : " + textStringSec;
                txtTimer.setText(textString);
            }

            // When time runs out the timer text is removed and the resend button takes its place.
            public void onFinish() {
                txtTimer.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }
        };
        cT.start();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids from the OTP dialog arrive here too because
        // mapDialogWidget registers this fragment as their listener.
        switch (v.getId()) {

            case R.id.btnCompnayUser:
                // The two toggle cases only update isEmail and redraw the forms through
                // switchUserType.
                isEmail = false;
                switchUserType(isEmail);
                break;

            case R.id.btnUser:
                isEmail = true;
                switchUserType(isEmail);
                break;

            case R.id.btnNext:
                // validation calls getData, so the fields copied below hold the current inputs.
                // The country code comes from ccp_getFullNumber as an int, and isFromCart is
                // forwarded only when the host intent carries it as true.
                if (validation()) {
                    Intent intentRegNext = new Intent(getActivity(), RegisterSecondActivity.class);
                    intentRegNext.putExtra("FirstName", firstName);
                    intentRegNext.putExtra("LastName", lastName);
                    intentRegNext.putExtra("Email", email);
                    intentRegNext.putExtra("PhoneNo", phoneNo);
                    intentRegNext.putExtra("Password", password);
                    intentRegNext.putExtra("CountryCode", ccp_getFullNumber.getSelectedCountryCodeAsInt());
                    if (getActivity().getIntent().hasExtra("isFromCart") && getActivity().getIntent().getBooleanExtra("isFromCart", false)) {
                        intentRegNext.putExtra("isFromCart", true);
                    }
                    startActivity(intentRegNext);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;

            case R.id.btnCancel:
                // Leaves registration for the main screen and finishes the host activity so back
                // does not return here.
                startActivity(new Intent(getActivity(), MainActivityBottomNavigation.class));
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;

            case R.id.btnCompanyUserRegister:
                // Connectivity is checked before validation, so an offline user goes to
                // InternetErrorActivity without seeing any field errors.
                if (Utils.isOnline(getActivity())) {
                    if (validationForCompanyUser()) {
                        registerCompanyUser();
                    }
                } else {
                    startActivity(new Intent(getActivity(), InternetErrorActivity.class));
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;

            case R.id.txtLoginNow:
                // The host is finished after LoginActivity starts, removing registration from the
                // back stack.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;

            case R.id.btnVerify:
                // The length check mirrors btnVerify's disabled state; the keyboard is hidden
                // after the request has been started.
                if (edtOtp.getText().length() > 0) {
                    verifyOtp(edtOtp.getText().toString());
                    edtOtp.clearFocus();
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(edtOtp.getWindowToken(), 0);
                }
                break;

            case R.id.btnCancelOTP:
                // Dismissing fires the listener set in OtpVerificationDialog, which cancels the
                // countdown.
                otpVerificationDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Shows one form and hides the other. Both toggle buttons are set GONE first on every call;
     * the colours that follow mark the chosen mode with the accent colour and the other as
     * transparent.
     */
    public void switchUserType(boolean isEmailUser) {
        btnUser.setVisibility(View.GONE);
        btnCompnayUser.setVisibility(View.GONE);
        if (isEmailUser) {
            btnUser.setTextColor(getResources().getColor(R.color.white));
            btnUser.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            btnCompnayUser.setTextColor(getResources().getColor(R.color.white));
            btnCompnayUser.setBackgroundColor(getResources().getColor(R.color.transparent));

            lyLinearLogin.setVisibility(View.VISIBLE);
            lyLinearLoginCompany.setVisibility(View.GONE);
            // In individual mode the txtPhoneNo label is hidden and in company mode it is shown;
            // its error line is hidden in both.
            txtPhoneNo.setVisibility(View.GONE);
            txtErrorPhoneNo.setVisibility(View.GONE);
        } else {
            btnCompnayUser.setTextColor(getResources().getColor(R.color.white));
            btnUser.setTextColor(getResources().getColor(R.color.white));
            btnUser.setBackgroundColor(getResources().getColor(R.color.transparent));
            btnCompnayUser.setBackgroundColor(getResources().getColor(R.color.colorAccent));

            lyLinearLoginCompany.setVisibility(View.VISIBLE);
            lyLinearLogin.setVisibility(View.GONE);
            txtErrorPhoneNo.setVisibility(View.GONE);
            txtPhoneNo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts FrontUserId and the typed code. On Success the dialog closes and doLogin receives the
     * registration response kept in the jsonObject field, not this verification response; the
     * local jsonObject shadows the field, hence RegisterFragment.this. A rejected code hides the
     * timer, shows resend and changes the message, while malformed JSON or a network failure only
     * logs and leaves the dialog open.
     */
    private void verifyOtp(String OTP) {
        Log.e("Final", "" + FrontUserId);
        HashMap<String, String> map = new HashMap<>();
        map.put("FrontUserId", FrontUserId);
        map.put("OTP", OTP);
        Log.e("otpflag", String.valueOf(otpflag));
        if (otpflag == true) {
            map.put("IsLoginVerification", "true");
        }
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/verifyOtp", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("VerifyResponse", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("Success")) {
                        otpVerificationDialog.dismiss();
                        Toast.makeText(getActivity(), "Phone number verified successfully", Toast.LENGTH_SHORT).show();
                        doLogin(RegisterFragment.this.jsonObject);
                    } else {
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

    /**
     * Writes the registered user's details into the session preference file and leaves for the
     * main screen. Every value comes from the Data object; a missing key throws before apply, so
     * then nothing is saved and no navigation happens.
     */
    private void doLogin(JSONObject responseBody) {
        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject obj = responseBody.getJSONObject("Data");
            editor.putString("Email", obj.getString("Email"));
            editor.putString("FirstName", obj.getString("FirstName"));
            // A JSON null LastName turns into the text "null" through toString, so both that and a
            // literal "null" string are stored as an empty last name.
            if (!obj.get("LastName").toString().equalsIgnoreCase("null")) {
                editor.putString("LastName", obj.getString("LastName"));
            } else {
                editor.putString("LastName", "");
            }
            // Read with getInt but stored with putLong, so readers of this key must use getLong.
            editor.putLong("FrontUserId", obj.getInt("FrontUserId"));
            editor.putString("AuthenticationKey", obj.getString("AuthenticationKey"));
            editor.putString("Phone", obj.getString("Phone"));
            editor.putInt("RestaurantId", obj.getInt("RestaurantId"));
            editor.putBoolean("IsNotificationon", obj.getBoolean("IsNotificationOn"));
            editor.putBoolean("stayloggedin", true);
            // apply writes to disk in the background; the new values are visible at once to other
            // readers of the same preference file in this process.
            editor.apply();
            DBHelper databaseHelper = new DBHelper(getActivity());
            // Coming from the cart keeps local data and tells the main screen so through
            // "isFromCart"; otherwise the DBHelper table is dropped and the delivery-type
            // preferences cleared first. Both paths clear the task, so back cannot return to
            // registration.
            if (isFromCart) {
                Intent intent9 = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent9.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent9.putExtra("isFromCart", true);
                startActivity(intent9);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            } else {
                databaseHelper.dropTable();
                getActivity().getSharedPreferences("DeliveryType",
                        Context.MODE_PRIVATE).edit().clear().apply();
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the individual form field by field without stopping at the first failure, so every
     * error shows at once, then snapshots the values with getData whatever the result. Example:
     * name "Ann", empty email, phone "12345", password "secret" returns false with only the phone
     * marked. The last name is not checked.
     */
    private boolean validation() {
        boolean flag = true;
        if (Utils.isEmpty(edtName.getText().toString())) {
            edtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
            txtName.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorName.setText(getResources().getString(R.string.empty_field));
            txtErrorName.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            edtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
            txtName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorName.setVisibility(View.GONE);
        }
        // Email is optional here too: an empty field is neither marked nor cleared.
        if (!Utils.isEmpty(edtEmailReg.getText().toString())) {
            if (!Utils.isValidEmail(edtEmailReg.getText().toString())) {
                edtEmailReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
                txtEmailReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                txtErrorEmailReg.setText(getResources().getString(R.string.invalid_input));
                txtErrorEmailReg.setVisibility(View.VISIBLE);
                flag = false;
            } else if (Utils.isValidEmail(edtEmailReg.getText().toString())) {
                edtEmailReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                txtEmailReg.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorEmailReg.setVisibility(View.GONE);
            }
        }
        // The phone is required and needs at least 7 characters, as in its live watcher.
        if (Utils.isEmpty(edtPhoneNo.getText().toString())) {
            edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNo.setText(getResources().getString(R.string.empty_field));
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtPhoneNo.getText().toString().length() < 7) {
            edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPhoneNo.setText("Phone number must have 7 digits");
            txtErrorPhoneNo.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtPhoneNo.getText().toString().length() >= 7 && !Utils.isEmpty(edtPhoneNo.getText().toString())) {
            edtPhoneNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
            txtPhoneNo.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorPhoneNo.setVisibility(View.GONE);
        }
        // Same 6..20 inclusive password rule as the live watcher.
        if (Utils.isEmpty(edtPasswordReg.getText().toString())) {
            edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPasswordReg.setText(getResources().getString(R.string.empty_field));
            txtErrorPasswordReg.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtPasswordReg.getText().toString().length() < 6) {
            edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPasswordReg.setText("Password must have 6 characters");
            txtErrorPasswordReg.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtPasswordReg.getText().toString().length() > 20) {
            edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorPasswordReg.setText("Password must not exceed 20 characters");
            txtErrorPasswordReg.setVisibility(View.VISIBLE);
            flag = false;
        } else if (!Utils.isEmpty(edtPasswordReg.getText().toString()) && edtPasswordReg.getText().toString().length() >= 6 && !Utils.isEmpty(edtPasswordReg.getText().toString())) {
            edtPasswordReg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, 0, 0);
            txtPasswordReg.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorPasswordReg.setVisibility(View.GONE);
        } else {
            if (!Utils.isOnline(getActivity())) {
                com.norsatix.utils.Toast.displayError(getActivity(), "No Network Available...!Try Later");
                return false;
            }
        }
        // Runs even when flag is false; btnNext only reads the snapshot when this method returns
        // true.
        getData();
        return flag;
    }

    /**
     * Posts the company form as key/value pairs. Spinner positions are reduced by one to skip the
     * placeholder, so position 3 reads index 2 of its list; this depends on
     * validationForCompanyUser having confirmed each position is at least 1. Country, state and
     * restaurant ids are fixed at "1" and the order-now block ids at "0".
     */
    private void registerCompanyUser() {
        progressDialog.show();
        HashMap<String, String> mapReg = new HashMap<>();
        mapReg.put("CompanyName", edtCompanyName.getText().toString());
        mapReg.put("TINNo", edtTinNumber.getText().toString());
        mapReg.put("CompanyPhone", edtCompanyPhone.getText().toString());
        mapReg.put("CompanyCountryCode", String.valueOf(ccp_getFullNumber1.getSelectedCountryCodeAsInt()));
        mapReg.put("CompanyAddress", edtCompanyAddress.getText().toString());
        mapReg.put("CompanyCityId", mapCity.get(spnCompanyCity.getSelectedItemPosition() - 1).get("Id"));
        mapReg.put("CompanyAreaId", mapArea.get(spnCompanyArea.getSelectedItemPosition() - 1).get("Id"));
        mapReg.put("FirstName", edtCompanyFirstName.getText().toString());
        mapReg.put("LastName", edtCompanyLastName.getText().toString());
        mapReg.put("Email", edtCompanyUserEmail.getText().toString());
        mapReg.put("CountryId", "1");
        mapReg.put("StateId", "1");
        mapReg.put("CityId", mapCompanyUserCity.get(spnCompanyUserCity.getSelectedItemPosition() - 1).get("Id"));
        mapReg.put("AreaId", mapCompanyUserArea.get(spnCompanyUserArea.getSelectedItemPosition() - 1).get("Id"));
        mapReg.put("Address1", edtCompanyUserAddress1.getText().toString());
        mapReg.put("Address2", edtCompanyUserAddress2.getText().toString());
        mapReg.put("Password", edtCompanyUserPassword.getText().toString());
        mapReg.put("CityIdForOrderNowBlock", "0");
        mapReg.put("AreaIdForOrderNowBlock", "0");
        mapReg.put("Phone", edtCompanyUserPhone.getText().toString());
        mapReg.put("CountryCode", String.valueOf(ccp_getFullNumber2.getSelectedCountryCodeAsInt()));
        mapReg.put("RestaurantId", "1");
        mapReg.put("DeviceId", RegisterID);
        mapReg.put("DeviceType", String.valueOf(Config.DEVICE_TYPE));
        // the password is left out of the log
        HashMap<String, String> mapLog = new HashMap<>(mapReg);
        mapLog.remove("Password");
        Log.e("logformap", "" + mapLog);
        asyncWebServiceLoader.getStringResult(Request.Method.POST,
                "http://203.0.113.10:744/aPi/api/FrontUserRegistration", mapReg, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", "onResponse: " + response);
                // An empty body skips parsing and only closes the progress dialog below.
                if (!response.isEmpty()) {
                    try {
                        // The field is overwritten by every parsed response, accepted or not;
                        // verifyOtp later depends on it holding the accepted one.
                        jsonObject = new JSONObject(response);
                        Success = jsonObject.getBoolean("Success");
                        // The Message array is read before Success is checked, so a response
                        // without it throws into the catch block even when registration succeeded,
                        // and no code dialog appears.
                        JSONArray arrayMessage = jsonObject.getJSONArray("Message");
                        // On acceptance the new user's id is kept for verifyOtp and the code
                        // dialog opens; on refusal the first server message is shown, or a generic
                        // one when the array is empty.
                        if (Success) {
                            FrontUserId = (RegisterFragment.this.jsonObject.getJSONObject("Data")).getString("FrontUserId");
                            Log.e("FrontUserId ", "" + FrontUserId);
                            OtpVerificationDialog();
                        } else {
                            if (arrayMessage.length() > 0) {
                                com.norsatix.utils.Toast.displayMessage(getActivity(), arrayMessage.getString(0));
                            } else {
                                com.norsatix.utils.Toast.displayMessage(getActivity(), getString(R.string.somrthingwentwrong));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure closes the progress dialog here, and the call after the
                        // block closes it again.
                        progressDialog.dismiss();
                    }
                }
                // Reached after every parsed or empty response, so each success-callback path ends
                // with the progress dialog closed.
                progressDialog.dismiss();
                Log.e("Dismiss", "progressDialog Dismiss");
            }

            @Override
            public void onFailure(String response) {
                // A network failure only closes the progress dialog; no message is shown and the
                // form keeps its input.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Checks the company form without stopping early so all errors appear together. Required:
     * company name, a password of 6..20 characters, a matching confirmation, ticked terms, a
     * company user phone of 7+ characters, both address fields, first name and all four spinners
     * past the placeholder. Company phone and user email are checked only when filled; tax number,
     * last name and second address line are not checked.
     */
    private boolean validationForCompanyUser() {
        boolean flag = true;
        if (Utils.isEmpty(edtCompanyName.getText().toString())) {
            edtCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
            txtCompanyName.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyName.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyName.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            edtCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
            txtCompanyName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyName.setVisibility(View.GONE);
        }
        if (Utils.isEmpty(edtCompanyUserPassword.getText().toString())) {
            edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserPassword.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyUserPassword.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtCompanyUserPassword.getText().toString().length() < 6) {
            edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserPassword.setText("Password must have 6 characters");
            txtErrorCompanyUserPassword.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtCompanyUserPassword.getText().toString().length() > 20) {
            edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserPassword.setText("Password must not exceed 20 characters");
            txtErrorCompanyUserPassword.setVisibility(View.VISIBLE);
            flag = false;
        } else if (!Utils.isEmpty(edtCompanyUserPassword.getText().toString()) && edtCompanyUserPassword.getText().toString().length() >= 6 && !Utils.isEmpty(edtCompanyUserPassword.getText().toString())) {
            edtCompanyUserPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, 0, 0);
            txtCompanyUserPassword.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyUserPassword.setVisibility(View.GONE);
        } else {
            if (!Utils.isOnline(getActivity())) {
                com.norsatix.utils.Toast.displayError(getActivity(), "No Network Available...!Try Later");
                return false;
            }
        }
        if (Utils.isEmpty(edtCompanyUserConfirmPassword.getText().toString())) {
            edtCompanyUserConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtCompanyUserConfirmPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserConformPassword.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyUserConformPassword.setVisibility(View.VISIBLE);
            flag = false;
        } else if (!edtCompanyUserConfirmPassword.getText().toString().equals(edtCompanyUserPassword.getText().toString())) {
            edtCompanyUserConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, R.drawable.error, 0);
            txtCompanyUserConfirmPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserConformPassword.setText("Password must be same");
            txtErrorCompanyUserConformPassword.setVisibility(View.VISIBLE);
            flag = false;
        } else if (!Utils.isEmpty(edtCompanyUserConfirmPassword.getText().toString()) && edtCompanyUserConfirmPassword.getText().toString().equals(edtCompanyUserPassword.getText().toString())) {
            edtCompanyUserConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.passwordblack, 0, 0, 0);
            txtCompanyUserConfirmPassword.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyUserConformPassword.setVisibility(View.GONE);
        }

        // This method only sets the terms error and never clears it; the checkbox listener hides
        // it once the box is ticked.
        if (!chkAcceptTermConditions.isChecked()) {
            txtErrorTermsConditions.setVisibility(View.VISIBLE);
            txtErrorTermsConditions.setText(getResources().getString(R.string.check_term_condition));
            flag = false;
        }

        // The company phone is optional; only a non-empty value shorter than 7 characters fails.
        if (!Utils.isEmpty(edtCompanyPhone.getText().toString())) {
            if (edtCompanyPhone.getText().toString().length() < 7) {
                edtCompanyPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                txtCompanyPhone.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                txtErrorCompanyPhone.setText("Phone number must have 7 digits");
                txtErrorCompanyPhone.setVisibility(View.VISIBLE);
                flag = false;
            } else if (edtCompanyPhone.getText().toString().length() >= 7) {
                edtCompanyPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                txtCompanyPhone.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyPhone.setVisibility(View.GONE);
            }
        }
        // The company user email is optional; only non-empty text that Utils.isValidEmail rejects
        // fails.
        if (!Utils.isEmpty(edtCompanyUserEmail.getText().toString())) {
            if (!Utils.isValidEmail(edtCompanyUserEmail.getText().toString())) {
                edtCompanyUserEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, R.drawable.error, 0);
                txtCompanyUserEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                txtErrorCompanyUserEmail.setText(getResources().getString(R.string.invalid_input));
                txtErrorCompanyUserEmail.setVisibility(View.VISIBLE);
                flag = false;
            } else if (Utils.isValidEmail(edtCompanyUserEmail.getText().toString())) {
                edtCompanyUserEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.atemail, 0, 0, 0);
                txtCompanyUserEmail.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorCompanyUserEmail.setVisibility(View.GONE);
            }
        }

        // The company user phone is required and must reach 7 characters, matching its live
        // watcher.
        if (Utils.isEmpty(edtCompanyUserPhone.getText().toString())) {
            edtCompanyUserPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtCompanyUserPhone.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserPhone.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyUserPhone.setVisibility(View.VISIBLE);
            flag = false;
        } else if (edtCompanyUserPhone.getText().toString().length() < 7) {
            edtCompanyUserPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtCompanyUserPhone.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserPhone.setText("Phone number must have 7 digits");
            txtErrorCompanyUserPhone.setVisibility(View.VISIBLE);
            flag = false;
        } else if (!Utils.isEmpty(edtCompanyUserPhone.getText().toString()) && edtCompanyUserPhone.getText().toString().length() >= 7) {
            edtCompanyUserPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
            txtCompanyUserPhone.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyUserPhone.setVisibility(View.GONE);
        }

        // Both address fields must be non-empty; no length or format rule applies.
        if (Utils.isEmpty(edtCompanyAddress.getText().toString())) {
            edtCompanyAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
            txtCompanyAddress.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyAddress.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyAddress.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            edtCompanyAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
            txtCompanyAddress.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyAddress.setVisibility(View.GONE);
        }
        if (Utils.isEmpty(edtCompanyUserAddress1.getText().toString())) {
            edtCompanyUserAddress1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
            txtCompanyUserAddress1.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyUserAddress1.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyUserAddress1.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            edtCompanyUserAddress1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
            txtCompanyUserAddress1.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyUserAddress1.setVisibility(View.GONE);
        }
        if (Utils.isEmpty(edtCompanyFirstName.getText().toString())) {
            edtCompanyFirstName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
            txtCompanyFirstName.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            txtErrorCompanyFirstName.setText(getResources().getString(R.string.empty_field));
            txtErrorCompanyFirstName.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            edtCompanyFirstName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
            txtCompanyFirstName.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
            txtErrorCompanyFirstName.setVisibility(View.GONE);
        }
        // Position 0 is the "Select City..." placeholder, so a position below 1 means no real
        // choice; registerCompanyUser relies on this to index the lists at position - 1.
        if (spnCompanyCity.getSelectedItemPosition() < 1) {
            spnCompanyCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorCompanyCity.setVisibility(View.VISIBLE);
            txtErrorCompanyCity.setText(getResources().getString(R.string.empty_field));
            flag = false;
        } else {
            spnCompanyCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorCompanyCity.setVisibility(View.GONE);
        }
        if (spnCompanyUserCity.getSelectedItemPosition() < 1) {
            spnCompanyUserCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorCompanyUserCity.setVisibility(View.VISIBLE);
            txtErrorCompanyUserCity.setText(getResources().getString(R.string.empty_field));

            flag = false;
        } else {
            spnCompanyUserCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorCompanyUserCity.setVisibility(View.GONE);
        }

        if (spnCompanyArea.getSelectedItemPosition() < 1) {
            spnCompanyArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorCompanyArea.setVisibility(View.VISIBLE);
            txtErrorCompanyArea.setText(getResources().getString(R.string.empty_field));
            flag = false;
        } else {
            spnCompanyArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorCompanyArea.setVisibility(View.GONE);
        }

        if (spnCompanyUserArea.getSelectedItemPosition() < 1) {
            spnCompanyUserArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorCompanyUserArea.setVisibility(View.VISIBLE);
            txtErrorCompanyUserArea.setText(getResources().getString(R.string.empty_field));
            flag = false;
        } else {
            spnCompanyUserArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorCompanyUserArea.setVisibility(View.GONE);
        }
        return flag;
    }

    /**
     * Copies the individual form's current text into the fields that btnNext reads.
     */
    private void getData() {
        firstName = edtName.getText().toString();
        lastName = edtLastName.getText().toString();
        email = edtEmailReg.getText().toString();
        phoneNo = edtPhoneNo.getText().toString();
        password = edtPasswordReg.getText().toString();
    }

    /**
     * Replaces a spinner's entries with one placeholder chosen by check ("state", "city" or
     * "area") and disables the spinner; any other value gives an empty adapter. onItemSelected
     * uses it to blank an area spinner when its city returns to the placeholder.
     */
    private void addData(String check, Spinner spinner) {
        List<String> list = new ArrayList<>();
        switch (check) {
            case "state":
                list.add("Select State");
                break;
            case "city":
                list.add("Select City");
                break;
            case "area":
                list.add("Select Area");
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);
        spinner.setEnabled(false);
    }

    /**
     * Loads the areas of cityId into spnCompanyArea. mapArea is replaced with an empty list before
     * the request, so until the response arrives the old spinner labels have no backing entries.
     * Each server entry becomes one map in mapArea and one label after the "Select Area..."
     * placeholder.
     */
    public void GetArea(int cityId) {
        ifId = 0;
        // The progress dialog appears only when a target area name is set, and the dismiss calls
        // below use the same test so show and dismiss stay paired.
        if(!area.equalsIgnoreCase(""))
        progressDialog.show();
        mapArea = new ArrayList<>();
        String requestUrl = "http://203.0.113.10:744/aPi/api/GetAllAreas?cityId=" + cityId + "&restaurantid=1";
        List<String> answer = new ArrayList<>();
        answer.add("Select Area...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, requestUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Area list:", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("Data");
                    for (int j = 0; j < arr.length(); j++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + arr.getJSONObject(j).getInt("Id"));
                        Log.e("Name", "" + arr.getJSONObject(j).getString("Name"));
                        // Names are compared ignoring case and the last matching entry wins. With
                        // area "north" and data [South, North], ifId becomes 2, so the spinner
                        // shows North and mapArea index 1 holds its id.
                        if(area.equalsIgnoreCase(arr.getJSONObject(j).getString("Name")))
                            ifId = j + 1;
                        map.put("Id", String.valueOf(arr.getJSONObject(j).getInt("Id")));
                        map.put("Name", arr.getJSONObject(j).getString("Name"));
                        answer.add(arr.getJSONObject(j).getString("Name"));
                        mapArea.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(!area.equalsIgnoreCase(""))
                    progressDialog.dismiss();
                }
                // Built even after a parse error, in which case the spinner gets the placeholder
                // plus whatever entries were read before the failure.
                dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, answer);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCompanyArea.setAdapter(dataAdapter);
                // Passing false selects ifId without animating the change.
                spnCompanyArea.setSelection(ifId,false);
                if (!area.equalsIgnoreCase(""))
                progressDialog.dismiss();
                // Only the city loaders raise mainId, so whether this toast appears depends on the
                // earlier city match; otherwise mainId is reset for the next load.
                if (mainId == 0 && !area.equalsIgnoreCase(""))
                    com.norsatix.utils.Toast.displayError(getActivity(), "select area manually");
                else
                    mainId = 0;
            }

            @Override
            public void onFailure(String response) {
                // Only closes the progress dialog when it was shown; the spinner keeps its
                // previous adapter.
                if(!area.equalsIgnoreCase(""))
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same as GetArea but fills spnCompanyUserArea and mapCompanyUserArea; List here is a local
     * variable holding the labels.
     */
    public void GetCompanyUserArea(int cityId) {
        ifId = 0;
        if(!area.equalsIgnoreCase(""))
        progressDialog.show();
        mapCompanyUserArea = new ArrayList<>();
        String requestUrl = "http://203.0.113.10:744/aPi/api/GetAllAreas?cityId=" + cityId + "&restaurantid=1";
        List<String> List = new ArrayList<>();
        List.add("Select Area...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, requestUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Area list:", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("Data");
                    for (int j = 0; j < arr.length(); j++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + arr.getJSONObject(j).getInt("Id"));
                        Log.e("Name", "" + arr.getJSONObject(j).getString("Name"));
                        // Same last-match rule: the position after the placeholder of the last
                        // entry whose name equals area ignoring case.
                        if(area.equalsIgnoreCase(arr.getJSONObject(j).getString("Name")))
                            ifId = j + 1;
                        map.put("Id", String.valueOf(arr.getJSONObject(j).getInt("Id")));
                        map.put("Name", arr.getJSONObject(j).getString("Name"));
                        List.add(arr.getJSONObject(j).getString("Name"));
                        mapCompanyUserArea.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(!area.equalsIgnoreCase(""))
                    progressDialog.dismiss();
                }
                dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, List);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCompanyUserArea.setAdapter(dataAdapter);
                spnCompanyUserArea.setSelection(ifId,false);
                if(!area.equalsIgnoreCase(""))
                progressDialog.dismiss();
                if (mainId == 0 && !area.equalsIgnoreCase(""))
                    com.norsatix.utils.Toast.displayError(getActivity(), "select area manually");
                else
                    mainId = 0;
            }

            @Override
            public void onFailure(String response) {
                if(!area.equalsIgnoreCase(""))
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the cities of stateId into spnCompanyCity with "Select City..." at position 0. A name
     * equal to city ignoring case is preselected and raises mainId to 1, so the check after
     * loading does not ask for manual selection.
     */
    public void GetCity(int stateId) {
        ifId = 0;
        if(!city.equalsIgnoreCase(""))
        progressDialog.show();
        mapCity = new ArrayList<>();
        String requestUrl = "http://203.0.113.10:744/aPi/api/GetAllCities?stateId=" + stateId + "&restaurantid=1";
        List<String> list = new ArrayList<>();
        list.add("Select City...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, requestUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("City list:", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("Data");
                    for (int j = 0; j < arr.length(); j++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + arr.getJSONObject(j).getInt("Id"));
                        Log.e("Name", "" + arr.getJSONObject(j).getString("Name"));
                        // For city "Oslo" and data [Bergen, Oslo], ifId becomes 2 and mainId 1;
                        // the entry's id sits at mapCity index 1.
                        if(city.equalsIgnoreCase(arr.getJSONObject(j).getString("Name"))) {
                            ifId = j + 1;
                            mainId = 1;
                        }
                        map.put("Id", String.valueOf(arr.getJSONObject(j).getInt("Id")));
                        map.put("Name", arr.getJSONObject(j).getString("Name"));
                        list.add(arr.getJSONObject(j).getString("Name"));
                        mapCity.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(!city.equalsIgnoreCase(""))
                    progressDialog.dismiss();
                }
                // Built even after a parse error, with the placeholder plus any entries read
                // before the failure.
                dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCompanyCity.setAdapter(dataAdapter);
                spnCompanyCity.setSelection(ifId,false);
                dataAdapter.notifyDataSetChanged();
                if(!city.equalsIgnoreCase(""))
                progressDialog.dismiss();
                // Shows the manual-selection toast only when a name was given and nothing matched;
                // otherwise resets mainId for the next loader.
                if (mainId == 0 && !city.equalsIgnoreCase(""))
                    com.norsatix.utils.Toast.displayError(getActivity(), "select city manually");
                else
                    mainId = 0;
            }

            @Override
            public void onFailure(String response) {
                // Only closes the progress dialog when it was shown; the spinner keeps its
                // previous adapter.
                if(!city.equalsIgnoreCase(""))
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same as GetCity but fills spnCompanyUserCity and mapCompanyUserCity. Both loaders start
     * together from mappingWidgets, so their writes to ifId and mainId can interleave.
     */
    public void GetCityForCompanyUser(int stateId) {
        ifId = 0;
        if(!city.equalsIgnoreCase(""))
        progressDialog.show();
        mapCompanyUserCity = new ArrayList<>();
        String requestUrl = "http://203.0.113.10:744/aPi/api/GetAllCities?stateId=" + stateId + "&restaurantid=1";
        List<String> list = new ArrayList<>();
        list.add("Select City...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, requestUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("City list:", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("Data");
                    for (int j = 0; j < arr.length(); j++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + arr.getJSONObject(j).getInt("Id"));
                        Log.e("Name", "" + arr.getJSONObject(j).getString("Name"));
                        if(city.equalsIgnoreCase(arr.getJSONObject(j).getString("Name"))) {
                            ifId = j + 1;
                            mainId = 1;
                        }
                        map.put("Id", String.valueOf(arr.getJSONObject(j).getInt("Id")));
                        map.put("Name", arr.getJSONObject(j).getString("Name"));
                        list.add(arr.getJSONObject(j).getString("Name"));
                        mapCompanyUserCity.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(!city.equalsIgnoreCase(""))
                    progressDialog.dismiss();
                }
                dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCompanyUserCity.setAdapter(dataAdapter);
                spnCompanyUserCity.setSelection(ifId,false);
                dataAdapter.notifyDataSetChanged();
                if(!city.equalsIgnoreCase(""))
                progressDialog.dismiss();
                if (mainId == 0 && !city.equalsIgnoreCase(""))
                    com.norsatix.utils.Toast.displayError(getActivity(), "select city manually");
                else
                    mainId = 0;
            }

            @Override
            public void onFailure(String response) {
                if(!city.equalsIgnoreCase(""))
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Handles all four spinners by id. Area spinners only clear their error when a real entry is
     * chosen. City spinners, on a real choice, take the id at position - 1, store it in cityId,
     * load that city's areas and enable the area spinner; choosing the placeholder blanks and
     * disables the area spinner through addData.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnCompanyArea:
                // The size check skips positions reported before the area list has loaded.
                if (position > 0 && mapArea.size() > 0) {
                    txtErrorCompanyArea.setVisibility(View.GONE);
                    spnCompanyArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                }
                break;
            case R.id.spnCompanyUserArea:
                if (position > 0 && mapCompanyUserArea.size() > 0) {
                    txtErrorCompanyUserArea.setVisibility(View.GONE);
                    spnCompanyUserArea.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                }
                break;
            case R.id.spnCompanyCity:
                if (position > 0) {
                    if (mapCity.size() > 0) {
                        txtErrorCompanyCity.setVisibility(View.GONE);
                        // Example: position 2 reads mapCity index 1; its "Id" was written from
                        // getInt, so parseInt receives a plain integer string.
                        cityId = Integer.parseInt(mapCity.get(spnCompanyCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);
                        GetArea(cityId);
                        spnCompanyArea.setEnabled(true);
                        spnCompanyCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                    }

                } else {
                    // Only the spinner is reset here; mapArea keeps the entries of the previous
                    // city.
                    addData("area", spnCompanyArea);
                }
                break;
            case R.id.spnCompanyUserCity:
                if (position > 0) {
                    if (mapCompanyUserCity.size() > 0) {
                        txtErrorCompanyUserCity.setVisibility(View.GONE);
                        // Same lookup as the company city, against mapCompanyUserCity, and it
                        // overwrites the shared cityId.
                        cityId = Integer.parseInt(mapCompanyUserCity.get(spnCompanyUserCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);
                        GetCompanyUserArea(cityId);
                        spnCompanyUserArea.setEnabled(true);
                        spnCompanyUserCity.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
                    }

                } else {
                    // Blanks and disables the company user's area spinner when its city returns to
                    // the placeholder.
                    addData("area", spnCompanyUserArea);
                }
                break;
        }
    }

    /**
     * Nothing needs resetting when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
