/*
 * Hosts VerifyResendFragment for OTP entry, showing a close icon in place of the up arrow. Up,
 * Back and the close icon all lead to doNext, which opens MainActivityBottomNavigation as the only
 * activity of a new task, logs out through LoginManager and finishes. onDestroy logs out again, so
 * the login session is cleared however the activity ends.
 */
package com.norsatix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.fragments.VerifyResendFragment;
import com.facebook.login.LoginManager;

public class VerifyResendActivity extends AppCompatActivity {

    private static final String TAG = "VerifyResendActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        // The fragment is added only when there is no saved state, so a recreation does not add a
        // duplicate.
        if (savedInstanceState == null) {
            addFragment(new VerifyResendFragment(),false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verify OTP");
        // The close drawable replaces the default up arrow; pressing it still arrives as
        // android.R.id.home.
        Drawable drawable = ContextCompat.getDrawable(VerifyResendActivity.this, R.drawable.ic_close);
        getSupportActionBar().setHomeAsUpIndicator(drawable);


    }

    /**
     * Replaces the container's content and adds a back-stack entry only when saveInBackStack is
     * true.
     */
    public void addFragment(Fragment frag, boolean saveInBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, frag);
        if (saveInBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Home goes through onBackPressed, which here leads to doNext; every item returns true.
        if (i == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Logging out here as well clears the login session even when the activity is destroyed
        // without passing through doNext.
        LoginManager.getInstance().logOut();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
      // Back never pops fragments or returns to the previous screen; it always goes through
      // doNext.
      doNext();

    }

    private void doNext() {
        Intent intent = new Intent(this, MainActivityBottomNavigation.class);
        // CLEAR_TASK with NEW_TASK starts the main screen in a fresh task, so Back from there
        // cannot return to this verification screen or the screens before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);
        // The login session is dropped before finishing, so leaving verification leaves the user
        // logged out.
        LoginManager.getInstance().logOut();
        this.finish();
    }


}
