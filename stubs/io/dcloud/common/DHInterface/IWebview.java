// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/** A web view made by the runtime. */
public interface IWebview {
    WebView obtainWebview();

    IFrameView obtainFrameView();

    void addJsInterface(String name, IJsInterface jsInterface);

    void loadUrl(String url);

    Activity getActivity();

    Context getContext();

    void onRootViewGlobalLayout(View rootView);
}
