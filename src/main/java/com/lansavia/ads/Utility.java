package com.lansavia.ads;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {

    /**
     * True when the permission is granted to the app.
     */
    public static boolean DoesPermissionExist(Context context, String permission) {
        // Outside an IPC call this checks only the app's own grants.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
