/*
 * Shows the signed-in user's profile, loads it from the web service and lets the user edit it,
 * change the password, add a delivery address and sign out. onAttach supplies the context,
 * onCreateView wires the views and, when online, getUserProfileData fills the read-only fields and
 * rebuilds the address list through AddDummyData. Each action builds a Dialog whose widgets are
 * kept in fields, so a dialog must exist before its buttons reach onClick or the validators read
 * them. Changing the phone number adds a step: UpdateFrontUserMobileNumber, then OTP entry and
 * VerifyUpdatedFrontUserMobileNumber, before editProfileApi saves. The address dialog fills its
 * spinners through chained lookup requests, optionally seeded with place names from a GPS fix and
 * reverse geocoding, and those requests share the ifId, mainId and place-name fields.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norsatix.InternetErrorActivity;
import com.norsatix.R;
import com.norsatix.SplashScreenActivity;
import com.norsatix.adapters.ProfileAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.data.GPSData;
import com.norsatix.data.ProfileData;
import com.norsatix.data.StateModel;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.GPSTracker;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.login.LoginManager;
import com.hbb20.CountryCodePicker;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and item-selected listener, so onClick and onItemSelected
 * dispatch on view ids, whether the view sits in the fragment layout or in whichever dialog was
 * built last.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    /**
     * Buttons of the sign-out dialog, looked up again each time signoutDialog builds a new dialog.
     */
    Button btnlogout, btnsign_cancel;
    LinearLayout lyLinearLogin;
    private RecyclerView profileRecycler;
    private RecyclerView.Adapter mAdapter;
    /**
     * Backing list of the address RecyclerView. getUserProfileData swaps in a new empty list
     * before each load, and AddDummyData appends one ProfileData per address record and rebuilds
     * the adapter around it.
     */
    private List<ProfileData> myDataset;
    private DBHelper dbHelper;
    /**
     * mContext is set in onAttach and context is copied from it in onCreateView, so both refer to
     * the attached host and the code uses them interchangeably.
     */
    private Context context, mContext;
    private EditText edtEmail, edtCompanyTinNo, edtCompanyPhoneNo, edtCompanyName, edtFirstName, edtPhoneNo, edtCountry, edtAddressOne, edtAddressTwo, edtOldPassword;
    private EditText edtEmailDialog, edtCompanyNameDialog, edtFirstNameDialog, edtPhoneNoDialog, edtCompanyTinNoDialog, edtCompanyPhoneNoDialog, edtCountryDialog, edtConfirmPasswordReg, edtPasswordReg;
    CountryCodePicker ccp_getFullNumber1;
    /**
     * Created in onCreateView and handed to AsyncWebServiceLoader; every request method here shows
     * and dismisses this same instance.
     */
    private Dialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    TextView txtOldPassword;
    SharedPreferences preferencessesettings;
    private TextView txtFirstNameDialog, txtErrorOldPasseword, txtCompanyTinNoDialog, txtErrorCompanyTinNoDialog, txtErrorPasswordReg, txtConfirmPasswordReg;
    TextView txtEmailDialog, txtCompanyPhoneNoDialog, txtErrorCompanyPhoneNoDialog;
    private TextView txtErrorPhoneNoDialog, txtCompanyNameDialog, txtErrorCompanyNameDialog, txtPasswordReg, txtErrorConfirmPasswordReg;
    TextView txtErrorEmailDialog, txtAddressTwoDialog, txtErrorAddressTwoDialog, txtAddressOneDialog, txtErrorAddressOneDialog, txtAddressTwoDialogRed, txtAddressOneDialogRed;
    private TextView txtPhoneNoDialog, txtCompanyInformation, txtTimer;
    private TextView txtErrorFirstNameDialog;
    TextView txtErrorSpnCounttry, txtErrorSpnState, txtErrorSpnCity, txtErrorSpnArea, txtMsg;
    private Button btnVerify, btnResend, btnCancelOTP;
    private SearchableSpinner spnCountry, spnCity, spnArea;
    private SearchableSpinner spnCountryDialog, spnState;
    CountryCodePicker ccp_getFullNumber;
    private CountDownTimer countDownTimer;
    /**
     * The OTP dialog currently open, if any; btnCancelOTP and a successful verification dismiss it
     * through this field.
     */
    public Dialog otpVerificationDialog;
    SharedPreferences preferencesDevice;
    private ScrollView scrollViewDialog;
    private Activity mActivity;
    private Button btnEditDialog, btnCancelDialog, btnReset, btnCancelReset;
    private Dialog dialogEditProfile, dialogDeliveryAddress, dialogResetPwd;
    /**
     * Profile values captured by getUserProfileData and used to prefill the edit dialog. Phone is
     * also compared with the edited number in onClick to decide whether OTP verification is
     * needed.
     */
    private String Email = "", Name = "", Phone, CompanyName, TinNo, CompanyPhoneNo, EdtCountryName, DeviceId;
    String CountryCode;
    LinearLayout llCompanyInformationEdit;
    private LinearLayout llCompanyInformation;
    /**
     * Recomputed for each profile record from its CompanyName. It hides or shows the company
     * section and makes TIN and company name required in validateEditDialog.
     */
    Boolean IsCompanyAddressAvailable = false;
    /**
     * Name of the SharedPreferences file holding the login session; doSignout clears this whole
     * file.
     */
    String Session = "SilverSpoon";
    /**
     * The edited phone number awaiting OTP confirmation. onClick sets it before
     * UpdateFrontUserMobileNumber, and verify and resend read it back, so it must not change while
     * the OTP dialog is open.
     */
    String phoneNumber;
    /**
     * Name of the SharedPreferences file read for OTPVerificationTimeLimit.
     */
    String BasicSettings = "Settings";
    private SharedPreferences preferences;
    /**
     * Read from the FrontUserId preference with 0 as default and sent with every profile, address,
     * password and sign-out request.
     */
    private long userId;
    /**
     * mainId is set to 1 when a lookup list contains the name being matched and is reset to 0
     * afterwards; ifId is the spinner position of that match, counting the placeholder at 0.
     * cityId and stateId hold the last ids picked in the address dialog.
     */
    private int mainId = 0, ifId, cityId, stateId;
    public Dialog dialogSignout;
    /**
     * Place names filled by equals() from reverse geocoding. An empty name means nothing to match,
     * which also stops GetState and GetCity from showing the progress dialog and stops the lookups
     * from asking the user to pick manually.
     */
    private String city = "", area = "", state = "", country = "";
    private ArrayAdapter<String> dataAdapter;
    /**
     * Lookup rows, each a map of Id and Name (CountryId and CountryName for countries, StateId and
     * Name for states). Row k matches spinner position k+1 because each spinner starts with a
     * placeholder entry.
     */
    ArrayList<HashMap<String, String>> mapCountries, mapState, mapCity, mapArea;
    /**
     * Address components of the first geocoding result, one GPSData per component holding its long
     * name and its list of types.
     */
    private List<GPSData> posts;
    /**
     * Unlike the maps, this list holds the placeholder at index 0 with id 0, so its indexes equal
     * spinner positions in the state spinner.
     */
    List<StateModel> stateList;

    /**
     * static access of Edit text for OTP
     */
    @SuppressLint("StaticFieldLeak")
    public static EditText edtOtp;

    /**
     * Read from the session preference facebookstayloggedin in onCreateView before mappingWidgets
     * runs, because mappingWidgets uses it to hide the change-password link.
     */
    private boolean isFb = false;

    //region Life cycle Methods
    public ProfileFragment() {
    }

    static {
        // Runs once when the class loads, before any view is inflated, so vector drawables
        // referenced from resources can be used through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Relies on onAttach having set mContext first; the context, progress dialog and loader
     * created here are needed by mappingWidgets, which also starts the first profile load.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        myDataset = new ArrayList<>();
        context = mContext;
        // Local copy that shadows the preferences field; the field itself is assigned in
        // mappingWidgets.
        SharedPreferences preferences = context.getSharedPreferences(Session, Context.MODE_PRIVATE);
        progressDialog = new MyCustomProgressDialog(mContext);
        asyncWebServiceLoader = new AsyncWebServiceLoader(mContext, progressDialog);
        // Must be read before mappingWidgets, which checks it to hide the change-password link.
        isFb = preferences.getBoolean("facebookstayloggedin", false);
        mappingWidgets(view);

        return view;
    }

    /**
     * Looks up the profile views, attaches listeners and the address adapter, reads the stored
     * user and device ids, and then starts getUserProfileData when online or opens
     * InternetErrorActivity when not.
     */
    private void mappingWidgets(final View view) {
        preferences = mContext.getSharedPreferences(Session, Context.MODE_PRIVATE);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtCompanyTinNo = view.findViewById(R.id.edtCompanyTinNo);
        edtCompanyPhoneNo = view.findViewById(R.id.edtCompanyPhoneNo);
        edtCompanyName = view.findViewById(R.id.edtCompanyName);
        edtFirstName = view.findViewById(R.id.edtFirstName);
        edtPhoneNo = view.findViewById(R.id.edtPhoneNo);
        txtCompanyInformation = view.findViewById(R.id.txtCompanyInformation);
        edtCountry = view.findViewById(R.id.edtCountry);

        TextView txtChangePassword = view.findViewById(R.id.txtChangePassword);
        TextView txtEditProfile = view.findViewById(R.id.txtEditProfile);
        lyLinearLogin = (LinearLayout) view.findViewById(R.id.lyLinearLogin);
        llCompanyInformation = (LinearLayout) view.findViewById(R.id.llCompanyInformation);
        Button btnSignOut = view.findViewById(R.id.btnSignOut);


        // The device id comes from the Sharedfirebase preferences under regId, falling back to the
        // text NoNumber; doSignout sends it so the server can drop this device for the user.
        preferencesDevice = mContext.getSharedPreferences("Sharedfirebase", Context.MODE_PRIVATE);
        DeviceId = preferencesDevice.getString("regId", "NoNumber");
        Log.e("DeviceId", "" + DeviceId);

        Log.e("FB Login Out", " " + isFb);

        if (isFb) {
            txtChangePassword.setVisibility(View.GONE);
            Log.e("FB Login In", " " + isFb);
        }

        TextView txtVersion = view.findViewById(R.id.txtVersion);
        // The version label is a fixed text, not read from the package.
        txtVersion.setText(String.format("Version %s", "1.0"));

        //SET LISTENERS
        btnSignOut.setOnClickListener(this);
        txtChangePassword.setOnClickListener(this);
        txtEditProfile.setOnClickListener(this);
        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        ImageView imgAddAddress = (ImageView) view.findViewById(R.id.imgAddAddress);
        imgAddAddress.setOnClickListener(this);

        // The list starts on the empty myDataset; getUserProfileData later replaces the adapter
        // once records arrive.
        profileRecycler = (RecyclerView) view.findViewById(R.id.profileRecycler);
        profileRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        profileRecycler.setLayoutManager(mLayoutManager);
        mAdapter = new ProfileAdapter(mContext, myDataset, listener);
        profileRecycler.setAdapter(mAdapter);
        setVectorDrawables();

        // Must be read before getUserProfileData builds its request from userId below.
        userId = preferences.getLong("FrontUserId", 0);

        // Offline, the profile is never requested and the fields stay empty until the view is
        // created again.
        if (!Utils.isOnline(mContext)) {
            startActivity(new Intent(mContext, InternetErrorActivity.class));
        } else {
            getUserProfileData();
        }
    }


    /**
     * A new DBHelper is built on each resume; doSignout uses it to drop the local table, so
     * sign-out depends on the fragment having resumed at least once.
     */
    @Override
    public void onResume() {
        super.onResume();
        dbHelper = new DBHelper(mContext);
    }

    /**
     * Drops the static reference to the last OTP dialog's edit text so it is not held after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        edtOtp = null;
    }

    //endregion

    //region Vector Drawable

    private void setVectorDrawables() {
        // Uses getResources(), so this must run while the fragment is attached, which holds inside
        // onCreateView.
        Utils.setVectorDrawable(edtCompanyName, 0, getResources().getDrawable(R.drawable.ic_building));
        Utils.setVectorDrawable(edtCompanyTinNo, 0, getResources().getDrawable(R.drawable.ic_credit_card));
        Utils.setVectorDrawable(edtCompanyPhoneNo, 0, getResources().getDrawable(R.drawable.phone));
        Utils.setVectorDrawable(edtEmail, 0, getResources().getDrawable(R.drawable.action_emailat));
        Utils.setVectorDrawable(edtFirstName, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtPhoneNo, 0, getResources().getDrawable(R.drawable.phone));
        Utils.setVectorDrawable(edtCountry, 0, getResources().getDrawable(R.drawable.country));

    }
    //endregion

    //region Add And Remove Dummy Methods

    /**
     * Add address items to the model
     *
     * @param Address1         Address Line-1(Upper)
     * @param Address2         Address Line-2(Bottom)
     * @param CityName         city name
     * @param ZipCode          zipcode
     * @param StateName        state name
     * @param CountryName      country name
     * @param AreaName         area name
     * @param customerId       front end customer id of the address
     * @param isCompanyaddress Flag to indicate whether the address is company or Personal
     */
    private void AddDummyData(String Address1, String Address2, String CityName, String ZipCode, String CountryName, String StateName, String AreaName, int customerId, Boolean isCompanyaddress) {
        // Each call appends one record and builds a fresh ProfileAdapter over the whole list, so
        // loading n addresses creates n adapters and the last one stays on the RecyclerView.
        myDataset.add(new ProfileData(Address1, Address2, CityName, ZipCode, CountryName, StateName, AreaName, customerId, isCompanyaddress));
        mAdapter = new ProfileAdapter(context, myDataset, listener);
        profileRecycler.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Interface of Cart to Plus,Minus
     */
    OnCartItemClickListener listener = new OnCartItemClickListener() {
        @Override
        public void onPlusMinus(Boolean isPlus, int pos) {
            getUserProfileData();

        }

        @Override
        public void onDelete(int Position) {

        }
    };

    /**
     * Remove Dummy address from the recycler view
     *
     * @param Position Position of the item to be removed from the recycler view
     */
    public void RemoveDummyData(int Position) {
        // Removes by index from myDataset, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException; the adapter is then rebuilt over the shortened list.
        myDataset.remove(Position);
        mAdapter = new ProfileAdapter(context, myDataset, listener);
        profileRecycler.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    //endregion


    //****************************************************************************************//
    //                                         ClickEvents                                    //
    //****************************************************************************************//
    @Override
    public void onClick(View view) {
        // The ids handled here come from the fragment layout and from the edit-profile,
        // reset-password and OTP dialogs, which all register this fragment as their click
        // listener.
        switch (view.getId()) {

            case R.id.btnCancelDialog:
                // Hides the keyboard using the button's window token before the dialog closes, so
                // it does not stay open over the fragment.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnCancelDialog.getWindowToken(), 0);
                dialogEditProfile.dismiss();
                break;

            case R.id.btnEditDialog:
                // Validation errors keep the dialog open. When the number is unchanged the profile
                // is saved at once; otherwise the dialog stays open and the OTP exchange runs
                // first, with editProfileApi called only after the code is verified.
                if (validateEditDialog()) {
                    if (edtPhoneNoDialog.getText().toString().equals(Phone)) {
                        editProfileApi();
                        InputMethodManager imm3 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm3.hideSoftInputFromWindow(btnEditDialog.getWindowToken(), 0);
                        dialogEditProfile.dismiss();
                    } else {
                        // The number is kept in phoneNumber because the verify and resend steps
                        // need it after this handler returns; the picker's country code is sent as
                        // digits, so 44 becomes the text "44".
                        phoneNumber = edtPhoneNoDialog.getText().toString();
                        UpdateFrontUserMobileNumber(phoneNumber,
                                ccp_getFullNumber.getSelectedCountryCodeAsInt() + "");

                    }
                }
                break;

            case R.id.imgAddAddress:
                // Opens the address dialog in cancelable mode, unlike the forced dialog shown when
                // the profile has no addresses.
                if (!Utils.isOnline(mContext)) {
                    Toast.displayError(mContext, "No Network Available...!Try Later");
                } else {
                    showAddAddressDialog(true);
                }
                break;

            case R.id.btnCancelReset:
                InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(btnCancelReset.getWindowToken(), 0);
                dialogResetPwd.dismiss();
                break;

            case R.id.btnReset:
                // On a validation failure the dialog stays open with its error labels; on success
                // the request starts and the dialog closes without waiting for the reply.
                if (validationResetPassword()) {
                    doResetPassword();
                    InputMethodManager imm2 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(btnReset.getWindowToken(), 0);
                    dialogResetPwd.dismiss();
                }
                break;
            case R.id.txtChangePassword:
                if (!Utils.isOnline(mContext)) {
                    Toast.displayError(mContext, "No Network Available...!Try Later");
                } else {
                    resetPassword();
                }
                break;
            case R.id.txtEditProfile:
                if (!Utils.isOnline(mContext)) {
                    Toast.displayError(mContext, "No Network Available...!Try Later");
                } else {
                    editProfile();
                }
                break;
            // Sign-out needs the network because doSignout must tell the server to remove this
            // device before local data is cleared.
            case R.id.btnSignOut:
                if (Utils.isOnline(mContext)) {
                    signoutDialog();
                } else {
                    startActivity(new Intent(mContext, InternetErrorActivity.class));
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.no_anim);
                }
                break;


            // Reached only after the OTP field is non-empty, since the watcher in
            // mapOtpDialogWidget keeps btnVerify disabled until then.
            case R.id.btnVerify:
                VerifyUpdatedFrontUserMobileNumber();
                break;

            case R.id.btnCancelOTP:
                otpVerificationDialog.dismiss();
                break;

            case R.id.btnSave:
                // The Save button on the profile screen only shows a message; it sends nothing.
                Toast.displayError(mContext, "Save remains to implement");
                break;

        }
    }

    /**
     * Method to show signout dialog
     */
    private void signoutDialog() {

        // A new sign-out dialog is built on each tap; confirming runs doSignout, and the cancel
        // button simply closes it.
        dialogSignout = new Dialog(mContext);
        dialogSignout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSignout.setContentView(R.layout.dialog_signout);
        dialogSignout.setCancelable(true);
        dialogSignout.show();
        // The window layout is set after show(), once the dialog window exists, so the dialog
        // spans the screen width.
        dialogSignout.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnlogout = dialogSignout.findViewById(R.id.btn_signout);
        btnlogout.setOnClickListener(view -> doSignout());
        btnsign_cancel = dialogSignout.findViewById(R.id.btn_signout_cancel);
        btnsign_cancel.setOnClickListener(view -> dialogSignout.cancel());
    }


    /**
     * Sign out the user and clear all related shared preference values
     */
    private void doSignout() {
        // Built from userId, the stored device id and the isAdmin flag from session preferences,
        // which defaults to false.
        String url = "http://203.0.113.10:744/aPi/api/RemoveDeviceInfoOfFrontUser?frontuserid=" + userId + "&deviceid=" + DeviceId + "&isAdmin=" + preferences.getBoolean("isAdmin", false);
        Log.e("Url Signout", url);

        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                try {
                    // The parsed object is discarded; parsing only checks that the reply is JSON,
                    // and a parse failure skips the whole local sign-out and leaves the user
                    // signed in.
                    new JSONObject(response);

                    // The DeliveryType preferences and the whole session file are cleared before
                    // the login manager logs out, the local table is dropped and the app returns
                    // to the splash screen with this activity finished.
                    SharedPreferences preferences3 = mContext.getSharedPreferences(Session, Context.MODE_PRIVATE);
                    mContext.getSharedPreferences("DeliveryType", Context.MODE_PRIVATE).edit().clear().commit();
                    SharedPreferences.Editor editorSignout = preferences3.edit();
                    editorSignout.clear();
                    editorSignout.commit();

                    LoginManager.getInstance().logOut();
                    dialogSignout.cancel();
                    dbHelper.dropTable();

                    Intent i1 = new Intent(mContext, SplashScreenActivity.class);
                    startActivity(i1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Method to verify updated mobile number
     */
    private void VerifyUpdatedFrontUserMobileNumber() {
        // Sends the OTP typed in edtOtp together with userId, the pending phoneNumber and the edit
        // dialog's country code; it needs both the OTP dialog and the edit dialog to be open.
        progressDialog.show();
        String otpNo = edtOtp.getText().toString();
        String verifyUpdatedFrontURL = "http://203.0.113.10:744/aPi/api/VerifyUpdatedFrontUserMobileNumber?frontUserId=" + userId + "&phoneNumber=" + phoneNumber + "&otp=" + otpNo + "&countryCode=" + ccp_getFullNumber.getSelectedCountryCodeAsInt();
        asyncWebServiceLoader.getStringResult(Request.Method.POST, verifyUpdatedFrontURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a Success field throws JSONException, which is only logged,
                    // leaving both dialogs open.
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {
                        Toast.displayMessage(mContext, "OTP successfully verified");
                        otpVerificationDialog.dismiss();
                        // After verification the edited profile is saved with editProfileApi and
                        // both the OTP and edit dialogs close; on a false Success only a message
                        // is shown so the user can retry.
                        editProfileApi();
                        dialogEditProfile.dismiss();
                    } else {
                        Toast.displayMessage(mContext, "Failed to verify OTP, Please Check your OTP!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                Log.e("VerifyUpdatedNumber", "" + response);
            }
        });


    }


    /**
     * Method to update front user number
     */
    private void UpdateFrontUserMobileNumber(String phoneNumber, String countryCode) {
        // Asks the server to start verifying the new number. The OTP dialog opens only when the
        // reply's Success is true; otherwise the edit dialog stays open with no message.
        progressDialog.show();
        Log.e("phoneNumber", "" + phoneNumber);
        String updateFrontURL = "http://203.0.113.10:744/aPi/api/UpdateFrontUserMobileNumber?frontUserId=" + userId + "&phoneNumber=" + phoneNumber + "&countrycode=" + countryCode;
        Log.e("UpdateFrontUserNumber", "" + updateFrontURL);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, updateFrontURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {
                        OtpVerificationDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                Log.e("UpdateFrontNumber", "" + response);
            }
        });


    }

    /**
     * Dialog To Verify Mob No
     */
    private void OtpVerificationDialog() {
        // The OTP dialog is not cancelable, so only Cancel, Verify or a successful verification
        // closes it.
        otpVerificationDialog = new Dialog(mContext);
        otpVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpVerificationDialog.setContentView(R.layout.dialog_otpverification);
        otpVerificationDialog.setCancelable(false);
        otpVerificationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        otpVerificationDialog.show();
        otpVerificationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapOtpDialogWidget();

    }

    /**
     * Method to mapdata of otp verification
     */
    private void mapOtpDialogWidget() {
        // Binds the OTP dialog's widgets into fields, keeps Verify disabled until an OTP is typed,
        // and starts the countdown after which Resend appears.
        txtMsg = otpVerificationDialog.findViewById(R.id.txtMsg);
        txtTimer = otpVerificationDialog.findViewById(R.id.txtTimer);
        btnResend = otpVerificationDialog.findViewById(R.id.btnResend);
        btnCancelOTP = otpVerificationDialog.findViewById(R.id.btnCancelOTP);
        btnVerify = otpVerificationDialog.findViewById(R.id.btnVerify);
        edtOtp = otpVerificationDialog.findViewById(R.id.edtOtp);
        txtMsg.setText("Please wait while verify your contact number!");
        btnResend.setVisibility(View.GONE);
        // This listener is replaced further down by the lambda that calls
        // UpdateFrontUserMobileNumberafterresend, since a view keeps only its last click listener.
        btnResend.setOnClickListener(this);
        btnCancelOTP.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnVerify.setBackgroundColor(ContextCompat.getColor(mContext, R.color.nav_textcolor));
        btnVerify.setEnabled(false);
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only checks that something is typed; the length and content of the OTP are left
                // to the server.
                if (edtOtp.getText().length() > 0) {
                    btnVerify.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBlueText));
                    btnVerify.setEnabled(true);
                } else {
                    btnVerify.setBackgroundColor(ContextCompat.getColor(mContext, R.color.nav_textcolor));
                    btnVerify.setEnabled(false);
                }
            }
        });
        preferencessesettings = mContext.getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);
        // The limit is stored in minutes in the Settings preferences and multiplied by 60000 for
        // milliseconds, ticking every second; with 2 the timer runs 120000 ms, and with the
        // default 0 it finishes almost at once and shows Resend.
        countDownTimer = new CountDownTimer(((preferencessesettings.getInt("OTPVerificationTimeLimit", 0)) * 60000), 1000) {
            public void onTick(long millisUntilFinished) {

                txtTimer.setEnabled(false);
                // Shows minutes and seconds, each padded to two digits: 150000 ms left gives 150
                // s, 2 minutes and 30 seconds, displayed as "02 : 30". The value named inHours is
                // the minute count modulo 60.
                Long serverUptimeSeconds =
                        (millisUntilFinished / 1000);
                Long inMinutes = serverUptimeSeconds / 60;
                Long inSeconds = (serverUptimeSeconds % 60);
                Long inHours = inMinutes % 60;
                String strSeconds = Long.toString(inSeconds);
                String strInHours = Long.toString(inHours);
                if (inHours < 10)
                    strInHours = "0" + strInHours;
                if (inSeconds < 10)
                    strSeconds = "0" + strSeconds;
                String countdown = String.format(strInHours + " : " + strSeconds);
                txtTimer.setText(countdown);

            }

            // When time runs out the timer text is hidden and Resend and Cancel are shown.
            public void onFinish() {
                txtTimer.setVisibility(View.GONE);
                btnCancelOTP.setVisibility(View.VISIBLE);
                btnResend.setVisibility(View.VISIBLE);

            }
        }.start();

        btnResend.setOnClickListener(view -> {
            UpdateFrontUserMobileNumberafterresend(phoneNumber,
                    ccp_getFullNumber.getSelectedCountryCodeAsInt() + "");
        });

    }

    /**
     * Repeats the number-update request from the OTP dialog's Resend button; on success it hides
     * Resend and restarts the countdown, reusing the preferences read in mapOtpDialogWidget.
     */
    private void UpdateFrontUserMobileNumberafterresend(String phoneNumber, String countryCode) {
        progressDialog.show();
        Log.e("phoneNumber", "" + phoneNumber);
        String updateFrontURL = "http://203.0.113.10:744/aPi/api/UpdateFrontUserMobileNumber?frontUserId=" + userId + "&phoneNumber=" + phoneNumber + "&countrycode=" + countryCode;
        Log.e("UpdateFrontUserNumber", "" + updateFrontURL);
        asyncWebServiceLoader.getStringResult(Request.Method.POST, updateFrontURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {


                        txtTimer.setVisibility(View.VISIBLE);
                        btnResend.setVisibility(View.GONE);

                        // A zero limit skips the countdown, and the timer text just asks the user
                        // to resend.
                        if ((preferencessesettings.getInt("OTPVerificationTimeLimit", 0)) != 0) {

                            // The running timer is cancelled before a new one starts so two timers
                            // do not write into txtTimer together.
                            countDownTimer.cancel();
                            countDownTimer = new CountDownTimer(((preferencessesettings.getInt("OTPVerificationTimeLimit", 0)) * 60000), 1000) {
                                public void onTick(long millisUntilFinished) {

                                    Long serverUptimeSeconds = (millisUntilFinished / 1000);
                                    Long inMinutes = serverUptimeSeconds / 60;
                                    Long inSeconds = (serverUptimeSeconds % 60);
                                    Long inHours = inMinutes % 60;
                                    String strSeconds = Long.toString(inSeconds);
                                    String strInHours = Long.toString(inHours);
                                    if (inHours < 10)
                                        strInHours = "0" + strInHours;
                                    if (inSeconds < 10)
                                        strSeconds = "0" + strSeconds;
                                    String countdown = String.format(strInHours + " : " + strSeconds);
                                    txtTimer.setText(countdown);
                                }

                                // Unlike the first countdown, this one keeps the timer view
                                // visible, turns it into a resend prompt and enables it.
                                public void onFinish() {
                                    txtTimer.setText("Resend Verification Code");
                                    txtTimer.setEnabled(true);
                                    btnResend.setVisibility(View.VISIBLE);
                                }
                            }.start();

                        } else {
                            txtTimer.setText("Resend Verification Code");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
                Log.e("UpdateFrontNumber", "" + response);
            }
        });


    }


    /**
     * Checks every field rather than stopping at the first failure, so all error labels are
     * updated in one pass; returns false if any check failed.
     */
    private boolean validateEditDialog() {
        Boolean Validate = true;
        if (Utils.isEmpty(edtFirstNameDialog.getText().toString())) {
            edtFirstNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
            txtFirstNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.holo_red_dark));
            txtErrorFirstNameDialog.setText(R.string.empty_field);
            txtErrorFirstNameDialog.setVisibility(View.VISIBLE);
            Validate = false;
        } else {
            edtFirstNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
            txtFirstNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
            txtErrorFirstNameDialog.setVisibility(View.GONE);
        }

        // The company phone is optional: empty passes, while 1 to 6 characters fail, so "12345"
        // shows the 7-digit error and "" does not.
        if (edtCompanyPhoneNoDialog.getText().toString().length() < 7 && !edtCompanyPhoneNoDialog.getText().toString().isEmpty()) {
            edtCompanyPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtCompanyPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorCompanyPhoneNoDialog.setText("Phone No Must have 7 digits");
            txtErrorCompanyPhoneNoDialog.setVisibility(View.VISIBLE);
            Validate = false;
        } else {
            edtCompanyPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
            txtCompanyPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
            txtErrorCompanyPhoneNoDialog.setVisibility(View.GONE);
        }

        // TIN and company name are required only when the loaded profile has a company; without
        // one these fields are hidden and always pass.
        if (IsCompanyAddressAvailable && Utils.isEmpty(edtCompanyTinNoDialog.getText().toString())) {
            edtCompanyTinNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card, 0, R.drawable.error, 0);
            txtCompanyTinNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.holo_red_dark));
            txtErrorCompanyTinNoDialog.setText(R.string.empty_field);
            txtErrorCompanyTinNoDialog.setVisibility(View.VISIBLE);
            Validate = false;
        } else {
            edtCompanyTinNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0);
            txtCompanyTinNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
            txtErrorCompanyTinNoDialog.setVisibility(View.GONE);
        }

        if (IsCompanyAddressAvailable && Utils.isEmpty(edtCompanyNameDialog.getText().toString())) {
            edtCompanyNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_company, 0, R.drawable.error, 0);
            txtCompanyNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.holo_red_dark));
            txtErrorCompanyNameDialog.setText(R.string.empty_field);
            txtErrorCompanyNameDialog.setVisibility(View.VISIBLE);
            Validate = false;
        } else {
            edtCompanyNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_company, 0, 0, 0);
            txtCompanyNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
            txtErrorCompanyNameDialog.setVisibility(View.GONE);
        }


        // The personal phone is required and needs at least 7 characters; the third branch covers
        // every remaining case, so the error is cleared for lengths of 7 or more.
        if (Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorPhoneNoDialog.setText(getResources().getString(R.string.empty_field));
            txtErrorPhoneNoDialog.setVisibility(View.VISIBLE);
            Validate = false;
        } else if (edtPhoneNoDialog.getText().toString().length() < 7) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorPhoneNoDialog.setText("Phone No Must have 7 digits");
            txtErrorPhoneNoDialog.setVisibility(View.VISIBLE);
            Validate = false;
        } else if (edtPhoneNoDialog.getText().toString().length() >= 7 && !Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
            edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
            txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
            txtErrorPhoneNoDialog.setVisibility(View.GONE);
        }

        return Validate;
    }

    /**
     * method to update user profile
     */
    private void editProfileApi() {
        // Sends the edit dialog's current values as a POST body, so the dialog's widgets must
        // still be bound when this runs, which is why callers dismiss the dialog only after
        // calling it.
        progressDialog.show();

        String FirstName;
        String LastName;


        // The full name is split at the first space: "First Middle Last" gives FirstName "First"
        // and LastName "Middle Last"; a name with no space is sent whole with an empty LastName.
        if (edtFirstNameDialog.getText().toString().contains(" ")) {
            FirstName = edtFirstNameDialog.getText().toString().substring(0, edtFirstNameDialog.getText().toString().indexOf(" "));
            LastName = edtFirstNameDialog.getText().toString().substring(edtFirstNameDialog.getText().toString().indexOf(" ") + 1);

        } else {
            FirstName = edtFirstNameDialog.getText().toString();
            LastName = "";
        }


        // Company fields are sent even when hidden, carrying whatever the dialog was prefilled
        // with.
        HashMap<String, String> map = new HashMap<>();
        map.put("Email", edtEmailDialog.getText().toString());
        map.put("FirstName", FirstName);
        map.put("LastName", LastName);
        map.put("CompanyName", edtCompanyNameDialog.getText().toString());
        map.put("TINno", edtCompanyTinNoDialog.getText().toString());
        map.put("CompanyPhone", edtCompanyPhoneNoDialog.getText().toString());
        map.put("Phone", edtPhoneNoDialog.getText().toString());
        map.put("FrontUserId", "" + userId);
        String editProfileURL = "http://203.0.113.10:744/aPi/api/UpdateFrontUserProfile";

        asyncWebServiceLoader.getStringResult(Request.Method.POST, editProfileURL, map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        // On success the profile is reloaded so the read-only fields and addresses
                        // show the saved values; a false Success is silent.
                        Toast.displayError(mContext, "Profile Edited Successfully");
                        getUserProfileData();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();

            }
        });

    }


    //////////////////////////////////////////////////Reset Password////////////////////////////////////////////////////////////////////


    /**
     * method to reset password
     */
    private void resetPassword() {
        // Builds a new cancelable reset-password dialog on each tap and then binds its widgets;
        // btnReset and btnCancelReset in onClick rely on this binding.
        dialogResetPwd = new Dialog(mContext);
        dialogResetPwd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogResetPwd.setContentView(R.layout.fragment_resetpassword);
        dialogResetPwd.setCancelable(true);
        dialogResetPwd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogResetPwd.show();
        dialogResetPwd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogWidgetRestPassword();
    }

    /**
     * Method to initialize components
     */
    private void mapDialogWidgetRestPassword() {

        // Binds the reset dialog's fields and attaches live checks that mirror
        // validationResetPassword, so errors update while typing and are checked again on Reset.
        txtErrorConfirmPasswordReg = (TextView) dialogResetPwd.findViewById(R.id.txtErrorConfirmPasswordReg);
        txtConfirmPasswordReg = (TextView) dialogResetPwd.findViewById(R.id.txtConfirmPasswordReg);
        txtErrorPasswordReg = (TextView) dialogResetPwd.findViewById(R.id.txtErrorPasswordReg);
        txtPasswordReg = (TextView) dialogResetPwd.findViewById(R.id.txtPasswordReg);
        txtErrorOldPasseword = (TextView) dialogResetPwd.findViewById(R.id.txtErrorOldPasseword);
        txtOldPassword = (TextView) dialogResetPwd.findViewById(R.id.txtOldPassword);
        edtOldPassword = (EditText) dialogResetPwd.findViewById(R.id.edtOldPassword);
        edtOldPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtPasswordReg = (EditText) dialogResetPwd.findViewById(R.id.edtPasswordReg);
        edtPasswordReg.setTransformationMethod(new PasswordTransformationMethod());
        edtConfirmPasswordReg = (EditText) dialogResetPwd.findViewById(R.id.edtConfirmPasswordReg);

        Utils.setVectorDrawable(edtOldPassword, 0, getResources().getDrawable(R.drawable.passwordblack));
        Utils.setVectorDrawable(edtPasswordReg, 0, getResources().getDrawable(R.drawable.passwordblack));
        Utils.setVectorDrawable(edtConfirmPasswordReg, 0, getResources().getDrawable(R.drawable.passwordblack));

        edtOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // Typing in the old-password field only clears its error; whether it is empty is
                // checked on Reset.
                txtOldPassword.setBackground(ContextCompat.getDrawable(mContext, R.color.colorAccent));
                txtErrorOldPasseword.setVisibility(View.GONE);

            }
        });

        edtPasswordReg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The new password must be 6 to 20 characters: "abc" shows the minimum error, a
                // 21-character value shows the maximum error.
                if (Utils.isEmpty(edtPasswordReg.getText().toString())) {
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
                    txtErrorPasswordReg.setText(getResources().getString(R.string.empty_field));
                    txtErrorPasswordReg.setVisibility(View.VISIBLE);
                } else if (edtPasswordReg.getText().toString().length() < 6) {
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
                    txtErrorPasswordReg.setText("Password must have 6 characters");
                    txtErrorPasswordReg.setVisibility(View.VISIBLE);

                } else if (edtPasswordReg.getText().toString().length() > 20) {
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
                    txtErrorPasswordReg.setText("Password must not exceed 20 characters");
                    txtErrorPasswordReg.setVisibility(View.VISIBLE);
                } else {
                    txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.colorAccent));
                    txtErrorPasswordReg.setVisibility(View.GONE);
                }
            }
        });

        edtConfirmPasswordReg.setTransformationMethod(new PasswordTransformationMethod());
        btnReset = (Button) dialogResetPwd.findViewById(R.id.btnReset);
        btnCancelReset = (Button) dialogResetPwd.findViewById(R.id.btnCancelReset);
        edtConfirmPasswordReg.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnReset.setOnClickListener(this);
        btnCancelReset.setOnClickListener(this);
        // Returning false lets the default IME action still run after the keyboard is hidden.
        edtConfirmPasswordReg.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                edtConfirmPasswordReg.clearFocus();
                InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(edtConfirmPasswordReg.getWindowToken(), 0);

            }
            return false;

        });

        edtConfirmPasswordReg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Utils.isEmpty(edtConfirmPasswordReg.getText().toString())) {
                    txtConfirmPasswordReg.setBackground(ContextCompat.getDrawable(context, R.color.holo_red_dark));
                    txtErrorConfirmPasswordReg.setText(getString(R.string.empty_field));
                    txtErrorConfirmPasswordReg.setVisibility(View.VISIBLE);
                } else if (!edtPasswordReg.getText().toString().equalsIgnoreCase(edtConfirmPasswordReg.getText().toString())) {
                    txtConfirmPasswordReg.setBackground(ContextCompat.getDrawable(context, R.color.holo_red_dark));
                    txtErrorConfirmPasswordReg.setText("Password didn't match");
                    txtErrorConfirmPasswordReg.setVisibility(View.VISIBLE);

                } else {
                    txtConfirmPasswordReg.setBackground(ContextCompat.getDrawable(context, R.color.colorAccent));
                    txtErrorConfirmPasswordReg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * method to show the dialog for adding a delivery address
     */
    void showAddAddressDialog(Boolean cancel) {


        // Clears the place names and mainId so earlier GPS results do not preselect or trigger the
        // pick-manually messages in the new dialog. With cancel false the dialog cannot be
        // dismissed and its Cancel button is hidden.
        area = "";
        city = "";
        state = "";
        country = "";
        mainId = 0;
        dialogDeliveryAddress = new Dialog(mContext);
        dialogDeliveryAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeliveryAddress.setContentView(R.layout.dialog_delivery_address);
        dialogDeliveryAddress.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogDeliveryAddress.setCancelable(cancel);
        dialogDeliveryAddress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogDeliveryAddress.show();
        mapDialogWidget(cancel);
    }


    /**
     * Applies all three checks in one pass, updating every error label, and returns false if any
     * failed; the confirm field must equal the new password exactly, case included.
     */
    private boolean validationResetPassword() {
        Boolean FlagReset = true;
        if (Utils.isEmpty(edtOldPassword.getText().toString())) {
            txtOldPassword.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorOldPasseword.setText(getResources().getString(R.string.empty_field));
            txtErrorOldPasseword.setVisibility(View.VISIBLE);
            FlagReset = false;
        } else {
            txtOldPassword.setBackground(ContextCompat.getDrawable(mContext, R.color.colorAccent));
            txtErrorOldPasseword.setVisibility(View.GONE);
        }
        if (Utils.isEmpty(edtPasswordReg.getText().toString())) {
            txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorPasswordReg.setText(getResources().getString(R.string.empty_field));
            txtErrorPasswordReg.setVisibility(View.VISIBLE);
            FlagReset = false;
        } else if (edtPasswordReg.getText().toString().length() < 6) {
            txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorPasswordReg.setText("Password must have 6 characters");
            txtErrorPasswordReg.setVisibility(View.VISIBLE);
            FlagReset = false;
        } else if (edtPasswordReg.getText().toString().length() > 20) {
            txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
            txtErrorPasswordReg.setText("Password must not exceed 20 characters");
            txtErrorPasswordReg.setVisibility(View.VISIBLE);
            FlagReset = false;
        } else {
            txtPasswordReg.setBackground(ContextCompat.getDrawable(mContext, R.color.colorAccent));
            txtErrorPasswordReg.setVisibility(View.GONE);
        }
        if (Utils.isEmpty(edtConfirmPasswordReg.getText().toString())) {
            txtConfirmPasswordReg.setBackground(ContextCompat.getDrawable(context, R.color.holo_red_dark));
            txtErrorConfirmPasswordReg.setText(getString(R.string.empty_field));
            txtErrorConfirmPasswordReg.setVisibility(View.VISIBLE);
            FlagReset = false;
        } else if (!edtPasswordReg.getText().toString().equals(edtConfirmPasswordReg.getText().toString())) {
            txtConfirmPasswordReg.setBackground(ContextCompat.getDrawable(context, R.color.holo_red_dark));
            txtErrorConfirmPasswordReg.setText("Password didn't match");
            txtErrorConfirmPasswordReg.setVisibility(View.VISIBLE);
            FlagReset = false;
        } else {
            txtConfirmPasswordReg.setBackground(ContextCompat.getDrawable(context, R.color.colorAccent));
            txtErrorConfirmPasswordReg.setVisibility(View.GONE);
        }

        return FlagReset;
    }


    /**
     * Method to change password
     */
    private void doResetPassword() {
        // The passwords travel as query parameters, escaped with Uri.encode so characters such as
        // & or spaces do not break the query string.
        progressDialog.show();
        String str = "http://203.0.113.10:744/aPi/api/UpdatePasswordUserFront?frontuserid=" + userId + "&oldpassword=" +
                Uri.encode(edtOldPassword.getText().toString()) + "&newpassword=" + Uri.encode(edtPasswordReg.getText().toString());
        HashMap<String, String> map = new HashMap<>();

        asyncWebServiceLoader.getStringResult(Request.Method.GET, str, map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("Success");

                    if (success) {
                        Toast.displayError(mContext, "Password Reset Successfully");

                    } else {

                        // On a false Success the server's first Message entry is shown; a missing
                        // or empty Message array throws JSONException, which is only logged.
                        JSONArray jsonArrayReset = jsonObject.getJSONArray("Message");
                        String errorReset = jsonArrayReset.getString(0);
                        Toast.displayError(mContext, errorReset);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });

    }


    //////////////////////////////////////////////////Edit Profile////////////////////////////////////////////////////////////////////


    /**
     * Edit Profile dialog
     */
    private void editProfile() {
        // The dialog is not cancelable, so it closes only through btnCancelDialog, btnEditDialog
        // or a verified OTP; it is shown at the end of mapDialogWidgetEditProfile once its fields
        // are filled.
        dialogEditProfile = new Dialog(mContext);
        dialogEditProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEditProfile.setContentView(R.layout.dialog_editprofile);
        dialogEditProfile.setCancelable(false);
        dialogEditProfile.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogEditProfile.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogWidgetEditProfile(dialogEditProfile);
    }

    /**
     * Method to initialize components
     */
    private void mapDialogWidgetEditProfile(Dialog dialogEditProfile) {
        // Binds the edit dialog's widgets into fields shared with validateEditDialog and
        // editProfileApi, attaches live checks, prefills the values from the last profile load and
        // finally shows the dialog.
        edtEmailDialog = dialogEditProfile.findViewById(R.id.edtEmailDialog);
        edtCountryDialog = dialogEditProfile.findViewById(R.id.edtCountryDialog);
        edtCompanyNameDialog = dialogEditProfile.findViewById(R.id.edtCompanyNameDialog);
        edtCompanyTinNoDialog = dialogEditProfile.findViewById(R.id.edtCompanyTinNoDialog);
        edtCompanyPhoneNoDialog = dialogEditProfile.findViewById(R.id.edtCompanyPhoneNoDialog);
        edtFirstNameDialog = dialogEditProfile.findViewById(R.id.edtFirstNameDialog);
        edtPhoneNoDialog = dialogEditProfile.findViewById(R.id.edtPhoneNoDialog);
        ccp_getFullNumber = dialogEditProfile.findViewById(R.id.ccp_getFullNumber);
        // Both country pickers are tied to the same phone field; the code read in onClick and in
        // the OTP requests comes from ccp_getFullNumber.
        ccp_getFullNumber.registerCarrierNumberEditText(edtPhoneNoDialog);
        ccp_getFullNumber1 = dialogEditProfile.findViewById(R.id.ccp_getFullNumber1);
        ccp_getFullNumber1.registerCarrierNumberEditText(edtPhoneNoDialog);
        spnCountryDialog = dialogEditProfile.findViewById(R.id.spnCountryDialog);
        txtErrorPhoneNoDialog = dialogEditProfile.findViewById(R.id.txtErrorPhoneNoDialog);
        txtFirstNameDialog = dialogEditProfile.findViewById(R.id.txtFirstNameDialog);
        txtEmailDialog = dialogEditProfile.findViewById(R.id.txtEmailDialog);
        txtErrorEmailDialog = dialogEditProfile.findViewById(R.id.txtErrorEmailDialog);
        txtFirstNameDialog = dialogEditProfile.findViewById(R.id.txtFirstNameDialog);
        txtCompanyTinNoDialog = dialogEditProfile.findViewById(R.id.txtCompanyTinNoDialog);
        txtErrorCompanyTinNoDialog = dialogEditProfile.findViewById(R.id.txtErrorCompanyTinNoDialog);
        txtCompanyPhoneNoDialog = dialogEditProfile.findViewById(R.id.txtCompanyPhoneNoDialog);
        txtErrorCompanyPhoneNoDialog = dialogEditProfile.findViewById(R.id.txtErrorCompanyPhoneNoDialog);
        llCompanyInformationEdit = dialogEditProfile.findViewById(R.id.llCompanyInformationEdit);
        txtErrorFirstNameDialog = dialogEditProfile.findViewById(R.id.txtErrorFirstNameDialog);
        txtCompanyNameDialog = dialogEditProfile.findViewById(R.id.txtCompanyNameDialog);
        txtErrorCompanyNameDialog = dialogEditProfile.findViewById(R.id.txtErrorCompanyNameDialog);
        txtPhoneNoDialog = dialogEditProfile.findViewById(R.id.txtPhoneNoDialog);
        lyLinearLogin = dialogEditProfile.findViewById(R.id.lyLinearLogin);

        Utils.setVectorDrawable(edtCompanyNameDialog, 0, getResources().getDrawable(R.drawable.ic_building));
        Utils.setVectorDrawable(edtCompanyTinNoDialog, 0, getResources().getDrawable(R.drawable.ic_credit_card));
        Utils.setVectorDrawable(edtEmailDialog, 0, getResources().getDrawable(R.drawable.action_emailat));
        Utils.setVectorDrawable(edtFirstNameDialog, 0, getResources().getDrawable(R.drawable.name));
        Utils.setVectorDrawable(edtCountryDialog, 0, getResources().getDrawable(R.drawable.country));

        // The country spinner is read-only; GetCountriesForEdit gives it a single fixed entry.
        spnCountryDialog.setEnabled(false);
        mapCountries = new ArrayList<>();

        // Hides the company inputs for profiles without a company, matching the checks that skip
        // them in validateEditDialog.
        if (!IsCompanyAddressAvailable) {
            llCompanyInformationEdit.setVisibility(View.GONE);
        }

        // These watchers are attached before the setText calls further down, so prefilling runs
        // them once and an empty stored value shows its error as soon as the dialog opens.
        edtFirstNameDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Utils.isEmpty(edtFirstNameDialog.getText().toString())) {
                    edtFirstNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, R.drawable.error, 0);
                    txtFirstNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.holo_red_dark));
                    txtErrorFirstNameDialog.setText(R.string.empty_field);
                    txtErrorFirstNameDialog.setVisibility(View.VISIBLE);
                } else {
                    edtFirstNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.name, 0, 0, 0);
                    txtFirstNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
                    txtErrorFirstNameDialog.setVisibility(View.GONE);
                }

            }
        });

        edtCompanyPhoneNoDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs in onTextChanged instead of afterTextChanged, with the same rule as
                // validateEditDialog: empty passes, under 7 characters fails.
                if (edtCompanyPhoneNoDialog.getText().toString().length() < 7 && !edtCompanyPhoneNoDialog.getText().toString().isEmpty()) {
                    edtCompanyPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtCompanyPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
                    txtErrorCompanyPhoneNoDialog.setText("Phone No Must have 7 digits");
                    txtErrorCompanyPhoneNoDialog.setVisibility(View.VISIBLE);
                } else {
                    edtCompanyPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                    txtCompanyPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
                    txtErrorCompanyPhoneNoDialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtCompanyTinNoDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utils.isEmpty(edtCompanyTinNoDialog.getText().toString())) {
                    edtCompanyTinNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card, 0, R.drawable.error, 0);
                    txtCompanyTinNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.holo_red_dark));
                    txtErrorCompanyTinNoDialog.setText(R.string.empty_field);
                    txtErrorCompanyTinNoDialog.setVisibility(View.VISIBLE);
                } else {
                    edtCompanyTinNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0);
                    txtCompanyTinNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
                    txtErrorCompanyTinNoDialog.setVisibility(View.GONE);
                }
            }
        });

        edtCompanyNameDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utils.isEmpty(edtCompanyNameDialog.getText().toString())) {
                    edtCompanyNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_company, 0, R.drawable.error, 0);
                    txtCompanyNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.holo_red_dark));
                    txtErrorCompanyNameDialog.setText(R.string.empty_field);
                    txtErrorCompanyNameDialog.setVisibility(View.VISIBLE);
                } else {
                    edtCompanyNameDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_company, 0, 0, 0);
                    txtCompanyNameDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
                    txtErrorCompanyNameDialog.setVisibility(View.GONE);
                }
            }
        });

        edtPhoneNoDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
                    edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
                    txtErrorPhoneNoDialog.setText(getResources().getString(R.string.empty_field));
                    txtErrorPhoneNoDialog.setVisibility(View.VISIBLE);


                } else if (edtPhoneNoDialog.getText().toString().length() < 7) {
                    edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.error, 0);
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, R.color.holo_red_dark));
                    txtErrorPhoneNoDialog.setText("Phone No Must have 7 digits");
                    txtErrorPhoneNoDialog.setVisibility(View.VISIBLE);

                } else if (edtPhoneNoDialog.getText().toString().length() >= 7 && !Utils.isEmpty(edtPhoneNoDialog.getText().toString())) {
                    edtPhoneNoDialog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, 0, 0);
                    txtPhoneNoDialog.setBackground(ContextCompat.getDrawable(mContext, android.R.color.darker_gray));
                    txtErrorPhoneNoDialog.setVisibility(View.GONE);
                }
            }
        });

        // The edit dialog's country spinner always shows this one fixed name, whatever country the
        // stored addresses use.
        GetCountriesForEdit("Uganda");

        btnCancelDialog = (Button) dialogEditProfile.findViewById(R.id.btnCancelDialog);
        btnEditDialog = (Button) dialogEditProfile.findViewById(R.id.btnEditDialog);

        spnCountryDialog.setOnItemSelectedListener(this);
        btnCancelDialog.setOnClickListener(this);
        btnEditDialog.setOnClickListener(this);

        // A known email is locked; a profile without one lets the user type it, and editProfileApi
        // sends the field either way.
        if (Email != null && Email.length() > 0) {
            edtEmailDialog.setText(Email);
            edtEmailDialog.setEnabled(false);
        } else {
            edtEmailDialog.setText("");
            edtEmailDialog.setEnabled(true);
        }

        // These values come from the last getUserProfileData call, so opening the dialog before
        // that call finishes leaves them at their initial values.
        edtFirstNameDialog.setText(Name);
        edtCompanyNameDialog.setText(CompanyName);
        edtCompanyTinNoDialog.setText(TinNo);
        edtCompanyPhoneNoDialog.setText(CompanyPhoneNo);
        edtPhoneNoDialog.setText(Phone);


        edtPhoneNoDialog.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        edtPhoneNoDialog.clearFocus();
                        InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(edtPhoneNoDialog.getWindowToken(), 0);

                    }
                    return false;

                }
        );
        // Shown only after all fields are bound and filled, so no listener sees a half-built
        // dialog.
        dialogEditProfile.show();
    }


    /**
     * Method to set country spinner
     */
    private void GetCountriesForEdit(String CountryName) {
        // Fills the edit dialog's country spinner with the one given name and disables it, so
        // position 0 is the only selection.
        List<String> CountryCriteria = new ArrayList<>();
        CountryCriteria.add(CountryName);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, CountryCriteria);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnCountryDialog.setAdapter(adapter);
        spnCountryDialog.setEnabled(false);
    }

    /**
     * Method to initialize components
     */
    private void mapDialogWidget(Boolean cancel) {
        // Binds the address dialog, fills the city list for state id 1, resets the area spinner to
        // its placeholder, and wires each spinner so choosing a city loads its areas.
        txtAddressOneDialogRed = dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialogRed);
        txtAddressTwoDialogRed = dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialogRed);
        txtAddressOneDialog = dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialog);
        txtErrorAddressOneDialog = dialogDeliveryAddress.findViewById(R.id.txtErrorAddressOneDialog);
        txtAddressTwoDialog = dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialog);
        txtErrorAddressTwoDialog = dialogDeliveryAddress.findViewById(R.id.txtErrorAddressTwoDialog);
        txtErrorSpnCounttry = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCounttry);
        txtErrorSpnState = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnState);
        txtErrorSpnCity = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCity);
        txtErrorSpnArea = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnArea);
        scrollViewDialog = dialogDeliveryAddress.findViewById(R.id.scrollViewDialog);
        edtAddressOne = dialogDeliveryAddress.findViewById(R.id.edtAddressOneDialog);
        edtAddressTwo = dialogDeliveryAddress.findViewById(R.id.edtAddressTwoDialog);
        Button btnCancelAddressDialog = dialogDeliveryAddress.findViewById(R.id.btnCancelDialog);
        // For the forced dialog shown when the profile has no addresses the Cancel button is
        // hidden, so Save is the only way out.
        if (!cancel) {
            btnCancelAddressDialog.setVisibility(View.GONE);
        }
        Button btnSaveAddressDialog = dialogDeliveryAddress.findViewById(R.id.btnSaveAddressDialog);
        spnCountry = dialogDeliveryAddress.findViewById(R.id.spnCountry);
        spnState = dialogDeliveryAddress.findViewById(R.id.spnState);
        Button btnGpsLocation = dialogDeliveryAddress.findViewById(R.id.btnGpsLocation);
        spnCity = dialogDeliveryAddress.findViewById(R.id.spnCity);
        spnArea = dialogDeliveryAddress.findViewById(R.id.spnArea);

        Utils.setVectorDrawable(edtAddressOne, 0, context.getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(edtAddressTwo, 0, context.getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(btnGpsLocation, 0, context.getResources().getDrawable(R.drawable.ic_action_location));

        mapCountries = new ArrayList<>();

        // The city list is loaded for state id 1 directly, and the area spinner starts as a
        // disabled placeholder until a city is chosen.
        spnCity.setEnabled(true);

        // spinner city and area
        GetCity(1);
        addData("area", spnArea);


        // Selecting the placeholder resets the area spinner; later country positions change
        // nothing here.
        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i <= 0)
                    addData("area", spnArea);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // stateList includes the placeholder, so position i maps straight to stateList.get(i); a
        // real state loads its cities and enables the city spinner, and the placeholder resets the
        // areas.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (i > 0) {
                    if (stateList.get(i).getId() != 0) {

                        stateId = stateList.get(i).getId();
                        Log.e("state id selected", "" + stateId);
                        GetCity(stateId);
                        spnCity.setEnabled(true);
                        spnState.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dropdownblack));
                    } else {
                        Toast.displayMessage(mContext, "Please select State");
                    }
                } else {
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Position 0 is the placeholder and resets the area spinner; any later position loads the
        // areas for that city.
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    if (mapCity.size() > 0) {
                        // Spinner positions are one ahead of mapCity because of the placeholder:
                        // position 3 reads mapCity.get(2).
                        cityId = Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);
                        GetArea(cityId);
                        spnArea.setEnabled(true);
                        spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnCity.setVisibility(View.GONE);
                    }
                } else {
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnGpsLocation.setOnClickListener(view -> getLocation());

        // Picking a real area only clears its error styling; the id is read later in the save
        // handler.
        spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    if (mapArea.size() > 0) {
                        spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnArea.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The dialog closes only when validation passes, and it closes before the request answers,
        // so a failed save shows nothing further.
        btnSaveAddressDialog.setOnClickListener(view -> {
            if (validation()) {
                // Country and state ids are sent as 1 and the zip code as empty; only the city and
                // area come from the spinners, offset by one for their placeholders.
                AddUserAddresses(edtAddressOne.getText().toString(), edtAddressTwo.getText().toString(),
                        1, 1,
                        Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id")),
                        Integer.parseInt(mapArea.get(spnArea.getSelectedItemPosition() - 1).get("Id")), "");

                dialogDeliveryAddress.dismiss();
            }
        });

        // Typing in the first address line clears its error straight away; emptiness is checked
        // again by validation on save.
        edtAddressOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
                txtErrorAddressOneDialog.setVisibility(View.GONE);
                txtAddressOneDialog.setVisibility(View.VISIBLE);
                txtAddressOneDialogRed.setVisibility(View.GONE);

            }
        });

        btnCancelAddressDialog.setOnClickListener(view -> dialogDeliveryAddress.dismiss());

    }

    /**
     * Method to show country spinner
     */
    private void GetCountries() {
        // Sets a single fixed country on the address dialog's country spinner, disables it, and
        // loads the states of country id 1.
        List<String> CountryCriteria = new ArrayList<>();
        CountryCriteria.add("Uganda");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, CountryCriteria);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnCountry.setAdapter(adapter);
        spnCountry.setEnabled(false);
        GetState(1);
        spnState.setEnabled(true);
        spnCountry.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
    }

    //region GPS To Lat Long

    /**
     * method to get location
     */
    public void getLocation() {
        // Clears previous place names, takes a fix from GPSTracker and, when both a location and
        // the network are available, starts reverse geocoding; with no fix nothing happens and no
        // message is shown.
        area = "";
        city = "";
        state = "";
        country = "";
        mainId = 0;
        posts = new ArrayList<>();
        GPSTracker gpsTracker = new GPSTracker(context);
        Location myLocation = gpsTracker.getLocation();

        if (myLocation != null) {
            if (!Utils.isOnline(context)) {
                Toast.displayError(context, "No Network Available...!Try Later");
            } else {
                getData(myLocation);
            }
        }
    }

    /**
     * Requests reverse geocoding for the fix and stores the first result's address components in
     * posts before fetchData maps them onto the place-name fields.
     */
    private void getData(Location myLocation) {
        progressDialog.show();
        posts = new ArrayList<>();
        // Latitude and longitude are sent as "lat,lng" text in the address parameter.
        String requestUrl = "https://maps.googleapis.com/maps/api/geocode/json?address=" + myLocation.getLatitude() + "," + myLocation.getLongitude() + "&sensor=true" + "&key=YOUR_GOOGLE_MAPS_API_KEY";

        asyncWebServiceLoader.getStringResult(Request.Method.GET, requestUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("on Response", response);
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    String status = jsonObject1.getString("status");
                    // Any status other than OK, such as no results, only dismisses the progress
                    // dialog and leaves the place names empty.
                    if (status.equalsIgnoreCase("OK")) {
                        JSONArray Results = jsonObject1.getJSONArray("results");
                        // Only the first result is used; its address_components list can hold
                        // route, locality, area and country entries.
                        JSONObject zero = Results.getJSONObject(0);
                        JSONArray address_components = zero.getJSONArray("address_components");

                        for (int i = 0; i < address_components.length(); i++) {
                            JSONObject zero2 = address_components.getJSONObject(i);
                            GPSData posts1 = new GPSData();
                            posts1.setLong_name(zero2.getString("long_name"));
                            JSONArray mtypes = zero2.getJSONArray("types");
                            List<String> typesList = new ArrayList<>();
                            for (int j = 0; j < mtypes.length(); j++) {
                                typesList.add(mtypes.getString(j));
                            }
                            posts1.setTypes(typesList);
                            posts.add(posts1);
                        }
                        progressDialog.dismiss();

                        // The progress dialog is dismissed before fetchData so the lookup started
                        // from equals() can show its own.
                        fetchData();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();


            }
        });
    }

    /**
     * Method to read city, state, country and area from the geocoded address components
     */
    public void fetchData() {
        // Walks every component and every type it lists, passing each pair to equals(), which
        // records recognised names in the place fields; matched names are also appended to a local
        // text that nothing reads.
        final StringBuilder addressText = new StringBuilder();
        if (posts.size() > 0) {
            for (int i = 0; i < posts.size(); i++) {
                List<String> list = new ArrayList<>();
                list = posts.get(i).getTypes();
                for (int j = 0; j < list.size(); j++) {
                    // A component listing several recognised types is handled once per type, so
                    // the same name can fill more than one field.
                    if (equals(list.get(j), posts.get(i).getLong_name())) {
                        addressText.append(posts.get(i).getLong_name() + " ,");
                    }
                }
            }
        }
    }

    /**
     * Overloads equals with two strings; it does not override Object.equals. Recognised types
     * return true and store the long name: administrative_area_level_2 becomes city, level_1
     * becomes state, country and sublocality become country and area, and route is accepted
     * without storing anything.
     */
    public boolean equals(String Types, String LongName) {
        if (Types.equalsIgnoreCase("route")) {
            return true;
        } else if (Types.equalsIgnoreCase("administrative_area_level_2")) {
            city = LongName;
            // Reloads the city list for state id 1 now that city holds a name, so GetCity can
            // preselect the matching entry or ask for a manual choice.
            GetCity(1);
            return true;
        } else if (Types.equalsIgnoreCase("administrative_area_level_1")) {
            state = LongName;
            return true;
        } else if (Types.equalsIgnoreCase("country")) {
            country = LongName;
            return true;
        } else if (Types.equalsIgnoreCase("sublocality")) {
            area = LongName;
            return true;
        } else {
            return false;
        }
    }

    //endregion

    /**
     * Method to show data to spinner
     *
     * @param addressTo String
     * @param spnAddress Spinner Name
     */
    private void addData(String addressTo, Spinner spnAddress) {
        // Replaces the spinner's contents with one placeholder chosen by addressTo and disables
        // it; an unknown addressTo gives an empty, disabled spinner.
        List<String> AddressCriteria = new ArrayList<>();

        switch (addressTo) {
            case "state":
                AddressCriteria.add("Select State");
                break;
            case "city":
                AddressCriteria.add("Select City");
                break;
            case "area":
                AddressCriteria.add("Select Area");
                break;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, AddressCriteria);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnAddress.setAdapter(adapter);
        spnAddress.setEnabled(false);
    }

    /**
     * Method to validate the address dialog fields
     *
     * @return true if all required fields are filled
     */
    public boolean validation() {
        // Checks the first address line, city and area together and returns false if any is
        // missing; position 0 of each spinner is the placeholder and counts as missing, and the
        // second address line is optional.
        boolean validate = true;

        if (Utils.isEmpty(edtAddressOne.getText().toString())) {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, R.drawable.error, 0);
            txtErrorAddressOneDialog.setVisibility(View.VISIBLE);
            txtErrorAddressOneDialog.setText(context.getResources().getString(R.string.empty_field));
            txtAddressOneDialog.setVisibility(View.GONE);
            txtAddressOneDialogRed.setVisibility(View.VISIBLE);
            validate = false;
        } else {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
            txtErrorAddressOneDialog.setVisibility(View.GONE);
            txtAddressOneDialog.setVisibility(View.VISIBLE);
            txtAddressOneDialogRed.setVisibility(View.GONE);
        }

        if (spnCity.getSelectedItemPosition() <= 0) {
            txtErrorSpnCity.setVisibility(View.VISIBLE);
            txtErrorSpnCity.setText(R.string.city_required);
            spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            validate = false;
        } else {
            spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnCity.setVisibility(View.GONE);
        }

        if (spnArea.getSelectedItemPosition() <= 0) {
            txtErrorSpnArea.setVisibility(View.VISIBLE);
            txtErrorSpnArea.setText(R.string.area_required);
            spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            validate = false;
        } else {
            spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnArea.setVisibility(View.GONE);
        }
        return validate;
    }

    /**
     * method to get data if user has address
     */
    public void getUserProfileData() {
        // Requests the profile, fills the read-only fields from each record in Data, rebuilds the
        // address list, and opens the forced add-address dialog when the profile has no addresses.
        progressDialog.show();
        // The old list is swapped for a new empty one here, but the screen keeps showing the
        // previous adapter until the first record arrives through AddDummyData.
        myDataset = new ArrayList<>();
        String userProfileURL = "http://203.0.113.10:744/aPi/api/FrontUserProfile?userid=" + userId;

        asyncWebServiceLoader.getStringResult(Request.Method.GET, userProfileURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("User Profile :", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayData = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        // A record counts as having a company only when CompanyName is present and
                        // not empty; that flag also drives the edit dialog's required fields.
                        if (!jsonArrayData.getJSONObject(i).isNull("CompanyName") && !jsonArrayData.getJSONObject(i).getString("CompanyName").equals("")) {
                            IsCompanyAddressAvailable = true;
                            llCompanyInformation.setVisibility(View.VISIBLE);
                            txtCompanyInformation.setVisibility(View.VISIBLE);
                            edtCompanyName.setText(jsonArrayData.getJSONObject(i).getString("CompanyName"));
                            edtCompanyTinNo.setText(jsonArrayData.getJSONObject(i).getString("TINNo"));
                        } else {
                            IsCompanyAddressAvailable = false;
                            llCompanyInformation.setVisibility(View.GONE);
                            txtCompanyInformation.setVisibility(View.GONE);
                        }

                        // getString returns the text "null" for a JSON null, and the
                        // equalsIgnoreCase("null") test is what catches it; any other value is
                        // shown and kept in Email, which later locks the email field in the edit
                        // dialog.
                        if ((jsonArrayData.getJSONObject(i).getString("Email") == null && jsonArrayData.getJSONObject(i).getString("Email").equalsIgnoreCase("")) || jsonArrayData.getJSONObject(i).getString("Email").equalsIgnoreCase("null")) {
                            Log.e("111111", "nvmd");
                        } else {
                            edtEmail.setText(jsonArrayData.getJSONObject(i).getString("Email"));
                            Log.e("111111", jsonArrayData.getJSONObject(i).getString("Email"));
                            Email = jsonArrayData.getJSONObject(i).getString("Email");
                        }

                        if ((jsonArrayData.getJSONObject(i).getString("CompanyPhone") == null && jsonArrayData.getJSONObject(i).getString("CompanyPhone").equalsIgnoreCase("")) || jsonArrayData.getJSONObject(i).getString("CompanyPhone").equalsIgnoreCase("null")) {
                            Log.e("111111", "nvmd");
                        } else {
                            edtCompanyPhoneNo.setText(jsonArrayData.getJSONObject(i).getString("CompanyPhone"));
                            Log.e("111111", jsonArrayData.getJSONObject(i).getString("Email"));
                            CompanyPhoneNo = jsonArrayData.getJSONObject(i).getString("CompanyPhone");
                        }

                        // Kept as returned, even when they read "null", and used to prefill the
                        // edit dialog.
                        CompanyName = jsonArrayData.getJSONObject(i).getString("CompanyName");
                        TinNo = jsonArrayData.getJSONObject(i).getString("TINNo");

                        // Name becomes "First Last" when both parts are present and just the first
                        // name when LastName is null; a null FirstName leaves Name and the field
                        // as they were.
                        if (!jsonArrayData.getJSONObject(i).get("FirstName").toString().equalsIgnoreCase("null")) {
                            Name = jsonArrayData.getJSONObject(i).getString("FirstName");
                            if (!jsonArrayData.getJSONObject(i).get("LastName").toString().equalsIgnoreCase("null")) {
                                Name += " " + jsonArrayData.getJSONObject(i).getString("LastName");
                            }
                            edtFirstName.setText(Name);

                        }
                        edtPhoneNo.setText(jsonArrayData.getJSONObject(i).getString("Phone"));

                        Phone = jsonArrayData.getJSONObject(i).getString("Phone");

                        // A null address record or an empty array both lead to the forced
                        // add-address dialog, so a profile without an address cannot be used until
                        // one is saved.
                        if (!jsonArrayData.getJSONObject(i).get("FrontUserAddressRecord").toString().equalsIgnoreCase("null")) {
                            JSONArray jsonArrayAddress = jsonArrayData.getJSONObject(i).getJSONArray("FrontUserAddressRecord");
                            for (int j = 0; j < jsonArrayAddress.length(); j++) {
                                int FontEndCustomerId = jsonArrayAddress.getJSONObject(j).getInt("FrontEndCustomerId");
                                String Address1 = jsonArrayAddress.getJSONObject(j).getString("Address1");
                                String Address2;
                                String ZipCode;
                                // Null Address2 and ZipCode become empty strings; the other
                                // address fields are taken as returned.
                                if (!jsonArrayAddress.getJSONObject(j).get("Address2").toString().equalsIgnoreCase("null")) {
                                    Address2 = jsonArrayAddress.getJSONObject(j).getString("Address2");
                                } else {
                                    Address2 = "";
                                }

                                if (!jsonArrayAddress.getJSONObject(j).get("ZipCode").toString().equalsIgnoreCase("null")) {
                                    ZipCode = jsonArrayAddress.getJSONObject(j).getString("ZipCode");
                                } else {
                                    ZipCode = "";
                                }

                                String CityName = jsonArrayAddress.getJSONObject(j).getString("CityName");
                                String StateName = jsonArrayAddress.getJSONObject(j).getString("StateName");
                                String CountryName = jsonArrayAddress.getJSONObject(j).getString("CountryName");
                                String AreaName = jsonArrayAddress.getJSONObject(j).getString("AreaName");
                                Boolean IsCompanyaddress = jsonArrayAddress.getJSONObject(j).getBoolean("IsCompanyAddress");

                                edtCountry.setText(CountryName);
                                EdtCountryName = CountryName;

                                // Each address is appended to myDataset in server order.
                                AddDummyData(Address1, Address2, CityName, ZipCode, CountryName, StateName, AreaName, FontEndCustomerId, IsCompanyaddress);

                            }
                            // After the loop the country field shows the first address's country,
                            // overriding the last one written inside the loop.
                            if (jsonArrayAddress.length() > 0) {
                                EdtCountryName = jsonArrayAddress.getJSONObject(0).getString("CountryName");
                                edtCountry.setText(EdtCountryName);
                            } else {
                                showAddAddressDialog(false);
                            }
                        } else {
                            showAddAddressDialog(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });

    }


    /**
     * Posts a new address for userId and, on success, reloads the profile so the list shows it; a
     * reply without Message or Success throws JSONException, which is only logged.
     */
    public void AddUserAddresses(String address1, String address2, int countryId, int stateId, int cityId,
                                 int areaId, String zipCode) {
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("Address1", address1);
        map.put("Address2", address2);
        // A single space is sent as the address phone.
        map.put("Phone", " ");
        map.put("CountryId", String.valueOf(countryId));
        map.put("StateId", String.valueOf(stateId));
        map.put("CityId", String.valueOf(cityId));
        map.put("AreaId", String.valueOf(areaId));
        map.put("CreatedBy", String.valueOf(userId));


        String userProfileURL = "http://203.0.113.10:744/aPi/api/ManageFrontUserProfile";

        asyncWebServiceLoader.getStringResult(Request.Method.POST, userProfileURL, map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("response", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("Message");
                    Log.e("response", message);
                    boolean success = jsonObject.getBoolean("Success");

                    if (success) {
                        Toast.displayError(mContext, "Address added Successfully");
                        getUserProfileData();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();

            }
        });

    }

    /**
     * Loads every country into the given spinner behind a placeholder and preselects the entry
     * whose name matches CountryName, ignoring case; with no match position 0 stays selected.
     */
    public void GetCountries(final SearchableSpinner spnCountries, final String CountryName) {
        progressDialog.show();
        ifId = 0;
        String countriesUrl = "http://203.0.113.10:744/aPi/api/GetAllCountries?restaurantId=1";
        List<String> country = new ArrayList<>();
        country.add("Select Country...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, countriesUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("All Item Categories", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // ifId is i + 1 because of the placeholder: a match at index 2 selects
                        // spinner position 3. A later match overwrites an earlier one.
                        if (CountryName.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("CountryId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        map.put("CountryId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        country.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCountries.add(map);
                    }
                } catch (JSONException e) {
                    scrollViewDialog.setVisibility(View.VISIBLE);

                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, country);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCountries.setAdapter(dataAdapter);
                spnCountries.setSelection(ifId, false);
                // The warning depends on the geocoded country field, not on the CountryName
                // argument used for matching, so it shows only after a GPS lookup found a country
                // the list lacked.
                if (mainId == 0 && !ProfileFragment.this.country.equalsIgnoreCase("")) {
                    Toast.displayError(context, "select country manually");
                } else {
                    mainId = 0;
                }
                dataAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Uses its own Volley queue instead of AsyncWebServiceLoader, so no progress dialog shows; the
     * first Message entry is stored in CountryCode.
     */
    private void getCountryCode(int countryId) {
        String countryCodeUrl = "http://203.0.113.10:744/aPi/api/getcountryCode?CountryId=" + countryId;
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        StringRequest request = new StringRequest(Request.Method.GET, countryCodeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("CountryCodeResponse", "" + response);
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The value is discarded, but a reply without Success still throws
                        // JSONException and skips the assignment below.
                        jsonObject.getString("Success");
                        JSONArray jsonArray = jsonObject.getJSONArray("Message");
                        CountryCode = (String) jsonArray.get(0);
                        Log.e("CountryCode", "" + CountryCode);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });


        requestQueue.add(request);


    }


    /**
     * Loads the states of the given country id into the state spinner and preselects the one
     * matching the geocoded state name; the progress dialog is shown and dismissed only when a
     * state name is set.
     */
    public void GetState(int selectedItemPosition) {
        ifId = 0;
        if (!state.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        String stateUrl = "http://203.0.113.10:744/aPi/api/GetAllStates?countryId=" + selectedItemPosition + "&restaurantid=1";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, stateUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("State list:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    stateList = new ArrayList<>();
                    // The placeholder goes into stateList with id 0 so the state listener can
                    // treat id 0 as no selection.
                    stateList.add(new StateModel(0, "Select State...", null));
                    String[] stateNames = new String[jsonArray.length() + 1];
                    stateNames[0] = "Select State...";

                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("StateId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));

                        // The match ignores case; with three states and state "b" matching the
                        // second, ifId becomes 2, which selects that state after the placeholder.
                        if (state.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }

                        map.put("StateId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        stateList.add(new StateModel(jsonArray.getJSONObject(i).getInt("Id"), jsonArray.getJSONObject(i).getString("Name"), jsonArray.getJSONObject(i).getString("Value")));


                        stateNames[i + 1] = jsonArray.getJSONObject(i).getString("Name");

                        mapState.add(map);
                        Log.e("mapstatevalue", " " + String.valueOf(mapState.get(i)));

                    }
                    dataAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, stateNames);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    spnState.setAdapter(dataAdapter);
                    spnState.setSelection(ifId, false);
                    dataAdapter.notifyDataSetChanged();
                    if (!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                    if (mainId == 0 && !state.equalsIgnoreCase("")) {
                        Toast.displayError(mContext, "select state manually");
                    } else {
                        mainId = 0;
                    }
                    // The selected state's id is read from mapState using the spinner position
                    // itself, without subtracting the placeholder.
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

    /**
     * Loads the cities of the given state into the city spinner behind a placeholder and
     * preselects the one matching the geocoded city name; mapCity is replaced first so its rows
     * line up with the new list.
     */
    public void GetCity(int StateId) {
        ifId = 0;
        if (!city.equalsIgnoreCase("")) {
            progressDialog.show();
        }
        mapCity = new ArrayList<>();
        String cityURL = "http://203.0.113.10:744/aPi/api/GetAllCities?stateId=" + StateId + "&restaurantid=1";
        // This local list shadows the city field, which is why the field is read as
        // ProfileFragment.this.city below.
        List<String> city = new ArrayList<>();
        city.add("Select City...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, cityURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("City list:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));


                        // Matching ignores case: with cities A, B, C and city "b", the match is at
                        // index 1, so ifId becomes 2 and spinner position 2 shows B.
                        if (ProfileFragment.this.city.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }


                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        city.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCity.add(map);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!ProfileFragment.this.city.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
                // Runs even after a parse error, so the spinner then holds the placeholder plus
                // any cities read before the error.
                dataAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, city);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCity.setAdapter(dataAdapter);
                spnCity.setSelection(ifId, false);

                dataAdapter.notifyDataSetChanged();

                if (!ProfileFragment.this.city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
                // When a geocoded city had no match the user is told to pick manually; otherwise
                // mainId is reset for the next lookup.
                if (mainId == 0 && !ProfileFragment.this.city.equalsIgnoreCase("")) {
                    Toast.displayError(mContext, "select city manually");
                } else {
                    mainId = 0;
                }

            }

            @Override
            public void onFailure(String response) {
                if (!ProfileFragment.this.city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the areas of the given city behind a placeholder and preselects the one matching the
     * geocoded area name; unlike GetState and GetCity it shows the progress dialog whatever the
     * area name is.
     */
    public void GetArea(int CityId) {
        ifId = 0;
        progressDialog.show();
        mapArea = new ArrayList<>();
        String areaUrl = "http://203.0.113.10:744/aPi/api/GetAllAreas?cityId=" + CityId + "&restaurantid=1";
        // Local list shadowing the area field, which is read as ProfileFragment.this.area below.
        List<String> area = new ArrayList<>();
        area.add("Select Area...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, areaUrl, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Area list:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));


                        if (ProfileFragment.this.area.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))) {
                            ifId = i + 1;
                            mainId = 1;
                        }


                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        area.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapArea.add(map);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!ProfileFragment.this.area.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, area);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnArea.setAdapter(dataAdapter);
                spnArea.setSelection(ifId, false);

                if (!ProfileFragment.this.area.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
                if (mainId == 0 && !ProfileFragment.this.area.equalsIgnoreCase("")) {
                    Toast.displayError(context, "select area manually");
                } else {
                    mainId = 0;
                }
                // The unconditional dismiss matches the unconditional show at the start of this
                // method.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                if (!ProfileFragment.this.area.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Handles only the edit dialog's country spinner, which is registered with this fragment; it
     * greys the selected text and looks up the calling code for a real country.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        switch (parent.getId()) {
            case R.id.spnCountryDialog:
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.spinner_false));

                if (spnCountryDialog.getSelectedItemPosition() > 0) {
                    // Positions are one ahead of mapCountries because of the placeholder, so
                    // position 2 reads mapCountries.get(1).
                    int CountryId = Integer.parseInt(mapCountries.get(spnCountryDialog.getSelectedItemPosition() - 1).get("CountryId"));
                    Log.e("countryId", "" + CountryId);
                    getCountryCode(CountryId);
                }
                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Request code 1 is treated as the location permission: granted retries getLocation, denied
     * shows a message. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    Toast.displayError(mContext, "Permission denied to Access Location");
                }
                break;
        }
    }


    /**
     * Runs before onCreateView, which is why mContext can be used there; mActivity is kept for
     * transition animations in onClick.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        mActivity = getActivity();
    }


}
