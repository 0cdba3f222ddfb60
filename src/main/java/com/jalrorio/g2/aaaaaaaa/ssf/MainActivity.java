/*
 * Runs the program as a full-screen activity and passes its lifecycle, key and controller-axis
 * events to the native library loaded when the class initialises. onCreate stores the context and
 * the real display size in statics that MyView and MyThread read. It then calls native Create with
 * the private files directory and starts the per-frame device scan in MyChoreographer. Key and
 * motion events identify a controller by its position in the device list from the latest scan.
 * onResume hands the surface back to native code only if one already exists; otherwise
 * MyView.surfaceCreated does it.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
    /**
     * Shared with MyView, MyThread and MyOnObbStateChangeListener, which use it for services,
     * paths and view construction.
     */
    static public Context gContext = null;
    static public int gScreenWidth = 0;
    static public int gScreenHeight = 0;
    /**
     * True from onResume until onPause; MyView.surfaceCreated checks it before handing the running
     * thread a new view.
     */
    static private boolean mActive = false;

    private MyView mView = null;
    private MyChoreographer mChoreographer = null;
    public native void Pause();
    public native void Create(String path);
    public native void Destroy();
    public native boolean Key(int id, int key, int action);
    public native boolean SetAnalog(int id, float[] axis);

    static public boolean isActive() {
        return mActive;
    }

    static public void log(String message) {
        Log.d("Tag", message);
    }

    static {
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.log("MainActivity#onCreate.\n");
        super.onCreate(savedInstanceState);
        // Must be set before new MyView below, because the MyView constructor passes gContext to
        // its superclass.
        gContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mView = new MyView();
        setContentView(mView);

        WindowManager windowManager = getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize gives the whole display, including areas used by system bars, which matches
        // the immersive full-screen flags set in onResume.
        defaultDisplay.getRealSize(point);
        gScreenWidth = point.x;
        gScreenHeight = point.y;
        log("ScreenWidth : " + gScreenWidth + " ScreenHeight : " + gScreenHeight);

        Create(getFilesDir().getAbsolutePath());

        mChoreographer = new MyChoreographer();
        mChoreographer.start();
    }

    @Override
    protected void onStart() {
        MainActivity.log("MainActivity#onStart.\n");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        MainActivity.log("MainActivity#onRestart.\n");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        MainActivity.log("MainActivity#onResume.\n");
        super.onResume();
        // The system UI flags are set again on every resume so the bars stay hidden after the
        // activity returns.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mActive = true;
        // Before the first surfaceCreated there is no surface to hand over, so resumeSystem is
        // left to MyView.
        if (mView.hasSurface()) {
            mView.resumeSystem();
        }
    }

    @Override
    protected void onPause() {
        MainActivity.log("MainActivity#onPause.\n");
        super.onPause();
        Pause();
        mActive = false;
    }

    @Override
    protected void onStop() {
        MainActivity.log("MainActivity#onStop.\n");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MainActivity.log("MainActivity#onDestroy.\n");
        super.onDestroy();
        // The media player is released and the frame callback removed before native Destroy runs.
        MyView.release();
        mView = null;
        mChoreographer.stop();
        mChoreographer = null;
        Destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int id = event.getDeviceId();
            // indexOf returns -1 for a device that was not listed as a gamepad or joystick in the
            // last frame, and that -1 is passed to native code; the action is 1 for down and 0 for
            // up.
            result = Key(MyChoreographer.gDeviceID.indexOf(id), keyCode, 1);
        }
        // The non-short-circuit OR always calls the superclass and reports the key handled if
        // either side handled it.
        return super.onKeyDown(keyCode, event) | result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int id = event.getDeviceId();
            result = Key(MyChoreographer.gDeviceID.indexOf(id), keyCode, 0);
        }
        // A key-up the native side consumed returns true without reaching the superclass handler.
        if (!result) {
            return super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        //コントローラ確認
        int id = event.getDeviceId();
        int idx = MyChoreographer.gDeviceID.indexOf(id);
        if (idx >= 0) {
            // Ten axes in a fixed order: left stick X/Y, Z, the three rotation axes, both
            // triggers, brake and gas.
            float[] axis = new float[10];
            axis[0] = event.getAxisValue(MotionEvent.AXIS_X);
            axis[1] = event.getAxisValue(MotionEvent.AXIS_Y);
            axis[2] = event.getAxisValue(MotionEvent.AXIS_Z);
            axis[3] = event.getAxisValue(MotionEvent.AXIS_RX);
            axis[4] = event.getAxisValue(MotionEvent.AXIS_RY);
            axis[5] = event.getAxisValue(MotionEvent.AXIS_RZ);
            axis[6] = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
            axis[7] = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
            axis[8] = event.getAxisValue(MotionEvent.AXIS_BRAKE);
            axis[9] = event.getAxisValue(MotionEvent.AXIS_GAS);
            SetAnalog(idx, axis);
        }
        return super.onGenericMotionEvent(event);
    }
}
