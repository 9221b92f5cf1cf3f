/*
 * Checks that VoiceSpeaker queues voice lists and plays them strictly one after another. Each clip
 * is identified by where its asset starts in the packed asset file. Robolectric's media player
 * shadow maps those descriptors back to clip names, records the order in which they play and gives
 * every clip a fixed duration.
 */
package com.lorbedor.test.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceSpeakerTest {
    /**
     * Polls up to 1000 times, each round advancing the main looper by 20 ms and sleeping 10 ms of
     * real time so background threads can progress; about 10 s of real waiting ends in an error.
     */
    static void playUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void listsPlayOneAfterAnother() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // "1005.50" is spoken as payment 1 thousand 0 5 dot 5 yuan, dropping the trailing zero,
        // and "10" for delivered goods as collection ten yuan.
        List<String> expected = Arrays.asList("payment 1 thousand 0 5 dot 5 yuan collection ten yuan".split(" "));
        Map<Long, String> clips = new HashMap<>();
        for (String clip : expected) {
            try (AssetFileDescriptor fd = context.getAssets().openFd("sound/" + clip + ".mp3")) {
                // Assets opened with openFd share one file, so the start offset alone tells the
                // clips apart.
                clips.put(fd.getStartOffset(), clip);
            }
        }
        List<String> played = new CopyOnWriteArrayList<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(clips.get(offset));
            return clips.get(offset);
        });
        // Each clip lasts 300 ms and takes 50 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 50));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        VoiceSpeaker.getInstance().voiceMoney("1005.50", context);
        playUntil(() -> played.size() == 2);
        // The second list is queued while the first is still playing; since the recorded order
        // still matches expected, the second list must have waited for the first.
        VoiceSpeaker.getInstance().voiceDeliverGoods("10", context);
        playUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.END);
        assertEquals(expected, played);
        // Each list gets its own player, and the first player must have ended as well.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
