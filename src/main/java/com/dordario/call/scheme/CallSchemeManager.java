/*
 * Process-wide singleton that picks one call-answering scheme from the device API level and the
 * app's target SDK, and also holds a separate remote scheme. getInstance builds it once from the
 * application context, and acceptCall and acceptRemote then hand off to those objects.
 */
package com.dordario.call.scheme;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * 接听电话场景管理
 */
public class CallSchemeManager {

    private static CallSchemeManager instance = null;
    private CallScheme callScheme;
    private RemoteCallScheme remoteScheme;

    private CallSchemeManager(Context context) {
        // Example: on API 26 or higher with targetSdkVersion 22 or lower, the media-session scheme
        // is used, while targeting 23 or higher uses the reflective Telecom call. API 21 to 25 use
        // the media session, 19 to 20 the AudioManager key, and older devices the shell command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                callScheme = new CallSchemeAcceptAPI26();
            } else {
                callScheme = new TelecomCallScheme();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callScheme = new CallSchemeAcceptAPI26();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            callScheme = new AudioKeyCallScheme();
        } else {
            callScheme = new ShellKeyCallScheme();
        }

        remoteScheme = new RemoteCallSchemeImpl();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Later calls ignore the
     * context they pass.
     */
    public static synchronized CallSchemeManager getInstance(Context context) {
        if (null == instance) {
            // Keeping the application context stops the singleton from holding an Activity for the
            // life of the process.
            context = context.getApplicationContext();
            instance = new CallSchemeManager(context);
        }
        return instance;
    }



    public void acceptRemote(final Context context) throws RemoteException,
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        remoteScheme.accept(context);
    }

    public void acceptCall(final Context context) throws IOException,
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        callScheme.accept(context);
    }

}
