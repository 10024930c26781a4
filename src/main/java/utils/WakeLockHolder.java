/*
 * Holds one partial wake lock, created once when the holder is constructed. lockOn acquires it
 * with a 10-second timeout and lockOff releases it. If the PowerManager is unavailable, both
 * methods do nothing.
 */
package utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHolder {

    private PowerManager.WakeLock wakeLock;

    public WakeLockHolder(Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                            PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK,
                            "NOTE");
        }
    }

    public void lockOn() {
        if (wakeLock != null) {
            // The lock releases itself after 10000 ms, so lockOff is needed only to release it
            // sooner.
            wakeLock.acquire(10000L);
        }
    }

    public void lockOff() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
