/*
 * Checks the two prompts MainActivity can show on start: a new-version dialog driven by the
 * backend's version check, and a request to open the notification settings when notifications are
 * off. startMainAndAwaitCheck waits until the check has been answered and its main-thread callback
 * has run, so the dialog state checked afterwards is final.
 */
package com.lorbedor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorbedor.test.utils.NetWorkUtil;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartChecksTest extends AppTest {
    private static final String CHECK = "/api/supplier/version/check";

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void clickConfirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startMainAndAwaitCheck() throws Exception {
        start(MainActivity.class);
        // Each start posts a version check whose body carries versionName 1.0.0.
        assertEquals("{\"versionName\":\"1.0.0\"}", backend.take().getBody().readUtf8());
        // NetWorkUtil keeps its OkHttpClient in a private static field; read by reflection, its
        // dispatcher shows when no call is still running.
        Field field = NetWorkUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        Backend.idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        // The response callback posts to the main thread, so the looper is drained after the call
        // has ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newVersionDialogLeadsToTheStore() throws Exception {
        consent();
        backend.answer(CHECK, new MockResponse().setResponseCode(500));
        startMainAndAwaitCheck();
        backend.answer(CHECK, new MockResponse().setBody("{\"code\":200,\"msg\":\"no\",\"data\":false}"));
        startMainAndAwaitCheck();
        // Neither a 500 answer nor data false may open a dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        backend.answer(CHECK, new MockResponse().setBody("{\"code\":200,\"msg\":\"v1.1 ready\",\"data\":true}"));
        startMainAndAwaitCheck();
        // The dialog shows the msg field of the answer.
        assertEquals("v1.1 ready", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        clickConfirm();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Confirming starts an ACTION_VIEW intent for the app's market details page.
        assertEquals("market://details?id=com.aokemei.xinfadi.prod", store.getDataString());
    }

    @Test
    public void notificationsOffAskToOpenTheirSettings() throws Exception {
        consent();
        startMainAndAwaitCheck();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Switching notifications off in the shadow manager makes the next start show the prompt.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        startMainAndAwaitCheck();
        assertTrue(dialog().isShowing());
        clickConfirm();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.aokemei.xinfadi.prod", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
