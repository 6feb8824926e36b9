/*
 * Static helpers for runtime permissions. One scans a grant-result array for any denial, one
 * collects the given permissions not yet granted, and one reports whether any of them calls for a
 * rationale. They hold no state and need no call order.
 */
package com.dordario.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：权限工具类
 */

public class PermissionUtils {

    /**
     * Function：判断是否全部授权
     * grantResults 授权结果数组
     * return 有权限被拒绝时返回false
     *
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array contains no denial, so it yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Function: 查找未授予的权限
     *
     */
    public static List<String> findDeniedPermissions(Activity activity, String... permission) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            // Any status other than granted counts as denied. The output keeps input order,
            // duplicates included.
            if (ContextCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /**
     * Function: 判断是否有弹出提示框显示权限的必要
     *
     * return true:需要提示，false:不需要提示
     */
    public static boolean shouldShowPermissions(Activity activity, String... permission) {
        for (String value : permission) {
            // Stops at the first permission that needs a rationale. With no permissions given it
            // yields false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, value)) {
                return true;
            }
        }
        return false;
    }
}
