/*
 * Contract for answering a call by a remote path, which may throw RemoteException along with
 * reflection errors.
 */
package com.dordario.call.scheme;

import android.content.Context;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;

public interface RemoteCallScheme {

    void accept(final Context context) throws RemoteException,
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
