/*
 * Base class for Weex fragments that adds each instance to NetworkChangeReceiver's listener list
 * from onCreate until onDestroy, and offers a connectivity check built on NetworkUtil's connection
 * type. Subclasses supply loading, reloading and back navigation.
 */
package com.ralreno.oncon.weex;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;

import unnamed.NetworkUtil;

public abstract class WeexBaseFragment extends BaseFragment implements NetworkChangeReceiver.NetChangeListener{

    /**
     * 加载数据
     */
    public abstract void load(String reloadQuery);
    /**
     * 重新加载
     */
    public abstract void reload();
    /**
     * 返回
     */
    public abstract void goBack();

    /**
     * Type codes 1 and 0 count as connected; -1 and any other value count as not connected.
     */
    public boolean isNetConnect(int netType) {
        if(netType == 1) {
            return true;
        }else if(netType == 0) {
            return true;
        }else if(netType == -1) {
            return false;
        }else {
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkChangeReceiver.listeners.add(this);
    }

    /**
     * 网络是否连接
     * @return
     */
    protected boolean isNetWorkConnected() {
        int networkType = NetworkUtil.getConnectionType(getActivity());
        return isNetConnect(networkType);
    }

    /**
     * 网络变化了
     */
    @Override
    public void onNetChange(int netMobile) {
        // The result is discarded here, so a subclass that needs to react to network changes must
        // override this method.
        isNetConnect(netMobile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal pairs with the add in onCreate, so the static list stops holding the fragment
        // after it is destroyed.
        NetworkChangeReceiver.listeners.remove(this);
    }
}
