/*
 * Answers a call by running the shell command "input keyevent" with the headset-hook key code in a
 * separate process.
 */
package com.dordario.call.scheme;

import android.content.Context;
import android.view.KeyEvent;

import java.io.IOException;

/**
 * Android 4.4以下：使用Shell接听电话
 */
public class ShellKeyCallScheme implements CallScheme {

    @Override
    public void accept(Context context) throws IOException {
        String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
        String command = "input keyevent " + keyCode;
        // exec returns at once without waiting for the command, so a failed key injection is not
        // reported here.
        Runtime.getRuntime().exec(command);
    }

}
