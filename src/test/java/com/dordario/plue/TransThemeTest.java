/*
 * Tests MainActivity for setType 1. Without overlay permission, it opens the overlay settings
 * screen for this package and finishes. With that permission, a WallSoundDialog is shown, and
 * either button stores video_sound, starts FloatingVideoService, sends a close broadcast and
 * finishes. The tests also cover PermissionChecker's notification-listener and float-window
 * checks. Every test starts with storage read and write already granted.
 */
package com.dordario.plue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.dordario.service.FloatingVideoService;
import com.dordario.util.PermissionChecker;
import com.dordario.util.PrefsUtil;
import com.dordario.view.WallSoundDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransThemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared launch intent: a theme video path and setType 1. StartTest shows that type 1 maps the
     * path to "trans_theme_path".
     */
    private final Intent host = new Intent().putExtra("videoPath", "/t.mp4").putExtra("setType", 1);

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void missingOverlayOpensItsSettingsAndFinishes() {
        MainActivity activity = StartTest.start(host);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The data is a package URI for this app, so the settings screen opens on this app's
        // entry.
        assertEquals("package:com.dordario.plue", settings.getDataString());
        // Only the end of the toast text is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("最上层显示权限"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundButtonsStoreTheChoiceAndStartTheOverlay() {
        // This makes Settings.canDrawOverlays report true under Robolectric, so the launch gets
        // past the overlay check and shows the sound dialog.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = StartTest.start(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WallSoundDialog && dialog.isShowing());
        // The show button stores 1. The close button, clicked on the second launch below, stores
        // 0.
        dialog.findViewById(R.id.dialog_sound_show).performClick();
        assertEquals(1, PrefsUtil.getInt("video_sound"));
        assertEquals(FloatingVideoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsUtil.getBoolean("is_show_trans_theme"));
        // Index 0 is the first broadcast recorded in this test, so no other broadcast may come
        // before the close action.
        assertEquals("com.sydera.gimeiwallper.CLOSE_ACTIVITY", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing() && !dialog.isShowing());

        // Preferences carry over inside a test. After the first launch video_sound is 1, so
        // reading 0 afterwards proves the close button overwrote it.
        StartTest.start(host);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sound_close).performClick();
        assertEquals(0, PrefsUtil.getInt("video_sound"));
    }

    @Test
    public void permissionCheckerChecksEachWay() {
        String pkg = app.getPackageName();
        assertFalse(PermissionChecker.isNotificationListenerEnabled(app, pkg));
        // The setting is a colon-separated list of component names, here from packages pkg and
        // "other". The asserts show the checker accepts pkg but not "other.pkg".
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", pkg + "/a.B:other/c.D");
        assertTrue(PermissionChecker.isNotificationListenerEnabled(app, pkg));
        assertFalse(PermissionChecker.isNotificationListenerEnabled(app, "other.pkg"));

        // The float-window check passes by default here. Setting the SYSTEM_ALERT_WINDOW app-op to
        // MODE_IGNORED for this uid and package makes it fail.
        assertTrue(PermissionChecker.hasFloatWindowPermission(app));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), pkg, AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionChecker.hasFloatWindowPermission(app));
        // overlay allowed, float window refused: the app's details settings open
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = StartTest.start(host);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Only the end of the toast text is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("悬浮窗权限"));
        assertTrue(activity.isFinishing());
    }
}
