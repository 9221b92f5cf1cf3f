/*
 * Wraps the bound printer service behind one shared instance: initSunmiPrinterService binds it
 * through the application context, the connection callbacks set and clear printerService, and
 * every print method fetches it through service() and forwards its arguments unchanged. The
 * service arrives asynchronously, so calls made before onServiceConnected, or after a disconnect,
 * are logged and dropped. A RemoteException from any call is logged and swallowed, so callers
 * never see a failure.
 */
package com.lorbedor.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import sunmi.sunmiui.utils.LogUtil;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The Sunmi printer service: bound once, then used for each receipt line. Without a bound service
 * it logs and prints nothing.
 */
public class PrinterHelper {
    private static final String TAG = PrinterHelper.class.getSimpleName();
    public static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    public static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final PrinterHelper sInstance = new PrinterHelper();
    /**
     * Null until the first connection and again after a disconnect; with BIND_AUTO_CREATE the
     * binding stays, so the system connects again when the service restarts.
     */
    private IWoyouService printerService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    };

    public static PrinterHelper getInstance() {
        return sInstance;
    }

    public void initSunmiPrinterService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // Binding through the application context keeps the connection tied to the app rather than
        // to the calling activity.
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * "58mm" or "80mm", as literals (callers compare with ==).
     */
    public String getPrinterPaper() {
        IWoyouService service = service();
        try {
            // Any answer other than 58, a missing service or a remote failure all give 80mm.
            if (service != null && service.getPrinterPaper() == 58) {
                return "58mm";
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return "80mm";
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setAlign(int align) {
        IWoyouService service = service();
        try {
            if (service != null) {
                service.setAlignment(align);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public void printText(String text, int size, boolean isBold, boolean isUnderLine) {
        IWoyouService service = service();
        try {
            if (service != null) {
                service.printText(text, size, isBold, isUnderLine);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public void printTable(String[] texts, int[] widths, int[] aligns) {
        IWoyouService service = service();
        try {
            if (service != null) {
                service.printColumnsText(texts, widths, aligns);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public void printQr(String data, int moduleSize, int errorLevel) {
        IWoyouService service = service();
        try {
            if (service != null) {
                service.printQRCode(data, moduleSize, errorLevel);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Feeds the paper out after a receipt.
     */
    public void feedPaper() {
        IWoyouService service = service();
        try {
            if (service != null) {
                // Advances the paper by three lines.
                service.lineWrap(3);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Each print method calls this once and keeps the result in a local, so the null check and the
     * remote call use the same reference even if a disconnect clears the field between them.
     */
    private IWoyouService service() {
        if (printerService == null) {
            LogUtil.e(TAG, "printer service not connected");
        }
        return printerService;
    }
}
