package host;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's OBB mount service, which Robolectric, the Android host here, lacks: a
 * shadow of StorageManager with the two members the app calls. A mount records the OBB and tells
 * the listener at once; the OBB's contents are not opened.
 */
@Implements(StorageManager.class)
public class ShadowStorageManager {
    private final Map<String, String> mounted = new HashMap<>();

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        int state = mounted.containsKey(rawPath)
                ? OnObbStateChangeListener.ERROR_ALREADY_MOUNTED : OnObbStateChangeListener.MOUNTED;
        mounted.put(rawPath, "/mnt/obb/" + new File(rawPath).getName());
        // The listener is called at once on the calling thread, unlike Android, which reports the
        // mount state later and asynchronously.
        listener.onObbStateChange(rawPath, state);
        return true;
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return mounted.get(rawPath);
    }
}
