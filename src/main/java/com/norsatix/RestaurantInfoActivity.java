/*
 * Installs the toolbar from activity_restaurant_info as the action bar, then places
 * RestaurantInfoFragment in fragment_container, but only on a fresh start. The up arrow calls
 * onBackPressed, which is not overridden here, so leaving uses the default activity transition.
 */
package com.norsatix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norsatix.fragments.RestaurantInfoFragment;

/**
 * Hosts RestaurantInfoFragment under a collapsing toolbar whose image, app bar and toolbar layout
 * the fragment fills.
 */
public class RestaurantInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_info);
        // Must come before getSupportActionBar(), which returns the action bar backed by this
        // toolbar only after it has been set.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored activity already holds the fragment from saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new RestaurantInfoFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Reports every menu item as handled, not only home.
        return true;
    }
}
