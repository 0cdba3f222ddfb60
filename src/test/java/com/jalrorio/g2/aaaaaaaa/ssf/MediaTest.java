/*
 * Exercises MyThread's static video player and its thread creation after a launch, reading the
 * results from the shared log. The media length set through clipLength decides when the shadow
 * player reaches the end of a clip.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.launch;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.log;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The video and the worker threads that the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /** The host's media player takes every clip to be this long. */
    static void clipLength(int milliseconds) {
        // Every data source gets this duration and a preparation delay of 0, so even an empty
        // temporary file can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
    }

    @Test
    public void videoPlaysIntoTheEngine() throws Exception {
        launch();
        clipLength(1000);
        String clip = File.createTempFile("clip", ".mp4").getPath();
        MyThread.startMediaPlayer(clip, 0.5f, false, 7);
        assertTrue(MyThread.isPlayMediaPlayer());
        MyThread.pauseMediaPlayer();
        assertFalse(MyThread.isPlayMediaPlayer());
        MyThread.resumeMediaPlayer();
        assertTrue(MyThread.isPlayMediaPlayer());

        MyThread.updateMediaPlayer();
        // The update is logged on another thread. Sixteen comma-separated parts means a 4 by 4
        // matrix.
        String matrix = waitForLog("native UpdateMediaPlayerMatrix([");
        assertEquals(matrix, 16, matrix.split(",").length);

        // mMediaPlayer is private and static, so reflection is needed to call onFrameAvailable
        // directly.
        Field player = MyThread.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        ((MyMediaPlayer) player.get(null)).onFrameAvailable(null);
        assertTrue(log().contains("native DecodeMediaPlayer()"));

        // Idling the main looper for the full 1000 ms clip lets playback finish, which must log
        // EndMediaPlayer and clear the playing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(log().contains("native EndMediaPlayer()"));
        assertFalse(MyThread.isPlayMediaPlayer());

        MyThread.startMediaPlayer(clip, 1f, true, 7);
        MyThread.stopMediaPlayer();
        assertFalse(MyThread.isPlayMediaPlayer());

        // A path with no file behind it must leave the player stopped, with width 0.
        MyThread.startMediaPlayer(clip + ".missing", 1f, true, 7);
        assertFalse(MyThread.isPlayMediaPlayer());
        assertEquals(0, MyThread.getMediaPlayerWidth());
    }

    @Test
    public void createThreadRunsTheEngineOnANamedThread() throws Exception {
        launch();
        MyThread.createThread(42L, "engine-worker", 1 << 20);
        // The message shows the 42 passed through and that the entry ran on a thread with the
        // given name.
        assertEquals("native ThreadEntry(42) on thread engine-worker", waitForLog("native ThreadEntry("));
    }
}
