package com.lorbedor.test.led;

import android.content.Context;
import android.content.Intent;

import com.lorbedor.test.BaseApp;
import com.lorbedor.test.PrinterHelper;

/**
 * The LED of Sunmi T-series devices, driven through the Sunmi service: bound here, kept by
 * BaseApp's service connection.
 */
public class LedHelper {
    private static final LedHelper sInstance = new LedHelper();

    public static LedHelper getInstance() {
        return sInstance;
    }

    public void initLedService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(PrinterHelper.SERVICE_PACKAGE);
        intent.setAction(PrinterHelper.SERVICE_ACTION);
        context.bindService(intent, BaseApp.sContext.serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
