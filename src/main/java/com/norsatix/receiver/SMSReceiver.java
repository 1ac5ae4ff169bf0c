/*
 * Listens for incoming SMS, keeps messages whose sender contains SMS_ORIGIN, takes the six
 * characters after the first OTP_DELIMITER and writes them into an OTP input. The target is chosen
 * from static view fields of three screens, the first non-null one winning. Any exception is
 * printed and the broadcast is otherwise ignored.
 */
package com.norsatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.norsatix.fragments.ProfileFragment;
import com.norsatix.fragments.RegisterFragmentSecond;
import com.norsatix.kikuubo.fragments.CheckOutDetailFragment;

public class SMSReceiver extends BroadcastReceiver {
    public static final String SMS_ORIGIN ="ABGSSP";
    public static final String OTP_DELIMITER = ":";
    private SharedPreferences preferences;
    private String Session = "SilverSpoon";
    private String verificationCode;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("receiver", "onReceive() called with: context = [" + context.getClass().getSimpleName() + "], intent = [" + intent + "]");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // Each PDU is one SMS segment and is handled on its own, so the code must sit
                // within a single segment; a missing "pdus" extra throws and lands in the catch.
                Object[] pdusObj = (Object[])bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    String senderNumber = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();

                    Log.e("SMSReceiver", "Received SMS from sender: " + senderNumber);

                    // Case-insensitive substring match, so a sender such as "XY-ABGSSP" also
                    // passes.
                    if (senderNumber.toLowerCase().contains(SMS_ORIGIN.toLowerCase())) {
                        verificationCode = getVerificationCode(message);
                        preferences = context.getSharedPreferences(Session, Context.MODE_PRIVATE);

                        // Fill the OTP field of whichever screen is currently waiting for it
                        if (RegisterFragmentSecond.edtOtp != null) {
                            RegisterFragmentSecond.edtOtp.setText(verificationCode);
                        }else if (CheckOutDetailFragment.edtOtp != null){
                            CheckOutDetailFragment.edtOtp.setText(verificationCode);
                        } else if (ProfileFragment.edtOtp != null ){
                            ProfileFragment.edtOtp.setText(verificationCode);
                        }

                        Log.e("SMSReceiver", "OTP received");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Getting the OTP from sms message body
    //':'  This is the delimiter string in the sms message
    private String getVerificationCode(String message) {
        // For "OTP:123456 valid" the first ':' is at 3, so characters 4 to 9 give "123456"; no
        // delimiter, or fewer than six characters after it, gives null.
        String code = null;
        int index = message.indexOf(OTP_DELIMITER);
        if (index != -1) {
            int start = index + 1;
            int length = 6;
            try {
                // substring throws when start + 6 passes the message length, which the catch turns
                // into null.
                code = message.substring(start, start + length);
                return code;
            }catch (Exception e){
                Log.e("SMSReceiver", "Verification Code exception:" + e);
                return null;
            }

        }
        return code;
    }

}
