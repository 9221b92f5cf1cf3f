// Stand-in for DCloud's web runtime (io.dcloud.*): a plain host that lets the app run without it.
package io.dcloud.application;

import android.app.Application;

/** The runtime's application base: starts the runtime unless its start is held back (a.d). */
public class DCloudApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (!a.b().d) {
            a.b().a(this);
        }
    }
}
