/*
 * Launches MainActivity under Robolectric with the extras a host app would send, and checks which
 * preference keys receive each value. The static start helper is also used by the other test
 * classes to open the activity.
 */
package com.dordario.plue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dordario.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static MainActivity start(Intent intent) {
        // setClass replaces any component already on the intent. setup() runs the whole launch
        // lifecycle, so whatever MainActivity does on launch has finished before the instance is
        // returned.
        return Robolectric.buildActivity(MainActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    @Test
    public void storesTheHostExtrasUnderTheirKeys() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VqsApplication);
        // The index is the setType extra. For example, type 1 stores "/v1" under
        // "trans_theme_path".
        String[] keys = {"video_path", "trans_theme_path", "call_video_path"};
        for (int type = 0; type < 3; type++) {
            start(new Intent().putExtra("videoPath", "/v" + type).putExtra("setType", type)
                    .putExtra("videoSound", 1).putExtra("desktopVideoSound", 1)
                    .putExtra("transValue", 0.5f).putExtra("isShowCall", true));
            assertEquals("/v" + type, PrefsUtil.getString(keys[type]));
        }
        // These extras were the same on all three launches, so checking them once after the loop
        // is enough.
        assertEquals(1, PrefsUtil.getInt("video_sound"));
        assertEquals(1, PrefsUtil.getInt("desktop_video_sound"));
        assertEquals(0.5f, PrefsUtil.getFloat("video_trans_value"), 0);
        assertTrue(PrefsUtil.getBoolean("is_show_call_video"));
    }
}
