/*
 * Keeps at most one static wake lock. Acquiring releases any held lock, then takes a full wake
 * lock that turns the screen on and keeps it on a little after release. Releasing does nothing
 * when no lock is held.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockManager {
    private static PowerManager.WakeLock wakeLock = null;
    public static void releaseWakeLock() {
        if(wakeLock!=null) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    public static void acquireWakeLock(Context context) {
        if(wakeLock!=null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int wakeLockType = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        wakeLock = pm.newWakeLock(wakeLockType, "WakeLock");
        wakeLock.acquire();
    }
}
