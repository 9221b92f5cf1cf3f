/*
 * Plays a sequence of short audio assets one after another, where each string in a list names
 * sound/<string>.mp3. speak hands the list to a thread pool, and start plays it through one
 * MediaPlayer, loading the next file from the completion callback. The pool thread blocks on a
 * latch until the list ends or fails. start synchronizes on the singleton, so lists queued close
 * together play in turn instead of overlapping. voiceMoney and voiceDeliverGoods build such lists
 * from a money string on an io thread and pass them to speak.
 */
package com.lorbedor.test.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音播报单例类，传入中文数字，自动识别播放
 */
public class VoiceSpeaker {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one instance.
     */
    private static VoiceSpeaker sInstance = null;

    /**
     * A cached pool runs each request on its own thread when none is idle. Those extra threads
     * wait on the monitor in start.
     */
    private ExecutorService service = Executors.newCachedThreadPool();
    private VoiceSpeaker(){
    }
    public synchronized static VoiceSpeaker getInstance(){
        if (sInstance == null) {
            sInstance = new VoiceSpeaker();
        }
        return sInstance;
    }
    public void speak(){
    }

    public void speak(final List<String> list,final Context ctx){
        if (service != null) {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    start(list,ctx);
                }
            });
        }
    }

    /**
     * Position in the current list; the completion callback reads and advances it.
     */
    private int index;
    private void start(List<String> list,Context ctx){
        // The lock is held for the whole list, which keeps lists from overlapping. The latch opens
        // once: on the last completion, on a load failure, or at once for an empty list.
        synchronized (this) {
            final CountDownLatch latch = new CountDownLatch(1);
            final MediaPlayer mplayer = new MediaPlayer();
            // A null or empty list releases the player and opens the latch immediately, so await
            // returns at once.
            if (list != null && list.size() > 0) {
                index = 0;
                // For example, the item "x" loads sound/x.mp3. If the asset cannot be opened, an
                // IOException is handled below by releasing the player and opening the latch.
                String fileName = String.format("sound/%s.mp3", list.get(index));
                AssetFileDescriptor assetFileDescriptor = null;
                try {
                    assetFileDescriptor = ctx.getAssets().openFd(fileName);
                    mplayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    // prepareAsync returns immediately; playback starts only in onPrepared.
                    mplayer.prepareAsync();
                    mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    // Worked example with ["a","b"]: a plays, then its completion sets index to 1
                    // and loads b. When b completes, index becomes 2, which equals the size, so
                    // the player is released and the latch opens.
                    mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // reset returns the same player to idle so the next asset can be
                            // loaded. It is released after the last item, or when an asset fails.
                            mp.reset();
                            index++;
                            if (index < list.size()) {
                                String fileName = String.format("sound/%s.mp3", list.get(index));
                                AssetFileDescriptor assetFileDescriptor = null;
                                try {
                                    assetFileDescriptor = ctx.getAssets().openFd(fileName);
                                    mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                                    mp.prepareAsync();
                                } catch (IOException e) {
                                    // If a later asset fails to load, the remaining items are
                                    // skipped and the waiting thread is freed.
                                    mp.release();
                                    latch.countDown();
                                } finally {
                                    // setDataSource has already taken the descriptor, so it is
                                    // closed whether loading worked or not.
                                    try {
                                        if (assetFileDescriptor != null) {
                                            assetFileDescriptor.close();
                                        }
                                    } catch (IOException e) {
                                        // 关闭失败时忽略
                                    }
                                }
                            } else {
                                mp.release();//最后一个播放完之后，释放资源
                                latch.countDown();
                            }
                        }
                    });
                } catch (IOException e) {
                    mplayer.release();
                    latch.countDown();
                }finally {
                    try {
                        if (assetFileDescriptor != null) {
                            assetFileDescriptor.close();
                        }
                    } catch (IOException e) {
                        // 关闭失败时忽略
                    }
                }
            } else {
                // 没有可播放的内容，不再等待
                mplayer.release();
                latch.countDown();
            }
            try {
                //等待播放完一组
                latch.await();
                notifyAll();
            } catch (InterruptedException e) {
            }

        }
    }

    @NonNull
    public Disposable voiceMoney(String money, Context ctx){
        // The template is built on an io thread and delivered on the main thread, and speak then
        // moves playback to the pool. Disposing the result cancels delivery only; playback that
        // speak has already queued keeps going.
        return  Observable.create(new ObservableOnSubscribe<List<String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                        emitter.onNext(VoiceTemplate.getPaymentTemplate(money));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        VoiceSpeaker.getInstance().speak(strings,ctx);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors while building the template are only logged, so nothing is
                        // spoken.
                        Log.e(VoiceSpeaker.class.getSimpleName(),throwable.getMessage());
                    }
                });
    }

    /**
     * Same pipeline as voiceMoney, but it uses the collection template.
     */
    public Disposable voiceDeliverGoods(String money, Context context){
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                        emitter.onNext(VoiceTemplate.getCollectionTemplate(money));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        VoiceSpeaker.getInstance().speak(strings,context);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(VoiceSpeaker.class.getSimpleName(),throwable.getMessage());
                    }
                });
    }
}
