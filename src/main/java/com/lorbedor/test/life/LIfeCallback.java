package com.lorbedor.test.life;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lorbedor.test.SplashActivity;

/**
 * When the app comes back from the background on an activity other than the splash, shows the
 * splash (ad) again with Lifecycle "1", which only closes itself afterwards.
 */
public class LIfeCallback implements Application.ActivityLifecycleCallbacks {
    private int startedCount;
    private boolean inBackground;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (inBackground && !(activity instanceof SplashActivity)) {
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.putExtra("Lifecycle", "1");
            activity.startActivity(intent);
        }
        inBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A finishing activity leaves by itself, and the app is not sent to the background.
        if (startedCount <= 0 && !activity.isFinishing()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
