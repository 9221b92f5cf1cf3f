/*
 * Single host activity that embeds the DCloud runtime in WEBVIEW mode inside a FrameLayout and
 * forwards lifecycle, key, menu and configuration callbacks to its EntryProxy. WebviewModeListener
 * (wm) is the link to the page: the activity gives it push data from intents, Alipay auth codes,
 * push clicks and cache-clear requests, and reads its pending file-chooser callbacks when a picker
 * returns. Requests from page script arrive as EventBus events handled on the main thread, so the
 * activity stays registered from onCreate to onDestroy.
 */
package com.lorbedor.test;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.OpenAuthTask;
import com.lorbedor.test.event.ClearCacheEvent;
import com.lorbedor.test.event.PushClickEvent;
import com.lorbedor.test.event.SavePicEvent;
import com.lorbedor.test.event.ZfbAuthInfoEvent;
import com.lorbedor.test.update.UpdateHelper;
import com.lorbedor.test.utils.CustomListener;
import com.lorbedor.test.utils.NetWorkUtil;
import com.lorbedor.test.utils.PermissionRequestUtil;
import com.lorbedor.test.utils.ToastMessage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sunmi.sunmiui.utils.LogUtil;

/**
 * the root activity of my application
 */
public class MainActivity extends AppCompatActivity {
    // 选择文件的请求码
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Created in onCreate together with mEntryProxy; methods that use it without a null check
     * assume onCreate has already run.
     */
    WebviewModeListener wm = null;

