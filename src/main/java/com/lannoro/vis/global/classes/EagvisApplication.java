/*
 * Keeps the running Application in a static field, set in onCreate, so static code such as
 * EagToast can show toasts without its own Context.
 */
package com.lannoro.vis.global.classes;

import android.app.Application;
import android.widget.Toast;

public class EagvisApplication extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 弹出土司
     */
    public static void EagToast(String text, int duration) {
        // instance is assigned only in onCreate, so this relies on the application having been
        // created first.
        Toast.makeText(instance, text, duration).show();
    }
}
