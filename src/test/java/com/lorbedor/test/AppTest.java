/*
 * Each test gets a fresh Backend before it runs; activities started through launch are tracked and
 * closed afterwards, before the backend shuts down. consent repeats the splash's agreement steps,
 * start and follow launch activities and drain the main looper, and the web helpers drive the
 * shadow WebView.
 */
package com.lorbedor.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorbedor.test.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: a local backend for every test, and the activities closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Backend backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void openBackend() throws Exception {
        backend = new Backend();
    }

    @After
    public void closeAll() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
        backend.close();
    }

    static BaseApp app() {
        return (BaseApp) RuntimeEnvironment.getApplication();
    }

    /** What the splash does once the user agrees: consent stored, runtime started, SDKs set up. */
    static void consent() {
        SPUtil.putBoolean(app(), "SP_PRIVACY", true);
        app().setAppSdk(false);
        app().sdkCreate();
        app().initAppSdk();
    }

    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup drives the activity through create, start and resume; idling the main looper then
        // runs any posted work, such as queued network callbacks.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    <T extends Activity> T start(Class<T> type) {
        return launch(type, new Intent(app(), type)).get();
    }

    /** The started activity that the app asked for last, launched. */
    <T extends Activity> T follow(Class<T> type) {
        // Takes the intent off Robolectric's queue of started activities, so a second call sees
        // the next one.
        Intent next = shadowOf(app()).getNextStartedActivity();
        // A null intent, or one for another class, fails the test with the intent in the message.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return launch(type, next).get();
    }

    static WebView web(MainActivity main) {
        return main.wm.webview.obtainWebview();
    }

    /** The page of the web view has finished loading. */
    static void pageLoaded(WebView web) {
        // The shadow WebView loads nothing, so the page-finished callback is invoked by hand with
        // the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastUrl(WebView web) {
        // Idling first applies loadUrl calls that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }
}
