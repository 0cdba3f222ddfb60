/*
 * Plays a video file into a SurfaceTexture bound to the texture name given at construction, so
 * native code can draw the frames. The player reports each new frame to native DecodeMediaPlayer
 * and the end of playback to EndMediaPlayer. update then latches the latest frame and passes its
 * 4x4 texture transform to native code. Most public methods are synchronized, so the
 * frame-available callback, the control calls and update run one at a time.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.FileInputStream;

public class MyMediaPlayer implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener {
    private int mName = 0;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    /**
     * Holds the 16 floats of the column-major 4x4 texture transform filled by getTransformMatrix.
     */
    private float[] mMatrix = null;

    public MyMediaPlayer(int name) {
        mName = name;
        mMediaPlayer = null;
        mSurfaceTexture = null;
        mMatrix = new float[16];
    }

    public native void DecodeMediaPlayer();

    public native void UpdateMediaPlayerMatrix(float matrix[]);

    public native void EndMediaPlayer();

    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        DecodeMediaPlayer();
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        EndMediaPlayer();
    }

    /**
     * Any previous texture and surface are released first, then a fresh pair is created and
     * attached to the current player.
     */
    private void setSurface() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = new SurfaceTexture(mName);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(mSurfaceTexture);
        mMediaPlayer.setSurface(mSurface);
    }

    public void start(String path, float volume, boolean loop) {
        stop();
        try {
            mMediaPlayer = new MediaPlayer();
            // The stream is closed as soon as setDataSource returns, once the descriptor has been
            // handed to the player.
            try (FileInputStream in = new FileInputStream(path)) {//ファイルパスをセット
                mMediaPlayer.setDataSource(in.getFD());
            }
            // The output surface is attached before prepare, so decoding targets the texture from
            // the start.
            setSurface();
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.setLooping(loop);
            mMediaPlayer.start();
        } catch (Exception e) {
            // After a failure the player is released and null, so pause, resume, size and isPlay
            // behave as if nothing is loaded.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
            Log.e("Tag", e.getMessage(), e);
        }
    }

    /**
     * Fully releases the player and its texture and surface; stopping an instance that has no
     * player does nothing.
     */
    synchronized public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;

            mMatrix = null;
        }
    }

    synchronized public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    synchronized public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    synchronized public int getWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    synchronized public int getHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * If latching the frame throws, the texture and surface are rebuilt and attached to the
     * player, and the matrix is then read from the new texture.
     */
    synchronized public void update() {
        try {
            mSurfaceTexture.updateTexImage();
        } catch (Exception e) {
            setSurface();
            Log.e("Tag", e.getMessage(), e);
        }
        mSurfaceTexture.getTransformMatrix(mMatrix);
        UpdateMediaPlayerMatrix(mMatrix);
    }

    synchronized public boolean isPlay() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    static {
        System.loadLibrary("native-lib");
    }
}
