/*
 * Asks for fine-location permission, then registers with the shared location manager and asks it
 * for the last known fix. Each fix shows its coordinates and address and reveals the confirm
 * button. Confirm returns the latest fix. Denying the permission closes the screen without a
 * result.
 */
package com.ralreno.oncon.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

import unnamed.CallDialer;
import unnamed.LocationListener;
import unnamed.LocationManager2;
import unnamed.LocationResult;
import unnamed.PermissionCallback;

/**
 * 在聊天中发送位置：显示当前位置（Android 定位服务，先是最近一次的定位），确定后回答 "latitude"、"longitude" 与
 * "address"（可为空）
 */
public class LocInfoActivity extends BaseActivity implements LocationListener {

    private LocationResult location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TitleView) findViewById(R.id.text_title)).setTitle(getString(R.string.location));
        ((TextView) findViewById(R.id.text_content)).setText(R.string.loc_locating);
        Button confirm = (Button) findViewById(R.id.text_button);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(this);
        CallDialer.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                // The listener stays registered until onDestroy, so later fixes keep replacing the
                // shown one.
                LocationManager2.getInstance().addListener(LocInfoActivity.this, LocInfoActivity.this);
                LocationManager2.getInstance().tellLastKnown(LocInfoActivity.this);
            }

            @Override
            public void onDenied(String[] permissions) {
                finish();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void locFinish(LocationResult result) {
        // Each new fix replaces the stored one, so confirm answers with the most recent.
        location = result;
        ((TextView) findViewById(R.id.text_content)).setText(
                getString(R.string.loc_info, result.latitude, result.longitude, result.getAddress()));
        findViewById(R.id.text_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // location is set only in locFinish, which is also where the button is made visible. This
        // therefore relies on a fix having arrived.
        setResult(RESULT_OK, new Intent().putExtra("latitude", location.latitude)
                .putExtra("longitude", location.longitude).putExtra("address", location.getAddress()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the shared manager from calling back into this screen once
        // it is destroyed.
        LocationManager2.getInstance().removeListener(this);
        super.onDestroy();
    }
}
