/*
 * Wraps the system WindowManager in a lazily created singleton and turns add or remove failures
 * into a logged stack trace and a false return. The context passed on the first getInstance call
 * is kept in a static field; later contexts are ignored.
 */
package com.dordario.call;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager {
    private static FloatWindowManager instance;
    private static Context appContext;
    private WindowManager windowManager;

    private FloatWindowManager(Context context) {
        appContext = context;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatWindowManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new FloatWindowManager(ctx);
        }
        return instance;
    }

    /**
     * Returns true only when the system call did not throw. For example, removing a view that was
     * never added gives false.
     */
    public boolean removeView(View in) {
        boolean ret = false;
        try {
            this.windowManager.removeView(in);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean addView(View in, WindowManager.LayoutParams config) {
        boolean ret = false;
        try {
            windowManager.addView(in, config);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
