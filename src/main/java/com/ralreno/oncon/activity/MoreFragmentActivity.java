/*
 * Hosts MoreFragment in the fragment container. After recreation the fragment manager already
 * holds the fragment, so the null check stops a second copy from being added.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

public class MoreFragmentActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        addMoreFragment();
    }

    private void addMoreFragment(){

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new MoreFragment();

            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

    }
}
