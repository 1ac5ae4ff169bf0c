/*
 * Hosts the LoginFragment in the shared container layout with a "Log In" title and an Up arrow; Up
 * goes through onBackPressed, which closes the activity with a custom transition.
 */
package com.norsatix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.fragments.LoginFragment;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        // Skipped after recreation because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            addFragment(new LoginFragment(), false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Log In");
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
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The explicit finish() closes the activity even when super.onBackPressed() only popped a
        // back-stack entry added with addToBackStack true.
        finish();
        // The first animation applies to the screen being returned to, the second to this one as
        // it leaves.
        overridePendingTransition(R.anim.no_anim,R.anim.pop_exit);
    }

}
