/*
 * A consent dialog that the user cannot cancel. onCreate inflates its layout and wires the decline
 * and accept buttons to a listener supplied through setData. It also turns two character ranges of
 * a string resource into links, and each link opens PrivacyActivity with a page address in the
 * LOAD_URL extra. Each button reads the listener at tap time, so setData must run before the user
 * taps. show() also dims the content behind the dialog.
 */
package com.lorbedor.test.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.lorbedor.test.PrivacyActivity;
import com.lorbedor.test.R;

public class PrivacyCheckDialog extends AlertDialog {

    private PrivacyClickListener privacyClickListener;

    public PrivacyCheckDialog(@NonNull Context context) {
        super(context, R.style.basic_DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setCanceledOnTouchOutside(false);
        // The back key and outside taps are both ignored, so from the UI only the two buttons
        // close the dialog.
        setCancelable(false);
        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline dismisses the dialog even when no listener has been set.
                if (privacyClickListener != null) {
                    privacyClickListener.disAgree();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, accept returns early and the dialog stays open.
                if (privacyClickListener == null) {
                    return;
                }
                privacyClickListener.agree();
                dismiss();
            }
        });
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.dialog_str_privacy_link));
        CustomClickableSpan userClickableSpan = new CustomClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // super.onClick clears the highlight tint before the page opens.
                super.onClick(widget);
                Intent intent = new Intent(getContext(), PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("LOAD_URL", "https://www.agreement-host.example/NongPi/#/pages/Useragreement/Useragreement?login=login");
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        };
        CustomClickableSpan privacyClickableSpan = new CustomClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                super.onClick(widget);
                Intent intent = new Intent(getContext(), PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("LOAD_URL", "https://www.agreement-host.example/NongPi/#/pages/Privacypolicy/Privacypolicy");
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        };
        // Spans use half-open ranges, so these cover characters 4 to 9 and 11 to 16. The indices
        // must match the wording of dialog_str_privacy_link, and a string shorter than 17
        // characters makes setSpan throw.
        spannableString.setSpan(userClickableSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickableSpan, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvLink = findViewById(R.id.tv_link);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links do not react.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvLink.setText(spannableString);

        TextView tvDes = findViewById(R.id.tv_des);
        // Lets a long description scroll inside its own TextView.
        tvDes.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setData(PrivacyClickListener privacyClickListener) {
        this.privacyClickListener = privacyClickListener;
    }

    @Override
    public void show() {
        super.show();
        // The dim strength of 0.7 is written into the window's layout params after the dialog is
        // shown, together with the dim-behind flag.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 0.7f; //设置遮罩
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Despite its name, this holds the currently focused view. That view is laid out again on
        // every focus change, but only when one exists.
        View decorView = getCurrentFocus();
        if (decorView != null) {
            decorView.requestLayout();
        }
    }

    /**
     * Callbacks for the two buttons. disAgree runs before the dialog is dismissed; agree runs only
     * when a listener is set.
     */
    public interface PrivacyClickListener {
        void agree();
        void disAgree();
    }

}
