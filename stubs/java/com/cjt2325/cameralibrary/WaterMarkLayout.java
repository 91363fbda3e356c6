package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the watermark layout of the app's fork of the cjt2325 CameraView library: the logo, the current
 * time (kept ticking until released with a()) and a place, each shown when switched on with a(logo, time, place).
 */
public class WaterMarkLayout extends LinearLayout {

    private final ImageView logoView;
    private final TextView timeView;
    private final TextView locationView;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            postDelayed(this, 1000);
        }
    };

    public WaterMarkLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(16, 16, 16, 16);
        logoView = new ImageView(context);
        timeView = text(context);
        locationView = text(context);
        addView(logoView);
        addView(timeView);
        addView(locationView);
        a(false, false, false);
        tick.run();
    }

    private static TextView text(Context context) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        return t;
    }

    /** which parts show: the logo, the time, the place */
    public void a(boolean showWatermark, boolean showTime, boolean showPosition) {
        logoView.setVisibility(showWatermark ? VISIBLE : GONE);
        timeView.setVisibility(showTime ? VISIBLE : GONE);
        locationView.setVisibility(showPosition ? VISIBLE : GONE);
    }

    /** stops the clock */
    public void a() {
        removeCallbacks(tick);
    }

    public void setWatermark(int drawableRes) {
        logoView.setImageResource(drawableRes);
    }

    public String getLocation() {
        return locationView.getText().toString();
    }

    public void setLocation(String location) {
        locationView.setText(location);
    }

    boolean showsAnything() {
        return logoView.getVisibility() == VISIBLE || timeView.getVisibility() == VISIBLE
                || locationView.getVisibility() == VISIBLE;
    }
}
