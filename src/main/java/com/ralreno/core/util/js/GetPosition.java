/*
 * Gets the device position once, asynchronously, and delivers it to a PositionListener as a JSON
 * string. The constructor only logs cell-tower details, then prepares a timeout thread and a
 * location listener. getCurrentPosition registers that listener, starts the timer and asks for
 * location permission. Results, timeouts and a permission denial all arrive as messages on
 * UIHandler, which unregisters the listener and reports either a position with status "1" or
 * {"status":"0"}.
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.CallDialer;
import unnamed.LocationListener;
import unnamed.LocationManager2;
import unnamed.LocationResult;
import unnamed.PermissionCallback;

public class GetPosition {
    /**
     * Holds the latest result from locListener, which the timer thread reads when it wakes. It is
     * null until the first callback.
     */
    LocationResult mLocation;
    private static final int MESSAGE_LOCATION_OVERTIME = 4;
    private static final int MESSAGE_LOCED = 6;
    private static final int MESSAGE_CHECK_PERMISSION = 7;
    private static final int MESSAGE_PERMISSION_DENIED= 8;
    private UIHandler mUIHandler;
    /**
     * Used only for the Baidu map type. The first usable GPS or network fix is logged and skipped,
     * and only later fixes are reported.
     */
    boolean isFirstLoc = true; // 是否首次定位
    Thread locationOvertimeThread;
    LocationListener locListener;
    /**
     * Handles every outcome on one looper. The weak reference lets the GetPosition be collected;
     * messages that arrive after that are dropped.
     */
    static class UIHandler extends Handler {
        WeakReference<GetPosition> mObj;

        UIHandler(GetPosition mainActivity) {
            mObj = new WeakReference<GetPosition>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            GetPosition act = mObj.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_LOCATION_OVERTIME:
                    // 没有定位到结果 预定位超时 定位超时
                    act.stopLoc();
                    act.returnCurrentPosition("{\"status\":\"0\"}");
                    break;
                case MESSAGE_LOCED:
                    // Interrupting the timer ends its sleep with InterruptedException, so it sends
                    // no later timeout and no second result.
                    act.locationOvertimeThread.interrupt();
                    act.stopLoc();
                    try {
                        LocationResult location = (LocationResult) msg.obj;
                        // A null result comes from a callback or from the timer carrying no usable
                        // location.
                        if (location == null) {
                            act.returnCurrentPosition("{\"status\":\"0\"}");
                            return;
                        }
                        // Only GPS or network fixes count. A fix from any other source is reported
                        // as status "0".
                        if (LocationManager2.isLocatedByGps(location) || LocationManager2.isLocatedByNetwork(location)) {
                            try {
                                JSONObject addrJson = new JSONObject();
                                addrJson.put("status", "1");
                                addrJson.put("latitude", location.latitude);
                                // The key is spelled "lontitude". Renaming it changes the JSON the
                                // listener receives.
                                addrJson.put("lontitude",
                                        location.longitude);
                                addrJson.put("locAddrStr",
                                        location.getAddress());
                                addrJson.put("locTime",
                                        location.getTime());
                                Log.d(AppConstants.LOG_TAG,
                                        "receive getRadius():" + location.getRadius() + ", receive getTime():" + location.getTime() + "receive location:" + addrJson.toString());
                                act.returnCurrentPosition(addrJson.toString());
                            } catch (Exception e) {
                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                        } else {
                            act.returnCurrentPosition("{\"status\":\"0\"}");
                        }
                    } catch (Exception e) {
                        break;
                    }
                    break;
                case MESSAGE_CHECK_PERMISSION:
                    // Nothing is done on a grant, because the listener and timer are already
                    // running. Only a denial needs handling, and it is posted back as
                    // MESSAGE_PERMISSION_DENIED.
                    CallDialer.requestPermissions(
                            new PermissionCallback() {
                                @Override
                                public void onPermissionGranted(String[] permissions) {
                                }

                                @Override
                                public void onDenied(String[] permissions) {
                                    GetPosition position = mObj.get();
                                    if (position != null) {
                                        position.mUIHandler.sendEmptyMessage(MESSAGE_PERMISSION_DENIED);
                                    }
                                }
                            },
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case MESSAGE_PERMISSION_DENIED:
                    // A denial ends the request: unregister, report status "0", then interrupt the
                    // timer so it cannot report again.
                    act.stopLoc();
                    act.returnCurrentPosition("{\"status\":\"0\"}");
                    try {
                        act.locationOvertimeThread.interrupt();
                    } catch (Throwable throwable) {
                        Log.e(throwable);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public GetPosition(Context ctx, PositionListener mPositionListener) {
        // This block only logs. It reads cell-tower identifiers, using CDMA when the active
        // network's extra info starts with "ct" and GSM otherwise. Any exception, such as no
        // active network or a cell location of the other kind, is logged and construction
        // continues.
        try {
            ConnectivityManager conNetWorkManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNewtworkinfo = conNetWorkManager.getActiveNetworkInfo();
            String strOperator = mNewtworkinfo.getExtraInfo();
            if (!TextUtils.isEmpty(strOperator)) {
                if (strOperator != null && strOperator.trim().length() > 0) {
                    Log.d(AppConstants.LOG_TAG, "extraInfo ------- " + strOperator);
                    TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telManager.getCellLocation() != null) {
                        if (strOperator.toLowerCase().startsWith("ct")) {
                            CdmaCellLocation cellLocation = (CdmaCellLocation) telManager.getCellLocation();
                            int iBaseStationId = cellLocation.getBaseStationId();
                            int iBasestationLatitude = cellLocation.getBaseStationLatitude();
                            int iBasestationLongitude = cellLocation.getBaseStationLongitude();
                            int iNetWorkId = cellLocation.getNetworkId();
                            int iSystemId = cellLocation.getSystemId();
                            Log.d(AppConstants.LOG_TAG, "baseStationId ------- " + iBaseStationId + "baseStationLatitude ------- " + iBasestationLatitude + "baseStationLongitude ------ " + iBasestationLongitude + "networkId ------- " + iNetWorkId + "systemId ------- " + iSystemId);
                        } else {
                            GsmCellLocation gsmCellLocation = (GsmCellLocation) telManager.getCellLocation();
                            int cid = gsmCellLocation.getCid();
                            int lac = gsmCellLocation.getLac();
                            int psc = gsmCellLocation.getPsc();
                            Log.d(AppConstants.LOG_TAG, "基站编号 -- cid ------- " + cid + "位置区域码 -- lac ------- " + lac + "小区分配主扰码 -- psc ------- " + psc);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        locationOvertimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 30 s for Baidu and 60 s for Google; any other map type gets no wait.
                    // It then reports the cached fix if there is one, and a timeout otherwise. An
                    // interrupt from the handler is the normal way this thread stops, so it is
                    // ignored.
                    if (LocationManager2.mapType.equals("MAP_TYPE_BAIDU")) {
                        Thread.sleep(1000 * 30);
                    } else if (LocationManager2.mapType.equals("MAP_TYPE_GOOGLE")) {
                        Thread.sleep(1000 * 60);
                    }
                    if (mLocation != null) {
                        // 做预定位结果返回
                        mUIHandler.obtainMessage(MESSAGE_LOCED, mLocation).sendToTarget();
                    } else {
                        // 没有定位到结果 预定位超时 定位超时
                        mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        locListener = new LocationListener() {
            @Override
            public void locFinish(LocationResult location) {
                // Every callback, even an unusable one, replaces mLocation, so the timer reports
                // the latest result.
                mLocation = location;
                if (LocationManager2.mapType.equals("MAP_TYPE_BAIDU")) {
                    // A first result that is null, or not from GPS or network, leaves isFirstLoc
                    // true, so the next result is also treated as the first. For Google, every
                    // callback is reported at once.
                    if (isFirstLoc) {
                        try {
                            if (location != null && (LocationManager2.isLocatedByGps(location) || LocationManager2.isLocatedByNetwork(location))) {
                                Log.d(AppConstants.LOG_TAG,
                                        "第一次获取到的位置 纬度 ------- " + location.getLatitude()
                                                + location.getLongitude()
                                                + location.getRadius() + location.getTime());
                                isFirstLoc = false;
                            }
                        } catch (Exception e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage());
                        }
                    } else {
                        // 做预定位结果返回
                        mUIHandler.obtainMessage(MESSAGE_LOCED, location).sendToTarget();
                    }
                } else if (LocationManager2.mapType.equals("MAP_TYPE_GOOGLE")) {
                    // 做预定位结果返回
                    mUIHandler.obtainMessage(MESSAGE_LOCED, location).sendToTarget();
                }
            }
        };
        // Assigned after the thread and the listener are built. They read mUIHandler only when
        // they run, so it is set before getCurrentPosition can start them.
        mUIHandler = new UIHandler(this);
        this.mPositionListener = mPositionListener;
    }

    public interface PositionListener {
        void getCurrentPosition(String position);
    }

    PositionListener mPositionListener;
    /**
     * 获取当前位置 异步获取
     */
    public void getCurrentPosition() {
        try {
            LocationManager2.getInstance().addListener(null, locListener);
            locationOvertimeThread.start();
        } catch (Exception e) {
        }
        // 权限检测
        mUIHandler.sendEmptyMessage(MESSAGE_CHECK_PERMISSION);
    }

    /**
     * Exceptions from removeListener are ignored, so handling of the outcome continues.
     */
    private void stopLoc() {
        try {
            LocationManager2.getInstance()
                    .removeListener(locListener);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no listener was given.
     */
    private void returnCurrentPosition(String location) {
        if (mPositionListener != null) {
            mPositionListener.getCurrentPosition(location);
        }
    }
}
