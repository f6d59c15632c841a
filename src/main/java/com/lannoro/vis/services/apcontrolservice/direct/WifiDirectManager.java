/*
 * Turns on Wi-Fi Direct for this device and keeps a flag of whether it is open. The constructor
 * registers a WifiDirectReceiver that reports P2P broadcasts back to this same object, which
 * serves as its peer, connection and state listener. discoverPeers starts discovery. On the first
 * success it renames the device via getLocalSSID, makes it group owner, shows a toast and sends a
 * DIRECT_STATE broadcast with "success". On failure it retries on a handler with growing delays
 * before broadcasting "failure". A disconnect report clears the flag so the next success announces
 * again, and release must be called to unregister the receiver and drop pending retries.
 */
package com.lannoro.vis.services.apcontrolservice.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lannoro.vis.services.apcontrolservice.App;
import com.lannoro.vis.services.apcontrolservice.general.AuthorizeX;

import java.lang.reflect.Method;
import java.util.Collection;

public class WifiDirectManager implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener, IWifiDirectListener {
    private final static String TAG = "ApControlService";
    private WifiP2pManager mManager;

    private WifiP2pManager.Channel mChannel;

    private BroadcastReceiver mReceiver;

    /**
     * True only from a discovery success that ran the setup until the next failure or disconnect;
     * it keeps repeated successes from renaming, regrouping and re-broadcasting.
     */
    private boolean isDirectOpen = false;

    private final Context mContext;
    /**
     * Counts consecutive discovery failures and, after each increment, gives the retry delay in
     * seconds.
     */
    private int retryCount;
    /**
     * Bound to the constructing thread's Looper, so the manager must be built on a thread that has
     * one; retries run on that thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());

    public WifiDirectManager(Context context){
        this.mContext = context;
        this.initIntentFilter();
    }

    private void initIntentFilter() {

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        mFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        // Channel callbacks arrive on the same Looper as the handler.
        mChannel = mManager.initialize(mContext, Looper.myLooper(), null);

        // This object is passed three times, as peer-list, connection-info and state listener.
        mReceiver = new WifiDirectReceiver(mManager, mChannel, this, this,this);

        mContext.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Receives the framework's reply to the requestPeers call the receiver makes on a
     * peers-changed broadcast.
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {

    }

    /**
     * Pairs with the registration in the constructor; a second call makes unregisterReceiver throw
     * IllegalArgumentException. Clearing the handler stops a scheduled retry from running after
     * release.
     */
    public void release() {
        mContext.unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void discoverPeers() {
        // One intent per call, shared by both callbacks; each retry builds its own.
        final Intent  intentBroadcast =new Intent();
        intentBroadcast.setAction("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    // Setup runs once per open period: later successes while the flag is set do
                    // nothing.
                    if(!isDirectOpen) {
                        retryCount = 0;
                        setDeviceName(AuthorizeX.getLocalSSID());
                        setGroupOwner();
                        Log.e(TAG, "WIFI 直连开启成功，准备土司和发送广播");
                        App.EagToast("WIFI 直连开启成功！", Toast.LENGTH_SHORT);
                        intentBroadcast.putExtra("direct_state", "success");
                        mContext.sendBroadcast(intentBroadcast);
                        isDirectOpen = true;
                    }
                }

                @Override
                public void onFailure(int reason) {
                    Log.e(TAG, "WIFI 直连开启失败，原因：" + reason);
                    // The check comes before the increment, so failures raise the count to 1
                    // through 4 with delays of 1, 2, 3 and 4 seconds; the fifth failure in a row
                    // takes the else branch, broadcasts failure and resets the count.
                    if (retryCount <= 3) {
                        retryCount++;
                        // 延时重试，不阻塞回调所在的线程
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                discoverPeers();
                            }
                        }, retryCount * 1000);
                    } else {
                        App.EagToast("WIFI直连开启失败! ", Toast.LENGTH_LONG);
                        retryCount = 0;
                        intentBroadcast.putExtra("direct_state", "failure");
                        mContext.sendBroadcast(intentBroadcast);
                    }
                    // Cleared on every failure, even while a retry is pending, so a later success
                    // runs the full setup again.
                    isDirectOpen = false;
                }
            });
        }
    }

    public void stopPeerDiscovery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG,"关闭 WIFI 直连成功");
                }

                @Override
                public void onFailure(int reason) {
                    Log.e(TAG,"关闭 WIFI 直连失败:" + reason);
                }
            });
        }
    }

    /**
     * createGroup makes this device the group owner; the outcome is only logged.
     */
    public void setGroupOwner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG,"成功设置本机为 WIFI 直连 的组长");
                }

                @Override
                public void onFailure(int reason) {
                    Log.e(TAG,"设置本机为 WIFI 直连 的组长失败：" + reason);
                }
            });
        }
    }

    /**
     * Reflection errors such as a missing method are caught and printed, and the rename result is
     * ignored, so a failed rename does not stop the rest of the success setup.
     */
    private void setDeviceName(String deviceName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // setDeviceName is hidden API, so it is reached via reflection
                Method setDeviceName = mManager.getClass().getMethod("setDeviceName",
                        WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);

                setDeviceName.setAccessible(true);

                setDeviceName.invoke(mManager, mChannel, deviceName, new WifiP2pManager.ActionListener() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int reason) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isDirectOpen(){
        return isDirectOpen;
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> lst) {
        Log.e(TAG,"onPeersAvailable: ");
    }

    @Override
    public void onDiscoveryState(boolean success) {
        Log.e(TAG,"WIFI扫描的状态为 " + success);
    }

    /**
     * Only a disconnect (0) changes the flag; a connect (1) leaves it as is.
     */
    @Override
    public void onConnectStateChanged(int state) {
        if (state == 0){
            isDirectOpen = false;
        }
    }
}
