/*
 * Hosts a web app inside an embedded webview runtime. Once the core is ready it initializes the
 * SDK. On init end it picks a start URL from the app's package name, creates the webview, and
 * attaches it hidden to the supplied root view. When the page is later made visible, any push
 * payload cached by setPushData is delivered. The class also routes page file uploads to a
 * camera-or-gallery chooser, turns the back key into page navigation with a double-press exit, and
 * pushes data into page JavaScript through escaped javascript: URLs posted to the UI thread.
 */
package com.lorbedor.test;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorbedor.test.view.ProgressBarDialog;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import sunmi.sunmiui.utils.LogUtil;

public class WebviewModeListener implements ICore.ICoreStatusListener {
    IWebview webview = null;
    LinearLayout btns = null;
    Activity activity = null;
    ViewGroup mRootView = null;
    ValueCallback<Uri> mFilePathCallback = null;
    /**
     * Pending single-Uri callback from the openFileChooser overloads, held until the chooser
     * result is handed back through getUploadMessage.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; each new request overwrites the previous
     * one.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code given to startActivityForResult for the image chooser, so its result can be
     * matched back to these callbacks.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int REQUEST_CODE = 10003;

    public WebviewModeListener(Activity activity, ViewGroup mRootView) {
        this.activity = activity;
        this.mRootView = mRootView;
        btns = new LinearLayout(activity);
        this.mRootView.setBackgroundColor(Color.WHITE);
        // The webview is only created later in onCoreInitEnd, so layout passes before then are
        // dropped by the null check; after that every global layout is forwarded to it.
        this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (webview != null) {
                    webview.onRootViewGlobalLayout(mRootView);
                }
            }
        });
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    /**
     * Builds a system chooser whose main entry is a GET_CONTENT picker limited to image types and
     * whose extra entry is camera capture, so the user can pick a stored image or take a new
     * photo.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return chooser;
    }

    private void openImageChooserActivity() {
        activity.startActivityForResult(createDefaultOpenableIntent(),
                FILE_CHOOSER_RESULT_CODE);
    }

    private Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * The varargs intents become EXTRA_INITIAL_INTENTS, listed alongside the chooser's main
     * EXTRA_INTENT.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return chooser;
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        String url = "";
        String pName = "";
        try {
            // If the lookup throws, pName stays empty and falls to the default branch below.
            PackageInfo packageInfo = activity.getApplication().getPackageManager().getPackageInfo(activity.getBaseContext().getPackageName(), 0);
            pName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each known package name selects its own start URL; any other name, including the empty
        // one, leaves url empty.
        switch (pName) {
            case "com.aokemei.pos.prod":
                url = "http://sale-pos.vendor.example/#/login";

                break;
            case "com.aokemei.h5.prod":
                url = "http://sale-h5.vendor.example/#/login";
                break;
            case "com.aokemei.pos.test":
                url = "http://203.0.113.10:8090/#/login";
                break;
            case "com.aokemei.test":
                url = "http://203.0.113.10:8091/#/login";
                break;
            case "com.aokemei.dev":
                url = "http://192.168.4.106:8081";
                break;
            case "com.aokemei.pos.dev":
                url = "http://192.168.4.147:8081";
                break;
            case "com.aokemei.yt.h5.prod":
                url = "http://203.0.113.20:3465/lcb_h5/index.html#/login";
                break;
            case "com.aokemei.yt.pos.prod":
                url = "http://203.0.113.20:3465/lcb_pos/index.html#/login";
                break;
            case "com.aokemei.xinfadi.pos.prod":
                url = "http://socket.portal.example/jxsweb/#/login?projectCode=xinfadi";
                break;
            case "com.aokemei.xinfadi.prod":
                url = "https://www.market.example/NongPi";
                break;
            case "com.aokemei.zsngc.prod":
                url = "http://192.168.4.147:8082";
                break;
                default:
                    break;

        }
        // Callback type -1 carries the new webview, which is hidden and then attached to the root
        // view. Type 1 makes it visible. Other types are ignored, and null is returned in every
        // case.
        webview = SDK.createWebview(activity, url,
                "test1", new IWebviewStateListener() {
                    @Override
                    public Object onCallBack(int pType, Object pArgs) {
                        switch (pType) {
                            case 1:
                                // 显示 Webview，并处理缓存的推送数据
                                webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                // Push data that arrived while hidden is sent once here, then
                                // cleared so a later show does not resend it.
                                if (!TextUtils.isEmpty(pushData)) {
                                    JPushSecondPage(pushData);
                                    pushData = null;
                                }
                                break;
                            case -1:
                                // 先隐藏 Webview，再挂到根布局
                                IWebview pWebview = (IWebview) pArgs;
                                pWebview.obtainFrameView().obtainMainView().setVisibility(
                                        View.INVISIBLE);
                                SDK.attach(mRootView, pWebview);
                                break;
                        }
                        return null;
                    }
                });

        // Exposes a JsJsInterface instance to page scripts under the name Android.
        webview.addJsInterface("Android", new JsJsInterface());
        //设置接收ValueCallback
        WebView webviewInstance = webview.obtainWebview();//获得框架封装的WebView对象
        // Older WebView versions call the openFileChooser overloads by name, and newer ones call
        // onShowFileChooser. Each stores its callback and opens the same image chooser.
        webviewInstance.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells WebView the callback will be answered, so it must later
                // receive a value or null.
                return true;
            }
        });
        //监听返回键
        webviewInstance.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key-down and key-up, so times counts two events per press
                // and only every second one acts. A back press with no page history falls through
                // to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && webviewInstance.canGoBack()) {
                    times++;
                    if (times % 2 == 0) {
                        // Worked example: the first acting press at t=0 records first, goes back
                        // one page, and schedules first to reset after 1000 ms. A second press at
                        // t=600 gives gap 600 < 1500 and finishes the activity. A press after the
                        // reset counts as a new first press.
                        if (first == 0) {
                            first = System.currentTimeMillis();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    first = 0;
                                }
                            }, 1000);
                        } else {
                            long second = System.currentTimeMillis();
                            long gap = second - first;
                            if (gap < 1500) {
                                webview.getActivity().finish();
                                return true;
                            }
                        }
                        webviewInstance.goBack();
                        return true;
                    } else {
                        // Odd-numbered events are returned unhandled.
                        System.out.println("虽然检测到了但是不执行");
                        return false;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Payload cached by setPushData while the webview is hidden; volatile so a write from one
     * thread is seen by the thread running the show callback.
     */
    private volatile String pushData;
    /**
     * Time of the first back press in the exit window, or 0 when none is pending; a Timer thread
     * resets it to 0.
     */
    long first = 0;
    /**
     * Count of back-key events seen while the page could go back.
     */
    int times = 0;

