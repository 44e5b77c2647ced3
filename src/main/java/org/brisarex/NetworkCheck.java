/*
 * Reports connectivity type and signal strength to native code through `netWordkChange`, always
 * posted to the GL thread. `startListen` registers a signal-strength PhoneListener on the UI
 * thread and a broadcast receiver for connectivity and Wi-Fi actions. Both feed `getNetWorkInfo`,
 * tagged STRENGTHCHANGE or NETTYPECHANGE. The listener caches the mobile dBm in static
 * `mGsmSignalStrength`, and `getNetWorkInfo` reads it when only mobile is connected. `init` must
 * come before `startListen`, because registration and the callbacks use `_currentContext`.
 * `getNetType` and `getNetCarrieroperator` are separate synchronous queries.
 */
package org.brisarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class NetworkCheck {

    /**
     * These are type codes passed as the first argument to `netWordkChange`. `getNetWorkInfo` also
     * sends the literal 3 when Wi-Fi and mobile are both connected.
     */
    public static final int NET_TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_MOBILE = 1;
    public static final int NET_TYPE_WIFI = 2;

    /**
     * These codes tell the native side whether a signal-strength change or a connectivity
     * broadcast caused the report.
     */
    public static final int STRENGTHCHANGE = 0;
    public static final int NETTYPECHANGE  = 1;

    /**
     * Holds the last mobile dBm computed by PhoneListener. It stays 0 until the first signal
     * callback.
     */
    public static double mGsmSignalStrength = 0;

    public static TelephonyManager mTelephonyManager = null;
    public static PhoneListener mListener = null;
    public static NetWorkStateReceiver mNetWorkBroadCastReciver = null;

    public static void init(AppActivity inContext) {
        _currentContext = inContext;
    }

    /**
     * Classifies the active network. It gives "NA" when there is none or it is unavailable, "4G"
     * for LTE, "3G" or "2G" for the listed subtypes, and "WIFI". Any other type or subtype, or an
     * exception, leaves "Unknown". For example, mobile with subtype HSPA gives "3G".
     */
    public static String getNetType() {
        String netType = "Unknown";
        Log.i(TAG,"GET NETtYPE CALL");
        try {
            ConnectivityManager manager = (ConnectivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                netType = "NA";
            } else {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    int nSubType = networkInfo.getSubtype();
                    if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                        netType = "4G";
                    } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                            || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                            || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                        netType = "3G";
                    } else if (nSubType == TelephonyManager.NETWORK_TYPE_IDEN
                            || nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                            || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                            || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                            || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                        netType = "2G";
                    }
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                }
            }
        }catch (Exception e) {
            Log.i(TAG,"get netType error");
        }

        return netType;
    }

    /**
     * Returns "UNKNOWN" only when an exception is thrown. Otherwise it returns whatever name the
     * telephony service reports.
     */
    public static String getNetCarrieroperator(){
        try {
            TelephonyManager telManager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telManager.getNetworkOperatorName();
        }catch (Exception e) {
            Log.i(TAG,"get NetCarrieroperator error");
            return "UNKNOWN";
        }
    }

    public static native void netWordkChange(int netType, double strength,int changeType);

    /**
     * The values are computed now and captured as finals, then handed to the GL thread. The
     * mobile-only branch is the exception: it reads `mGsmSignalStrength` only when its runnable
     * runs. If an exception is thrown before posting, it is logged and no report is sent.
     */
    public static void getNetWorkInfo(final Context context, Intent intent,final int changeType) {
        Log.i(TAG,"getNetWorkInfo call");
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
            // With both connected, the Wi-Fi RSSI is reported and the cached mobile strength is
            // ignored.
            if (wifiConnected && mobileConnected) {//wifi和蜂窝网络
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // The RSSI is in dBm, for example -55, so the strength argument is negative for
                // Wi-Fi as well as mobile.
                final int rssi = connectionInfo.getRssi();
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        netWordkChange(3, rssi, changeType);
                    }
                });
            } else if (wifiConnected && !mobileConnected) {//wifi
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                final int rssi = connectionInfo.getRssi();
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        netWordkChange(NET_TYPE_WIFI, rssi, changeType);
                    }
                });
            } else if (!wifiConnected && mobileConnected) {//蜂窝网络
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        netWordkChange(NET_TYPE_MOBILE, mGsmSignalStrength, changeType);
                    }
                });
            } else {
                //断网
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        netWordkChange(NET_TYPE_UNKNOWN, 0, changeType);
                    }
                });
            }
        }catch (Exception e){
            Log.i(TAG,"get net change error");
        }
    }

    private static AppActivity _currentContext;

    final private static String TAG = "NETWORKCHECK";

    /**
     * Works out one dBm value from the registered cells and then triggers a STRENGTHCHANGE report.
     */
    static public class PhoneListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            int mDbm = 0;
            try {
                if ( mTelephonyManager != null) {
                    Log.i(TAG,"mTelephonyManager is not null");
                    // A null cell list returns early, so the cached strength is not updated and no
                    // report is sent.
                    List<CellInfo> infos = mTelephonyManager.getAllCellInfo();
                    if (infos == null) {
                        Log.i(TAG, "infos is null");
                        return;
                    }
                    for (CellInfo info : infos) {        //多卡的情况下，这里可能会有两个对象
                        if (!info.isRegistered()) {            //只关心当前
                            continue;
                        }
                        // Only the LTE, WCDMA and GSM cell types are read directly.
                        if (info instanceof CellInfoLte) {
                            mDbm = ((CellInfoLte) info).getCellSignalStrength().getDbm();
                        } else if (info instanceof CellInfoWcdma) {
                            mDbm = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
                        } else if (info instanceof CellInfoGsm) {
                            mDbm = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                        }

                        // `mDbm` carries over between iterations. The fallback applies only while
                        // it is still 0, that is, when no earlier registered cell gave a value and
                        // this cell is of another type or reported 0. When several cells are
                        // registered, the last one to set a value wins.
                        if (mDbm == 0) {
                            // 其他情况使用基类的信号强度
                            super.onSignalStrengthsChanged(signalStrength);
                            mDbm = signalStrength.getCdmaDbm();
                            Log.i(TAG,"dbm is 0");
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG,"get sim info error");
            }
            // This runs even after an exception, storing whatever `mDbm` held by then. If there is
            // no TelephonyManager, it stores 0.
            mGsmSignalStrength = mDbm;
            // `_currentContext` must already be set by `init`, or the resulting exception
            // propagates out of the callback.
            getNetWorkInfo(Cocos2dxActivity.getContext(), _currentContext.getIntent(),STRENGTHCHANGE);
        }
    }

    /**
     * The manager, listener and receiver objects are created only when null, but
     * `registerReceiver` is called on every invocation. Exceptions are logged and stop the
     * remaining steps.
     */
    public static void startListen() {
        try {
            if (mTelephonyManager == null) {
                mTelephonyManager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            }
            Log.i(TAG, "mTelephonyManager init");

            if (mListener == null) {
                // `mListener` is assigned inside the posted runnable, so it stays null until the
                // UI thread has run it.
                _currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener = new PhoneListener();
                        Log.i(TAG, "PhoneListener init");
                        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                });
            }

            if (mNetWorkBroadCastReciver == null) {
                mNetWorkBroadCastReciver = new NetWorkStateReceiver();
            }
            Log.i(TAG,"mNetWorkBroadCastReciver init");
            // All four actions reach the same receiver, which re-reads the full connectivity state
            // instead of interpreting the action.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.RSSI_CHANGED");
            _currentContext.registerReceiver(mNetWorkBroadCastReciver, filter);
        }catch (Exception e){
            e.printStackTrace();
            Log.i(TAG,"startListen error");
        }
    }

    /**
     * Steps run in order, and a throw skips the rest. If unregistering fails, `mListener` is left
     * non-null, so a later `startListen` will not create a new listener. The receiver object is
     * kept for reuse.
     */
    public static void cancelListen() {
        try {
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
            _currentContext.unregisterReceiver(mNetWorkBroadCastReciver);
            mListener = null;
        }catch (Exception e){
            Log.i(TAG,"cancelListen error");
        }
    }

    static public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"NetWorkStateReceiver CALL BACK");
            getNetWorkInfo(Cocos2dxActivity.getContext(), _currentContext.getIntent(),NETTYPECHANGE);
        }
    }


}
