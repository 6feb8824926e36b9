/*
 * Puts the application context in a static field, used by FloatingVideoService and its static stop
 * call, and initialises PrefsUtil before any component reads preferences. It also registers
 * SetCallService with DaemonManager.
 */
package com.dordario.plue;

import android.app.Application;
import android.content.Context;

import com.dordario.call.service.DaemonManager;
import com.dordario.call.service.SetCallService;
import com.dordario.util.PrefsUtil;

public class VqsApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        PrefsUtil.init(this);
        DaemonManager.initialize(this, SetCallService.class);
    }
}
