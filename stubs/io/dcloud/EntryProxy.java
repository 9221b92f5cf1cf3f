// Stand-in for DCloud's web runtime (io.dcloud.*): the host activity's entry to the runtime.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;


public class EntryProxy {
    private final ICore.ICoreStatusListener listener;

    private EntryProxy(ICore.ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(listener);
    }

    /** Makes the core and tells the listener: ready, then initialised. */
    public void onCreate(Bundle savedInstanceState, SDK.IntegratedMode mode, Object splashView) {
        ICore core = new ICore() {
        };
        listener.onCoreReady(core);
        listener.onCoreInitEnd(core);
    }

    /** Whether the runtime handled the event: this stand-in has no handlers of its own. */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        return false;
    }

    public void onPause(Activity activity) {
        for (IWebview w : SDK.webviewsOf(activity, false)) {
            w.obtainWebview().onPause();
        }
    }

    public void onResume(Activity activity) {
        for (IWebview w : SDK.webviewsOf(activity, false)) {
            w.obtainWebview().onResume();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    /** Ends the runtime for this activity: its web views are destroyed. */
    public void onStop(Activity activity) {
        for (IWebview w : SDK.webviewsOf(activity, true)) {
            w.obtainWebview().destroy();
        }
        listener.onCoreStop();
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
    }
}
