/*
 * Callback pair reporting when the remote communication service binds or unbinds.
 */
package com.lannoro.vis.services.apcontrolservice.communicatin;

public interface BindCallBack
{
    void onServiceConnected();
    void onServiceDisconnected();
}
