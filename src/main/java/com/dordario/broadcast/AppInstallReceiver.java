/*
 * Reacts to package broadcasts: when a package is added or replaced it logs and launches the named
 * MainActivity, and when one is removed it only reads the package name and logs.
 */
package com.dordario.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppInstallReceiver extends BroadcastReceiver {
	// 应用安装卸载更新接收
	@Override
	public void onReceive(Context context, Intent intent) {

		// 安装
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			Log.i("byl","-----------App 插件安装成功");
			// For data such as package:com.example.app, getSchemeSpecificPart() gives
			// com.example.app.
			String packageName = intent.getData().getSchemeSpecificPart();// 安装包名

			Intent i = new Intent();
			i.setClassName("com.sydera.livewallpaper", "com.sydera.livewallpaper.MainActivity");
			// A receiver's context is not an Activity, so starting an activity from it needs this
			// flag or the call throws.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		// 删除
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getData().getSchemeSpecificPart(); // 删除包名
			Log.i("byl","-----------App 卸载成功");
		}
		// 替换
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String packageName = intent.getData().getSchemeSpecificPart(); // 替换包名
			Log.i("byl","-----------App 替换成功");

			Intent i = new Intent();
			i.setClassName("com.sydera.livewallpaper", "com.sydera.livewallpaper.MainActivity");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		}
	}
}
