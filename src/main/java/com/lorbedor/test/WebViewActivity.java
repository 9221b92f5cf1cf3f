/*
 * Shows a web page inside the app in a WebView with a title bar and a loading progress bar.
 * Callers start it through openWeb or openWebForResult, which put the URL under S_URL; onCreate
 * reads it, then initView wires the title's back button and initWebView configures and loads the
 * page. Links on the starting page's scheme and host stay in the WebView, and other links go to an
 * external app. Back presses walk the WebView history before the activity closes.
 */
package com.lorbedor.test;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorbedor.test.utils.ToastMessage;
import com.lorbedor.test.view.SimpleTitle;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the starting URL; the same URL later decides which links stay inside
     * the WebView.
     */
    public static final String S_URL = "webUrl";
    private SimpleTitle mTitle;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mLoadUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // mLoadUrl is kept for the activity's lifetime because shouldOverrideUrlLoading compares
        // every navigation against it.
        mLoadUrl = getIntent().getStringExtra(S_URL);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.st_title);
        mWebView = findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.progressBar);
        // The title bar's left button uses the same history-first logic as webBack().
        mTitle.setListener(new SimpleTitle.ClickListener() {
            @Override
            public void leftClick() {
                webBack();
            }
        });
        initWebView();
    }

    //初始化WebView设置，并加载Url
    private void initWebView() {
        //进行参数设置
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //启用JavaScript
        webSettings.setSupportZoom(false);  //设置是否支持缩放
        webSettings.setBuiltInZoomControls(false);  //设置是否启用内置缩放机制
        webSettings.setSaveFormData(false);  //设置WebView是否应该保存表单数据
        webSettings.setDefaultTextEncodingName("utf-8");  //设置用于显示网页的默认编码的名称
        webSettings.setLoadsImagesAutomatically(true);   //设置应用程序是否应该自动加载图片
        webSettings.setUseWideViewPort(true);      //设置是否在html文档中使用"viewport"
        webSettings.setLoadWithOverviewMode(true);          //设置是否将页面适应屏幕大小
        webSettings.setSupportMultipleWindows(false);     //设置WebView是否支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);    //设置JavaScript是否可以自动打开窗口
        // Network images stay blocked until onProgressChanged reports 100, so page text loads
        // first.
        webSettings.setBlockNetworkImage(true);   //加载过程中先阻止网络图片
        webSettings.setDomStorageEnabled(true);   //设置DOM是否可用
        webSettings.setMediaPlaybackRequiresUserGesture(false);   //设置用户操作是否为播放媒体的必要条件。如果设置为false,你的应用程序可以自动播放视频
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //设置此次浏览器的渲染的优先级
        webSettings.setDatabaseEnabled(true);          //启用WebView中的数据库存储API
        webSettings.setAppCacheEnabled(false);   //关闭应用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);   //设置缓存模式：不使用缓存

        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);   //5.0 后的混合内容加载模式：https 页面不加载 http 内容
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each value below 100 shows the bar with that progress; at 100 the bar is hidden
                // and image loading is re-enabled.
                if (newProgress == 100) {
                    //网页加载完毕后放开网络图片加载
                    webSettings.setBlockNetworkImage(false);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title bar shows the page's own title, and keeps its previous text when the
                // page has none.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitle.setTitle(title);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are matched to the starting URL by scheme and authority (host plus port),
                // so http and https on the same host count as different sites.
                Uri uri = Uri.parse(url);
                Uri home = Uri.parse(mLoadUrl);
                if (TextUtils.equals(uri.getScheme(), home.getScheme()) && TextUtils.equals(uri.getAuthority(), home.getAuthority())) {
                    // 同一站点在本应用中打开
                    view.loadUrl(url);
                } else {
                    // 其他站点交给外部应用打开，不带本应用的 JS 接口
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // 没有能打开的应用时留在当前页
                    }
                }
                // Returning true means the WebView never handles a link itself; every navigation
                // goes through the branches above.
                return  true;
            }
        });

        // An instance of JsJsInterface is exposed to page scripts under the name "Android".
        mWebView.addJavascriptInterface(new JsJsInterface(), "Android");//传值得给JS用

        mWebView.setVerticalScrollBarEnabled(false); //滚动条竖向
        mWebView.setHorizontalScrollBarEnabled(false);//滚动条横向

        // The WebView loads the URL only after all settings and clients are installed, so the
        // first page already gets them.
        mWebView.loadUrl(mLoadUrl);
    }

    /**
     * 返回键
     */
    private void webBack() {
        // Steps back one page in the WebView history, or closes the activity once there is no
        // history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        // The WebView is removed from its parent before destroy() is called on it, and both happen
        // before super.onDestroy().
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        //如果按下的是返回键，且历史记录里能回退到上一个页面
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
            //后退操作
            mWebView.goBack();
            // Consuming the key here stops the activity from closing while history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开自定义Web
     */
    public static void openWeb(Context context, String url) {

        // An empty or null URL shows a toast and starts nothing.
        if (TextUtils.isEmpty(url)){
            ToastMessage.toastNormal("请输入正确的网页");
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(S_URL, url);
        context.startActivity(intent);
    }

    /**
     * 带结果返回
     */
    public static void openWebForResult(Activity activity, int requestCode, String url) {

        if (TextUtils.isEmpty(url)){
            ToastMessage.toastNormal("请输入正确的网页");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(S_URL, url);
        // The result comes back to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
