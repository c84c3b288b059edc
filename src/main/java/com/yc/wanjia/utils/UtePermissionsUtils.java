/*
 * Builds the location permission lists an activity should request and checks the foreground pair
 * through RxPermissions. The background list adds ACCESS_BACKGROUND_LOCATION only on Android 10
 * (API 29) and later, since that permission exists only from that level. The class keeps no state
 * beyond its lazily created singleton.
 */
package com.yc.wanjia.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.tbruyelle.rxpermissions.RxPermissions;

public class UtePermissionsUtils {

    private static UtePermissionsUtils instance;

    public static UtePermissionsUtils getInstance() {
        if (instance == null) {
            instance = new UtePermissionsUtils();
        }
        return instance;
    }

    private UtePermissionsUtils() {
    }

    /**
     * 定位权限，需要的
     */
    public String[] locationPermissionsForeground() {
        // A new array on each call, so a caller may change it without affecting later calls.
        String[] permissionsForeground =
                {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
        return permissionsForeground;
    }

    /**
     * 后台定位权限，需要的
     */
    public String[] locationPermissionsBackground() {
        String[] permissionsBackground;
        // Below API 29 the background list equals the foreground one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionsBackground =
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    };
        } else {
            permissionsBackground =
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };
        }
        return permissionsBackground;
    }

    /**
     * 定位权限前台，判断是否获取
     */
    public boolean checkPermissionLocationForeground(Activity mActivity) {
        // True only when both fine and coarse are granted; background location is not checked, and
        // each call wraps the activity in a new RxPermissions.
        boolean isFineLocation = new RxPermissions(mActivity).isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isCoarseLocation = new RxPermissions(mActivity).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        return isFineLocation && isCoarseLocation;
    }
}
