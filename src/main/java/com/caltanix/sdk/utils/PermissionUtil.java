/*
 * Checks and requests runtime permissions for an Activity. requestPermission copies the list and
 * asks findRequestPermission for those not yet granted; that method also requires each permission
 * to be declared in the app's manifest. The missing ones are then requested through a reflective
 * call to Activity.requestPermissions with REQUEST_CODE. A static counter allows at most three
 * such requests per process.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtil {

    public static int REQUEST_CODE = 1024;
    private static String TAG = "PermissionUtil";
    private static int REQUEST_PERMISSION_COUNT = 3;
    /**
     * Shared by all calls and decremented only when a request is actually sent, so after three
     * requests later calls return without asking.
     */
    private static int requestCount = REQUEST_PERMISSION_COUNT;

    /**
     * 检查权限
     *
     * @param activity
     * @param permissionName 权限名称   例如：Manifest.permission.READ_PHONE_STATE
     * @return
     */
    public static boolean checkPermission(Activity activity, String permissionName) {
        // Returns false for a null activity or an empty name, and otherwise checks against this
        // process's pid and uid.
        boolean isGranted = true;

        if (activity != null && !TextUtils.isEmpty(permissionName)) {

            if (activity.checkPermission(permissionName, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }

        } else {
            isGranted = false;
            Log.e(TAG, "checkpermission error : activity is null");
        }

        return isGranted;

    }

    /**
     * 判断权限是否是永久禁止
     *
     * @param activity
     * @param permissionName 需要检测的权限名称
     * @return false-->表示永久禁止了该权限 true-->表示还可以一直询问用户申请权限
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permissionName) {
        // Returns false for invalid input too, so false alone does not tell invalid input apart
        // from what the activity reports.
        boolean isNeedCheck = false;
        if (activity != null && !TextUtils.isEmpty(permissionName)) {
            isNeedCheck = activity.shouldShowRequestPermissionRationale(permissionName);
        } else {
            Log.e(TAG, "shouldShowRequestPermissionRationale error : activity is null");
        }

        return isNeedCheck;
    }

    /**
     * 请求权限
     *
     * @param context
     * @param permissions 框架请求的权限
     */
    public static void requestPermission(Context context, List<String> permissions) {


        if (context == null) {

            Log.e(TAG, "[requestPermission] context was null");

            return;
        }

        if (!(context instanceof Activity)) {
            Log.e(TAG, "[requestPermission] context must instanceof Activity");
            return;
        }

        Log.e(TAG, "[requestPermission]");


        // Requests are sent only when both the device and the app's target SDK are API 23 or
        // higher; otherwise the call only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {

                List<String> list = new ArrayList<String>();
                if (permissions != null && permissions.size() > 0) {
                    list.addAll(permissions);
                }


                List<String> lackPermissions = findRequestPermission(context, list);

                if (lackPermissions != null && !lackPermissions.isEmpty()) {

                    Log.e(TAG, "lackPermissions:" + lackPermissions);
                    // The limit is checked only after missing permissions are found, so a call
                    // where everything is already granted does not use up an attempt.
                    if (requestCount <= 0) {
                        return;
                    }
                    requestCount--;
                    // Any failure here, including the RuntimeException findRequestPermission
                    // throws for an undeclared permission, is caught below and only logged.
                    Class rootActivity = Class.forName("android.app.Activity");

                    String[] strings = lackPermissions.toArray(new String[lackPermissions.size()]);

                    Method requestPermissions = rootActivity.getDeclaredMethod("requestPermissions", String[].class, int.class);

                    requestPermissions.invoke(context, strings, REQUEST_CODE);
                }
            } catch (Exception e) {
                Log.e(TAG, "#unexcepted - requestPermission e:" + e.getMessage());
            }
        } else {
            Log.e(TAG, "Build.VERSION.SDK_INT < 23 && context.getApplicationInfo().targetSdkVersion < 23" + "[requestPermission]");
        }
    }

    /**
     * 找没有的权限
     *
     * @param context
     * @param permissions
     * @return
     */

    public static List<String> findRequestPermission(Context context, List<String> permissions) {

        // Returns an empty list when the package is not found or declares no permissions. context
        // must be an Activity, because it is cast for checkPermission.
        List<String> lackPermissions = new ArrayList<String>();

        List<String> mRequestPermissionsList = new ArrayList<String>();

        String packageName = context.getApplicationInfo().packageName;

        PackageInfo packageInfo = null;

        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // Scans all installed packages with their permissions to find this app's own entry and its
        // declared permissions.
        for (PackageInfo pi : installedPackages) {

            if (pi.packageName.equals(packageName)) {

                packageInfo = pi;

                break;

            }

        }


        if (packageInfo != null) {

            String[] requestedPermissions = packageInfo.requestedPermissions;

            Log.e(TAG, packageInfo.packageName);

            if (requestedPermissions != null) {
                if (requestedPermissions != null && requestedPermissions.length > 0) {

                    Collections.addAll(mRequestPermissionsList, requestedPermissions);

                    for (String permission : permissions) {

                        Log.e(TAG, "permission:" + permission);
                        if (mRequestPermissionsList.contains(permission)) {

                            if (!checkPermission((Activity) context, permission)) {
                                lackPermissions.add(permission);
                            }

                        } else {
                            // A permission that the app does not declare stops the whole check
                            // with an exception instead of being skipped.
                            throw new RuntimeException(permission + " permission not register in AndroidManifest");
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "packageinfo ==null");
        }


        return lackPermissions;
    }

}
