/*
 * Background thread that mounts the main and patch expansion files, collects storage paths and the
 * processor count, and then calls native Run, which holds the thread for as long as it runs. The
 * class is also a static front for one shared MyMediaPlayer and creates threads that native code
 * asks for. All media-player state is static and shared across instances.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;

public class MyThread extends Thread {
    private MyView mView = null;
    /**
     * Replaced by each constructor; createThread puts new threads in whichever group was created
     * last.
     */
    private static ThreadGroup mThreadGroup = null;
    private static MyMediaPlayer mMediaPlayer = null;
    /**
     * Set when a player is started and cleared by stopMediaPlayer; pause and resume do nothing
     * while it is false.
     */
    private static boolean mPlay = false;

    public MyThread(MyView view) {
        mView = view;
        mThreadGroup = new ThreadGroup("Threads");
    }

    public native void Run(
            Object surface,
            String filePath,
            String extendPath,
            Object assetManager,
            String obbMainPath,
            String obbPatchPath,
            int processors
    );

    private void mountObb(String type, int version) {
        //obbマウント
        StorageManager storageManager = (StorageManager) MainActivity.gContext.getSystemService(Context.STORAGE_SERVICE);
        // For type "main", version 1 and package "com.example.app", this names
        // "main.1.com.example.app.obb" in the app's OBB directory.
        File obbFile = new File(MainActivity.gContext.getObbDir().toString() + File.separator +
                type + "." + version + "." + MainActivity.gContext.getPackageName() + ".obb");
        //有効チェック
        if (obbFile.exists()) {
            // matches needs the whole string to equal "patch"; any other type uses slot 0.
            int idx = type.matches("patch") ? 1 : 0;//0 : main, 1 : patch
            storageManager.mountObb(obbFile.toString(), null, new MyOnObbStateChangeListener(idx));
            // Polls every 100 ms until the listener writes a state; any result, including an
            // error, ends the wait. If the file is absent, no listener is made and the slot keeps
            // its earlier path, which is null at first.
            while (true) {//マウント待ち
                if (MyOnObbStateChangeListener.gState[idx] != -1) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void run() {
        File filesPath = MainActivity.gContext.getFilesDir();
        File externalPath = Environment.getExternalStorageDirectory();
        AssetManager assetManager = MainActivity.gContext.getAssets();
        //obb
        mountObb("main", 1);
        // The mounts run one after another, because each waits for its own result before
        // returning.
        mountObb("patch", 1);
        int processors = Runtime.getRuntime().availableProcessors();
        // Builds the app-specific directory path under the external storage root.
        String extendPath = externalPath.getAbsolutePath() + "/Android/data/" + MainActivity.gContext.getPackageName() + "/files";
        // The surface is read from the view at this moment; a path stays null for an expansion
        // file that was not mounted.
        Run(mView.getHolder().getSurface(), filesPath.getAbsolutePath(), extendPath, assetManager, MyOnObbStateChangeListener.gPath[0], MyOnObbStateChangeListener.gPath[1], processors);
    }

    /**
     * Run reads mView only once, so a view set after Run has started does not change the surface
     * it was given.
     */
    public void setView(MyView view) {
        mView = view;
    }

    /**
     * name is the texture name the new player's SurfaceTexture binds to; any existing player is
     * stopped and replaced.
     */
    static public void startMediaPlayer(String path, float volume, boolean loop, int name) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        mMediaPlayer = new MyMediaPlayer(name);
        mMediaPlayer.start(path, volume, loop);
        mPlay = true;
    }

    static public void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
            mPlay = false;
        }
    }

    static public void pauseMediaPlayer() {
        if (mMediaPlayer != null && mPlay) {
            mMediaPlayer.pause();
        }
    }

    static public void resumeMediaPlayer() {
        if (mMediaPlayer != null && mPlay) {
            mMediaPlayer.resume();
        }
    }

    static public int getMediaPlayerWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getWidth() : 0;
    }

    static public int getMediaPlayerHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getHeight() : 0;
    }

    static public void updateMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.update();
        }
    }

    static public boolean isPlayMediaPlayer() {
        return mMediaPlayer != null ? mMediaPlayer.isPlay() : false;
    }

    static public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }
    }

    /**
     * stack is the requested stack size in bytes, passed to the Thread constructor as a hint.
     */
    static public void createThread(long arg, String name, int stack) {
        new Thread(mThreadGroup, new MyRunnable(arg), name, stack).start();
    }

    static {
        System.loadLibrary("native-lib");
    }
}
