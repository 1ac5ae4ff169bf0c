/*
 * Runs a one-time-passcode screen: the user types the code sent to their phone, it is posted to a
 * web service, and on success the returned profile is saved to shared preferences before the main
 * activity is restarted. onCreateView reads the intent extras and wires the views. onResume starts
 * a countdown whose length comes from the "OTPVerificationTimeLimit" setting, in minutes. The
 * resend label only acts once that countdown has replaced its text with "Resend OTP". A resend
 * marks later verifications as login verifications and starts a second countdown; when that one
 * ends, the user is logged out of Facebook and sent back to the main activity.
 */
package com.norsatix.kikuubo.fragments;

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
import com.norsatix.http.RequestCallback;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both clickable views share this one listener, and onClick tells them apart by view id.
 */
public class FBVerifyResendFragment extends Fragment implements View.OnClickListener {

    private EditText edtOTP;
    private TextView txtResendOtp;
    private Button btnVerify;
    /**
     * Name of the private preferences file that holds the countdown length setting.
     */
    private static final String BasicSettings = "Settings";
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Read from the "FrontUserId" intent extra and 0 when absent; both requests send it as a
     * decimal string.
     */
    private long frontUserId = 0;
    /**
     * Remaining countdown in milliseconds, refreshed on each tick of the onResume timer so that a
     * later onResume continues from here; 0 makes onResume load the full limit.
     */
    private long millisCompleted = 0;
    /**
     * Holds whichever countdown is current; it is cancelled in onResume, after a successful
     * verification and in onStop.
     */
    public CountDownTimer countDownTimer;
    /**
     * Becomes true once a resend has been requested, and verifyOtp then sends IsLoginVerification
     * as true.
     */
    private boolean otpflag = false;
    /**
     * Set from intent extras; doLogin uses them to choose what it stores and where it navigates.
     */
    private boolean isFromLogin = false, isFBReg = false, isFromCart = false;
    private SharedPreferences preferancesettings;

    private static final String TAG;

