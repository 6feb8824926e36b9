/*
 * Shows a dialog listing the permissions the app needs, each with a status label that opens the
 * matching system screen. onCreate sets the content view, then bindViews wires the clicks and
 * hides the notification and phone rows unless mode is 0. updateStatus then sets each label from
 * PermissionChecker, Settings.canDrawOverlays and checkSelfPermission. Every click dismisses the
 * dialog and finishes the host activity, so the labels are refreshed only when a new dialog is
 * created.
 */
package com.dordario.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.plue.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends Dialog implements View.OnClickListener {
	private TextView noticeText, callText, floatText, topText;
	private Activity activity;
	/**
	 * 0 shows the notification and phone-permission rows; any other value hides them.
	 */
	private int mode = 0;
	private RelativeLayout noticeLayout, callLayout;
	/**
	 * Only its size is read, to choose the phone row's label.
	 */
	private List<String> pendingPermissions = new ArrayList<>();

	public PermissionDialog(Activity activity, int mode) {
		this(activity, mode, R.style.dialog_style);
	}

	public PermissionDialog(Activity activity, int mode, int themeResId) {
		super(activity, themeResId);
		this.activity = activity;
		this.mode = mode;
		// requestWindowFeature has to run before setContentView, which onCreate calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void bindViews() {
		callLayout = findViewById(R.id.relaCall);
		noticeLayout = findViewById(R.id.relaNotice);
		noticeText = findViewById(R.id.txtOpenNotice);
		callText = findViewById(R.id.txtOpenCall);
		floatText = findViewById(R.id.txtOpenFloat);
		topText = findViewById(R.id.txtOpenTop);

		findViewById(R.id.btnOk).setOnClickListener(this);
		floatText.setOnClickListener(this);
		topText.setOnClickListener(this);
		noticeText.setOnClickListener(this);
		callText.setOnClickListener(this);

		if (mode == 0) {
			noticeLayout.setVisibility(View.VISIBLE);
			callLayout.setVisibility(View.VISIBLE);
		} else {
			noticeLayout.setVisibility(View.GONE);
			callLayout.setVisibility(View.GONE);
		}
		// Runs after the views are found, because every label it sets comes from those lookups.
		updateStatus();
	}

	private void updateStatus() {
		if (PermissionChecker.isNotificationListenerEnabled(activity, activity.getPackageName())) {
			noticeText.setText("已开启");
		} else {
			noticeText.setText("去开启");
		}
		collectPendingPermissions();

		// Settings.canDrawOverlays exists only from API 23; below that, topText keeps its layout
		// text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean canDraw = Settings.canDrawOverlays(activity);
			if (!canDraw) {
				topText.setText("去开启");
			} else {
				topText.setText("已开启");
			}
		}

		if (PermissionChecker.hasFloatWindowPermission(activity)) {
			floatText.setText("已开启");
		} else {
			floatText.setText("去开启");
		}
	}

	private void collectPendingPermissions() {
		// Runtime permission checks exist only from API 23; below that, nothing is added and
		// callText keeps its layout text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity
					.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
			}
			if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				pendingPermissions.add(Manifest.permission.CALL_PHONE);
			}

			if (activity
					.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
				pendingPermissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
			}
			if (activity
					.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				pendingPermissions.add(Manifest.permission.READ_CONTACTS);
			}
			// The row reads as enabled only when all four permissions are granted. Missing just
			// READ_CONTACTS still shows the not-yet-enabled label.
			if (pendingPermissions.size() > 0) {
				callText.setText("去开启");
			} else {
				callText.setText("已开启");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each branch that opens a settings screen does so before dismissing and finishing, so the
		// user lands on that screen.
		case R.id.btnOk:
			this.dismiss();
			activity.finish();
			break;
		case R.id.txtOpenFloat:
			PermissionChecker.openPermissionSettings(activity);
			this.dismiss();
			activity.finish();
			break;
		case R.id.txtOpenTop:
			PermissionChecker.requestOverlayPermission(activity);
			this.dismiss();
			activity.finish();
			break;
		case R.id.txtOpenNotice:
			PermissionChecker.openNotificationListenerSettings(activity);
			this.dismiss();
			activity.finish();
			break;
		// The phone row opens the same settings screen as the float row.
		case R.id.txtOpenCall:
			PermissionChecker.openPermissionSettings(activity);
			this.dismiss();
			activity.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_dialog_layout);
		bindViews();
	}
}
