/*
 * Calls the methods of the JavaScript interface that the main activity registers under the name
 * Android, after consent and against the local Backend, and checks their visible effects: URLs
 * loaded into the web view, toasts, files, broadcasts, permission requests and backend requests.
 */
package com.lorbedor.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.OpenAuthTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTest {
    private MainActivity main;

    /**
     * Runs consent and starts MainActivity, then reads back the object registered as Android on
     * its web view.
     */
    private JsJsInterface android() {
        consent();
        main = start(MainActivity.class);
        return (JsJsInterface) shadowOf(web(main)).getJavascriptInterface("Android");
    }

    @Test
    public void zfbLoginPassesTheAuthCodeOrToastsTheFailure() {
        JsJsInterface android = android();
        try {
            // With no successful auth result set, the call loads no javascript: URL and toasts the
            // failure.
            android.zfbLogin();
            assertFalse(lastUrl(web(main)).startsWith("javascript:"));
            assertEquals("支付宝授权失败", ShadowToast.getTextOfLatestToast());
            Bundle bundle = new Bundle();
            bundle.putString("auth_code", "code-1");
            // Result code 9000 with an auth_code makes zfbLogin pass the code to javaCallJs in the
            // page.
            OpenAuthTask.setResult(9000, "ok", bundle);
            android.zfbLogin();
            assertEquals("javascript:javaCallJs('code-1')", lastUrl(web(main)));
            // Still one toast in all, because the successful call shows none.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // Restores the failing result so that later tests start from it.
            OpenAuthTask.setResult(OpenAuthTask.NOT_INSTALLED, "Alipay is not installed", new Bundle());
        }
    }

    @Test
    public void savePicToLocalSavesTheServedPictureAndNothingOnAFailedDownload() throws Exception {
        byte[] png = "PNG-picture".getBytes();
        backend.answer("/pic.png", new MockResponse().setBody(new Buffer().write(png)));
        JsJsInterface android = android();
        // Granted up front so savePicToLocal downloads at once instead of asking.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.savePicToLocal("https://ads.example/missing.png");
        while (!backend.take().getPath().equals("/missing.png")) ;
        android.savePicToLocal("https://ads.example/pic.png");
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast());
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // Only one file: the 404 answer wrote nothing.
        assertEquals(1, files.length);
        // The name is lorbedor_ followed by 13 digits, the length of a current millisecond
        // timestamp.
        assertTrue(files[0].getName(), files[0].getName().matches("lorbedor_\\d{13}\\.png"));
        assertArrayEquals(png, Files.readAllBytes(files[0].toPath()));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(files[0]), broadcasts.get(0).getData());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void savePicToLocalIgnoresEmptyUrlsAndHintsWhenDenied() throws Exception {
        JsJsInterface android = android();
        // An empty URL returns before any permission request.
        android.savePicToLocal("");
        assertNull(shadowOf(main).getLastRequestedPermission());

        android.savePicToLocal("https://ads.example/pic.png");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The denial is fed back by hand, as the system dialog would, and must show the permission
        // hint.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.permission_hint), ShadowToast.getTextOfLatestToast());
        // Drains recorded requests until none arrives within 1 s; none may be for the picture, so
        // the denial fetched nothing.
        for (RecordedRequest r; (r = backend.requests.poll(1, TimeUnit.SECONDS)) != null; ) {
            assertNotEquals("/pic.png", r.getPath());
        }
    }

    @Test
    public void pushNotificationPostsThePhoneAndTheRegistrationId() throws Exception {
        android().pushNotification("13800000000");
        RecordedRequest request;
        while (!(request = backend.take()).getPath().equals("/api/supplier/login/saveRegistrationId")) ;
        assertEquals("POST", request.getMethod());
        assertEquals("push-backend.example", request.getHeader(":authority"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        String id = JPushInterface.getRegistrationID(app());
        assertFalse(id.isEmpty());
        assertEquals("13800000000", body.getString("phone"));
        assertEquals(id, body.getString("registrationId"));
        // get keeps the JSON type, so this checks that type was sent as the string 1, not as a
        // number.
        assertEquals("1", body.get("type"));
    }
}
