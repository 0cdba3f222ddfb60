/*
 * Runs a callback on every display frame through the Choreographer of the thread that creates it.
 * Each frame it rescans input devices, rebuilds gDeviceID with the ids of gamepads and joysticks,
 * and sends a packed vendor/product id for each of them to native VSynch in the same order.
 * MainActivity maps a device id to its index in gDeviceID, so that index also selects the matching
 * entry in the VSynch array. The callback re-posts itself, so it repeats until stop removes it.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import android.view.Choreographer;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

public class MyChoreographer implements Choreographer.FrameCallback {
    /**
     * Replaced by a new list each frame, not cleared, so a reader always sees one complete scan.
     */
    static public List<Integer> gDeviceID = null;
    private Choreographer mChoreographer = null;
    //同期送信用
    public native void VSynch(int id[], int length);

    public MyChoreographer() {
        mChoreographer = Choreographer.getInstance();
    }

    public void start() {
        mChoreographer.postFrameCallback(this);
    }

    public void stop() {
        mChoreographer.removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        ArrayList<Integer> cacheID = new ArrayList<Integer>();
        int id[] = InputDevice.getDeviceIds();
        gDeviceID = new ArrayList<Integer>();
        //ついでにID送信
        for (int i = 0; i < id.length; ++i) {
            InputDevice dev = InputDevice.getDevice(id[i]);
            int source = dev.getSources();
            // A device qualifies if all bits of either the gamepad or the joystick source flag are
            // set.
            if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                gDeviceID.add(id[i]);
                int productID = dev.getProductId();
                int vendorID = dev.getVendorId();
                vendorID = vendorID & 0xFFFF;//16bitまで確保
                productID = productID << 16;
                // Vendor in the low 16 bits, product in the high 16; vendor 0x1234 and product
                // 0x5678 give 0x56781234.
                int ID = vendorID | productID;//16bitProduct + 16bitVendor
                cacheID.add(ID);
            }
        }
        int[] sendID = new int[cacheID.size()];
        for (int i = 0; i < cacheID.size(); ++i) {
            sendID[i] = cacheID.get(i);
        }
        VSynch(sendID, sendID.length);
        // Re-posting is needed because a Choreographer frame callback fires only once per post.
        mChoreographer.postFrameCallback(this);
    }

    static {
        System.loadLibrary("native-lib");
    }
}
