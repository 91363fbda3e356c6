/*
 * Shows the details of one app passed in the launching intent under "data": its icon, name and
 * rating in a header, and a two-tab pager below it. The first tab holds app details and the second
 * holds comments. onCreate builds the icon loader, inflates the layout, binds the views and pager,
 * and then fills the header, in that order, because loadAppInfo reads the views and the loader set
 * up earlier. The install status seen on entry is kept, and both exits (the back key and the
 * title's left button) return RESULT_OK with that old status and the app record.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.fragment.AppCommentFragment;
import com.ralreno.oncon.app.fragment.AppDetailFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

import unnamed.AppCenterManager;

public class MoreAppDetailActivity extends FragmentBaseActivity implements
        View.OnClickListener {

    /**
     * App record read from the intent extras; handed to both pager fragments through their
     * arguments and put back in the result.
     */
    private PersonAppData appData;
    private ImageView iconView;
    private RatingBar ratingBar;
    private TextView nameView, regionView;
    private AppCenterManager imageLoader;

    private ViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    /**
     * install_status captured once in initViews and returned as the "oldInstallStatus" extra.
     */
    private String oldInstallStatus;
    /**
     * Titles are resolved from the application resources when the activity is constructed; their
     * count sets the pager's page count.
     */
    private String[] tabTitles = new String[]{
            MyApplication.getInstance().getResources().getString(R.string.brief),
            MyApplication.getInstance().getResources().getString(R.string.merchant_comment)};
    private ProgressBar progressBar;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before loadAppInfo, which asks it for a locally available logo bitmap.
        imageLoader = new AppCenterManager(this);
        initLayout();
        initViews();
        loadAppInfo();
    }


    public void initLayout() {
        setContentView(R.layout.activity_more_app_detail);
    }

    public void initViews() {
        // Requires the intent to carry a PersonAppData under "data"; with no extras, getExtras
        // returns null and this line throws.
        appData = (PersonAppData) getIntent().getExtras().get("data");
        oldInstallStatus = appData.install_status;
        ratingBar = (RatingBar) findViewById(R.id.appcenter_more_app_rating);

        iconView = (ImageView) findViewById(R.id.appcenter_more_app_detail_icon);
        nameView = (TextView) findViewById(R.id.appcenter_more_app_detail_name);
        regionView = (TextView) findViewById(R.id.appcenter_detail_region);
        progressBar = (ProgressBar) findViewById(R.id.downloadPB);

        // getItem hands regionView, ratingBar and progressBar to the first fragment, so those
        // views are looked up before the adapter is attached.
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With a limit of 2 and only two pages, both fragments stay alive once created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void loadAppInfo() {
        // Prefers a bitmap from the loader; when it returns none, Glide fetches app_logo_url and
        // shows the default app drawable until the image arrives.
        Bitmap bitmap = imageLoader.loadAppLogo(appData);
        if (bitmap == null) {
            RequestOptions options = new RequestOptions().placeholder(R.drawable.app_default);
            Glide.with(this).load(appData.app_logo_url).apply(options).into(iconView);
        } else {
            iconView.setImageBitmap(bitmap);
        }
        nameView.setText(appData.app_name);

        String num = "0";
        if (!TextUtils.isEmpty(appData.download_times)) {
            num = appData.download_times;
        }
        String siez = "0k";
        if (!TextUtils.isEmpty(appData.app_size)) {
            siez = appData.app_size;
        }
        // grade is a numeric string such as "4.5"; an empty grade leaves the bar at its layout
        // default, and a non-numeric one makes parseFloat throw.
        if (!TextUtils.isEmpty(appData.grade)) {
            ratingBar.setRating(Float.parseFloat(appData.grade));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_TV_left_ll:
                finishWithResult();
                break;
        }
    }

    /**
     * The back key returns the result instead of the default finish; every other key returns false
     * without passing it to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return false;
    }

    /**
     * Both exits come here, so the caller receives "oldInstallStatus" and "data" extras with
     * RESULT_OK.
     */
    private void finishWithResult() {
        Bundle bundle = new Bundle();
        bundle.putString("oldInstallStatus", oldInstallStatus);
        bundle.putSerializable("data", appData);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }


    /**
     * Creates the two tab pages lazily and keeps them by position.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int arg0) {
            // The cache holds one fragment per position, so repeated getItem calls return the same
            // instance rather than building a new one.
            Fragment p = fragmentCache.get(arg0);
            if (p == null) {


                // Position 0 is the detail page, which receives the activity's header views
                // directly; every other position gets the comment page.
                if (arg0 == 0) {
                    p = new AppDetailFragment();
                    ((AppDetailFragment) p).developerText = regionView;
                    ((AppDetailFragment) p).ratingBar = ratingBar;
                    ((AppDetailFragment) p).progressBar = progressBar;

                } else {
                    p = new AppCommentFragment();
                }
                // Both page types receive the same app record under "data".
                Bundle args = new Bundle();
                args.putSerializable("data", appData);
                p.setArguments(args);
                fragmentCache.put(arg0, p);
            }
            return p;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; for example, position 1 gives the
            // second title in upper case.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
