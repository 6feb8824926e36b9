/*
 * Launches MainActivity the way a host app would, then reports what followed instead of asserting
 * anything. The optional grant step runs before the Intent is built, so the activity sees those
 * grants from its first check. Extras are copied from system properties one key at a time. After
 * setup(), Robolectric's queues of started activities, started services and sent broadcasts are
 * read in turn, followed by the latest dialog, the latest toast and the activity's finishing
 * state.
 */
package com.dordario.plue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dordario.call.scheme.CallSchemeAcceptAPI26;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The start: does the host app's part under Robolectric and prints what the plug-in did next.
 * The host's extras come as -D properties (videoPath, setType, videoSound, desktopVideoSound,
 * transValue, isShowCall, or show_permission); -Dgrant=true first allows every permission the app
 * asks for, as a user who allowed them would.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("grant")) {
            // Grants exactly the permissions the app's own manifest requests, read through
            // GET_PERMISSIONS, so the granted set changes with the manifest and no list is kept
            // here.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            ShadowSettings.setCanDrawOverlays(true);
            // Stored as "package/ServiceClass", the same flattened form that
            // PermissionChecker.isNotificationListenerEnabled splits on ':' and unflattens, so
            // that check sees this app as enabled.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/" + CallSchemeAcceptAPI26.CallNotiReceiverService.class.getName());
        }
        Intent intent = new Intent(app, MainActivity.class);
        for (String key : new String[]{"videoPath", "setType", "videoSound", "desktopVideoSound", "transValue", "isShowCall", "show_permission"}) {
            String value = System.getProperty(key);
            // A key without a property is left out of the Intent entirely, so the activity sees an
            // absent extra and gets no default from here.
            if (value == null) {
                continue;
            }
            // The key decides the extra's type: videoPath is a String, transValue a float,
            // isShowCall a boolean and every other key an int. For example, -DsetType=2 puts
            // Integer 2, and a non-numeric value throws NumberFormatException before the activity
            // starts.
            if (key.equals("videoPath")) {
                intent.putExtra(key, value);
            } else if (key.equals("transValue")) {
                intent.putExtra(key, Float.parseFloat(value));
            } else if (key.equals("isShowCall")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, Integer.parseInt(value));
            }
        }
        System.out.println("host starts: " + intent + " " + intent.getExtras());
        // setup() drives create, start, resume and visible, so everything MainActivity does on
        // launch has already happened when the queues below are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // Only the most recent permission request is available, so an earlier request made during
        // the same launch is not printed.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("asks for permissions: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        }
        // getNextStartedActivity removes each Intent as it returns it, so the loop drains the
        // queue and stops at null. The service loop below works the same way.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("starts activity: " + started + " " + started.getExtras());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("starts service: " + started + " " + started.getExtras());
        }
        // The broadcast list is only read, not cleared, so it holds every broadcast sent since the
        // application was created.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("sends broadcast: " + sent + " " + sent.getExtras());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the last dialog created is checked, and only if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("shows dialog: " + dialog.getClass().getSimpleName());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // True when MainActivity called finish() during the launch.
        System.out.println(activity.isFinishing() ? "MainActivity finished" : "MainActivity stays open");
    }
}
