// Stand-in for the Alipay SDK's sign-in (OpenAuthTask): there is no Alipay app here, so every
// request answers that authorization failed, unless a test's own call of setResult chose the answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static final int NOT_INSTALLED = 4001;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private static int sCode = NOT_INSTALLED;
    private static String sMemo = "Alipay is not installed";
    private static Bundle sBundle = new Bundle();

    public OpenAuthTask(Activity activity) {
    }

    /** For tests only: the answer that the following requests get. */
    public static void setResult(int code, String memo, Bundle bundle) {
        sCode = code;
        sMemo = memo;
        sBundle = bundle;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean isShowLoading) {
        final int code = sCode;
        final String memo = sMemo;
        final Bundle bundle = sBundle;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, memo, bundle);
            }
        });
    }
}
