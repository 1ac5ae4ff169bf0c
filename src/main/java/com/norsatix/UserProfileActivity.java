/*
 * Shows AccountFragment in fragment_container under an action bar titled "Account", with the app
 * name as subtitle and an up arrow. The up arrow goes through onBackPressed, which closes the
 * activity with the pop_exit animation.
 */
package com.norsatix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsatix.fragments.AccountFragment;

public class UserProfileActivity extends AppCompatActivity {

    private static final String TAG = "UserProfileActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_login);
        // The fragment is added only on first creation; after a recreation, the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            addFragment(new AccountFragment(),false);
        }
        getSupportActionBar().setTitle("Account");
        getSupportActionBar().setSubtitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        // Up is handled as Back; every item, including unhandled ones, returns true.
        if (i == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows super.onBackPressed so the activity closes even when super only popped a
        // back-stack entry, and overridePendingTransition after finish sets the exit animation.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.pop_exit);
    }


}
