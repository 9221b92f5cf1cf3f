// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.DHInterface;

import android.view.View;

/** The frame around a runtime web view; its main view is what the host attaches and shows. */
public interface IFrameView {
    View obtainMainView();
}
