package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex SDK's JSCallback: a page's callback handed to a module method. invoke answers once;
 * invokeAndKeepAlive answers and keeps the callback for more answers.
 */
public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
