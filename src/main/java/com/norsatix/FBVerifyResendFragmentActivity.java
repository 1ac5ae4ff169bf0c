/*
 * Builds the "Verify" screen. onCreate puts FBVerifyResendFragment into fragment_container on
 * first creation only and enables the up arrow. Up is routed to onBackPressed, which closes the
 * screen with the no_anim/pop_exit animation pair.
 */
package com.norsatix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.kikuubo.fragments.FBVerifyResendFragment;

/**
 * Hosts FBVerifyResendFragment for a new Facebook user's phone verification.
 */
public class FBVerifyResendFragmentActivity extends AppCompatActivity {
    private static final String TAG = FBVerifyResendFragmentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        if (savedInstanceState == null) {
            // Guarded by the null check so that a configuration change does not stack a second
            // fragment on the one the manager restores.
            addFragment(new FBVerifyResendFragment(), false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verify");
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, including any item that is not home.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.pop_exit);
    }
}
