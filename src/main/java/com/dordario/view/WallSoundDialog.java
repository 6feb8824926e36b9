/*
 * Builds a themed dialog from dialog_wall_sound and wires its close and show buttons to one
 * listener. The creating activity tells the two clicks apart by view id. soundPath and type are
 * only stored by their setters.
 */
package com.dordario.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dordario.plue.R;
import com.dordario.util.AnimationHelper;

/**
 * Asks whether the video plays with sound. Both buttons' clicks go to the activity that made the
 * dialog, which must be a View.OnClickListener.
 */
public class WallSoundDialog extends Dialog {

    private String soundPath;
    private int type;

    public WallSoundDialog(Activity activity) {
        super(activity, R.style.dialog_style);
        setContentView(R.layout.dialog_wall_sound);
        // The cast throws ClassCastException at construction if the activity does not implement
        // View.OnClickListener.
        View.OnClickListener listener = (View.OnClickListener) activity;
        findViewById(R.id.dialog_sound_close).setOnClickListener(listener);
        findViewById(R.id.dialog_sound_show).setOnClickListener(listener);
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void playShakeAnimation() {
        // Targets android.R.id.content, the dialog window's content root, so the whole layout is
        // animated.
        AnimationHelper.animate(findViewById(android.R.id.content), 0.9f, 1.1f, 10f, 1000);
    }
}
