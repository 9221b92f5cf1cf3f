/*
 * Reports the full display size in pixels.
 */
package com.lorbedor.test.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * The display's real size in pixels.
     */
    public static Point getDisplayPoint(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the areas taken by system bars, unlike getSize.
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
