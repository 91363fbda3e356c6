/*
 * Shows a one-line status text and hides itself when there is nothing to show. Each constructor
 * inflates the panel layout into this view and caches its text view, so either setStatus can be
 * called right after construction.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class StatusPannel extends LinearLayout {

    TextView statusView;

    public StatusPannel(Context context) {
        super(context);
        init();
    }

    public StatusPannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusPannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusPannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_status_pannel,this);
        statusView = (TextView) findViewById(R.id.statusTV);
    }

    public void setStatus(String status){
        // Null or empty text hides the whole panel with GONE, which frees its layout space.
        if(TextUtils.isEmpty(status)){
            setVisibility(GONE);
        }else{
            statusView.setText(status);
            setVisibility(VISIBLE);
        }
    }


    /**
     * Takes a string resource id. Zero or a negative value hides the panel, and any positive value
     * is passed to setText as a resource, which must exist.
     */
    public void setStatus(int status){
        if(status<=0){
            setVisibility(GONE);
        }else{
            statusView.setText(status);
            setVisibility(VISIBLE);
        }
    }

}
