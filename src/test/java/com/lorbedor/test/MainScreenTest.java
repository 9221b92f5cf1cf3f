/*
 * Drives MainActivity and its WebView through Robolectric: page loading and lifecycle forwarding,
 * file chooser results, back key handling and the cache-clearing bridge call. Each test first
 * calls open(), which stores the activity and its WebView in fields that the assertions then read.
 * The back test swaps the WebView's provider for a proxy so that focus and key events reach View's
 * own code. The cache test routes RxJava's computation and io schedulers to a TestScheduler so the
 * delay can be stepped through by hand.
 */
package com.lorbedor.test;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.webkit.WebViewProvider.ViewDelegate;

import com.lorbedor.test.view.ProgressBarDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTest {
    private MainActivity main;
    private WebView web;

    /**
     * Calls consent() before launching MainActivity with an explicit intent, then keeps the
     * activity and its WebView in fields; the controller is returned so a test can drive pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> open() {
        consent();
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main = controller.get();
        web = web(main);
        return controller;
    }

    @Test
    public void showsTheWebAppAndForwardsLifecycle() {
        ActivityController<MainActivity> controller = open();
        assertEquals("https://www.market.example/NongPi", lastUrl(web));
        // The WebView sits two levels below the content root, with one container between them.
        assertSame(main.findViewById(android.R.id.content), web.getParent().getParent());
        // The WebView starts hidden and becomes visible only after pageLoaded reports that the
        // load finished.
        assertEquals(View.INVISIBLE, web.getVisibility());
        pageLoaded(web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof JsJsInterface);
        // the page and its bridge are reached over TLS only
        assertEquals(0, app().getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);
        // Each lifecycle step of the activity must reach the WebView: resume on launch, then
        // pause, then destroy once the activity is stopped and destroyed.
        assertTrue(shadowOf(web).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void fileChooserResultsReachThePage() {
        open();
        Uri first = Uri.parse("content://media/1");
        Uri second = Uri.parse("content://media/2");
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("", first));
        clip.getClipData().addItem(new ClipData.Item(second));
        // Three rounds: a result with a single data Uri, a clip holding two Uris, and a cancelled
        // result that still carries data.
        Intent[] results = {new Intent().setData(first), clip, new Intent().setData(first)};
        // A cancelled chooser must hand the page null, not the data Uri it came back with.
        Uri[][] expected = {{first}, {first, second}, null};
        for (int i = 0; i < 3; i++) {
            // Starts as an empty array rather than null, so the third round passes only if the
            // callback really delivered null.
            Uri[][] got = {{}};
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
            IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
            // The chooser must be started with request code 10000 and wrapped in ACTION_CHOOSER;
            // the result is fed back under that same intent.
            assertEquals(10000, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            shadowOf(main).receiveResult(chooser.intent, i < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, results[i]);
            assertArrayEquals(expected[i], got[0]);
        }
    }

    private void pressBack() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Focus, bounds and keys of Robolectric's WebView go on to View, as Chromium's provider does. */
    private void chromiumViewDelegate() {
        // Keeps the original provider and its view delegate so that every call the proxy does not
        // handle still reaches them.
        WebViewProvider provider = ReflectionHelpers.getField(web, "mProvider");
        ViewDelegate view = provider.getViewDelegate();
        WebView.PrivateAccess access = web.new PrivateAccess();
        // setFrame, requestFocus and dispatchKeyEvent go to WebView's super implementations
        // through PrivateAccess, and findFocus answers with the view passed in as the focused
        // view.
        ViewDelegate delegate = proxy(ViewDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "setFrame": return access.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]);
                case "requestFocus": return access.super_requestFocus((int) a[0], (Rect) a[1]);
                case "dispatchKeyEvent": return access.super_dispatchKeyEvent((KeyEvent) a[0]);
                case "findFocus": return a[0];
                default: return m.invoke(view, a);
            }
        });
        ReflectionHelpers.setField(web, "mProvider", proxy(WebViewProvider.class,
                (p, m, a) -> m.getName().equals("getViewDelegate") ? delegate : m.invoke(provider, a)));
        // A layout pass after the swap sends setFrame through the proxy, which gives the WebView
        // real bounds so the requestFocus below can succeed.
        web.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Test
    public void backGoesBackAndTwoPressesWithinASecondEnd() throws Exception {
        open();
        pageLoaded(web);
        // While history exists, a back press outside the double-press window goes back in the
        // WebView instead of ending the activity.
        shadowOf(web).setCanGoBack(true);
        chromiumViewDelegate();
        assertTrue(web.requestFocus());
        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Waits longer than a second, so the second press does not count as a repeat of the first
        // and goes back again.
        Thread.sleep(1200);
        pressBack();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        // This press comes within a second of the previous one, so the activity finishes and
        // goBack is not called a third time; the count stays at 2.
        pressBack();
        assertTrue(main.isFinishing());
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void cleanCacheClearsAfterTwoSeconds() {
        // Both the computation and io schedulers are replaced by one TestScheduler, so every timed
        // step of the cache cleaning runs only when the test advances virtual time.
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> time);
        try {
            open();
            ((JsJsInterface) shadowOf(web).getJavascriptInterface("Android")).cleanCache();
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressBarDialog && spinner.isShowing());
            // At 1999 ms the spinner still shows and the cache is untouched; one more millisecond,
            // reaching 2000 ms, releases the delayed work. Idling the main looper after each step
            // lets results observed on the main thread arrive.
            time.advanceTimeBy(1999, MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(spinner.isShowing());
            assertFalse(shadowOf(web).wasClearCacheCalled());
            time.advanceTimeBy(1, MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(spinner.isShowing());
            assertTrue(shadowOf(web).wasClearCacheCalled());
            assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Resetting in finally keeps the replaced schedulers from leaking into later tests
            // even when an assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
