/*
 * A ClickableSpan base class. A click clears the TextView's highlight color, so a tapped link
 * shows no selection tint. Drawing drops the underline and shadow and uses one fixed color.
 */
package com.lorbedor.test.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class CustomClickableSpan extends ClickableSpan {
    @Override
    public void onClick(@NonNull View widget) {
        avoidHintColor(widget);
    }

    /**
     * The cast is unconditional, so these spans must be attached only to text shown in a TextView.
     */
    private void avoidHintColor(View widget) {
        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
        // 去掉默认的下划线
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // 选择颜色
        ds.setColor(0xFF008577);
        ds.clearShadowLayer();
    }
}
