/*
 * Full-screen host for a single WeexFragment. It copies the skin button, app id and url from the
 * launching intent into the fragment's arguments and marks the fragment as outside a ViewPager so
 * it loads at once. It also sends the back key to the page unless AppConstants.allowSystemBack is
 * set.
 */
package com.ralreno.oncon.weex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import unnamed.AppConstants;
import unnamed.SkinParserButtonBean;
import unnamed.StringUtil;

public class WeexFragmentActivity extends FragmentBaseActivity {

    /**
     * Kept so onBackPressed can forward back presses to the WeexFragment.
     */
    public Fragment fragment;

    private String appid;

    private String url;

    private SkinParserButtonBean skinParserButtonBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("","进来了");
        setContentView(R.layout.fragment_activity_main);
        initFragment();
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            if(extras.containsKey("skinparserbuttonbean")){
                skinParserButtonBean = (SkinParserButtonBean) extras.get("skinparserbuttonbean");
            }
            if(extras.containsKey("appid")){
                appid = extras.getString("appid");
            }
            if(extras.containsKey("url")){
                url = extras.getString("url");
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment into the
        // container, so a new one is added only when none is found.
        fragment=fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null){
            fragment=new WeexFragment();
            // The intent's own extras bundle is reused as the arguments; a new bundle is made only
            // when the intent had none.
            if(extras==null){
                extras = new Bundle();
            }
            if(skinParserButtonBean!=null){
                extras.putSerializable("skinparserbuttonbean",skinParserButtonBean);
            }
            if(!StringUtil.isEmpty(appid)){
              extras.putString("appid",appid);
            }
            if(!StringUtil.isEmpty(url)){
                extras.putString("url",url);
            }
            // false makes WeexFragment treat itself as visible in onCreateView instead of waiting
            // for a ViewPager hint.
            extras.putBoolean("inViewPager",false);
            fragment.setArguments(extras);
            fragmentManager.beginTransaction().add(R.id.fragment_container,fragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // With system back disallowed, the press becomes a "goBack" event for the Weex page and
        // the activity stays open.
        if(AppConstants.allowSystemBack)
            super.onBackPressed();
        else{
            if(fragment!=null && fragment instanceof WeexFragment){
                ((WeexFragment)fragment).goBack();
            }else{
                super.onBackPressed();
            }
        }
    }
}
