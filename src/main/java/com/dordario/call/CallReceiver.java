/*
 * Turns telephony call states into actions on the call overlay and on the wallpaper's sound.
 * onReceive only registers the listener. Every later reaction happens in that listener's callback,
 * which posts each action 500 ms later on a Handler. The helper methods build the two wallpaper
 * broadcasts and resolve a number to a contact name for the overlay. Preferences supply the
 * overlay switch, the video path and the sound value to restore.
 */
package com.dordario.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dordario.util.LogUtil;
import com.dordario.util.PrefsUtil;
import com.dordario.call.service.CallFloatService;

/**
 * On the first broadcast other than an outgoing call, this adds a phone-state listener. Ringing
 * mutes the wallpaper video and may show the call overlay. Off-hook and idle remove the overlay
 * and restore the stored sound state.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Set only after registration succeeds. As an instance field, it only stops a second
     * registration through this same receiver object.
     */
    private boolean listening;

    /**
     * Broadcasts the stored int under desktop_video_sound so the wallpaper restores its sound
     * setting. An unset key sends 0.
     */
    private void sendSoundState(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.dordario.plug");
        intent.putExtra("action", "video_sound");
        intent.putExtra("is_sound", PrefsUtil.getInt("desktop_video_sound"));
        context.sendBroadcast(intent);
    }

    /**
     * Returns the display name of the first PhoneLookup match. When there is no match, or the
     * query throws (for example without contacts permission), it returns the fixed fallback text.
     */
    public String queryContactName(Context context, String tel) {
        String contactName = "";
        try {
            // Encoding keeps characters such as '+' or '#' in the number from changing the
            // appended path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(tel));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                contactName = "未知";
            }
            cursor.close();
        } catch (Exception e) {
            contactName = "未知";
        }
        return contactName;
    }

    /**
     * 发送广播
     */
    public void sendVoiceState(Context context, boolean isPlay) {
        // Sends action code 520 with voice set to isPlay. The ringing branch passes false.
        Intent intent = new Intent("com.wallpaper.demo");
        intent.putExtra("action", 520);
        intent.putExtra("voice", isPlay);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // A null action throws here and ends in the catch, so no listener is added.
            if (!listening && !intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The one listener handles every later state change.
                tManager.listen(new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, final String number) {
                        super.onCallStateChanged(state, number);
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                // new Handler() binds to the thread running this callback, so each
                                // delayed task runs there.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendVoiceState(context, false);
                                    }
                                }, 500);
                                LogUtil.log("is_show_call", "---" + PrefsUtil.getBoolean("is_show_call_video"));
                                // The overlay starts only when this preference is true. The mute
                                // above is sent in every ringing case.
                                if (PrefsUtil.getBoolean("is_show_call_video")) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            String callVideoPath = PrefsUtil.getString("call_video_path");
                                            Intent i = new Intent(context, CallFloatService.class);
                                            // A null incoming number is sent as the text "null";
                                            // the contact lookup gets the raw value.
                                            i.putExtra("number", "" + number);
                                            // The contact query runs inside the delayed task, on
                                            // the Handler's thread, just before the service
                                            // starts.
                                            i.putExtra("operator", "" + queryContactName(context, number));
                                            i.putExtra("action", "show");
                                            // CallFloatService receives both the number and the
                                            // video path read at this moment, so a path changed
                                            // during ringing is not picked up.
                                            i.putExtra("video", callVideoPath);
                                            context.startService(i);
                                        }
                                    }, 500);
                                }
                                break;

                            // Answering (off-hook) and hanging up (idle) are handled the same way:
                            // stop the overlay service, then restore the saved sound state.
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.stopService(new Intent(context, CallFloatService.class));
                                        sendSoundState(context);
                                    }
                                }, 500);
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.stopService(new Intent(context, CallFloatService.class));
                                        sendSoundState(context);
                                    }
                                }, 500);
                                break;
                        }
                    }

                }, PhoneStateListener.LISTEN_CALL_STATE);
                listening = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
