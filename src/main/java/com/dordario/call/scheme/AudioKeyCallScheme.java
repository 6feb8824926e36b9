/*
 * Answers a ringing call by sending a press and then a release of the headset-hook media key
 * through AudioManager, as a wired headset button would.
 */
package com.dordario.call.scheme;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Android 4.4 - 5.0，使用AudioManager模拟按钮接听电话
 */
public class AudioKeyCallScheme implements CallScheme {

    @Override
    public void accept(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // The down event has to go before the up event so the two read as one full button click.
        audioManager.dispatchMediaKeyEvent(downEvent);
        audioManager.dispatchMediaKeyEvent(upEvent);
    }

}
