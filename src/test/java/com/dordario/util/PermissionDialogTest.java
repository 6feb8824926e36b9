/*
 * Launches MainActivity with only a show_permission extra and checks the PermissionDialog it
 * shows. The tests cover which rows are visible in mode 0 and in mode 1 with every permission
 * granted, and which rows show the granted or the not-granted label. They also check that each
 * clickable row opens its own settings screen, or nothing for btnOk, then dismisses the dialog and
 * finishes the activity.
 */
package com.dordario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dordario.plue.R;
import com.dordario.plue.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * No videoPath or setType is sent, so only the permission route runs.
     */
    private Dialog show(int mode) {
        StartTest.start(new Intent().putExtra("show_permission", mode));
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachPermissionAsItStands() {
        Dialog dialog = show(0);
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relaNotice).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relaCall).getVisibility());
        assertEquals("去开启", text(dialog, R.id.txtOpenNotice));
        assertEquals("去开启", text(dialog, R.id.txtOpenCall));
        assertEquals("去开启", text(dialog, R.id.txtOpenTop));
        // Only the float row shows the granted label at first, because the float-window check
        // passes by default (see TransThemeTest).
        assertEquals("已开启", text(dialog, R.id.txtOpenFloat));

        // Phone and contacts permissions switch the call row, the overlay setting switches the top
        // row, and the listener setting switches the notice row.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/a.B");
        // In mode 1 with everything granted, the notice and call rows are gone, but their labels
        // are still set to the granted text.
        dialog = show(1);
        assertEquals(View.GONE, dialog.findViewById(R.id.relaNotice).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.relaCall).getVisibility());
        assertEquals("已开启", text(dialog, R.id.txtOpenNotice));
        assertEquals("已开启", text(dialog, R.id.txtOpenCall));
        assertEquals("已开启", text(dialog, R.id.txtOpenTop));
    }

    @Test
    public void eachRowOpensItsSettingsAndFinishes() {
        int[] rows = {R.id.txtOpenNotice, R.id.txtOpenCall, R.id.txtOpenFloat, R.id.txtOpenTop, R.id.btnOk};
        // Each entry matches the row at the same index. Null means the click starts no activity,
        // which is the case for btnOk.
        String[] screens = {"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, null};
        for (int i = 0; i < rows.length; i++) {
            // Every click finishes the activity and dismisses the dialog, so each row needs a
            // fresh launch.
            Activity activity = StartTest.start(new Intent().putExtra("show_permission", 0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(rows[i]).performClick();
            // Each read takes one intent off the queue, so every iteration sees only its own
            // click's result.
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(opened);
            } else {
                assertEquals(screens[i], opened.getAction());
            }
            assertTrue(!dialog.isShowing() && activity.isFinishing());
        }
    }
}
