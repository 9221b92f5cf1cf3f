/*
 * Uses one shared instance: prepare stores the activity, and checkNewVersion sends the installed
 * versionName as JSON, then on the main thread parses the answer into VersionCheckBean and shows
 * the update dialog only for code 200 with data true.
 */
package com.lorbedor.test.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbedor.test.bean.VersionCheckBean;
import com.lorbedor.test.utils.NetWorkCallback;
import com.lorbedor.test.utils.NetWorkUtil;

import sunmi.sunmiui.utils.LogUtil;

/**
 * Asks the backend whether a newer version exists; if so, a dialog leads to the app's store page.
 */
public class UpdateHelper {
    private static final String TAG = UpdateHelper.class.getSimpleName();
    private static final String CHECK_URL = "https://push-backend.example/api/supplier/version/check";
    private static final UpdateHelper sInstance = new UpdateHelper();
    private Activity activity;

    public static UpdateHelper getInstance() {
        return sInstance;
    }

    /**
     * Must precede checkNewVersion; with no activity set, the check throws NullPointerException.
     */
    public UpdateHelper prepare(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void checkNewVersion() {
        // Copied so the callback keeps the activity of this check even if prepare is called again
        // in the meantime.
        final Activity act = activity;
        JSONObject json = new JSONObject();
        try {
            json.put("versionName", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
            // Without a version name there is nothing to send, so no request is made.
            return;
        }
        NetWorkUtil.uploadJson(CHECK_URL, this, json.toJSONString(), new NetWorkCallback() {
            @Override
            public void onSuccess(String response) {
                VersionCheckBean bean;
                try {
                    // A malformed answer is logged and ends the check without a dialog.
                    bean = JSON.parseObject(response, VersionCheckBean.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "version check: " + e.getMessage());
                    return;
                }
                // A failed check, a code other than 200, data false or a finishing activity all
                // show nothing; the finishing check keeps the dialog off a window that is going
                // away.
                if (bean != null && bean.code == 200 && bean.data && !act.isFinishing()) {
                    showDialog(act, bean.msg);
                }
            }

            @Override
            public void onError() {
                LogUtil.v(TAG, "version check failed");
            }
        });
    }

    private void showDialog(final Activity act, String msg) {
        new AlertDialog.Builder(act)
                .setTitle("发现新版本")
                .setMessage(msg)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("去更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the market URI for this package name.
                        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
                    }
                })
                .show();
    }
}
