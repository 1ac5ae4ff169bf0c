/*
 * Hosts SubCategoryFragment in fragment_container_menu_list and passes activity results on to it.
 * The fragment is added only on first creation, since after a recreation the fragment manager
 * restores it. onActivityResult reads the category id, master id and name from the returned intent
 * and calls setMyData on the fragment currently in the container.
 */
package com.norsatix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.norsatix.fragments.SubCategoryFragment;

public class SubCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menulist_content);
        // Adding the fragment only when there is no saved state stops a second copy stacking on
        // the restored one after a rotation.
        if(savedInstanceState == null){
            addFragment(new SubCategoryFragment(),false);
        }


    }

    /**
     * Replaces whatever is in the container; with saveInBackStack true, Back undoes the replace
     * instead of leaving the activity.
     */
    public void addFragment(Fragment frag, boolean saveInBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_menu_list, frag);
        if (saveInBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so that the exit animation applies to this closing.
        overridePendingTransition(R.anim.no_anim, R.anim.pop_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is ignored, which leaves the fragment's data unchanged.
        if (data == null)
            return;

        // Missing extras give 0 for both ids and null for the name.
        int catId = data.getIntExtra("Id",0);
        int cateMasterID = data.getIntExtra("MId",0);
        String catName = data.getStringExtra("MasterCategoryName");

        // The cast requires the container to hold a SubCategoryFragment, which onCreate places
        // there.
        SubCategoryFragment fragment = (SubCategoryFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container_menu_list);
        fragment.setMyData(catId,cateMasterID,catName);
    }

    /**
     * Looks up a fragment by the name of the top back-stack entry; with an empty back stack,
     * getBackStackEntryAt(-1) throws.
     */
    private Fragment getCurrentFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
        return currentFragment;
    }
}
