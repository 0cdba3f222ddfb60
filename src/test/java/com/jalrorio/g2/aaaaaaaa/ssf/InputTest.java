/*
 * Drives MainActivity with synthetic touch, key and joystick events under Robolectric and checks
 * the native-call messages in the shared log. Setup registers a gamepad and a keyboard with the
 * shadow InputManager, then runs one frame. The controller scan in that frame fills
 * MyChoreographer.gDeviceID and logs VSynch, so both devices have been seen before any test body
 * runs. The key and analog tests depend on that scan, because only a device it listed gets a
 * controller slot.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.frame;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.launch;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Touch, keys, analog sticks and the controller scan. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Used both as the id of each registered InputDevice and as the deviceId of each event sent,
     * which is how an event is tied to its device.
     */
    private static final int GAMEPAD = 7;
    private static final int KEYBOARD = 8;
    private MainActivity activity;

    /** The app running with a gamepad and a keyboard plugged in, as the host's devices. */
    @Before
    public void startWithDevices() {
        activity = launch().get();
        InputManager input = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(GAMEPAD).setName("pad").setVendorId(0x1234)
                .setProductId(0x5678).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(KEYBOARD).setName("keys").setVendorId(0x1111)
                .setProductId(0x2222).setSources(InputDevice.SOURCE_KEYBOARD).build());
        // The controller scan runs on a frame, so the VSynch message that frameListsGamepadsOnly
        // looks for comes from this call.
        frame();
    }

    /**
     * Builds a touchscreen event from flat (id, x, y) triples. For example, (3, 10, 20, 5, 30, 40)
     * gives count 2, with pointer 3 at (10, 20) and pointer 5 at (30, 40). The integer division
     * drops an incomplete trailing triple.
     */
    private static MotionEvent touch(int action, int... idXY) {
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idXY[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void touchReachesSetTouch() {
        ShadowLog.clear();
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP below
        // refer to pointer 5, the second triple.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 10, 20));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 3, 10, 20, 5, 30, 40));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 11, 21, 5, 31, 41));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 3, 11, 21, 5, 31, 41));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 3, 12, 22));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 12, 22));
        // The whole log is compared, which the clear above allows. DOWN and POINTER_DOWN report
        // only the pointer that went down, with 1. MOVE reports both pointers. POINTER_UP and UP
        // report the lifted pointer, with 0. CANCEL adds nothing, so six events give six entries.
        assertEquals(Arrays.asList("native SetTouch(3, 10, 20, 1)", "native SetTouch(5, 30, 40, 1)",
                "native SetTouch(3, 11, 21, 1)", "native SetTouch(5, 31, 41, 1)", "native SetTouch(5, 31, 41, 0)", "native SetTouch(3, 12, 22, 0)"), log());
    }

    @Test
    public void frameListsGamepadsOnly() {
        // The keyboard is left out because it has neither a gamepad nor a joystick source. The
        // expected number puts product id 0x5678 above vendor id 0x1234.
        assertTrue(log().contains("native VSynch([0x56781234], 1)"));
        assertEquals(Collections.singletonList(GAMEPAD), MyChoreographer.gDeviceID);
    }

    @Test
    public void keysCarryTheControllerSlot() {
        // A gamepad key is consumed and logged with slot 0, its index in gDeviceID. The same key
        // from the unlisted keyboard returns false and is logged with slot -1.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, GAMEPAD, 0)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, GAMEPAD, 0)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, KEYBOARD, 0)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, KEYBOARD, 0)));
        List<String> log = log();
        int a = KeyEvent.KEYCODE_BUTTON_A;
        // Only the last four entries are checked, because setup left its own messages in the log.
        assertEquals(Arrays.asList("native Key(0, " + a + ", 1)", "native Key(0, " + a + ", 0)",
                "native Key(-1, " + a + ", 1)", "native Key(-1, " + a + ", 0)"), log.subList(log.size() - 4, log.size()));
    }

    @Test
    public void sticksOfAListedControllerReachSetAnalog() {
        // The ten axes get the values 0.1 to 1.0 in this order, so the logged array shows the
        // order in which SetAnalog receives them.
        int[] axes = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RX, MotionEvent.AXIS_RY,
                MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axes.length; ++i) {
            coords.setAxisValue(axes[i], (i + 1) / 10f);
        }
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        for (int device : new int[] {GAMEPAD, KEYBOARD}) {
            activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                    new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                    0, 0, 1, 1, device, 0, InputDevice.SOURCE_JOYSTICK, 0));
        }
        List<String> log = log();
        assertEquals("native SetAnalog(0, [0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1])", log.get(log.size() - 1));
        // Exactly one SetAnalog in the whole log shows that the keyboard's event was dropped.
        assertEquals(1, log.stream().filter(message -> message.startsWith("native SetAnalog(")).count());
    }
}
