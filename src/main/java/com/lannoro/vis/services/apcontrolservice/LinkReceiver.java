/*
 * Reacts to broadcasts about hotspot clients. An intent with an empty "flag" or "ip" extra is
 * ignored. "online" creates a file named after the ip through FileUtils and shows a "connected"
 * toast, "offline" only shows a "disconnected" toast, and any other flag does nothing. A missing
 * name appears as "null" in the toast text.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannoro.vis.services.apcontrolservice.general.FileUtils;

public class LinkReceiver extends BroadcastReceiver {

    private final static String TAG = "HotspotClientReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String flag = intent.getStringExtra("flag");
        String name = intent.getStringExtra("name");
        if (TextUtils.isEmpty(flag)) return;

        String ip = intent.getStringExtra("ip");
        if (TextUtils.isEmpty(ip)) return;


        if (flag.equals("online")) {
            FileUtils.createFile(ip);
            App.EagToast("用户" + name + "已连接", Toast.LENGTH_SHORT);
        } else if (flag.equals("offline")) {
            App.EagToast("用户" + name + "已断开", Toast.LENGTH_SHORT);
        }

    }
}
