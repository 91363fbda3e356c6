package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

import unnamed.LoadingDialog;
import unnamed.SkinManager;
import unnamed.SkinParserBean;
import unnamed.SkinParserButtonBean;
import unnamed.StringUtil;

/**
 * Base of the app's fragments: the title bar (mTitleView, else the screen's title) in the skin's colours, a wait
 * dialog, toasts, clicks and the app's broadcasts (finishNoti) handed to the subclass.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, OnNotiReceiver.NotiListener {

    protected CustomWebTitleView mTitleView;

    /** the skin's configuration and the skin button this fragment shows, when there are */
    protected SkinParserBean skinParserBean;
    protected SkinParserButtonBean skinParserButtonBean;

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

    /** shows title in the title bar, in the skin's title colours when it has them */
    public void initTitle(SkinParserBean skin, String title) {
        if (mTitleView == null) {
            if (getActivity() != null) {
                getActivity().setTitle(title);
            }
            return;
        }
        mTitleView.setYxTitleCenterTxt(title);
        if (skin != null && !StringUtil.isEmpty(skin.titleBgColor)) {
            mTitleView.setBackgroundColor(Color.parseColor(skin.titleBgColor));
        }
        if (skin != null && !StringUtil.isEmpty(skin.titleTextColor)) {
            ((TextView) mTitleView.findViewById(R.id.yxTitle_Center_TV)).setTextColor(Color.parseColor(skin.titleTextColor));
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
