/*
 * Renders one Weex page from a bundle address into a container that the fragment builds itself,
 * with a centred progress spinner shown while loading. The address arrives in the fragment
 * arguments through newInstance. onCreate creates the render container and the WeexInstance,
 * registers the fragment as page listener and starts the first load. When onViewCreated is called
 * back, the rendered view replaces the container's contents. The fragment's lifecycle events are
 * forwarded to the instance, and the hosting activity calls load and goBack on it.
 */
package com.ralreno.oncon.weex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;

import unnamed.WeexPageListener;
import unnamed.WeexInstance;

public class WeexViewFragment extends Fragment implements WeexPageListener {
    private WeexInstance mWXSDKInstance;
    private FrameLayout mContainer;
    ProgressBar progressBar;
    HashMap<String, Object> options = new HashMap<>();
    FrameLayout.LayoutParams layoutParams;
    String mBundleUrl;

    /**
     * The address is kept in the arguments under "bundleUrl", so it survives when the framework
     * re-creates the fragment.
     */
    public static WeexViewFragment newInstance(String path) {
        WeexViewFragment fragment = new WeexViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundleUrl", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here with no parent, so the container exists before onCreateView
        // and load can run right away.
        View view = View.inflate(getActivity(), R.layout.fragment_weex_view, null);
        mContainer = (FrameLayout) view.findViewById(R.id.fragment_weex_container);
        progressBar = new ProgressBar(getActivity());
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Without arguments the address is null, and that null is what gets rendered and put into
        // options.
        mBundleUrl = getArguments() != null ? getArguments().getString("bundleUrl") : null;
        RenderContainer renderContainer = new RenderContainer(getContext());
        mContainer.addView(renderContainer);
        mWXSDKInstance = new WeexInstance(getContext());
        mWXSDKInstance.setRenderContainer(renderContainer);
        mWXSDKInstance.setPageListener(this);
        mWXSDKInstance.setBundleCacheEnabled(true);
        options.put("bundleUrl", mBundleUrl);
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same container is returned each time, so it is first detached from any earlier
        // parent, because adding a view that still has a parent throws.
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        return mContainer;
    }

    @Override
    public void onRenderSuccess(WeexInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WeexInstance instance, int width, int height) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(WeexInstance instance, View view) {
        // Clearing the old parent lets the rendered view be added here. The container's spinner,
        // render container and any earlier page are removed along with it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            if (view != null) {
                mContainer.addView(view);
            } else {
                Log.info("view是空的");
            }
        }
    }

    @Override
    public void onException(WeexInstance instance, String errCode, String msg) {
        Log.debug("TAG", "WeexViewFragment ==== 异常码：" + errCode + "\r\n异常信息：" + msg);
        // A failed render only removes the spinner; the container keeps whatever it showed before.
        mContainer.removeView(progressBar);
    }

    public void load() {
        // a reload while the last render still runs keeps the one spinner
        mContainer.removeView(progressBar);
        // Adding a view that already has a parent throws, so the removal above must come first.
        mContainer.addView(progressBar, layoutParams);
        // Rendering is asynchronous, and the result arrives in onViewCreated or onException, both
        // of which take the spinner away.
        mWXSDKInstance.renderByUrl("WeexViewFragment", mBundleUrl, options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    public void goBack() {
        HashMap<String, Object> map = new HashMap<>();
        // The page gets a "goBack" event with no data; the activity uses this instead of the
        // system back action when that is disallowed.
        mWXSDKInstance.fireGlobalEvent("goBack", map);
    }

    /** 发给页面的全局事件（导航栏按钮的点击） */
    public void fireGlobalEvent(String event) {
        mWXSDKInstance.fireGlobalEvent(event, new HashMap<String, Object>());
    }
}
