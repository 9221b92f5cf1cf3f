/*
 * Bridge object exposed to page script: each @JavascriptInterface method turns a web call into an
 * EventBus event or a background upload. zfbLogin, savePicToLocal and cleanCache only post events,
 * so the real work happens in whichever subscriber is registered, here MainActivity.
 * pushNotification reads the JPush registration ID on an RxJava io thread and uploads it with the
 * phone number. The exec, forceStop and prompt overrides of IJsInterface do nothing, and those
 * that return a value return null.
 */
package com.lorbedor.test;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.lorbedor.test.event.ClearCacheEvent;
import com.lorbedor.test.event.SavePicEvent;
import com.lorbedor.test.event.ZfbAuthInfoEvent;
import com.lorbedor.test.utils.NetWorkCallback;
import com.lorbedor.test.utils.NetWorkUtil;

import io.dcloud.common.DHInterface.IJsInterface;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import sunmi.sunmiui.utils.LogUtil;

public class JsJsInterface implements IJsInterface {
    @Override
    public String exec(String service, String action, String jsonArrayStr) {
        return null;
    }

    @Override
    public String exec(String service, String action, JSONArray array) {
        return null;
    }

    @JavascriptInterface
    public void zfbLogin() {
        EventBus.getDefault().post(new ZfbAuthInfoEvent());
    }

    @JavascriptInterface
    public void savePicToLocal(String imgUrl) {
        // Null or empty URLs are dropped here, so SavePicEvent subscribers only ever receive a
        // non-empty URL.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        EventBus.getDefault().post(new SavePicEvent(imgUrl));
    }

    /**
     * app缓存清理
     */
    @JavascriptInterface
    public void cleanCache() {
        LogUtil.v(JsJsInterface.class.getSimpleName(), "cleanCache");
        EventBus.getDefault().post(new ClearCacheEvent());
    }

    @Override
    public void forceStop(String value) {

    }

    @Override
    public String prompt(String value1, String value2) {
        return null;
    }

    /**
     * 保存极光设备id
     */
    @JavascriptInterface
    public void pushNotification(final String phone) {
        LogUtil.v(JsJsInterface.class.getSimpleName(), "saveRegisterId:" + phone);
        // subscribeOn(io) places both the registration-ID lookup and the upload in doOnNext off
        // the main thread; observeOn only moves the final consumers to the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The emitter never calls onComplete, so the chain ends after a single onNext or
                // with an error.
                String registrationId = JPushInterface.getRegistrationID(BaseApp.sContext);
                emitter.onNext(registrationId);
            }
        }).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String registrationId) throws Exception {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", phone);
                jsonObject.put("registrationId", registrationId);
                // The request body is a JSON object with the keys phone, registrationId and type,
                // where type is always the string 1.
                jsonObject.put("type", "1");
                // The Consumer itself is passed as the second argument; the server response is
                // only logged and is never returned to the page.
                NetWorkUtil.uploadJson("https://push-backend.example/api/supplier/login/saveRegistrationId", this,
                        jsonObject.toString(), new NetWorkCallback() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.v(MainActivity.class.getSimpleName(), response);
                            }

                            @Override
                            public void onError() {
                                LogUtil.v(MainActivity.class.getSimpleName(), "onError");
                            }
                        });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String status) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    // Any exception thrown in subscribe or doOnNext, such as a JSONException,
                    // arrives here and is logged instead of crashing the app.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.v(MainActivity.class.getSimpleName(), throwable.getMessage());
                    }
                });
    }
}
