/*
 * A dialog whose whole content is a progress spinner sized by a dimension resource. The
 * one-argument constructor applies a transparent theme. The other constructors hand their theme or
 * cancel settings straight to AlertDialog.
 */
package com.lorbedor.test.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.lorbedor.test.R;

public class ProgressBarDialog extends AlertDialog {


    public ProgressBarDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialogTheme);
    }

    public ProgressBarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProgressBarDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        // getDimension returns pixels as a float and the cast truncates it. The same value is used
        // for width and height, so the spinner is square.
        int resultSize = (int) getContext().getResources().getDimension(R.dimen.basic_60dp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(resultSize, resultSize);
        progressBar.setLayoutParams(params);
        setContentView(progressBar);

    }
}
