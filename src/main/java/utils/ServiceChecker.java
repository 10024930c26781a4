/*
 * Reports whether a service is running by scanning ActivityManager's running services for one
 * whose class name equals the given class's fully qualified name.
 */
package utils;

import android.app.ActivityManager;
import android.content.Context;

// Class to see if a service is running
public class ServiceChecker {

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // Since Android 8.0, getRunningServices lists only the caller's own services, which is
            // enough to check this app's own service.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
