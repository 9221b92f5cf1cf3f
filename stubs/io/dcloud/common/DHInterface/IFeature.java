// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.DHInterface;

/** A native feature the page calls through the runtime's bridge. */
public interface IFeature {
    String execute(IWebview webview, String action, String[] args);

    void init(AbsMgr mgr, String name);

    void dispose(String appid);
}
