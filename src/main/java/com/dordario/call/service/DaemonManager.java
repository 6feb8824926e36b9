/*
 * Static holder of the daemon state: the application context, the work service class and an
 * enabled flag set by initialize. keepAlive starts a service and binds to it, and it restarts and
 * rebinds whenever that connection drops. startServiceSafely and keepAlive do nothing until
 * initialize has run.
 */
package com.dordario.call.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/** 布置守护措施的基本类 */
public final class DaemonManager {

	static boolean enabled;
	static Class<? extends AbsWorkService> serviceClass;
	static Context appContext;
	private static int intervalMs = 6 * 60 * 1000; /** 基准间隔，单位ms */
	/**
	 * Example: the 6-minute base gives 360000 ms. Any value under 3 minutes would be raised to
	 * 180000 ms.
	 */
	static int getIntervalMs() { return Math.max(intervalMs, 3 * 60 * 1000); } /** 这里控制用户间隔最小为3min */

	static void startServiceSafely(final Intent intent) {
		if (!enabled) return;
		try {
			// Any exception from startService, such as the IllegalStateException that background
			// start limits raise on newer Android, is swallowed.
			appContext.startService(intent);
		} catch (final Exception ignored) {
		}
	}

	/**
	 * Sets the context and the work service, then enables every entry point.
	 */
	public static void initialize(final Context context, final Class<? extends AbsWorkService> workServiceClass) {
		appContext = context.getApplicationContext();
		serviceClass = workServiceClass;
		enabled = true;
	}

	/**
	 * Keyed by service class. An entry is added only after onServiceConnected fires.
	 */
	static final Map<Class<? extends Service>, ServiceConnection> connections = new HashMap<>();

	public static void keepAlive(final Class<? extends Service> clazz) {
		if (!enabled) return;
		final Intent intent = new Intent(appContext, clazz);
		startServiceSafely(intent);
		// The check reads the map, so a second keepAlive that arrives before the first connection
		// completes binds again.
		if (connections.get(clazz) == null) {
			appContext.bindService(intent, new ServiceConnection() {
				@Override
				public void onServiceConnected(final ComponentName name, final IBinder service) {
					connections.put(clazz, this);
				}

				@Override
				public void onServiceDisconnected(final ComponentName name) {
					connections.remove(clazz);
					startServiceSafely(intent);
					// Rebinding reuses this same connection object, so each later disconnect
					// restarts and rebinds the service again.
					if (enabled) appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
				}

				@Override
				public void onBindingDied(final ComponentName name) {
					// A dead binding is handled exactly like a disconnect.
					onServiceDisconnected(name);
				}
			}, Context.BIND_AUTO_CREATE);
		}
	}
}
