package com.lorbedor.test.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageLoadUtil {
    /**
     * Shows the image file at path, read afresh on each call.
     */
    public static void loadImgWithNoCache(Context context, String path, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
