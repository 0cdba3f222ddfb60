/*
 * Walks MainActivity through launch, surface creation, pause, resume and destroy, checking the
 * native calls each step logs. Frames come only from StartApp.frame, because launch pauses the
 * choreographer. The game thread's Run message is read with waitForLog because that thread logs on
 * its own schedule.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.frame;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.giveSurface;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.launch;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.log;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.view;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launch, surface and game thread, pause and close. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void launchCreatesTheEngineAndStartsFrames() {
        MainActivity activity = launch().get();
        assertTrue(log().contains("native Create(" + activity.getFilesDir().getAbsolutePath() + ")"));
        int flags = activity.getWindow().getAttributes().flags;
        // Masking keeps only the two flags being checked, so any other window flags do not matter.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        frame();
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        // After one frame the view must be measured to the display's full real size.
        assertEquals(real.x, view(activity).getMeasuredWidth());
        assertEquals(real.y, view(activity).getMeasuredHeight());
        frame();
        // No devices are registered here, so each of the two frames logs an empty list with count
        // 0, and launch itself logs no VSynch.
        assertEquals(2, Collections.frequency(log(), "native VSynch([], 0)"));
    }

    @Test
    public void surfaceStartsTheGameThreadOnceAndResumesTheEngine() throws Exception {
        ActivityController<MainActivity> app = launch();
        MainActivity activity = app.get();
        giveSurface(activity);
        String files = activity.getFilesDir().getAbsolutePath();
        String extend = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.jalrorio.g2.aaaaaaaa.ssf/files";
        String run = waitForLog("native Run(");
        // The AssetManager's identity hash varies, so the message is checked from both ends. With
        // no OBB file, the two values before the processor count are null.
        assertTrue(run, run.startsWith("native Run(null, " + files + ", " + extend + ", android.content.res.AssetManager@"));
        assertTrue(run, run.endsWith(", null, null, " + Runtime.getRuntime().availableProcessors() + ")"));
        assertEquals(1, Collections.frequency(log(), "native Resume(null)"));

        // A pause and resume cycle must log Resume exactly once more.
        app.pause().resume();
        assertEquals(2, Collections.frequency(log(), "native Resume(null)"));

        // A second activity's view reuses the running thread.
        ShadowLog.clear();
        giveSurface(launch().get());
        assertTrue(log().contains("native Resume(null)"));
        assertFalse(log().contains("create MyThread.\n"));
    }

    @Test
    public void pauseAndDestroyReachTheEngineAndReleaseTheVideo() throws Exception {
        ActivityController<MainActivity> app = launch();
        app.pause();
        assertTrue(log().contains("native Pause()"));

        File clip = File.createTempFile("clip", ".mp4");
        // Gives the empty temporary clip a length of 1000 ms so that the player can start it.
        MediaTest.clipLength(1000);
        MyThread.startMediaPlayer(clip.getPath(), 1f, true, 1);
        assertTrue(MyThread.isPlayMediaPlayer());
        app.stop().destroy();
        assertTrue(log().contains("native Destroy()"));
        // Destroy must also stop the video that was playing.
        assertFalse(MyThread.isPlayMediaPlayer());

        ShadowLog.clear();
        frame();
        // After destroy, a frame must no longer log VSynch.
        assertFalse(log().contains("native VSynch([], 0)"));
    }
}
