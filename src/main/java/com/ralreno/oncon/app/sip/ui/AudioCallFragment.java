/*
 * Fragment that inflates the audio call layout and tells its host IncallActivity when it is
 * attached and when it starts.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.oncon.R;

public class AudioCallFragment extends Fragment {
    private IncallActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio,container,false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is an IncallActivity. The activity receives this fragment so
        // that it can reach it later.
        this.activity = (IncallActivity) activity;
        if(this.activity != null){
            this.activity.setAudioCallFragment(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(activity!= null){
            activity.onAudioCallFragmentStart();
        }
    }

}
