/*
 * Answers a ringing call by calling TelecomManager.acceptRingingCall through reflection. Any
 * lookup or invocation failure is passed on as one of the declared exceptions.
 */
package com.dordario.call.scheme;

import android.content.Context;
import android.telecom.TelecomManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Android 8.0及以上：使用Telecom接听来电
 * <p>
 * 需要反射Android指定API
 */
public class TelecomCallScheme implements CallScheme {

    @Override
    public void accept(Context context) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        Class telecomManagerClass = Class.forName("android.telecom.TelecomManager");
        Method acceptRingingCallMethod = telecomManagerClass.getMethod("acceptRingingCall");
        // A missing method throws NoSuchMethodException. An error thrown inside the call, such as
        // a SecurityException when phone-answer permission is absent, arrives wrapped in
        // InvocationTargetException.
        acceptRingingCallMethod.invoke(telecomManager);
    }

}
