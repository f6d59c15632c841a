/*
 * Dispatches the Wi-Fi P2P broadcasts it is registered for to the listeners given at construction.
 * A peers-changed broadcast asks the manager for the peer list, discovery changes become true or
 * false state calls, and connection changes become 1 or 0 calls, with a connected state also
 * requesting connection info. State-changed and this-device-changed broadcasts produce no
 * callback.
 */
package com.lannoro.vis.services.apcontrolservice.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

public class WifiDirectReceiver extends BroadcastReceiver {

  private static final String TAG = "WifiDirectReceiver";

  private WifiP2pManager mManager;
  private WifiP2pManager.Channel mChannel;
  private WifiP2pManager.PeerListListener mPeerListListener;
  private WifiP2pManager.ConnectionInfoListener mInfoListener;
  private IWifiDirectListener mWifiListener;

  /**
   * All three listeners may be one object, as WifiDirectManager passes itself for each.
   */
  public WifiDirectReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                            WifiP2pManager.PeerListListener peerListListener,
                            WifiP2pManager.ConnectionInfoListener infoListener,
                            IWifiDirectListener listener) {
    super();
    this.mManager = manager;
    this.mChannel = channel;
    this.mPeerListListener = peerListListener;
    this.mInfoListener = infoListener;
    this.mWifiListener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
    } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
      // Request available peers from the wifi p2p manager. This is an
      // asynchronous call and the calling activity is notified with a
      // callback on PeerListListener.onPeersAvailable()

          mManager.requestPeers(mChannel, mPeerListListener);
    } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)){
          // The value is -1 when the extra is absent; anything other than started or stopped
          // produces no call.
          int discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE,-1);
          if (mWifiListener != null) {
              if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
                  mWifiListener.onDiscoveryState(true);
              } else if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED){
                  mWifiListener.onDiscoveryState(false);
              }
          }
    } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
      // Both the state listener and the manager must be set, otherwise the change is dropped
      // without a report.
      if (mWifiListener != null&&mManager!=null) {

          NetworkInfo networkInfo =
                  intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

          // Connection info is requested only when connected, and its reply goes to the info
          // listener.
          if (networkInfo.isConnected()) {
                mWifiListener.onConnectStateChanged(1);
                // We are connected with the other device, request connection
                // info to find group owner IP
                mManager.requestConnectionInfo(mChannel, mInfoListener);
          } else {
                mWifiListener.onConnectStateChanged(0);
          }
      }
    } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
    }
  }
}
