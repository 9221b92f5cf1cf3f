// Stand-in for DCloud's web runtime (io.dcloud.*): makes plain android.webkit web views and hands the
// page's feature calls to the native features of the app's assets/data/dcloud_properties.xml.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.application.a;
import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IJsInterface;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDK {
    /** Name of the JavaScript object through which the page calls native features. */
    public static final String BRIDGE = "_dcloud";

    public enum IntegratedMode {
        WEBVIEW
    }

    private static ICore sCore;
    private static final Map<String, String> sFeatureClasses = new HashMap<>();
    private static final Map<String, IFeature> sFeatures = new HashMap<>();
    static final List<Webview> sWebviews = new ArrayList<>();

    public static void initSDK(ICore core) {
        sCore = core;
        sFeatureClasses.clear();
        sFeatures.clear();
    }

    /** Makes the started runtime's features callable from the page. */
    public static void requestAllFeature() {
        Map<String, String> features = a.b().features();
        if (sCore == null || features == null) {
            throw new IllegalStateException("runtime not started");
        }
        sFeatureClasses.putAll(features);
    }

    public static IWebview createWebview(Activity activity, String url, String appid, final IWebviewStateListener listener) {
        final Webview webview = new Webview(activity);
        webview.view.getSettings().setJavaScriptEnabled(true);
        webview.view.addJavascriptInterface(new Bridge(webview), BRIDGE);
        webview.view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                listener.onCallBack(1, webview);
            }
        });
        sWebviews.add(webview);
        listener.onCallBack(-1, webview);
        webview.loadUrl(url);
        return webview;
    }

    public static void attach(ViewGroup parent, IWebview webview) {
        parent.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The web views made for this activity; remove: forget them. */
    public static List<IWebview> webviewsOf(Activity activity, boolean remove) {
        List<IWebview> list = new ArrayList<>();
        for (Iterator<Webview> it = sWebviews.iterator(); it.hasNext(); ) {
            Webview w = it.next();
            if (w.activity == activity) {
                list.add(w);
                if (remove) {
                    it.remove();
                }
            }
        }
        return list;
    }

    static synchronized String callFeature(IWebview webview, String service, String action, String args) throws Exception {
        IFeature feature = sFeatures.get(service);
        if (feature == null) {
            String className = sFeatureClasses.get(service);
            if (className == null) {
                throw new IllegalArgumentException("no feature " + service);
            }
            feature = (IFeature) Class.forName(className).getDeclaredConstructor().newInstance();
            feature.init(new AbsMgr() {
            }, service);
            sFeatures.put(service, feature);
        }
        JSONArray array = new JSONArray(args);
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return feature.execute(webview, action, strings);
    }

    /** The page's entry to native features: (service, action, JSON array of string arguments). */
    public static class Bridge {
        private final IWebview webview;

        Bridge(IWebview webview) {
            this.webview = webview;
        }

        @JavascriptInterface
        public String exec(String service, String action, String args) throws Exception {
            return callFeature(webview, service, action, args);
        }
    }

    static class Webview implements IWebview, IFrameView {
        final Activity activity;
        final WebView view;

        Webview(Activity activity) {
            this.activity = activity;
            this.view = new WebView(activity);
        }

        @Override
        public WebView obtainWebview() {
            return view;
        }

        @Override
        public IFrameView obtainFrameView() {
            return this;
        }

        @Override
        public View obtainMainView() {
            return view;
        }

        @Override
        public void addJsInterface(String name, IJsInterface jsInterface) {
            view.addJavascriptInterface(jsInterface, name);
        }

        @Override
        public void loadUrl(String url) {
            view.loadUrl(url);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void onRootViewGlobalLayout(View rootView) {
        }
    }
}
