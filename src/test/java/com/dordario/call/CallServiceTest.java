/*
 * Exercises the call-video pipeline. SetCallService registers the phone-state receiver, ringing
 * and idle states drive CallFloatService and the sound broadcast, the overlay buttons tear the
 * overlay down, and WatchDogService with JobSchedulerService keeps the work service scheduled.
 * State is shared through PrefsUtil and through Robolectric's per-application queues, which
 * findService drains as it reads.
 */
package com.dordario.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dordario.call.service.AbsWorkService;
import com.dordario.call.service.CallFloatService;
import com.dordario.call.service.JobSchedulerService;
import com.dordario.call.service.SetCallService;
import com.dordario.call.service.WatchDogService;
import com.dordario.plue.R;
import com.dordario.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void callState(int state) {
        // Sets the shadow call state with incoming number "123".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "123");
        // Advances the main looper by 500 ms, so listeners and delayed posts run before the
        // assertions.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void ringingShowsTheOverlayAndIdleRestoresTheSound() {
        PrefsUtil.putBoolean("is_show_call_video", true);
        PrefsUtil.putInt("desktop_video_sound", 1);
        // Two starts on one instance, yet exactly one PHONE_STATE receiver must be registered
        // below, so restarting must not register again.
        Robolectric.buildService(SetCallService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.PHONE_STATE")).size());
        for (int i = 0; i < 2; i++) {
            // Both broadcasts carry no call-state extras and are delivered before ringing is set.
            app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        }
        idleMainLooper();
        callState(TelephonyManager.CALL_STATE_RINGING);
        Intent show = findService(CallFloatService.class);
        // The first lookup consumed the show Intent, and this second null shows that ringing
        // started CallFloatService only once.
        assertNull(findService(CallFloatService.class));
        assertEquals("123", show.getStringExtra("number"));
        assertEquals("未知", show.getStringExtra("operator"));
        assertEquals("show", show.getStringExtra("action"));
        // Ringing must end with com.wallpaper.demo as the latest broadcast.
        assertEquals("com.wallpaper.demo", lastBroadcast().getAction());

        callState(TelephonyManager.CALL_STATE_IDLE);
        // Idle must stop CallFloatService and then broadcast video_sound, with is_sound taken from
        // desktop_video_sound, set to 1 above. The -1 default shows up if the extra is missing.
        assertEquals(CallFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent sound = lastBroadcast();
        assertEquals("com.dordario.plug", sound.getAction());
        assertEquals("video_sound", sound.getStringExtra("action"));
        assertEquals(1, sound.getIntExtra("is_sound", -1));

        // With the switch off, ringing must start no overlay even though a contact name resolves.
        PrefsUtil.putBoolean("is_show_call_video", false);
        // Every query returns this cursor: moveToFirst succeeds, every column maps to index 0 and
        // every string is "Ann", so queryContactName returns "Ann" for any number.
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int index) {
                return "Ann";
            }

            @Override
            public void close() {
            }
        });
        assertEquals("Ann", new CallReceiver().queryContactName(app, "123"));
        callState(TelephonyManager.CALL_STATE_RINGING);
        // Null means no CallFloatService was started since the last drain.
        assertNull(findService(CallFloatService.class));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list is never cleared, so this is the latest broadcast of the whole test. It throws
        // IndexOutOfBoundsException if nothing was sent.
        return sent.get(sent.size() - 1);
    }

    private Intent findService(Class<?> service) {
        // Non-matching Intents are consumed and lost, so later lookups only see services started
        // afterwards.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void overlayButtonsRemoveItAndStopTheService() {
        PrefsUtil.putString("call_video_path", "/c.mp4");
        ShadowWindowManagerImpl window = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // A fresh service is built for each button, because each click must stop its own service.
        for (int button : new int[]{R.id.btnAccept, R.id.btnReject}) {
            Robolectric.buildService(CallFloatService.class,
                    new Intent().putExtra("action", "show").putExtra("number", "123").putExtra("operator", "Ann")).create().startCommand(0, 1);
            // The last window added is the overlay that this start created.
            View overlay = window.getViews().get(window.getViews().size() - 1);
            assertEquals("123", ((TextView) overlay.findViewById(R.id.txtNumber)).getText().toString());
            assertEquals("Ann", ((TextView) overlay.findViewById(R.id.txtOperator)).getText().toString());
            assertEquals("/c.mp4", ((ShadowVideoView) Shadow.extract(overlay.findViewById(R.id.videoPlayer))).getVideoPath());
            overlay.findViewById(button).performClick();
            // Either button must remove the overlay window and stop the service.
            assertTrue(window.getViews().isEmpty());
            assertEquals(CallFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        app.sendBroadcast(new Intent("com.dordario.plug.IS_SHOW_CALL").putExtra("is_show_call", true));
        // After idling, the is_show_call extra must have reached the is_show_call_video
        // preference.
        idleMainLooper();
        assertTrue(PrefsUtil.getBoolean("is_show_call_video"));
        ServiceController<CallFloatService> restarted = Robolectric.buildService(CallFloatService.class).create();
        // Passes a null Intent, as the system does when it recreates a sticky service; this call
        // and destroy only have to return without throwing.
        restarted.get().onStartCommand(null, 0, 1);
        restarted.destroy();
    }

    @Test
    public void keepAliveSchedulesTheJobUntilCancelled() {
        Robolectric.buildService(SetCallService.class).create().startCommand(0, 1);
        // Starting SetCallService must also start the watchdog.
        assertTrue(findService(WatchDogService.class) != null);
        ServiceController<WatchDogService> watchDog = Robolectric.buildService(WatchDogService.class).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job exists only because DaemonManager.enabled was true when the watchdog
        // started; Robolectric's SDK is at least API 21, so the JobScheduler branch runs.
        assertEquals(JobSchedulerService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        AbsWorkService.cancelAlarm();
        // Idling delivers the cancel broadcast to the watchdog's receiver, which cancels JOB_ID
        // and calls stopSelf.
        idleMainLooper();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertTrue(shadowOf(watchDog.get()).isStoppedBySelf());

        // A job run, here with null parameters, must start SetCallService again.
        new JobSchedulerService().onStartJob(null);
        assertTrue(findService(SetCallService.class) != null);
    }
}
