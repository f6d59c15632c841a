package com.lannoro.vis.services.foregroundservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.lannoro.vis.services.apcontrolservice.R;

    /*让服务保持高优先级运行*/
abstract   public class ForegroundService extends Service {

    /**
     * Shared by both services; changing it in one place breaks the cancel in InnerService.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    static final int NOTIFICATION_ID = 17;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("newClient", "在主类中运行前台服务...");

        // Below API 18 an empty Notification with no icon is passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.update_notice);
            startForeground(NOTIFICATION_ID, builder.build());
            // 用同一通知ID启动内部服务，由其撤销通知
            Intent innerIntent = new Intent(this, InnerService.class);
            // The inner service must post under the same ID for its later cancel to remove the
            // notification posted above.
            startService(innerIntent);
        }
    }

    public static class InnerService extends Service {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onCreate() {
            super.onCreate();
            Log.e("newClient", "在内类中执行前台服务:"+InnerService.this);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.update_notice);
            startForeground(NOTIFICATION_ID, builder.build());
            // 延时100ms后撤销前台状态并取消通知，再停止自身
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager manager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    // Both services share NOTIFICATION_ID, so this cancel also removes the
                    // notification the outer service posted.
                    manager.cancel(NOTIFICATION_ID);
                    InnerService.this.stopSelf();
                }
            }, 100);
        }

        @Override
        @Nullable
        public IBinder onBind(Intent intent) {
            return new Binder();
        }
    }
}
