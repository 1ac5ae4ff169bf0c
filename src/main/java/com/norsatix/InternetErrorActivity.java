/*
 * Shows a no-connection screen that can only be left once the device is online, then finishes with
 * RESULT_OK so a caller started for a result can carry on.
 */
package com.norsatix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;

public class InternetErrorActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnTryAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_error);
        btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);
    }



    @Override
    public void onBackPressed() {
        // While offline Back does nothing, so the user stays on this screen.
        boolean online = Utils.isOnline(this);
        if (online) {
            setResult(RESULT_OK);
            this.finish();
        }
    }


    @Override
    public void onClick(View v) {

        // The check runs again on each tap, so the user can retry as often as needed.
        boolean online = Utils.isOnline(this);
        if (online) {
            setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.displayMessage(this, "Check Your Internet Connection");
        }
    }
}
