/*
 * Callers have to handle all four reflection exceptions. A missing method surfaces as
 * NoSuchMethodException, and an exception thrown by endCall itself arrives wrapped in
 * InvocationTargetException.
 */
package com.dordario.call.scheme;

import android.content.Context;
import android.telecom.TelecomManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Ends the ringing call through TelecomManager.endCall, looked up by name at run time.
 */
public class RemoteCallSchemeImpl implements RemoteCallScheme {

    @Override
    public void accept(Context context) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // getMethod finds only a public, no-argument endCall; the lookup result is not cached, so
        // it runs on every accept.
        Method endCallMethod = Class.forName("android.telecom.TelecomManager").getMethod("endCall");
        endCallMethod.invoke(telecomManager);
    }

}
