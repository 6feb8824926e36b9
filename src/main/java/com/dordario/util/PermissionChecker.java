/*
 * Static helpers that check overlay and notification-listener access and open the matching system
 * settings screens. The open methods only start an activity and never report what the user chose,
 * so callers have to check again afterwards.
 */
package com.dordario.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

public class PermissionChecker {

    public static void requestOverlayPermission(Activity activity) {
        // The "package:" URI points the settings screen at this app.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * The app-op SYSTEM_ALERT_WINDOW exists from API 23; below that the window is always allowed.
     */
    public static boolean hasFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Any mode other than MODE_ALLOWED,
        // including MODE_DEFAULT, counts as no permission.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static void openPermissionSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static boolean isNotificationListenerEnabled(Context context, String packageName) {
        // The setting holds flattened component names separated by ':'. It is null when nothing
        // was ever stored, which gives false.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (listeners != null) {
            // Matches on the package alone, so any listener of that package counts;
            // "com.dordario.plue/a.B" is enough for package com.dordario.plue. Entries that don't
            // unflatten are skipped.
            for (String listener : listeners.split(":")) {
                ComponentName component = ComponentName.unflattenFromString(listener);
                if (component != null && component.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openNotificationListenerSettings(Activity activity) {
        // Unlike the other openers, this one carries no package URI, so it opens the listener list
        // as a whole.
        activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
