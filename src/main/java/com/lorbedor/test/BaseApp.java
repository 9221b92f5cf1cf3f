/*
 * Application subclass that gates SDK startup on a privacy-consent flag that SPUtil reads under
 * the key SP_PRIVACY. When consent is missing, attachBaseContext writes true into field d of the
 * singleton from a.b(); when consent is present, onCreate runs initAppSdk. sdkCreate and setAppSdk
 * are public, so other code can drive the same singleton once consent is given. initAppSdk sets up
 * lifecycle callbacks, OkGo and JPush, and on SUNMI devices the printer and possibly the LED
 * service.
 */
package com.lorbedor.test;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.lorbedor.test.led.LedHelper;
import com.lorbedor.test.life.LIfeCallback;
import com.lorbedor.test.utils.NetWorkUtil;
import com.lorbedor.test.utils.SPUtil;

import io.dcloud.application.DCloudApplication;
import io.dcloud.application.a;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class BaseApp extends DCloudApplication {
    /**
     * Static handle assigned in onCreate; JsJsInterface and MainActivity read it, so it is null
     * until the application has been created.
     */
    public static BaseApp sContext;
    private IWoyouService woyouService;
    /**
     * Its callbacks store woyouService when the bound service connects and clear it when the
     * service disconnects.
     */
    public ServiceConnection serviceConnection = new ServiceConnectionImpl();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 是否同意过隐私协议
        boolean isPrivacy = SPUtil.getBoolean(BaseApp.this, "SP_PRIVACY", false);
        if (!isPrivacy) {
            setAppSdk(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // 是否同意过隐私协议
        boolean isPrivacy = SPUtil.getBoolean(BaseApp.this, "SP_PRIVACY", false);
        if (isPrivacy) {
            initAppSdk();
        }
    }

    // 隐私协议同意后需要调用UNI的start并相关设置
    public void sdkCreate() {
        // Calls the private one-argument method a on the singleton by reflection; a lookup, access
        // or invocation failure is only printed, so this method returns normally either way.
        a appSdk = a.b();
        try {
            Method method = a.class.getDeclaredMethod("a", Application.class);
            method.setAccessible(true);
            method.invoke(appSdk, BaseApp.this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void setAppSdk(boolean isPrivacy) {
        // Writes the given flag into private field d of the singleton by reflection; failures are
        // printed and otherwise ignored.
        a appSdk = a.b();
        try {
            Field field = a.class.getDeclaredField("d");
            field.setAccessible(true);
            field.set(appSdk, isPrivacy);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void initAppSdk() {
        // 添加生命周期监听
        registerActivityLifecycleCallbacks(new LIfeCallback());
        // 初始化okgo网络请求
        NetWorkUtil.initOkGo(BaseApp.this);
        // 极光推送初始化
        JPushInterface.setDebugMode(false);    // 关闭调试日志
        // Relies on sContext, which onCreate assigns before it calls this method; a call made
        // before onCreate would pass null here.
        JPushInterface.init(sContext);            // 初始化 JPush
        //  注册小票打印服务
        String brand = Build.BRAND;
        if ("SUNMI".equals(brand)) {
            System.out.println("型号:" + Build.MODEL);
            // 商米打印服务
            PrinterHelper.getInstance().initSunmiPrinterService(BaseApp.this);
            // 若是[T]开头的设备，初始化led灯
            if ("T".equals(Build.MODEL.substring(0, 1))) {
                LedHelper.getInstance().initLedService(BaseApp.this);
            }
        } else {
            System.out.println("注册打印服务失败,非商米设备");
        }
    }

    /**
     * 监听商米服务连接状态
     */
    private class ServiceConnectionImpl implements ServiceConnection {
        /**
         * 监听到服务已连接
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("LED服务正在注册中");
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        /**
         * 监听到服务已断开
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    }
}
