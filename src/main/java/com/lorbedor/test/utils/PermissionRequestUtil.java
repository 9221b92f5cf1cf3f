/*
 * With one shared instance, prepare sets the activity, and checkNotification returns silently when
 * notifications are enabled; otherwise it shows a dialog whose confirm button opens the system
 * page where the user can turn them on.
 */
package com.lorbedor.test.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

/**
 * Where the app's notifications are turned off, asks the user to turn them on in the settings.
 */
public class PermissionRequestUtil {
    private static final PermissionRequestUtil sInstance = new PermissionRequestUtil();
    private Activity activity;

    public static PermissionRequestUtil getInstance() {
        return sInstance;
    }

    /**
     * Must be called before checkNotification, which otherwise fails on the null activity.
     */
    public PermissionRequestUtil prepare(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void checkNotification() {
        // Kept in a final local for the click listener, which runs later.
        final Activity act = activity;
        if (NotificationManagerCompat.from(act).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(act)
                .setTitle("开启通知")
                .setMessage("通知已关闭，开启后才能及时收到订单消息")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // From API 26 the per-app notification settings page takes the package as
                        // an extra; earlier versions only offer the app details page, named by a
                        // package: URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + act.getPackageName()));
                        }
                        act.startActivity(intent);
                    }
                })
                .show();
    }
}
