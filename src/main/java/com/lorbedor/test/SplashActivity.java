/*
 * Shows a splash screen that asks once for privacy consent, then either goes straight to
 * MainActivity or shows a cached ad image for a while first. onCreate reads the stored consent
 * flag. Without consent, checkPrivacy shows a dialog, and only after the user agrees does it start
 * the SDK and run initView and initData. initData goes home at once for push launches into an
 * existing task; otherwise checkAd shows the cached ad file if it exists, or requests a download
 * and goes home. showAd, gotoHome and onDestroy share the timer disposable and the GifDrawable, so
 * whichever runs first cancels the pending switch to the main screen.
 */
package com.lorbedor.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorbedor.test.utils.CustomListener;
import com.lorbedor.test.utils.ImageLoadUtil;
import com.lorbedor.test.utils.NetWorkUtil;
import com.lorbedor.test.utils.SPUtil;
import com.lorbedor.test.utils.ScreenUtil;
import com.lorbedor.test.view.PrivacyCheckDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import sunmi.sunmiui.utils.LogUtil;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String AD_IMG_URL = "https://ads.example/webimg/adpage2.gif";
    /**
     * These fields are set when the activity is constructed and read BaseApp.sContext, so that
     * context must already exist. mAdImgName is the text after the last slash of AD_IMG_URL,
     * "adpage2.gif", and adFile is that name inside the cache dir.
     */
    private String mAdImgPathDir = BaseApp.sContext.getCacheDir().getAbsolutePath();
    private String mAdImgName = AD_IMG_URL.substring(AD_IMG_URL.lastIndexOf("/") + 1);
    private File adFile = new File(mAdImgPathDir + File.separator + mAdImgName);
    private GifImageView mIvBgSplash;
    private FrameLayout mFlAdInfo;
    private TextView mTvCountDown;
    /**
     * Request code for WebViewActivity; onActivityResult goes home whenever a result comes back
     * with this code, whatever the result code.
     */
    private int mRequestCode = 100;
    private Disposable showAdvDisposable;
    private GifDrawable gifDrawable;
    private LinearLayout bottomLayout;
    private boolean hasAgreementAgreed = true;
    private String lifecycle;
    private String pushData;
    /**
     * Milliseconds the ad stays before the timer calls gotoHome; 3000 by default, replaced by the
     * GIF's duration when one decodes.
     */
    private long drawingTime = 3000;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.v(SplashActivity.class.getSimpleName(), "onCreate");
        // Called before setContentView, because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // "SP_PRIVACY" defaults to false, so the consent dialog shows until agree() stores true.
        if (SPUtil.getBoolean(this, "SP_PRIVACY", false)) {
            initView();
            initData();
        } else {
            checkPrivacy();
        }
    }

    @SuppressLint("CheckResult")
    private void checkPrivacy() {
        // Wraps the dialog buttons in an Observable subscribed on the main thread, so the dialog
        // is built and shown on the UI thread; each button press emits one value and the stream
        // never completes.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                PrivacyCheckDialog dialog = new PrivacyCheckDialog(SplashActivity.this);
                dialog.setData(new PrivacyCheckDialog.PrivacyClickListener() {
                    @Override
                    public void agree() {
                        SPUtil.putBoolean(SplashActivity.this, "SP_PRIVACY", true);
                        emitter.onNext(true);
                    }

                    @Override
                    public void disAgree() {
                        emitter.onNext(false);
                    }
                });
                // Not cancelable, so the dialog can only close through one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // A refusal finishes the activity and ends the process; only true passes
                        // the filter to the consumer.
                        if (!aBoolean) {
                            SplashActivity.this.finish();
                            System.exit(0);
                        }
                        return aBoolean;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The SDK setup runs only on this consent path; later launches with the
                        // flag already stored skip these three calls.
                        BaseApp.sContext.setAppSdk(false);
                        BaseApp.sContext.sdkCreate();
                        BaseApp.sContext.initAppSdk();
                        initView();
                        initData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(SplashActivity.class.getSimpleName(), throwable.getMessage());
                    }
                });
    }

    private void initData() {
        // 获取传递过来的数据
        getIntentDatas(getIntent());


        LogUtil.v(SplashActivity.class.getSimpleName(), "isTaskRoot():" + isTaskRoot());

        // 判断是否是从推送点击进入，是则直接进入首页
        if (!isTaskRoot() && !TextUtils.isEmpty(pushData)) {
            gotoHome();
        } else {
            // 判断是否第一次进入App
            if (SPUtil.getBoolean(BaseApp.sContext, "firstLogin", true))
            {
                checkAd(true);
            } else {
                //非第一次进入app，加载启动页
                checkAd(false);
            }
        }
    }

    private void getIntentDatas(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Without extras, lifecycle and pushData keep their previous values, which are
                // null on the first call.
                lifecycle = extras.getString("Lifecycle", "");
                pushData = extras.getString("pushData", "");
            }
        }
        LogUtil.v(SplashActivity.class.getSimpleName(), "getIntentDatas:lifecycle==" + lifecycle + "    pushData==" + pushData);
    }

    /// 后台时通知栏点击回调
    /**
     * 从后台启动进程不会回调此方法，只需要在onCreate()中调用initData()即可
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.v(SplashActivity.class.getSimpleName(), "onNewIntent");
        // A new intent refreshes the extras and goes home with no ad.
        getIntentDatas(intent);
        gotoHome();
    }

    private void initView() {
        mFlAdInfo = findViewById(R.id.rlAd);
        mIvBgSplash = findViewById(R.id.bgSplash);
        mIvBgSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTvCountDown = findViewById(R.id.tvCountDown);
        // The countdown text acts as the skip button through onClick.
        mTvCountDown.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mRequestCode) {
            gotoHome();
        }
    }

    public void checkAd(boolean isFirstLogin) {
        // On a first launch no ad is shown; the download only fills the cache for a later launch.
        if (isFirstLogin) {
            downloadAd();
            gotoHome();
        } else {
            //显示广告
            try {
                if (!adFile.exists()) {
                    downloadAd();
                    gotoHome();
                } else {
                    //待视图布局后再显示广告
                    mIvBgSplash.post(new Runnable() {
                        @Override
                        public void run() {
                            showAd(adFile, mAdImgName);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while checking the file only triggers a fresh download.
                e.printStackTrace();
                downloadAd();
            }
        }
    }

    private void showAd(File adFile, String adImgName) {
        mFlAdInfo.setVisibility(View.VISIBLE);
        int screenWidth, screenHeight;
        float screenProportion, designProportion;
        //获取屏幕分辨率按比例去设置按钮的大小
        Point point = ScreenUtil.getDisplayPoint(getBaseContext());
        screenWidth = point.x;
        screenHeight = point.y;
        // Height divided by width; for example 1080x2340 gives about 2.17, which is at least 2.1,
        // so it counts as long, while 1080x1920 gives about 1.78 and hides the bottom strip.
        screenProportion = screenHeight * 1.0f / screenWidth;
        designProportion = 2.1f;
        bottomLayout = findViewById(R.id.ll_bottom);


        //判断屏幕是否为长屏
        if (screenProportion >= designProportion) {
            // On long screens the ad frame is twice basic_342dp tall and the bottom strip shows
            // below it.
            LinearLayout.LayoutParams rlAdParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.basic_342dp) * 2));
            mFlAdInfo.setLayoutParams(rlAdParams);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }


        // The file extension picks the decoder: GIFs go through GifDrawable, anything else goes
        // through ImageLoadUtil with no cache.
        if (adImgName.endsWith("gif") || adImgName.endsWith("GIF")) {
            try {
                gifDrawable = new GifDrawable(adFile);
                mIvBgSplash.setBackground(gifDrawable);
                // The display time becomes one pass of the GIF, and a loop count of 0 makes the
                // animation repeat without end.
                drawingTime = gifDrawable.getDuration();
                gifDrawable.setLoopCount(0);
                mIvBgSplash.post(new Runnable() {
                    @Override
                    public void run() {
                        //非长屏时按GIF原始比例调整尺寸
                        if (View.GONE == bottomLayout.getVisibility() && mIvBgSplash.getWidth() != 0) {
                            float originWidth = gifDrawable.getIntrinsicWidth();
                            float originHeight = gifDrawable.getIntrinsicHeight();
                            int widthNew = mIvBgSplash.getWidth();
                            int heightNew = (int) (widthNew * (originHeight / originWidth));
                            if (mIvBgSplash.getHeight() < heightNew) {
                                ViewGroup.LayoutParams lp = mIvBgSplash.getLayoutParams();
                                lp.height = heightNew;
                                mIvBgSplash.requestLayout();
                            } else {
                                int heightNew2 = mIvBgSplash.getHeight();
                                int widthNew2 = (int) (heightNew2 * (originWidth / originHeight));
                                ViewGroup.LayoutParams lp = mIvBgSplash.getLayoutParams();
                                lp.width = widthNew2;
                                mIvBgSplash.requestLayout();
                            }
                        }
                        gifDrawable.start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ImageLoadUtil.loadImgWithNoCache(SplashActivity.this, adFile.getPath(), mIvBgSplash);
        }
        // Downloads again after showing, so a later launch gets the most recently fetched file.
        downloadAd();
        // The timer runs on an IO thread and delivers on the main thread, where gotoHome touches
        // the UI; it is kept so gotoHome and onDestroy can cancel it.
        showAdvDisposable = Observable.timer(drawingTime, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                               @Override
                               public void accept(Long aLong) throws Exception {
                                   Log.v(SplashActivity.class.getSimpleName(), "aLong" + aLong);
                                   gotoHome();
                                   if (gifDrawable != null) {
                                       gifDrawable.stop();
                                   }
                               }
                           }, throwableConsumer
                );
    }

    /**
     * Shared error handler for the timer and download streams; it only logs the message.
     */
    private static final Consumer<Throwable> throwableConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Log.e(SplashActivity.class.getSimpleName(), throwable.getMessage());
        }
    };


    /**
     * 下载广告
     */
    @SuppressLint("CheckResult")
    private void downloadAd() {
        // Emits once when the download listener reports a response; the value is ignored, so only
        // errors reach the log. This subscription is not kept or disposed.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                NetWorkUtil.downloadFile(AD_IMG_URL, mAdImgPathDir, mAdImgName, new CustomListener() {
                    @Override
                    public void response() {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, throwableConsumer);

    }

    private void gotoHome() {
        // With lifecycle "1" and no push data, the splash just closes without animation and does
        // not start MainActivity.
        if ("1".equals(lifecycle) && TextUtils.isEmpty(pushData)) {
            overridePendingTransition(0, 0);
            finish();
        } else {
            // Clears the first-launch flag, so later initData calls take checkAd(false).
            SPUtil.putBoolean(BaseApp.sContext, "firstLogin", false);
            Intent intent = new Intent(this, MainActivity.class);
            // Only a null pushData is left out; an empty string is still forwarded.
            if (null != pushData) {
                Bundle bundle = new Bundle();
                bundle.putString("pushData", pushData);
                intent.putExtras(bundle);
            }
            startActivity(intent);
            // Cancels a pending timer so it cannot call gotoHome a second time after a skip or a
            // push.
            if (showAdvDisposable != null && !showAdvDisposable.isDisposed()) {
                showAdvDisposable.dispose();
            }
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer must not start the main screen after the user has left the splash.
        if (showAdvDisposable != null) {
            showAdvDisposable.dispose();
        }
        if (gifDrawable != null) {
            // Frees the GIF's decoded frames once the activity is gone.
            gifDrawable.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ad view opens the URL stored as its R.string.adUrl tag, and the return is
            // handled in onActivityResult.
            case R.id.bgSplash:
                WebViewActivity.openWebForResult(this, mRequestCode, (String) mIvBgSplash.getTag(R.string.adUrl));
                break;

            case R.id.tvCountDown:
                gotoHome();
                break;

            default:
                break;
        }
    }
}
