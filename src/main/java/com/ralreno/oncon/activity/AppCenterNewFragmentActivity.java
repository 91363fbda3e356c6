/*
 * Hosts the app-center fragment in one container and creates it only when none is found there, so
 * a fragment the manager restores after recreation is kept instead of being added twice.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

public class AppCenterNewFragmentActivity extends FragmentBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        initFragment();
    }
    
    private void initFragment(){
    	FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
        	fragment = new AppCenterNewFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
    

}
