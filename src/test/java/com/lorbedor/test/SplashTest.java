/*
 * Covers SplashActivity's consent dialog and what each choice does. Agreeing saves the SP_PRIVACY
 * flag, moves on to MainActivity and downloads the ad GIF into the cache directory. Disagreeing
 * exits the process, and the two links open the agreement pages. The last test checks that a
 * splash started when MainActivity returns from the background finishes without starting anything.
 */
package com.lorbedor.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lorbedor.test.utils.SPUtil;

import io.dcloud.application.a;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTest {
    private SplashActivity splash;

    /**
     * Starts the splash, keeps it in the splash field and expects the consent dialog to be showing
     * already.
     */
    private Dialog consentDialog() {
        splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStartsTheRuntimeFetchesTheAdAndGoesHome() throws Exception {
        byte[] gif = "GIF89a-ad".getBytes();
        // The backend answers the ad path with these bytes, so the cached file can be compared
        // byte for byte below.
        backend.answer("/webimg/adpage2.gif", new MockResponse().setBody(new Buffer().write(gif)));
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.tv_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SPUtil.getBoolean(app(), "SP_PRIVACY", false));
        assertEquals(app(), a.b().app());
        follow(MainActivity.class);
        assertEquals("/webimg/adpage2.gif", backend.take().getPath());
        File ad = new File(app().getCacheDir(), "adpage2.gif");
        // The download finishes off the main thread, so the test waits until the file exists
        // before reading it.
        Backend.idleUntil(ad::exists);
        assertArrayEquals(gif, Files.readAllBytes(ad.toPath()));
        assertFalse(SPUtil.getBoolean(app(), "firstLogin", true));
    }

    @Test
    public void disagreeEndsTheApp() {
        Dialog dialog = consentDialog();
        int[] exit = {-1};
        // Every permission check passes, while System.exit records its status and throws, so the
        // exit call ends the click instead of the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            dialog.findViewById(R.id.tv_no).performClick();
        } finally {
            // Restored in finally so that a failed click cannot leave the exit trap installed for
            // later tests.
            System.setSecurityManager(null);
        }
        // Only the trapped exit can change the status from -1, so 0 proves that exit was called
        // with status 0.
        assertEquals(0, exit[0]);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(SPUtil.getBoolean(app(), "SP_PRIVACY", false));
    }

    @Test
    public void linksOpenTheAgreementAndThePolicy() {
        TextView link = consentDialog().findViewById(R.id.tv_link);
        Spanned text = (Spanned) link.getText();
        // The spans come back in text order, agreement first and policy second, and are matched to
        // names and pages by index.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] names = {"《用户协议》", "《隐私政策》"};
        String[] pages = {"Useragreement/Useragreement?login=login", "Privacypolicy/Privacypolicy"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(link);
            PrivacyActivity page = follow(PrivacyActivity.class);
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            // Each link must load a page under the agreement host whose path ends with its own
            // page.
            assertTrue(url, url.startsWith("https://www.agreement-host.example/NongPi/#/pages/") && url.endsWith(pages[i]));
        }
    }

    @Test
    public void backFromTheBackgroundTheSplashOnlyCloses() {
        consent();
        // MainActivity is launched directly after consent, so no splash runs first.
        ActivityController<MainActivity> main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertNull(shadowOf(app()).getNextStartedActivity());
        main.pause().stop();
        // Coming back to the foreground starts a SplashActivity that carries Lifecycle "1"; that
        // splash must finish at once and start nothing.
        main.restart().resume();
        splash = follow(SplashActivity.class);
        assertEquals("1", splash.getIntent().getStringExtra("Lifecycle"));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
