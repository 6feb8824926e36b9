/*
 * Reuses one Toast and only swaps its text, so rapid calls replace the shown message instead of
 * queuing new toasts.
 */
package com.dordario.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast = null;
	private static boolean enabled = true;

	public static void show(Context context, CharSequence message) {
		if (enabled) {
			if (toast == null) {
				toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}
			toast.show();
		}
	}
}
