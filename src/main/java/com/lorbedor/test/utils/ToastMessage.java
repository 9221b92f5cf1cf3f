/*
 * Shows toasts through the application context, so they need no activity; toastNormal is always
 * short.
 */
package com.lorbedor.test.utils;

import android.widget.Toast;

import com.lorbedor.test.BaseApp;

/**
 * Toasts on the app context; isLong asks for the long duration.
 */
public class ToastMessage {
    public static void toastNormal(String msg) {
        show(msg, false);
    }

    public static void toastSuccess(String msg, boolean isLong) {
        show(msg, isLong);
    }

    public static void toastWarn(int resId, boolean isLong) {
        // The resource is resolved against the application context before the toast is shown.
        show(BaseApp.sContext.getString(resId), isLong);
    }

    private static void show(String msg, boolean isLong) {
        Toast.makeText(BaseApp.sContext, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
