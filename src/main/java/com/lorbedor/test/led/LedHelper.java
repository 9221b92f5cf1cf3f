package com.lorbedor.test.led;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorbedor.test.PrinterHelper;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The LED of Sunmi T-series devices, driven through the Sunmi service: bound once and kept.
 */
public class LedHelper {
    private static final LedHelper sInstance = new LedHelper();
    private IWoyouService ledService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ledService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ledService = null;
        }
    };

    public static LedHelper getInstance() {
        return sInstance;
    }

    public void initLedService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(PrinterHelper.SERVICE_PACKAGE);
        intent.setAction(PrinterHelper.SERVICE_ACTION);
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
