/*
 * Exercises WebViewActivity, opened through its static openWeb helpers from a plain activity. It
 * loads the given address, shows a title after loading, goes back in history or closes on the back
 * icon, keeps navigation inside the start site and rejects empty addresses with a toast. The last
 * test builds SimpleTitle from an attribute set and checks that each attribute reaches its view.
 */
package com.lorbedor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorbedor.test.view.SimpleTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppTest {
    private static final String URL = "https://page.example/help";

    @Test
    public void showsThePageWithTitleAndBack() {
        WebViewActivity.openWeb(start(Activity.class), URL);
        WebViewActivity page = follow(WebViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        pageLoaded(web);
        // After the load finishes, the title view shows the URL itself.
        assertEquals(URL, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        View back = page.findViewById(R.id.iv_back);
        // The back icon goes back while history exists and finishes the activity only when there
        // is none.
        shadowOf(web).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        back.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyTheStartSiteLoadsInTheApp() {
        WebViewActivity.openWeb(start(Activity.class), URL);
        WebView web = follow(WebViewActivity.class).findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A link under the start address loads in the same WebView, and the client still returns
        // true because it does the loading itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "/faq"));
        assertEquals(URL + "/faq", shadowOf(web).getLastLoadedUrl());
        String foreign = "https://other.example/page";
        // A link to another site is also taken over but handed to an ACTION_VIEW intent instead of
        // being loaded, so the last loaded URL stays the same.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, foreign));
        assertEquals(URL + "/faq", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(foreign, browser.getDataString());
    }

    @Test
    public void emptyUrlToastsAndStartsNothing() {
        Activity activity = start(Activity.class);
        WebViewActivity.openWeb(activity, "");
        assertEquals("请输入正确的网页", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check see only a toast raised by the second call.
        ShadowToast.reset();
        // The for-result variant rejects null the same way openWeb rejects an empty string, and
        // neither call starts an activity.
        WebViewActivity.openWebForResult(activity, 1, null);
        assertEquals("请输入正确的网页", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void titleAttributesLandInTheirViews() {
        // Colors are given as ARGB hex strings, so 0xFF445566 and 0xFF112233 come back with full
        // alpha.
        SimpleTitle title = new SimpleTitle(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "Orders")
                .addAttribute(R.attr.title_right_text, "Edit")
                .addAttribute(R.attr.title_right_text_color, "#FF445566")
                .addAttribute(R.attr.title_show_bottom_line, "false")
                .addAttribute(R.attr.title_bg_color, "#FF112233").build());
        assertEquals("Orders", ((TextView) title.findViewById(R.id.tv_title)).getText().toString());
        TextView right = title.findViewById(R.id.tv_right_text);
        // Setting the right text also makes that view visible.
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Edit", right.getText().toString());
        assertEquals(0xFF445566, right.getCurrentTextColor());
        // title_show_bottom_line false removes the bottom line with GONE, not just INVISIBLE.
        assertEquals(View.GONE, title.findViewById(R.id.view_line_bottom).getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) title.findViewById(R.id.rl_title).getBackground()).getColor());
    }
}