    static {
        // Runs once when the class loads, before any instance draws vector icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        TAG = FBVerifyResendFragment.class.getSimpleName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fb_fragment_verifyotp_resend, container, false);
        // This sets preferancesettings, which onResume reads, so it must run while the view is
        // created.
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {
        preferancesettings = getActivity().getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);

        isFromLogin = getActivity().getIntent().getBooleanExtra("isFromLogin", false);
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        frontUserId = getActivity().getIntent().getLongExtra("FrontUserId", 0);
        if (getActivity().getIntent().hasExtra("FBReg"))
            isFBReg = getActivity().getIntent().getBooleanExtra("FBReg", false);
        if (getActivity().getIntent().hasExtra("isFromCart"))
            isFromCart = getActivity().getIntent().getBooleanExtra("isFromCart", false);

        edtOTP = (EditText) view.findViewById(R.id.edtOTP);
        txtResendOtp = (TextView) view.findViewById(R.id.txtResendOtp);
        btnVerify = (Button) view.findViewById(R.id.btnVerify);
        Utils.setVectorDrawable(edtOTP, 0, getResources().getDrawable(R.drawable.ic_action_verify));

        txtResendOtp.setOnClickListener(this);
        btnVerify.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        Log.e("onresume", "call" + millisCompleted);

        // For example, a limit of 2 gives 120000 ms. A missing setting gives 0, so the timer
        // finishes at once and the label shows "Resend OTP" straight away.
        if (millisCompleted == 0) {
            millisCompleted = 60000L * preferancesettings.getInt("OTPVerificationTimeLimit", 0);
        }
        // Cancelling first keeps two timers from writing to the label at the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Countdown shown as "mm : ss" until the OTP may be resent
        countDownTimer = new CountDownTimer(millisCompleted, 1000) {
            @Override
            public void onTick(long l) {
                millisCompleted = l;
                long millis = millisCompleted;
                // Example: l = 125400 gives 125 seconds, which is 2 minutes and 5 seconds, shown
                // as "02 : 05". Minutes are taken modulo 60, so a limit of an hour or more wraps
                // around.
                long seconds = millis / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;
                minutes = (minutes) % 60;

                String newMinute = Long.toString(minutes);
                String newSecond = Long.toString(seconds);
                if (minutes < 10) {
                    newMinute = "0" + minutes;
                }
                if (seconds < 10) {
                    newSecond = "0" + seconds;
                }
                String text = newMinute + " : " + newSecond;

                txtResendOtp.setText(text);
            }

            @Override
            public void onFinish() {
                // This exact text is what onClick checks before it allows a resend.
                txtResendOtp.setText("Resend OTP");
            }
        }.start();
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVerify:
                // An empty field is ignored with no message and no request.
                if (edtOTP.getText().length() > 0) {
                    verifyOtp(edtOTP.getText().toString());
                }
                break;

            case R.id.txtResendOtp:
                // While the countdown runs, the label holds the time, so taps do nothing until
                // onFinish sets this text.
                if (txtResendOtp.getText().toString().equalsIgnoreCase("Resend OTP")) {
                    ResendOtpFrontUser();
                }
                break;
        }
    }

    private void verifyOtp(String otp) {
        progressDialog.show();
        Log.e("Final", "" + frontUserId);
        HashMap<String, String> params = new HashMap<>();
        params.put("FrontUserId", "" + frontUserId);
        params.put("OTP", otp);
        // Stays false until a resend has happened.
        params.put("IsLoginVerification", "false");
        if (otpflag) {
            params.put("IsLoginVerification", "true");
        }
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/verifyOtp", params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("VerifyResponse", "" + result);
                try {
                    JSONObject responseObj = new JSONObject(result);
                    boolean success = responseObj.getBoolean("Success");
                    if (success) {
                        Toast.displayError(getActivity(), "Phone number verified successfully");
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        txtResendOtp.setVisibility(View.GONE);
                        // The Data object carries the profile fields that doLogin reads.
                        JSONObject dataObj = responseObj.getJSONObject("Data");
                        doLogin(dataObj);
                    } else {
                        Toast.displayError(getActivity(), "Wrong OTP, Please Try Again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either branch and after a parse error, so the dialog always closes
                // on a response.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String error) {
                // No message is shown to the user on a network failure.
                progressDialog.dismiss();
                Log.e("VerifyResponse", "" + error);

            }
        });
    }

    private void doLogin(JSONObject responseObj) {
        // The profile goes into the "SilverSpoon" preferences, separate from the settings file
        // read for the timer.
        SharedPreferences preferences = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A JSONException anywhere before apply skips both saving and navigation, and the user
        // stays on this screen.
        try {
            editor.putString("Email", responseObj.getString("Email"));
            editor.putString("FirstName", responseObj.getString("FirstName"));
            // A JSON null turns into the string "null" here, so it is stored as an empty last
            // name.
            if (!responseObj.get("LastName").toString().equalsIgnoreCase("null"))
                editor.putString("LastName", responseObj.getString("LastName"));
            else
                editor.putString("LastName", "");
            // The id is read as an int and stored as a long.
            editor.putLong("FrontUserId", responseObj.getInt("FrontUserId"));
            editor.putString("Phone", responseObj.getString("Phone"));
            if (isFromLogin) {
                // RestaurantId is required only on the login path; if it is missing there, the
                // whole save is abandoned.
                editor.putInt("RestaurantId", responseObj.getInt("RestaurantId"));
            }

            editor.putBoolean("stayloggedin", true);
            editor.putBoolean("IsNotificationon", responseObj.getBoolean("IsNotificationOn"));
            editor.apply();
            DBHelper dbhelper = new DBHelper(getActivity());
            // On the login path, coming from the cart keeps the local table and passes isFromCart
            // on; otherwise the table is dropped and the DeliveryType preferences are cleared
            // first.
            if (isFromLogin) {
                if (isFromCart) {
                    Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                    // These flags clear the task, so Back cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("isFromCart", true);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                } else {
                    dbhelper.dropTable();
                    getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE).edit().clear().apply();
                    Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                }
            } else {
                // These are written into the editor that was already applied, and commit writes
                // them synchronously before the activity changes.
                editor.putBoolean("stayloggedin", true);
                editor.putBoolean("facebookstayloggedin", true);
                editor.commit();
                // Registration coming from the cart keeps the cart data; every other registration
                // clears it.
                if (!isFromCart) {
                    dbhelper.dropTable();
                    getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE).edit().clear().apply();
                }
                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Registration passes value 2 and message "fromRegister", which the login paths do
                // not send.
                intent.putExtra("value", 2);
                intent.putExtra("message", "fromRegister");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                getActivity().finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ResendOtpFrontUser() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("FrontUserId", "" + frontUserId);
        // This is set before the response arrives, so even a failed resend makes the next
        // verification a login verification.
        otpflag = true;
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/ResendOtpFrontUser", params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("ResendOtpResponse", "" + result);
                try {
                    JSONObject responseObj = new JSONObject(result);
                    boolean success = responseObj.getBoolean("Success");

                    if (success) {
                        Toast.displayError(getActivity(), "OTP Resend to your Device");
                        // This only runs when the label read "Resend OTP", so the earlier timer
                        // has already finished. This timer does not update millisCompleted, so a
                        // later onResume restarts from the stored value instead.
                        countDownTimer = new CountDownTimer(preferancesettings.getInt("OTPVerificationTimeLimit", 0) * 60000, 1000) {
                            @Override
                            public void onTick(long l) {
                                long millis = l;
                                long seconds = millis / 1000;
                                long minutes = seconds / 60;
                                seconds = seconds % 60;
                                minutes = (minutes) % 60;

                                String newMinute = Long.toString(minutes);
                                String newSecond = Long.toString(seconds);
                                if (minutes < 10) {
                                    newMinute = "0" + minutes;
                                }
                                if (seconds < 10) {
                                    newSecond = "0" + seconds;
                                }
                                String text = newMinute + " : " + newSecond;

                                txtResendOtp.setText(text);
                            }

                            @Override
                            public void onFinish() {
                                // Once the resent code's time runs out, no further resend is
                                // offered: the label is hidden, Facebook is logged out and the
                                // main activity is started in a cleared task.
                                txtResendOtp.setText("Resend OTP");
                                txtResendOtp.setVisibility(View.GONE);
                                Toast.displayMessage(getActivity(), getString(R.string.tryagain_aftersometime));
                                LoginManager.getInstance().logOut();
                                Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                            }
                        }.start();
                    } else {
                        // A refused resend ends the same way as an expired resent code.
                        Toast.displayMessage(getActivity(), getString(R.string.tryagain_aftersometime));
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(getActivity(), MainActivityBottomNavigation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String error) {
                Log.e("ResendOtpFrontUser", "" + error);
                // The label still reads "Resend OTP" after a failure, so the user can tap it
                // again.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        Log.e("onstop", "call");
        // Ticks stop while the fragment is not visible; millisCompleted keeps the remaining time
        // for onResume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onStop();
    }
}
