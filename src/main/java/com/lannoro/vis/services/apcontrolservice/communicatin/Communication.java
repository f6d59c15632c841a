/*
 * Wraps a bound connection to a separate communication service. The constructor starts an
 * asynchronous bind. Once the connection callback stores the remote interface, callers can
 * register a command receiver, send requests and read the client list. Each such operation wraps a
 * local listener interface in an AIDL stub so the remote side can call back in. The remote
 * interface field is set and cleared by the connection callbacks and read by the instance
 * operations. The client-list read falls back to the other package's shared preferences whenever
 * that field is null.
 */
package com.lannoro.vis.services.apcontrolservice.communicatin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lannoro.vis.services.apcontrolservice.App;
import com.lannoro.vis.services.communicationservice.AidlCommandReceiver;
import com.lannoro.vis.services.communicationservice.ICommunicationService;
import com.lannoro.vis.services.communicationservice.IResponseResult;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Communication
{
    /**
     * Null until onServiceConnected runs and null again after a disconnect; built from the binder
     * with Stub.asInterface.
     */
    private ICommunicationService comServiceAidl;
    private BindCallBack bindCallBack;

    /**
     * Binding completes asynchronously, so the remote interface is not ready when the constructor
     * returns; wait for BindCallBack.onServiceConnected before calling the other instance methods.
     */
    public Communication(BindCallBack bindCallBack){
        bind();
        this.bindCallBack = bindCallBack;
    }

    /**
     * 绑定服务并获取远程服务对象ICommunicationService
     *
     * @return 是否成功发起绑定
     */
    private boolean bind()
    {
        // The SDK level is only logged; it does not change how the bind is made.
        int ver = Build.VERSION.SDK_INT;
        Log.e("ContentValues", "当前的系统版本号为：" + ver);
        Intent intentService = new Intent();
        // The target is named by package and class, so no intent resolution takes place.
        intentService
                .setComponent(new ComponentName("com.lannoro.vis.services.communicationservice", "com.lannoro.vis.services.communicationservice.CommunicationService"));

        // On disconnect the remote interface is cleared before the callback is notified, so a
        // getEagvisClients call made from that callback already takes the shared-preferences path.
        ServiceConnection conn = new ServiceConnection()
        {
            public void onServiceDisconnected(ComponentName name)
            {
                comServiceAidl = null;
                bindCallBack.onServiceDisconnected();
            }

            public void onServiceConnected(ComponentName name, IBinder service)
            {
                comServiceAidl = ICommunicationService.Stub.asInterface(service);
                Log.e("newClient", "进来了" + comServiceAidl);
                bindCallBack.onServiceConnected();
            }
        };
        // bindService reports whether the bind was started, not whether it has connected; the
        // constructor discards this result.
        return App.context.bindService(intentService, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 注册
     */
    public void registCommandReceiver(String key, final ICommandReceiver receiver) {
        // Each call creates a new stub that forwards command text from the remote service to the
        // given local receiver under the given key.
        AidlCommandReceiver.Stub commandReceiver = new AidlCommandReceiver.Stub() {
            @Override
            public void getCommandText(String jsonData) throws RemoteException {
                receiver.getCommandText(jsonData);
            }
        };
        // A RemoteException is only printed, so the caller gets no signal that registration
        // failed.
        try {
            comServiceAidl.registCommandReceiver(key, commandReceiver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取EAGVIS的终端列表
     */
    public JSONObject getEagvisClients() {
        JSONObject jsonObject = null;
        try {
            if (comServiceAidl != null) {
                Log.e("newClient", "数据来源-远程服务：" + comServiceAidl);
                // On this path a RemoteException or unparsable JSON leaves jsonObject null, so
                // null is returned.
                String json = comServiceAidl.getEagvisClients();
                jsonObject = new JSONObject(json);
            } else {
                Log.e("newClient", "数据来源-共享内存" );
                jsonObject = new JSONObject();
                //从共享内存中获取数据
                Context ctx = null;
                try {
                    // Opens the service package's context to read its preferences; if that package
                    // is not found, the exception is printed and an empty object is returned.
                    ctx = App.context
                            .createPackageContext(
                                    "com.lannoro.vis.services.communicationservice",
                                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (ctx == null) {
                    return jsonObject;
                }
                SharedPreferences sp = ctx.getSharedPreferences("onlineClients",
                        Context.MODE_MULTI_PROCESS);

                Map<String, ?> jsonClientData = sp.getAll();

                //遍历map
                for (Map.Entry<String, ?> entry : jsonClientData.entrySet()
                        ) {

                    // Each preference value is stored as its toString() text under the same key,
                    // so an int 5 becomes the string "5".
                    jsonObject.put(entry.getKey(), entry.getValue().toString());

                }
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * app接收结果回调
     */
    public String request(final String targetIp, final String command, final IResponseCallback callBack) {
        // Returns the service's synchronous reply, or the empty string if any exception is thrown,
        // including when no service is connected; the asynchronous reply arrives later through
        // callBack.
        IResponseResult.Stub responseResult = null;
        String result = "";
        try {
            responseResult = new IResponseResult.Stub() {
                @Override
                public void getResponseJson(String data) throws RemoteException {
                    callBack.getResponseResult(data);
                }
            };
            result = comServiceAidl.request(targetIp, command, responseResult);
        } catch (Exception e) {
            Log.e("newClient", e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将隐式Intent转换为显示Intent
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {

        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resolveInfos == null || resolveInfos.size() != 1) {
            // Zero matches and two or more matches both give null; only a single match is
            // converted.
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        // The copy keeps the implicit intent's action, data and extras, with the resolved
        // component added.
        return explicitIntent;
    }


}
