/*
 * Keeps the running application instance in a static field as soon as it is created, so code that
 * has no Context, such as ApHandler.getLocalSSID, can reach preferences.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.Context;

import com.lannoro.vis.global.classes.EagvisApplication;

public class App extends EagvisApplication {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
