/*
 * Builds the "My Orders" screen. onCreate adds MyOrderFragment to fragment_container on first
 * creation only. onActivityResult relays results that arrive at this activity to that fragment. Up
 * and back share onBackPressed and its exit animation.
 */
package com.norsatix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.fragments.MyOrderFragment;

/**
 * Hosts MyOrderFragment.
 */
public class MyOrderActivity extends AppCompatActivity {
    private static final String TAG = MyOrderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        if (savedInstanceState == null) {
            // Kept off the back stack, so back closes the activity rather than leaving an empty
            // container.
            addFragment(new MyOrderFragment(), false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Orders");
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
        overridePendingTransition(R.anim.no_anim, R.anim.pop_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After super, the result is given unchanged to the fragment found in fragment_container.
        // The fragment must therefore tell its own request codes apart.
        super.onActivityResult(requestCode, resultCode, data);
        // MyOrderAdapter starts the detail screen through this activity, so the result is handed on.
        getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .onActivityResult(requestCode, resultCode, data);
    }
}
