/*
 * Builds the order summary screen. It inflates the shared container layout and adds
 * CheckOutFragment without a back-stack entry, so back closes the activity directly. The up arrow
 * is sent to onBackPressed, which plays the no_anim/pop_exit pair as the screen closes.
 */
package com.norsatix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.fragments.CheckOutFragment;

/**
 * Hosts CheckOutFragment; it reads jsonData, areaId and branchId from this activity's intent.
 */
public class CheckOutActivity extends AppCompatActivity {
    private static final String TAG = CheckOutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        if (savedInstanceState == null) {
            // false keeps this first fragment off the back stack, so a back press finishes the
            // activity instead of leaving an empty container.
            addFragment(new CheckOutFragment(), false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order Summary");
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
        // Returns true for every menu item, not only home, so each selection counts as handled
        // here.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.pop_exit);
    }
}
