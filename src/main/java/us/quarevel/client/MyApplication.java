/*
 * Keeps a static reference to the running Application as a process-wide Context and initializes
 * SettingsStore with it at startup; getContext returns null before onCreate and after onTerminate.
 */
package us.quarevel.client;

import android.app.Application;
import android.content.Context;

import unnamed.SettingsStore;

public class MyApplication extends Application {

    private static Context context;



    public static Context getContext() {
        return context;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }



    @Override
    public void onTerminate() {
        super.onTerminate();
        context = null;
    }



    private void initialize() {
        context = this;
        SettingsStore.init(this);
    }

}
