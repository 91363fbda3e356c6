package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.ui.action.BasicComponentData;

import unnamed.WeexInstance;

/**
 * Stand-in for the Weex SDK's WXVContainer: a component that holds other components.
 */
public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {

    public WXVContainer(WeexInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
