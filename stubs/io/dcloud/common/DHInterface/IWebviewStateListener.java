// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.DHInterface;

/** Told of a web view's states: -1 created, 1 page loaded. */
public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
