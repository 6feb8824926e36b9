package com.dordario.plue;

import android.app.Application;
import android.content.Context;

import com.dordario.util.PrefsUtil;

public class VqsApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        PrefsUtil.init(this);
    }
}
