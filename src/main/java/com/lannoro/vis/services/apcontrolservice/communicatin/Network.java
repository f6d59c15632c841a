/*
 * Decides whether a device asking to join the hotspot is allowed, refused or shown to the user.
 * startMonitor binds the communication service and registers a receiver. Each incoming command is
 * stripped, parsed into a LinkBean and passed to handlerData. handlerData checks the stored allow
 * list, then the deny list, and otherwise posts an overlay popup on the main thread. A list match
 * or a popup button sends an allow or refuse answer back to the device's IP through request; a
 * popup choice is also broadcast and saved to the database. A single instance holds the database
 * helper and window manager, and the static Communication is shared by all these steps.
 */
package com.lannoro.vis.services.apcontrolservice.communicatin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannoro.vis.services.apcontrolservice.LinkDatabaseHelper;
import com.lannoro.vis.services.apcontrolservice.R;
import com.lannoro.vis.services.apcontrolservice.general.AuthorizeX;
import com.lannoro.vis.services.apcontrolservice.general.Common;
import com.lannoro.vis.services.apcontrolservice.general.LinkBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Network
{
    private static final String TAG = "Network";

    /**
     * Static, and replaced on every startMonitor call, including each rebind after a disconnect.
     */
    private static Communication communication;
    private static Network instance;
    private WindowManager windowManager;
    private View popupView;
    private Context context;
    private LinkDatabaseHelper db;
    private LinkBean clientBean;
    /**
     * Rebind budget: a disconnect rebinds only while this is at most 3. The starting value of 3
     * allows one rebind before the first connection, and each connection resets it to 0.
     */
    private int bindServiceCount = 3;

    private Network(Context context)
    {
        this.db = new LinkDatabaseHelper(context);
        this.context = context;
    }

    /**
     * Lazy singleton with a double check; the context from the first call is kept, and later
     * arguments are ignored.
     */
    public static Network getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (Network.class)
            {
                if (instance == null)
                {
                    instance = new Network(context);
                }
            }
        }
        return instance;
    }

    private void request(LinkBean bean, String command)
    {
        // The command is inserted verbatim into a hand-built JSON string of the form
        // {"EAGVIS":"<CLIENT_LINK>","data":"<command>"}; the reply callback discards the answer.
        communication.request(bean.getIp(), "{\"EAGVIS\":\"" + Common.CLIENT_LINK + "\",\"data\":\"" + command + "\"}", new MyIResponseCallback());
    }

    /**
     * Must run before any request, since request uses the static communication created here; each
     * disconnect may call this again, creating a fresh Communication and bind.
     */
    public void startMonitor()
    {
        communication = new Communication(new BindCallBack()
        {
            @Override
            public void onServiceConnected()
            {
                String appKey = "com.lannoro.vis.services.apcontrolservice.ApControlService";
                // Registration needs the remote interface, so it happens in the connect callback
                // rather than right after the constructor.
                communication.registCommandReceiver(appKey, new MyICommandReceiver());
                bindServiceCount = 0;
            }

            @Override
            public void onServiceDisconnected()
            {
                if (bindServiceCount <= 3)
                {
                    startMonitor();
                    bindServiceCount++;
                }
            }
        });
    }

    /**
     * Null beans are ignored. The allow list is checked before the deny list, so a MAC present in
     * both gets success; a list match answers at once, without showing a popup.
     */
    public void handlerData(LinkBean linkBean)
    {
        if (linkBean != null)
        {
            clientBean = linkBean;
            String mac = linkBean.getMac();

            // Stored MACs must be non-null, since equals is called on them.
            List<LinkBean> white = query(db.queryWhite(), 1);
            if (white != null && white.size() > 0)
            {
                for (LinkBean client : white)
                {
                    Log.e(TAG, client.toString());
                    if (client.getMac().equals(mac))
                    {
                        request(linkBean, AuthorizeX.SERVICE_RESULT_STR_SUCCESS);
                        return;
                    }
                }
            }

            List<LinkBean> black = query(db.queryBlack(), 2);
            if (black != null)
            {
                for (LinkBean client : black)
                {
                    Log.e(TAG, client.toString());
                    if (client.getMac().equals(mac))
                    {
                        request(linkBean, AuthorizeX.SERVICE_RESULT_STR_REFUSE);
                        return;
                    }
                }
            }
            // 弹窗在主线程显示，不占用接收命令的线程
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    onNotifyClientApply(linkBean);
                }
            });
        }
    }

    /**
     * Returns a new list of the entries whose type equals the argument, in input order, so the
     * result is never null; the input list must be non-null. Type 1 selects the allow list and
     * type 2 the deny list.
     */
    private List<LinkBean> query(List<LinkBean> all, int type)
    {
        List<LinkBean> data = new ArrayList<>();
        for (int i = 0; i < all.size(); i++)
        {
            LinkBean bean = all.get(i);
            if (bean.getType() == type)
            {
                data.add(bean);
            }
        }
        return data;
    }

    /**
     * Runs on the main thread, posted by handlerData, because it creates and adds a window.
     */
    private void onNotifyClientApply(LinkBean bean)
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removing v.getRootView() closes the popup that holds the clicked button, even if
                // a later popup has since replaced windowManager and popupView.
                if (bean != null)
                {
                    switch (v.getId())
                    {
                        // Marking type 1 before storing puts this MAC on the allow list, so its
                        // next request is answered without a popup.
                        case R.id.but_allow:// 接受连接请求
                            Intent intentAccept = new Intent(Common.WELVELIA_BROADCAST_NEW_CONNECT);
                            intentAccept.putExtra(Common.Mac_Data, bean.getMac());
                            context.sendBroadcast(intentAccept);
                            bean.setType(1);
                            accept(bean);
                            request(bean, AuthorizeX.SERVICE_RESULT_STR_SUCCESS);
                            windowManager.removeViewImmediate(v.getRootView());
                            break;
                        // Marking type 2 before storing puts this MAC on the deny list, so its
                        // next request is refused without a popup.
                        case R.id.but_refuse://拒绝连接请求
                            Intent intentRefuse = new Intent(Common.WELVELIA_BROADCAST_DISCONNECT);
                            intentRefuse.putExtra(Common.Mac_Data, bean.getMac());
                            context.sendBroadcast(intentRefuse);
                            bean.setType(2);
                            refuse(bean);
                            request(bean, AuthorizeX.SERVICE_RESULT_STR_REFUSE);

                            windowManager.removeViewImmediate(v.getRootView());
                            break;
                    }
                }
            }
        };

        //获取WindowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //设置LayoutParams(全局变量）相关参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // The system alert window type shows the popup over other apps from a non-activity
        // context; FLAG_NOT_FOCUSABLE leaves key input with the current window.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; //系统提示类型,重要
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  //不能抢占聚焦点

        params.gravity = Gravity.CENTER | Gravity.BOTTOM; //悬浮窗的停靠位置
        params.x = 0; //相关于gravity的X偏移
        params.y = 0; //相关于gravity的Y偏移
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 从布局文件中获取控件
        popupView = LayoutInflater.from(context).inflate(R.layout.view_choice, null);
        // The view is added before its text and listeners are set; both are applied to the same
        // inflated view.
        windowManager.addView(popupView, params);

        ((TextView) popupView.findViewById(R.id.tv_request_info)).setText(bean.getUserName() + "请求接入热点");

        // 绑定相关事件
        popupView.findViewById(R.id.but_allow).setOnClickListener(listener);
        popupView.findViewById(R.id.but_refuse).setOnClickListener(listener);
    }

    /**
     * accept and refuse both just insert; the type set beforehand decides which list the entry
     * later falls into.
     */
    private void accept(LinkBean bean)
    {
        db.insert(bean);
    }

    private void refuse(LinkBean bean)
    {
        db.insert(bean);
    }

    /**
     * Replies to requests are ignored.
     */
    private class MyIResponseCallback implements IResponseCallback
    {
        @Override
        public String getResponseResult(String resultJson)
        {
            return null;
        }
    }

    private class MyICommandReceiver implements ICommandReceiver
    {
        @Override
        public void getCommandText(String jsonData)
        {
            // Expects three leading characters before the JSON body; they are dropped without
            // being parsed.
            if (!TextUtils.isEmpty(jsonData))
            {
                Log.e(TAG, "接受的数据为: " + jsonData);

                String code = null;
                String data = "";

                try
                {
                    data = jsonData.substring(3);
                    JSONObject jsonObject = new JSONObject(data);
                    code = jsonObject.getString("EAGVIS_AP");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // A missing EAGVIS_AP key throws JSONException, which leaves code null, so the
                // message is dropped here.
                if (TextUtils.isEmpty(code))
                {
                    return;
                }

                // Only CLIENT_LINK is handled; any other code is ignored.
                switch (code)
                {
                    case Common.CLIENT_LINK:
                        // The stripped text is parsed again in handlerJson to read its data field.
                        handlerData(handlerJson(data));
                        break;
                }
            }
        }
    }

    /**
     * Splits the data field with DATA_SPLIT_STR, which String.split treats as a regex. Fewer than
     * three parts returns null, which handlerData ignores. Example: parts [a, b, c, d] give new
     * LinkBean(b, c, a, -1, 2), and d is dropped.
     */
    private LinkBean handlerJson(String json)
    {
        LinkBean bean = null;

        try
        {
            JSONObject jsonObject = new JSONObject(json);
            String strData = jsonObject.getString("data");
            String[] arr = strData.split(AuthorizeX.DATA_SPLIT_STR);

            if (arr.length < 3)
            {
                // 数据格式错误
            } else
            {
                bean = new LinkBean(arr[1], arr[2], arr[0], -1, 2);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return bean;
    }
}
