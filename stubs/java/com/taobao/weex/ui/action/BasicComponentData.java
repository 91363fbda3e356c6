package com.taobao.weex.ui.action;

/**
 * Stand-in for the Weex SDK's BasicComponentData: a component's ref, tag type and parent ref.
 */
public class BasicComponentData {

    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }
}
