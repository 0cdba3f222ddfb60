/*
 * Records the outcome of mounting an expansion file in two shared slots: index 0 for main and 1
 * for patch. MyThread.mountObb creates a listener, then polls gState for its slot and later reads
 * gPath. A state of -1 means the result is still pending.
 */
package com.jalrorio.g2.aaaaaaaa.ssf;

import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

public class MyOnObbStateChangeListener extends OnObbStateChangeListener {
    public static String gPath[] = new String[2];
    public static int gState[] = new int[2];
    private int mNo;

    public MyOnObbStateChangeListener(int no) {
        mNo = no;
        // Resetting the slot at construction makes the poller wait for this mount rather than one
        // seen before.
        gPath[no] = null;
        gState[no] = -1;
    }

    public void onObbStateChange(String path, int state) {
        MainActivity.log("obb" + mNo + " state : " + state);
        // Already mounted counts as MOUNTED, so the mounted path is still looked up.
        if (state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {//既にマウント済み
            state = OnObbStateChangeListener.MOUNTED;
        }
        if (state == OnObbStateChangeListener.MOUNTED) {
            StorageManager storageManager = (StorageManager) MainActivity.gContext.getSystemService(Context.STORAGE_SERVICE);
            gPath[mNo] = storageManager.getMountedObbPath(path);
        }
        // The state is stored after the path lookup, so the slot leaves -1 only once any mounted
        // path has been assigned.
        gState[mNo] = state;
    }
}
