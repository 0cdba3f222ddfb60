/*
 * Shared helpers that launch MainActivity on Robolectric and supply what a device would, plus a
 * start test that runs the app once and prints its log. launch pauses the choreographer, so frames
 * happen only when frame advances the main looper. giveSurface reads the view from the content
 * layout, so it must come after launch. log returns every message since the last ShadowLog.clear,
 * so searches over it can match older messages.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: launches the app on Robolectric, the Android host, and prints the app's log. It does
 * only what a phone does by itself: external storage, frames, a surface for MyView.
 * Run it with: mvn -q test -Dtest=StartApp
 * With -Dobb=FILE, FILE is placed in the app's OBB folder as its main OBB before the game starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Prints each log message to standard output as it is written.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> app = launch();
        String obb = System.getProperty("obb");
        if (obb != null && !obb.isEmpty()) {
            // Files.copy without a replace option throws if the main OBB file already exists.
            Files.copy(new File(obb).toPath(), mainObb(app.get()).toPath());
        }
        giveSurface(app.get());
        for (int i = 0; i < 3; ++i) {
            frame();
        }
        // The result is not checked; this only waits up to ten seconds for the game thread to
        // reach Run.
        waitForLog("native Run(");
        app.pause().stop().destroy();
    }

    /** Launches MainActivity as Android does, with external storage present and frames paused. */
    static ActivityController<MainActivity> launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        // With frames paused, no frame runs until frame advances the clock.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The content view. */
    static MyView view(MainActivity activity) {
        return (MyView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Hands MyView a surface as the window would. */
    static void giveSurface(MainActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view(activity))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Runs one frame of the display. */
    static void frame() {
        // Advancing the paused main looper by one frame delay runs the callbacks due in that
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Where MyThread looks for the main OBB. */
    static File mainObb(MainActivity activity) {
        return new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb");
    }

    /** The app's log messages so far. */
    static List<String> log() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first message that starts with start, waiting up to ten seconds for another thread. */
    static String waitForLog(String start) throws InterruptedException {
        // 100 tries 100 ms apart give the ten seconds. The whole log is searched each time, so an
        // older match returns at once, and null comes back when none appears.
        for (int i = 0; i < 100; ++i) {
            for (String message : log()) {
                if (message.startsWith(start)) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