    @Override
    public void onCoreReady(ICore coreHandler) {
        try {
            // Exceptions from SDK setup are printed and not rethrown.
            SDK.initSDK(coreHandler);
            SDK.requestAllFeature();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCoreStop() {
        return false;
    }

    // 转义后放入 JS 单引号字符串字面量
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added afterwards are not doubled again; for
        // example a\b's becomes a\\b\'s. A null value yields the text null inside the quotes once
        // concatenated.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Calls page function javaCallJs with the escaped JSON text as its single string argument.
     */
    public void loadJs(String jsonBean) {
        String url = "javascript:javaCallJs('" + escapeJs(jsonBean) + "')";
        loadUrl(url);
    }

    public void pushClick(String data) {
        String url = "javascript:pushClick('" + escapeJs(data) + "')";
        loadUrl(url);
    }

    /**
     * Calls page function jumpSendPageAndroid with the escaped push payload.
     */
    public void JPushSecondPage(String data) {
        String url = "javascript:jumpSendPageAndroid('" + escapeJs(data) + "')";
        loadUrl(url);
    }

    public void loadUrl(String url) {
        LogUtil.v(WebviewModeListener.class.getSimpleName(), "url：" + url);

        // Posting to the root view runs the load on its UI thread, so callers may be on any
        // thread; the webview must already exist from onCoreInitEnd.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(url);
            }
        });

    }

    public void clearCache() {
        // Does nothing until the webview exists.
        if (webview != null) {
            ProgressBarDialog progressBarDialog = new ProgressBarDialog(webview.getContext());
            progressBarDialog.show();
            // Waits 2000 ms with the dialog showing, then on the main thread clears the WebView
            // cache, disk files included, and shows a toast.
            Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(new Action() {//finally
                        @Override
                        public void run() throws Exception {
                            if (progressBarDialog != null) progressBarDialog.dismiss();
                        }
                    })
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            webview.obtainWebview().clearCache(true);
                            Toast.makeText(webview.getContext(), "清理成功", Toast.LENGTH_SHORT).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }


    }

    public void setPushData(String pushData) {
        // Delivers the payload at once when the main view is visible. Otherwise it caches the
        // payload for the type 1 show callback, replacing any earlier cached value.
        if (webview != null && webview.obtainFrameView() != null && webview.obtainFrameView().obtainMainView() != null && webview.obtainFrameView().obtainMainView().getVisibility() == View.VISIBLE) {
            LogUtil.v(WebviewModeListener.class.getSimpleName(), "setPushData：" + true);
            JPushSecondPage(pushData);
        } else {
            LogUtil.v(WebviewModeListener.class.getSimpleName(), "setPushData：" + false);
            this.pushData = pushData;
        }


    }


}
