/*
 * Opens a push notification by broadcast and follows its extras: while MainActivity runs they go
 * straight into the page as a JavaScript call; otherwise they travel as the pushData extra from
 * the splash into MainActivity, which hands them to the page only after its first load.
 */
package com.lorbedor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

public class PushTest extends AppTest {
    private static final String EXTRAS = "{\"title\":\"it's\"}";
    /**
     * The apostrophe is escaped with a backslash because the JSON is passed inside a single-quoted
     * JavaScript argument.
     */
    private static final String QUOTED = "('{\"title\":\"it\\'s\"}')";

    private static void openNotification() {
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app().getPackageName())
                .setPackage(app().getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, EXTRAS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clickWhileTheAppIsAliveGoesToThePage() {
        consent();
        MainActivity main = start(MainActivity.class);
        openNotification();
        assertEquals("javascript:pushClick" + QUOTED, lastUrl(web(main)));
        // No activity may be started when the page is already open.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void clickWhileTheAppIsNotRunningStartsTheSplashThenThePageOnceLoaded() {
        consent();
        openNotification();
        Intent splash = shadowOf(app()).peekNextStartedActivity();
        assertEquals(EXTRAS, splash.getStringExtra("pushData"));
        follow(SplashActivity.class);
        assertEquals(EXTRAS, shadowOf(app()).peekNextStartedActivity().getStringExtra("pushData"));
        WebView web = web(follow(MainActivity.class));
        assertEquals("https://www.market.example/NongPi", lastUrl(web));
        pageLoaded(web);
        assertEquals("javascript:jumpSendPageAndroid" + QUOTED, lastUrl(web));
    }
}