    EntryProxy mEntryProxy = null;
    /**
     * Holds the pushData extra of the latest intent that had extras, or an empty string when that
     * intent lacked the key; an intent without extras leaves it unchanged.
     */
    private String pushData;
    private RxPermissions mRxPermissions;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            ValueCallback<Uri> mUploadMessage = wm.getUploadMessage();
            ValueCallback<Uri[]> mUploadMessageAboveL = wm.getUploadMessageAboveL();
            // With neither callback pending there is nothing to deliver to, so the result is
            // dropped.
            if (mUploadMessage == null && mUploadMessageAboveL == null)
                return;
            // A cancelled picker or missing data gives null, which is still delivered so that the
            // WebView file chooser is released.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The Uri[] callback takes precedence; onActivityResultAboveL repeats its own checks
            // and builds the array.
            if (mUploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        ValueCallback<Uri[]> mUploadMessageAboveL = wm.getUploadMessageAboveL();
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadMessageAboveL == null) {
            return;
        }
        // Stays null on cancel or when data is null, and that null is passed to the callback.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data == null) {
                System.out.println("说明拍照的照片没有传入进来！");
            } else {
                // A camera thumbnail in the data extra is inserted into the media store and its
                // URI is used; the later branches overwrite this array if they also match.
                if (data.hasExtra("data")) {
                    Bitmap thumbnail = data.getParcelableExtra("data");
                    results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), thumbnail, null, null))};
                }
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple selection gives one URI per clip item in clip order, so picking three
                // images yields a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // Checked last, so when a data URI is present it replaces both the thumbnail
                // result and the clip-data result.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadMessageAboveL.onReceiveValue(results);
        return;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // Every lookup resets the shared Resources to a default Configuration, so the font scale
        // goes back to 1 whatever the system setting is.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  pos 包强制横屏，其余竖屏
        try {
            String name = getApplication().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).packageName;
            if (name.contains("pos")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);//this will remove the title bar.
        mRxPermissions = new RxPermissions(this);
        // mEntryProxy is an instance field, so this block runs once per activity instance; wm has
        // to exist before EntryProxy.init receives it.
        if (null == mEntryProxy) {
            FrameLayout frameLayout = new FrameLayout(this);
            wm = new WebviewModeListener(MainActivity.this, frameLayout);
            mEntryProxy = EntryProxy.init(this, wm);
            mEntryProxy.onCreate(savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            setContentView(frameLayout);
            //  注册eventbus订阅者
            EventBus.getDefault().register(this);
        }
        // The update check and the notification-permission check run on every onCreate, including
        // when the activity is recreated.
        UpdateHelper.getInstance().prepare(MainActivity.this).checkNewVersion();
        // 权限申请
        PermissionRequestUtil.getInstance().prepare(MainActivity.this).checkNotification();
        String rid = JPushInterface.getRegistrationID(BaseApp.sContext);
        LogUtil.v(MainActivity.class.getSimpleName(), "pushid" + rid);
        // Reads push data from the launch intent; wm already exists at this point, so non-empty
        // data reaches the page at once.
        getIntentDatas(this.getIntent());
        JPushInterface.getRegistrationID(BaseApp.sContext);
    }

    private void getIntentDatas(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                pushData = bundle.getString("pushData", "");
                // Only non-empty data is forwarded; a missing key yields the empty default and is
                // skipped.
                if (wm != null && !TextUtils.isEmpty(pushData)) {
                    wm.setPushData(pushData);
                }
            }
        }
        LogUtil.v(MainActivity.class.getSimpleName(), "getIntentDatas:pushData==" + pushData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEntryProxy.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 该 flags 组合的 intent 不交给 DCloud 处理
        if (intent.getFlags() != 0x10600000) {
            mEntryProxy.onNewIntent(this, intent);
        }
        // Push data is still read from every new intent, including ones that are not forwarded to
        // DCloud.
        getIntentDatas(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //  解绑所有生命周期
        mEntryProxy.onStop(this);
        //  注销eventbus订阅者
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode, event});
        // DCloud sees the key first and returns true when it consumes it; otherwise the default
        // activity handling runs. The two handlers below follow the same pattern.
        return !ret ? super.onKeyDown(keyCode, event) : ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        return !ret ? super.onKeyUp(keyCode, event) : ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        return !ret ? super.onKeyLongPress(keyCode, event) : ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is sent to the proxy before super runs; any exception, including one
        // from super, is printed and swallowed.
        try {
            int orientation = getResources().getConfiguration().orientation;
            if (null != mEntryProxy) {
                mEntryProxy.onConfigurationChanged(this, orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝登录授权
     */
    private void callLogin() {
        String appId = "YOUR_ALIPAY_APP_ID";
        Map<String, String> authParam = new HashMap<String, String>();
        authParam.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appId + "&scope=auth_user&state=init");
        new OpenAuthTask(MainActivity.this).execute("__lorbedor__",
                OpenAuthTask.BizType.AccountAuth,
                authParam,
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int resultCode, String memo, Bundle bundle) {

                        // Result code 9000 is the only one treated as success; any other code
                        // shows a failure toast.
                        if (resultCode == 9000) {
                            String auth_code = bundle.getString("auth_code");
                            if (wm != null) {
                                // The auth_code string is handed to the page through wm.
                                wm.loadJs(auth_code);
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "支付宝授权失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }, true);
    }

    /**
     * webview保存图片到本地
     */
    private void savePic(final String imgUrl) {
        final File sdCard = Environment.getExternalStorageDirectory();
        // A timestamped name prevents overwriting: a time of 12345 ms gives lorbedor_12345.png.
        final String fileName = "lorbedor_" + System.currentTimeMillis() + ".png";
        NetWorkUtil.downloadFile(imgUrl, sdCard.getAbsolutePath(), fileName, new CustomListener() {
            @Override
            public void response() {
                File saveImage = new File(sdCard, fileName);
                // The media-scanner broadcast makes the downloaded file visible to gallery apps;
                // it is sent through the application context.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(saveImage);
                intent.setData(uri);
                BaseApp.sContext.sendBroadcast(intent);
                ToastMessage.toastSuccess("已保存到本地", true);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ZfbAuthInfoEvent message) {
        callLogin();
    }

    /**
     * 进行内存卡权限判定
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(final SavePicEvent message) {
        // The permission result decides the outcome: if granted the image is downloaded, and if
        // denied a warning toast is shown and the request is dropped.
        mRxPermissions
                .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean data) throws Exception {
                        if (data) {
                            savePic(message.getImgUrl());
                        } else {
                            ToastMessage.toastWarn(R.string.permission_hint, true);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(PushClickEvent message) {
        if (wm != null) {
            wm.pushClick(message.getContent());
        }
    }

    /**
     * 清理app缓存
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ClearCacheEvent message) {
        if (wm != null) {
            wm.clearCache();
        }
    }
}
