/*
 * Takes a video path, a set type and optional sound and transparency settings from the launching
 * intent, stores them in preferences, and then runs a permission chain chosen by setType. Type 0
 * leads to the live-wallpaper chooser, 1 to the floating overlay service, 2 to the call-screen
 * services and 3 to the camera wallpaper. Types 0 to 2 first need both storage permissions. Each
 * step either moves on, asks for runtime permissions (answered in onRequestPermissionsResult), or
 * opens a settings page and finishes the activity. Types 1 and 2 end in a sound dialog whose
 * buttons call finishSetup, which starts the matching service.
 */
package com.dordario.plue;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.dordario.manager.PermissionUtils;
import com.dordario.util.PermissionChecker;
import com.dordario.util.PermissionDialog;
import com.dordario.util.PrefsUtil;
import com.dordario.util.ToastUtil;
import com.dordario.util.WallpaperHelper;
import com.dordario.call.service.CallFloatService;
import com.dordario.call.service.SetCallService;
import com.dordario.service.CameraLiveWallpaper;
import com.dordario.service.FloatingVideoService;
import com.dordario.service.LiveWallpaperService;
import com.dordario.view.WallSoundDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final int overlayRequestCode = 1022;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other code there
     * is treated as a failure.
     */
    private final int permissionRequestCode = 1024;
    /**
     * Request code for the wallpaper chooser; onActivityResult uses it to check whether this app's
     * wallpaper was actually applied.
     */
    private int wallpaperRequestCode = 100;
    private int cameraRequestCode = 101;
    private WallSoundDialog soundDialog;
    private PermissionDialog permissionDialog;
    private String videoPath;
    private int videoSound;
    private int desktopVideoSound;
    private float transValue;
    private boolean overlayPending = true;
    /**
     * Stays -1 unless the intent carries videoPath; with -1, checkPermissions matches no branch,
     * so nothing further happens.
     */
    private int setType = -1;
    /**
     * Each check replaces this list with the permissions still denied; requestMissingPermissions
     * and showPermissionTip read whichever list was stored last.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    /**
     * Returns false on the first denied entry; an empty array, as from an interrupted request,
     * counts as all granted.
     */
    private boolean allGranted(int[] results) {
        for (int r : results) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used only on the show_permission path; any key other than search, or cancelling the dialog,
     * finishes the activity.
     */
    private void showPermissionDialog(int code) {
        permissionDialog = new PermissionDialog(MainActivity.this, code);
        permissionDialog.show();
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // the search key is swallowed, any other key closes the screen
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                finish();
                return false;
            }
        });
        permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * First stage of the chain: types 0 to 2 need read and write storage before
     * checkNextPermissionGroup; type 3 needs the camera before openCameraWallpaper.
     */
    private void checkPermissions() {
        if (setType >= 0 && setType < 3) {
            pendingPermissions.clear();
            pendingPermissions = PermissionUtils.findDeniedPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (pendingPermissions.size() == 0) {
                checkNextPermissionGroup();
            } else {
                requestMissingPermissions();
            }
        } else if (setType == 3) {
            pendingPermissions.clear();
            pendingPermissions = PermissionUtils.findDeniedPermissions(this, Manifest.permission.CAMERA);
            if (pendingPermissions.size() == 0) {
                openCameraWallpaper();
            } else {
                requestMissingPermissions();
            }
        }
    }

    /**
     * Does nothing below API 23, where runtime requests do not exist, or when nothing is pending;
     * in those cases no result callback follows.
     */
    private void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pendingPermissions.size() > 0) {
            String[] perms = new String[pendingPermissions.size()];
            pendingPermissions.toArray(perms);
            requestPermissions(perms, permissionRequestCode);
        }
    }

    /**
     * Second stage, reached once storage is granted. Type 0 checks storage again and opens the
     * chooser; type 1 goes to the overlay checks. Type 2 needs four call and contact permissions,
     * and if any is missing it finishes and shows a hint instead of requesting them.
     */
    private void checkNextPermissionGroup() {
        if (setType == 0) {
            pendingPermissions.clear();
            pendingPermissions = PermissionUtils.findDeniedPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (pendingPermissions.size() == 0) {
                openWallpaperChooser();
            } else {
                requestMissingPermissions();
            }
        } else if (setType == 1) {
            checkOverlayPermission();
        } else if (setType == 2) {
            pendingPermissions.clear();
            pendingPermissions = PermissionUtils.findDeniedPermissions(this,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
            if (pendingPermissions.size() == 0) {
                checkCallPermissions();
            } else {
                finish();
                showPermissionTip();
            }
        }
    }

    private void openCameraWallpaper() {
        CameraLiveWallpaper.launchAsWallpaper(this);
        finish();
    }

    /**
     * On API 16 and above the chooser opens with LiveWallpaperService preselected; older releases
     * only get the generic chooser action. The outcome arrives in onActivityResult under
     * wallpaperRequestCode.
     */
    private void openWallpaperChooser() {
        WallpaperHelper.prepareLiveWallpaper(MainActivity.this);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
        } else {
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        }
        startActivityForResult(intent, wallpaperRequestCode);
    }

    /**
     * On API 23 and above, the system overlay grant is checked first and then the helper's
     * float-window check. The first check that fails opens its settings page, shows a toast and
     * finishes, so the user has to start again after granting. Below API 23 the sound dialog shows
     * at once.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                PermissionChecker.requestOverlayPermission(this);
                ToastUtil.show(this, "请开启骑士视频桌面插件最上层显示权限");
                finish();
            } else if (!PermissionChecker.hasFloatWindowPermission(this)) {
                PermissionChecker.openPermissionSettings(this);
                ToastUtil.show(this, "请开启骑士视频桌面插件悬浮窗权限");
                finish();
            } else {
                showSoundDialog();
            }
        } else {
            showSoundDialog();
        }
    }

    /**
     * Same pattern as checkOverlayPermission, but notification-listener access for this package is
     * checked first, then the overlay grant, then the float window.
     */
    private void checkCallPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionChecker.isNotificationListenerEnabled(this, getPackageName())) {
                PermissionChecker.openNotificationListenerSettings(this);
                finish();
                ToastUtil.show(this, "请开启骑士视频桌面和插件通知使用权");
            } else if (!Settings.canDrawOverlays(this)) {
                PermissionChecker.requestOverlayPermission(this);
                finish();
                ToastUtil.show(this, "请开启骑士视频桌面和插件最上层显示权限");
            } else if (!PermissionChecker.hasFloatWindowPermission(this)) {
                PermissionChecker.openPermissionSettings(this);
                finish();
                ToastUtil.show(this, "请开启骑士视频桌面和插件悬浮窗权限");
            } else {
                showSoundDialog();
            }
        } else {
            showSoundDialog();
        }
    }

    /**
     * Shows only one toast, for the first missing permission in this order. For example, with
     * CALL_PHONE and READ_CONTACTS both denied, only the calling hint appears.
     */
    private void showPermissionTip() {
        if (pendingPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            ToastUtil.show(this, "请开启骑士视频桌面和插件的获取手机信息权限");
        } else if (pendingPermissions.contains(Manifest.permission.CALL_PHONE)) {
            ToastUtil.show(this, "请开启骑士视频桌面和插件的拨打电话权限");
        } else if (pendingPermissions.contains(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            ToastUtil.show(this, "请开启骑士视频桌面和插件的监听电话权限");
        } else if (pendingPermissions.contains(Manifest.permission.READ_CONTACTS)) {
            ToastUtil.show(this, "请开启骑士视频桌面和插件的联系人权限");
        }
    }

    /**
     * Reached only from the sound dialog buttons. Type 1 stops any running FloatingVideoService
     * and starts it again, so the overlay is rebuilt from the stored path and alpha. Type 2 stops
     * CallFloatService and starts SetCallService.
     */
    private void finishSetup() {
        finish();
        if (setType == 1) {
            FloatingVideoService.stopFloatingVideo();
            Intent service = new Intent(this, FloatingVideoService.class);
            startService(service);
            ToastUtil.show(this, "设置成功");
            PrefsUtil.putBoolean("is_show_trans_theme", true);
        } else if (setType == 2) {
            Intent showIntent = new Intent(this, CallFloatService.class);
            stopService(showIntent);
            Intent intent = new Intent(this, SetCallService.class);
            startService(intent);
            ToastUtil.show(this, "设置成功");
        }
        // Sent for every set type after the service work, with a fixed close action.
        Intent desktopIntent = new Intent();
        desktopIntent.setAction("com.sydera.gimeiwallper.CLOSE_ACTIVITY");
        sendBroadcast(desktopIntent);
    }

    /**
     * soundDialog is created only on the non-permission path of onCreate, so this must not run
     * after showPermissionDialog. The dialog type is always 2 here.
     */
    private void showSoundDialog() {
        soundDialog.show();
        soundDialog.setSoundPath(videoPath);
        soundDialog.setType(2);
        soundDialog.playShakeAnimation();
        soundDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // the search key is swallowed, any other key closes the screen
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                finish();
                return false;
            }
        });
        soundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Sent only after onActivityResult confirms this app's live wallpaper is running.
     */
    public void sendDesktopBroadcast() {
        Intent desktopIntent = new Intent();
        desktopIntent.setAction("com.sydera.gimeiwallper.TO_DESKTOP");
        sendBroadcast(desktopIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes whether or not the user applied the wallpaper; only when the
        // helper finds it running is it recorded and the broadcast sent.
        if (requestCode == wallpaperRequestCode) {
            finish();
            boolean isCurrent = WallpaperHelper.isLiveWallpaperRunning(MainActivity.this, getPackageName());
            if (isCurrent) {
                WallpaperHelper.onLiveWallpaperSet(MainActivity.this);
                sendDesktopBroadcast();
            }
        }
        if (requestCode == overlayRequestCode) {
            overlayPending = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Close stores 0 and show stores 1. Type 0 writes desktop_video_sound and every other type
        // writes video_sound. Both buttons dismiss the dialog and then run finishSetup.
        switch (v.getId()) {
            case R.id.dialog_sound_close:
                if (setType == 0) {
                    PrefsUtil.putInt("desktop_video_sound", 0);
                } else {
                    PrefsUtil.putInt("video_sound", 0);
                }
                soundDialog.dismiss();
                finishSetup();
                break;
            case R.id.dialog_sound_show:
                if (setType == 0) {
                    PrefsUtil.putInt("desktop_video_sound", 1);
                } else {
                    PrefsUtil.putInt("video_sound", 1);
                }
                soundDialog.dismiss();
                finishSetup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The show_permission path skips all setup and never creates soundDialog.
        if (getIntent().hasExtra("show_permission")) {
            showPermissionDialog(getIntent().getIntExtra("show_permission", 0));
        } else {
            soundDialog = new WallSoundDialog(this);
            // setType is read only together with videoPath; if videoPath is present without
            // setType, type 0 (wallpaper) is used.
            if (getIntent().hasExtra("videoPath")) {
                videoPath = getIntent().getStringExtra("videoPath");
                setType = getIntent().getIntExtra("setType", 0);
            }
            // Each optional extra goes straight into preferences, where the services read it when
            // they start.
            if (getIntent().hasExtra("videoSound")) {
                videoSound = getIntent().getIntExtra("videoSound", 0);
                PrefsUtil.putInt("video_sound", videoSound);
            }
            if (getIntent().hasExtra("desktopVideoSound")) {
                desktopVideoSound = getIntent().getIntExtra("desktopVideoSound", 0);
                PrefsUtil.putInt("desktop_video_sound", desktopVideoSound);
            }
            if (getIntent().hasExtra("transValue")) {
                transValue = getIntent().getFloatExtra("transValue", 0);
                PrefsUtil.putFloat("video_trans_value", transValue);
            }
            if (getIntent().hasExtra("isShowCall")) {
                PrefsUtil.putBoolean("is_show_call_video", getIntent().getBooleanExtra("isShowCall", true));
            }
            // Each type has its own path key: the wallpaper reads video_path and the overlay reads
            // trans_theme_path. Type 3 stores no path.
            if (setType == 0) {
                PrefsUtil.putString("video_path", videoPath);
            } else if (setType == 1) {
                PrefsUtil.putString("trans_theme_path", videoPath);
            } else if (setType == 2) {
                PrefsUtil.putString("call_video_path", videoPath);
            }
            checkPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When everything is granted, the chain continues by type: type 2 re-enters
     * checkNextPermissionGroup, which now reaches the call-permission check. Any denial, or an
     * unmatched request code, shows a toast, opens the app's permission settings and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode && allGranted(grantResults)) {
            if (setType == 0) {
                openWallpaperChooser();
            } else if (setType == 1) {
                checkOverlayPermission();
            } else if (setType == 2) {
                checkNextPermissionGroup();
            } else if (setType == 3) {
                openCameraWallpaper();
            }
        } else {
            ToastUtil.show(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            PermissionChecker.openPermissionSettings(this);
            finish();
        }
    }
}
