/*
 * Stand-in for the maker's communication service app, which is not to be had: the binder that
 * Communication binds to. It keeps the command receiver registered under each key and the
 * clients online, records each command that it is asked to send to a client, hands a client's
 * command text to a receiver on a thread of its own, as a binder thread does, and tells
 * LinkReceiver when a client comes online or goes offline. Not the app's code.
 */
package com.lannoro.vis.services.communicationservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class CommunicationService extends ICommunicationService.Stub {

    /** LinkReceiver's action in the app's manifest. */
    public static final String CLIENT_STATE = "com.lannoro.vis.services.apcontrolservice.CLIENT_STATE";

    private final Application app;
    private final Map<String, AidlCommandReceiver> receivers = new ConcurrentHashMap<>();
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, List<String>> sent = new ConcurrentHashMap<>();

    private CommunicationService(Application app) {
        this.app = app;
    }

    public static CommunicationService install(Application app) {
        CommunicationService service = new CommunicationService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.lannoro.vis.services.communicationservice", CommunicationService.class.getName()), service);
        return service;
    }

    @Override
    public void registCommandReceiver(String key, AidlCommandReceiver receiver) {
        receivers.put(key, receiver);
    }

    public boolean isRegistered(String key) {
        return receivers.containsKey(key);
    }

    @Override
    public String getEagvisClients() {
        return new JSONObject(clients).toString();
    }

    @Override
    public String request(String targetIp, String command, IResponseResult callback) {
        sent.computeIfAbsent(targetIp, ip -> new CopyOnWriteArrayList<>()).add(command);
        return "";
    }

    /** The commands sent to a client, oldest first. */
    public List<String> sentTo(String ip) {
        return sent.getOrDefault(ip, List.of());
    }

    /** A client's command text for the receiver under key, on a thread of its own. */
    public Thread deliver(final String key, final String commandText) {
        Thread thread = new Thread(() -> {
            try {
                receivers.get(key).getCommandText(commandText);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        return thread;
    }

    public void online(String name, String ip) {
        clients.put(ip, name);
        tell("online", name, ip);
    }

    public void offline(String name, String ip) {
        clients.remove(ip);
        tell("offline", name, ip);
    }

    private void tell(String flag, String name, String ip) {
        app.sendBroadcast(new Intent(CLIENT_STATE).putExtra("flag", flag).putExtra("name", name).putExtra("ip", ip));
    }
}
