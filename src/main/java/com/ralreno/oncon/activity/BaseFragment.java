package com.ralreno.oncon.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

import unnamed.LoadingDialog;
import unnamed.SkinManager;

/**
 * Base of the app's fragments: the title bar (mTitleView) with the skin's title background, a wait dialog, toasts,
 * clicks and the app's broadcasts (finishNoti) handed to the subclass.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, OnNotiReceiver.NotiListener {

    protected CustomWebTitleView mTitleView;

    private LoadingDialog progressDialog;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finishNoti(String action) {
    }

    /** the title bar takes the skin's title background */
    public void setTitleSkinEnable() {
        if (mTitleView != null) {
            mTitleView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.common_title_bg));
        }
    }

    public void showProgressDialog(int messageId, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), R.style.NormalProgressDialog);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void toastToMessage(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }
}
