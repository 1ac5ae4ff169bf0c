/*
 * Shows a screen for entering a one-time code, where the resend link also shows the countdown. It
 * posts the entered code to the verify endpoint and, on success, stores the returned profile in
 * session preferences and restarts the main activity. The time limit in minutes comes from the
 * "Settings" preferences. onResume starts a one-second CountDownTimer from millisCompleted, and
 * each tick writes the remaining time back, so a stopped and resumed screen continues where it
 * left off. Launch extras are read once in mappingWidgets and decide where doLogin navigates.
 */
package com.norsatix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.PARAMS;
import com.norsatix.http.RequestBuilder;
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyResendFragment extends Fragment implements View.OnClickListener
{


    private EditText edtOTP;

    private TextView txtResendOtp;


    private Button btnVerify;

    private AsyncWebServiceLoader asyncWebServiceLoader;

    /**
     * Comes from the intent's FrontUserId extra and defaults to 0. It is sent as a string with
     * both the verify request and the resend request.
     */
    private long frontUserId=0;

    private static final String TAG = VerifyResendFragment.class.getSimpleName();
    /**
     * Holds the timer that currently drives the resend label. onResume and a successful resend
     * replace it, and onStop and a successful verification cancel it.
     */
    public CountDownTimer countDownTimer;


    /**
     * Holds the milliseconds still left, not the time elapsed. The value 0 means nothing has been
     * loaded yet, so onResume then reads the full limit from preferences.
     */
    private long millisCompleted=0;

    private boolean otpflag=false;
    private MyCustomProgressDialog progressDialog;
    private SharedPreferences preferancesettings;
    private boolean isFromLogin=false;
    static {
        // Runs once when the class loads, before any instance exists, so the compat library can
        // inflate vector drawables from resources, such as the icon set on edtOTP.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private boolean isFBReg=false,isFromCart=false;

    /**
     * Names the preferences file that holds OTPVerificationTimeLimit, a count of minutes.
     */
    private static final String BasicSettings="Settings";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_verifyotp_resend, container, false);
        mappingWidgets(view);
        return view;

    }

    /**
     * Called from onCreateView, so the preferences and the loader are ready before onResume reads
     * the limit and before any click can send a request.
     */
    private void mappingWidgets(View view)
    {
        preferancesettings = getActivity().getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);
        isFromLogin=getActivity().getIntent().getBooleanExtra("isFromLogin",false);
        progressDialog = new MyCustomProgressDialog(getActivity());
        // Gets the same dialog so that the loader can dismiss it when the device is offline.
        asyncWebServiceLoader=new AsyncWebServiceLoader(getActivity(), progressDialog);
        frontUserId=getActivity().getIntent().getLongExtra("FrontUserId",0);
        if (getActivity().getIntent().hasExtra("FBReg"))
        {
            isFBReg=getActivity().getIntent().getBooleanExtra("FBReg",false);
        }
        if (getActivity().getIntent().hasExtra("isFromCart"))
        {
            isFromCart = getActivity().getIntent().getBooleanExtra("isFromCart",false);
        }

        edtOTP=(EditText)view.findViewById(R.id.edtOTP);
        txtResendOtp=(TextView)view.findViewById(R.id.txtResendOtp);
        btnVerify=(Button) view.findViewById(R.id.btnVerify);

        Utils.setVectorDrawable(edtOTP,0,getResources().getDrawable(R.drawable.ic_action_verify));

        // Both clickable views share this fragment's onClick, which dispatches on view id.
        txtResendOtp.setOnClickListener(this);
        btnVerify.setOnClickListener(this);

    }


    @Override
    public void onResume()
    {

        Log.e("onresume","call"+millisCompleted);


        // Only a fresh screen loads the full limit, while a resumed screen keeps the remainder
        // from the last tick. For example, a limit of 2 gives 60*1000*2 = 120000 ms.
        if (millisCompleted == 0) {

            millisCompleted = 60*1000L*preferancesettings.getInt("OTPVerificationTimeLimit",0);

        }
        // Cancels the previous timer first so that two timers never write to the same label.
        if (countDownTimer!=null)
            countDownTimer.cancel();

        // While ticking, the label shows mm : ss instead of the resend text, so onClick ignores
        // taps on it until onFinish runs.
        countDownTimer = new CountDownTimer(millisCompleted, 1000) {

            public void onTick(long millisUntilFinished)
            {
                // Saves the remainder so that onResume can restart from here after onStop has
                // cancelled the timer.
                millisCompleted = millisUntilFinished;

                // For example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds, shown as
                // 02 : 05. Minutes wrap at 60, so a limit of an hour or more shows no hours.
                long totalSecs = millisUntilFinished / 1000;
                long minutes = (totalSecs / 60);
                long seconds = totalSecs % 60;
                minutes=minutes%60;

                String minuteString = (minutes < 10) ? "0" + Long.toString(minutes) : Long.toString(minutes);
                String secondsString = (seconds < 10) ? "0" + Long.toString(seconds) : Long.toString(seconds);

                String time = minuteString + " : " + secondsString;

                txtResendOtp.setText(time);
            }

            public void onFinish() {
                // onClick compares against this exact text, ignoring case, before it allows a
                // resend.
                txtResendOtp.setText("Resend OTP");
            }

        }.start();
        super.onResume();
    }


    /**
     * Verify runs only for non-empty input, and no other check of the code is made here. Resend
     * runs only after the countdown has finished and restored the resend text.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.btnVerify:
                if (edtOTP.getText().length()>0)
                    verifyOtp(edtOTP.getText().toString());
                break;

            case R.id.txtResendOtp:
                if (txtResendOtp.getText().toString().equalsIgnoreCase("Resend OTP"))
                {
                    ResendOtpFrontUser();
                }
                break;
        }


    }

    /**
     * Posts FrontUserId, the code and IsLoginVerification=true as form fields. The dialog shown
     * here is dismissed in both callbacks, even after a parse error, because dismiss comes after
     * the try block.
     */
    private void verifyOtp(String otp)
    {
        progressDialog.show();
        Log.e("Final",""+frontUserId);
        Log.e("Final",""+otp);
        HashMap<String, String> params = new HashMap<>();
        params.put("FrontUserId", ""+frontUserId);
        params.put("OTP", otp);
        params.put("IsLoginVerification", "true");


        asyncWebServiceLoader.getStringResult(Request.Method.POST, RequestBuilder.VERIFIED_OTP, params, new RequestCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                Log.e("VerifyResponse",""+result);

                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if Success is missing, and the catch then shows no
                    // message.
                    boolean success=jsonObject.getBoolean("Success");
                    if (success)
                    {
                        Toast.displayError(getActivity(),"Phone number verified successfully");

                        // removing count down
                        if (countDownTimer!=null)
                        {
                            countDownTimer.cancel();
                        }

                        // making textview of timer to GONE
                        txtResendOtp.setVisibility(View.GONE);

                        // Data holds the user profile that doLogin copies into the session
                        // preferences.
                        JSONObject jsonObject1=jsonObject.getJSONObject("Data");
                        doLogin(jsonObject1);

                    }
                    else
                    {
                        Toast.displayError(getActivity(),"Wrong OTP, Please Try Again");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String error)
            {

                progressDialog.dismiss();
                Log.e("VerifyResponse",""+error);
            }
        });


    }

    /**
     * Writes the profile into the session preferences file, then starts the main activity with
     * NEW_TASK and CLEAR_TOP and finishes this one. When isFromLogin is false, it also stores the
     * Facebook flag and passes value 2 and message fromRegister as extras to the main activity.
     */
    private void doLogin(JSONObject jsonObject)
    {
        SharedPreferences.Editor editorsession = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE).edit();

        try
        {
            editorsession.putString("Email", jsonObject.getString("Email"));
            editorsession.putString("FirstName", jsonObject.getString("FirstName"));
            // A JSON null comes back from get() as JSONObject.NULL, whose text is "null", so that
            // case stores an empty last name. A missing LastName key still throws and skips all
            // navigation.
            if (!jsonObject.get("LastName").toString().equalsIgnoreCase("null")) {
                editorsession.putString("LastName", jsonObject.getString("LastName"));
            } else {
                editorsession.putString("LastName", "");
            }
            editorsession.putLong("FrontUserId", jsonObject.getInt("FrontUserId"));
            editorsession.putString("Phone", jsonObject.getString("Phone"));
            // AsyncWebServiceLoader reads this key to build the Authorization header for later
            // requests.
            editorsession.putString("AuthenticationKey", jsonObject.getString("AuthenticationKey"));


            if (isFromLogin) {
                // RestaurantId is read from the response only on the login path, so only there
                // does a missing key throw.
                editorsession.putInt("RestaurantId", jsonObject.getInt("RestaurantId"));

            }


            editorsession.putBoolean(PARAMS.KEY_STAY_LOGGED_IN, true);
            editorsession.putBoolean(PARAMS.ISNOTIFICATION_ON, jsonObject.getBoolean("IsNotificationOn"));
            // apply saves in the background, before any of the navigation below.
            editorsession.apply();


            final DBHelper db = new DBHelper(getActivity());

            if (isFromLogin)
            {
                if (isFromCart) {
                    Intent intent=new Intent(getActivity(),MainActivityBottomNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isFromCart",true);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                } else
                {
                    // Outside the cart flow, the local database table and the DeliveryType
                    // preferences are cleared before the main screen opens.
                    db.dropTable();
                    getActivity().getSharedPreferences("DeliveryType", getActivity().MODE_PRIVATE).edit().clear().apply();

                    Intent intent=new Intent(getActivity(),MainActivityBottomNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                }

            } else {

                editorsession.putBoolean(PARAMS.KEY_STAY_LOGGED_IN, true);
                editorsession.putBoolean(PARAMS.FACEBOOK_LOGGED_IN, true);
                // commit writes synchronously, so both flags are stored before the next activity
                // starts.
                editorsession.commit();
                if (!isFromCart)
                {
                    db.dropTable();
                    getActivity().getSharedPreferences("DeliveryType", getActivity().MODE_PRIVATE).edit().clear().apply();
                }
                Intent intent=new Intent(getActivity(),MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("value", 2);
                intent.putExtra("message", "fromRegister");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                getActivity().finish();


            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }



    /**
     * Posts only FrontUserId. When Success is true, it starts a new countdown over the full limit,
     * and when that countdown finishes it hides the label, logs out of Facebook and opens the main
     * activity. When Success is false, it does the same exit at once.
     */
    private void ResendOtpFrontUser()
    {
        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();
        params.put("FrontUserId",""+frontUserId);
        otpflag=true;
        asyncWebServiceLoader.getStringResult(Request.Method.POST, RequestBuilder.RESEND_URL, params, new RequestCallback()
        {
            @Override
            public void onSuccess(String result) {

                Log.e("ResendOtpResponse",""+result);
                try
                {
                    JSONObject jsonObject=new JSONObject(result);
                    boolean success=jsonObject.getBoolean("Success");

                    if (success)
                    {
                        Toast.displayError(getActivity(),"OTP Resend to your Device");


                        // The limit in minutes times 60000 gives the duration, so a limit of 3
                        // gives 180000 ms.
                        countDownTimer = new CountDownTimer(preferancesettings.getInt("OTPVerificationTimeLimit", 0) * 60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                long totalSecs = millisUntilFinished / 1000;
                                long minutes = (totalSecs / 60);
                                long seconds = totalSecs % 60;
                                minutes = minutes % 60;

                                String minuteString = (minutes < 10) ? "0" + Long.toString(minutes) : Long.toString(minutes);
                                String secondsString = (seconds < 10) ? "0" + Long.toString(seconds) : Long.toString(seconds);

                                String time = minuteString + " : " + secondsString;

                                txtResendOtp.setText(time);
                            }

                            public void onFinish() {
                                txtResendOtp.setText("Resend OTP");
                                // Hiding the label stops any further resend from this screen.
                                txtResendOtp.setVisibility(View.GONE);

                                Toast.displayMessage(getActivity(),getString(R.string.tryagain_aftersometime));
                                // Uses the Facebook SDK's LoginManager to clear its session before
                                // returning to the main screen.
                                LoginManager.getInstance().logOut();
                                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                            }
                        }.start();
                    }
                    else
                    {
                        Toast.displayMessage(getActivity(),getString(R.string.tryagain_aftersometime));
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Dismisses after the try block so that a parse error still closes the dialog.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String error) {
                Log.e("ResendOtpFrontUser",""+error);
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Cancelling stops ticks while the fragment is not visible, and millisCompleted keeps the
     * remainder for onResume.
     */
    @Override
    public void onStop() {
        Log.e("onstop","call");
        if (countDownTimer!=null)
            countDownTimer.cancel();

        super.onStop();
    }
}
