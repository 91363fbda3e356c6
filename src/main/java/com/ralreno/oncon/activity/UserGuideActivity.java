package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.application.MyApplication;

/**
 * The guide shown at the first start: one image after another, a tap moves on, the last one closes it. It shows once.
 */
public class UserGuideActivity extends BaseActivity {

    public static int[] guideImageIds;

    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(guideImageIds[0]);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++index < guideImageIds.length) {
                    image.setImageResource(guideImageIds[index]);
                } else {
                    finish();
                }
            }
        });
        setContentView(image);
        MyApplication.getInstance().appSettings.setGuideShown(true);
    }
}
