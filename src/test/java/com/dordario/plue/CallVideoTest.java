/*
 * Runs MainActivity through StartTest.start with a call video and setType 2, and checks each
 * permission gate in order. First come storage and then the phone permissions, reported through a
 * toast. Next, missing notification-listener access opens the listener settings. With everything
 * granted, the sound dialog's show button starts SetCallService.
 */
package com.dordario.plue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dordario.call.service.SetCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The host extras shared by both tests.
     */
    private final Intent host = new Intent().putExtra("videoPath", "/c.mp4").putExtra("setType", 2);

    @Test
    public void storageGrantedThenMissingPhonePermissionToastsItsTip() {
        MainActivity activity = StartTest.start(host);
        // Nothing has been granted yet, so this first request covers storage.
        String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Grants the phone permissions too but leaves out PROCESS_OUTGOING_CALLS and
        // READ_CONTACTS, so the next check fails.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // Reports both storage permissions as granted under request code 1024.
        activity.onRequestPermissionsResult(1024, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only the end of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("监听电话权限"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationAccessThenSoundDialogStartsTheCallService() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
        MainActivity activity = StartTest.start(host);
        // All runtime permissions are granted but listener access is not, so the activity opens
        // the listener settings and finishes.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // Any component of this package enables access, because isNotificationListenerEnabled
        // matches on the package alone.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/a.B");
        ShadowSettings.setCanDrawOverlays(true);
        StartTest.start(host);
        // Clicking show in the sound dialog must start SetCallService.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sound_show).performClick();
        assertEquals(SetCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
