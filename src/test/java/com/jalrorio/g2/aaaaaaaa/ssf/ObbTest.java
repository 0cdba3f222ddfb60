/*
 * Follows the main OBB from file to Run. An OBB file that exists before the surface arrives is
 * mounted, and its mounted path is passed to Run. A second mount of the same path is reported to
 * MyOnObbStateChangeListener as already mounted, and the listener must still record it as mounted.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.giveSurface;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.launch;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.log;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.mainObb;
import static com.jalrorio.g2.aaaaaaaa.ssf.StartApp.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OBB expansion files are mounted and their paths handed to Run. */
@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    @Test
    public void mainObbIsMountedAndPassedToRun() throws Exception {
        MainActivity activity = launch().get();
        File obb = mainObb(activity);
        // The file is empty; only its existence matters, and it must exist before giveSurface
        // leads to Run.
        assertTrue(obb.createNewFile());
        giveSurface(activity);
        String run = waitForLog("native Run(");
        String mounted = activity.getSystemService(StorageManager.class).getMountedObbPath(obb.getPath());
        assertNotNull(mounted);
        // The mounted path takes the place of the first of the two nulls that Run receives when
        // there is no OBB.
        assertTrue(run, run.endsWith(", " + mounted + ", null, " + Runtime.getRuntime().availableProcessors() + ")"));
    }

    @Test
    public void alreadyMountedCountsAsMounted() {
        MainActivity activity = launch().get();
        String obb = mainObb(activity).getPath();
        StorageManager storage = activity.getSystemService(StorageManager.class);
        storage.mountObb(obb, null, new MyOnObbStateChangeListener(0));
        storage.mountObb(obb, null, new MyOnObbStateChangeListener(0));
        assertTrue(log().contains("obb0 state : " + OnObbStateChangeListener.ERROR_ALREADY_MOUNTED));
        // Listener slot 0 must hold MOUNTED and the mounted path, even though the second call
        // reported ERROR_ALREADY_MOUNTED.
        assertEquals(OnObbStateChangeListener.MOUNTED, MyOnObbStateChangeListener.gState[0]);
        assertEquals(storage.getMountedObbPath(obb), MyOnObbStateChangeListener.gPath[0]);
    }
}
