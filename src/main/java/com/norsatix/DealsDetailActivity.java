/*
 * Hosts a single DealsDetailFragment in the fragment container and sets the action bar: a fixed
 * title, the saved restaurant name as subtitle, and an Up arrow that runs the normal back
 * handling.
 */
package com.norsatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.fragments.DealsDetailFragment;

public class DealsDetailActivity extends AppCompatActivity {
    private static final String TAG = DealsDetailActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding another would replace it.
        if (savedInstanceState == null) {
            addFragment(new DealsDetailFragment(), false);
        }

        getSupportActionBar().setTitle("Deals Details");
        SharedPreferences preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The empty default leaves the subtitle blank when the Settings preferences hold no
        // RestaurantName.
        String restaurantName = preferences.getString("RestaurantName", "");
        getSupportActionBar().setSubtitle(restaurantName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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
        // Returning true marks every menu item as handled, not only the Up arrow.
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
