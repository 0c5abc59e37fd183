/*
 * Reports whether a service with the given fully qualified class name appears in the
 * ActivityManager's running-service list, returning true on the first match and false when none
 * matches.
 */
package caltavo.noble.com.util;

import android.app.ActivityManager;
import android.content.Context;

public class ActivityUtil {

    /**
     * Whether the service with that class name is running.
     */
    public static boolean isServiceWork(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
