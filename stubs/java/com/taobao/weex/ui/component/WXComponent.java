package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.ui.action.BasicComponentData;

import java.util.HashMap;
import java.util.Map;

import unnamed.WeexInstance;

/**
 * Stand-in for the Weex SDK's WXComponent: a native view a page's tag stands for. The engine builds it
 * (WXSDKEngine.createComponent), makes its host view, hands it its attributes (setProperty) and the page's lifecycle;
 * its events go to the page (WeexInstance.fireEvent).
 */
public abstract class WXComponent<T extends View> {

    private final WeexInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WeexInstance instance, WXVContainer parent, String instanceId, boolean isLazy,
                       BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WeexInstance instance, WXVContainer parent, boolean isLazy,
                       BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WeexInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WeexInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
    }

    /** makes the host view; the engine calls it once, before the attributes */
    public void createView() {
        mHost = initComponentHostView(mInstance.getContext());
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    /** hands the attributes to setProperty one by one */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> e : props.entrySet()) {
            setProperty(e.getKey(), e.getValue());
        }
    }

    /** true when the component took the attribute */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    public T getHostView() {
        return mHost;
    }

    public WeexInstance getInstance() {
        return mInstance;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public void fireEvent(String type) {
        fireEvent(type, new HashMap<String, Object>());
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void onCreate() {
    }

    public void onFinishLayout() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
