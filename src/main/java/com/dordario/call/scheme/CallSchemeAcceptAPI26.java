/*
 * Answers a call by finding the telecom server's active media session and sending it a
 * headset-hook press and release. The session list is requested on behalf of the nested
 * notification listener component, and the platform only returns it when that listener is enabled.
 */
package com.dordario.call.scheme;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

import java.util.List;

public class CallSchemeAcceptAPI26 implements CallScheme {

    /**
     * Empty listener service; its ComponentName is what identifies this app to getActiveSessions.
     */
    @SuppressLint("OverrideAbstract")
    public static class CallNotiReceiverService extends NotificationListenerService {

    }

    @Override
    public void accept(Context context) {
        MediaSessionManager manager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName componentName = new ComponentName(context.getApplicationContext(), CallNotiReceiverService.class);
        List<MediaController> controllerList = manager.getActiveSessions(componentName);
        for (final MediaController mediaController : controllerList) {
            // Only the session owned by the telecom package gets the key events, and the loop
            // stops at the first match. If no session matches, nothing is sent.
            if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                break;
            }
        }
    }
}
