package com.yl.camscanner.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for one runtime permission at a time. The answer comes back through the activity's
 * onRequestPermissionsResult under the request code given here.
 */
public class PermissionHelp {

    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        return checkPermission(activity, permission, requestCode, true);
    }

    /**
     * Returns true when the permission is already granted and check is set. Otherwise asks the
     * system under requestCode and returns false. With check false it asks even when the
     * permission is granted, so that the answer still arrives and a chain of steps goes on.
     */
    public static boolean checkPermission(Activity activity, String permission, int requestCode, boolean check) {
        if (check && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
