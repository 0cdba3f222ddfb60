/*
 * Full-screen SurfaceView that starts the program's single MyThread when its first surface is
 * created. The thread is kept in a static field, so a later view finds it already running and,
 * while the activity is active, hands it the new view. Each new surface is passed to native
 * Resume, and hasSurface lets MainActivity.onResume do the same. Touch events are forwarded to
 * native SetTouch as a pointer id, integer coordinates and a down flag.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MyView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static so the one thread outlives individual view instances.
     */
    private static MyThread mThread = null;
    private boolean mHasSurface = false;
    public native void Resume(Object surface);
    public native void SetTouch(int pointID, int pX, int pY, int action);

    public MyView() {
        super(MainActivity.gContext);

        mHasSurface = false;
        getHolder().addCallback(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MainActivity.log("MyView#onMeasure.\n");
        // Ignores the parent's size specs and always fills the real display size recorded by
        // MainActivity.
        setMeasuredDimension(MainActivity.gScreenWidth, MainActivity.gScreenHeight);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MainActivity.log("MyView#surfaceChanged.\n");
        MainActivity.log("Width : " + width + " Height : " + height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        MainActivity.log("MyView#surfaceCreated.\n");

        if (mThread == null) {
            MainActivity.log("create MyThread.\n");
            mThread = new MyThread(this);
            mThread.start();
        }

        if (MainActivity.isActive()) {
            mThread.setView(this);
        }

        mHasSurface = true;
        // Every new surface is handed to native code, including the first, just after the thread
        // has started.
        resumeSystem();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        MainActivity.log("MyView#surfaceDestroyed.\n");
        mHasSurface = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pID = event.getPointerId(event.getActionIndex());
        // For ACTION_MOVE the action index is 0; every pointer's position is sent below.
        float pX = event.getX(event.getActionIndex());
        float pY = event.getY(event.getActionIndex());
        int pDown = 0;

        // Actions not listed, and ACTION_OUTSIDE, send nothing.
        switch (action) {
            default:
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pDown = 0;
                // The int cast drops the fraction, so 12.7 becomes 12; the action is 0 for release
                // and 1 for press.
                SetTouch(pID, (int) pX, (int) pY, pDown);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pDown = 1;
                SetTouch(pID, (int) pX, (int) pY, pDown);
                break;
            case MotionEvent.ACTION_MOVE:
                pDown = 1;
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // A move event carries every active pointer, so each one is reported as still
                    // down.
                    SetTouch(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i), pDown);
                }
                break;
        }
        // Returning true consumes the gesture, so later move and up events keep reaching this
        // view.
        return true;
    }

    public boolean hasSurface() {
        return mHasSurface;
    }

    public void resumeSystem() {
        Resume(getHolder().getSurface());
    }

    static public void release() {
        MyThread.release();
    }

    static {
        System.loadLibrary("native-lib");
    }
}
