/*
 * Builds SplashActivity from a main/launcher intent, drains the main looper, then prints the text
 * of whichever window is on top: the latest dialog if it is showing, otherwise the activity's own
 * window. The print walks the view tree depth first, so lines come out in layout order.
 */
package com.lorbedor.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test, left out of `mvn test`): launches the app as the Android launcher would,
 * SplashActivity under the manifest's application BaseApp, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Work the activity posts during setup, such as showing a dialog, runs only once the main
        // looper is idled; without this step the dialog check below could find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created and then dismissed is still the latest one, so it counts only
        // while it is showing.
        boolean showsDialog = dialog != null && dialog.isShowing();
        System.out.println("== " + splash.getClass().getSimpleName() + (showsDialog ? ", dialog:" : ":"));
        print(showsDialog ? dialog.getWindow().getDecorView() : splash.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Both INVISIBLE and GONE stop the walk, so no text inside a hidden container is ever
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            // A TextView with a click listener gets the [button] tag, so clickable labels can be
            // told apart from static text.
            System.out.println((view.hasOnClickListeners() ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
