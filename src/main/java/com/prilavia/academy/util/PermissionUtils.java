/*
 * Routes permission requests from an Activity or support Fragment through a generated class named
 * after the caller plus "PermissionProxy", which gets allow, deny and rationale callbacks keyed by
 * requestCode. request finds the permissions not yet granted. If none are missing, or the platform
 * is below M, it calls allow at once. Otherwise it has the proxy show a rationale or asks the
 * system for the missing ones. The caller must forward onRequestPermissionsResult here with the
 * same requestCode; allow runs only when every result is granted, deny otherwise.
 */
package com.prilavia.academy.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.prilavia.academy.permission.PermissionProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 使用注解需要传入fragment或activity，然后由对应生成的PermissionProxy处理结果
 */

public class PermissionUtils {
    /*请求注解的权限，参数requestCode需要保证和onRequestPermissionsResult方法中是同一值
    * */
    public static void request(Activity activity, int requestCode, String... permission) {
        // The proxy is looked up before the version check, so a missing proxy class throws even on
        // versions that need no runtime request.
        PermissionProxy permissionProxy = getPermissionProxy(activity);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // 获取没有授权的权限
            List<String> deniedList = checkPermissions(activity, permission);
            // 如果没有授权，则需要先询问用户
            if (deniedList != null && deniedList.size() > 0){
                // 是否需要给用户解释
                boolean isRationale = false;
                for (String deniedPermission : deniedList) {
                    // The loop stops at the first denied permission for which the system suggests
                    // a rationale and the proxy reports one for this requestCode. If none
                    // qualifies, isRationale ends false.
                    isRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, deniedPermission)
                            && permissionProxy.isRationale(requestCode);
                    if(isRationale){
                        break;
                    }
                }
                // 需要向用户解释权限的重要性
                if (isRationale) {
                    permissionProxy.rationale(activity, requestCode);
                } else {
                    // Only the denied permissions are requested, and the answer arrives in
                    // onRequestPermissionsResult with this requestCode.
                    ActivityCompat.requestPermissions(activity, deniedList.toArray(new String[deniedList.size()]), requestCode);
                }
            } else {
                //如果授权了,执行任务
                permissionProxy.allow(activity,requestCode);
            }
        } else {
            //版本无需处理直接执行任务
            permissionProxy.allow(activity,requestCode);
        }
    }

    /*请求注解的权限，参数requestCode需要保证和onRequestPermissionsResult方法中是同一值
    * */
    public static void request(Fragment fragment, int requestCode, String... permission) {
        PermissionProxy permissionProxy = getPermissionProxy(fragment);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // 获取没有授权的权限
            List<String> deniedList = checkPermissions(fragment.getContext(), permission);
            // 如果没有授权，则需要先询问用户
            if (deniedList != null && deniedList.size() > 0){
                boolean isRationale = false;
                for (String deniedPermission : deniedList) {
                    // The rationale check and the request go through the fragment's host activity,
                    // so the fragment must be attached when request is called.
                    isRationale = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(),deniedPermission)
                            && permissionProxy.isRationale(requestCode);
                    if(isRationale){
                        break;
                    }
                }
                // 需要向用户解释权限的重要性
                if (isRationale) {
                    permissionProxy.rationale(fragment, requestCode);
                } else {//随后会有回调
                    // The request goes through the activity, so the answer reaches the activity's
                    // onRequestPermissionsResult, which must pass it to the fragment variant.
                    ActivityCompat.requestPermissions(fragment.getActivity(), deniedList.toArray(new String[deniedList.size()]), requestCode);
                }
            } else {
                //如果授权了,执行任务
                permissionProxy.allow(fragment,requestCode);
            }
        } else {
            //版本无需处理直接执行任务
            permissionProxy.allow(fragment,requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        PermissionProxy permissionProxy = getPermissionProxy(activity);
        boolean isAllGranted = grantResults.length > 0;
        // An empty grantResults leaves isAllGranted false, so deny is called.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            // 已经获权限，执行任务
            permissionProxy.allow(activity, requestCode);
        } else {
            // 未获取权限
            // 用户拒绝了权限
            permissionProxy.deny(activity, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        PermissionProxy permissionProxy = getPermissionProxy(fragment);
        // As in the activity variant, an empty result array counts as denied.
        boolean isAllGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            // 已经获权限，执行任务
            permissionProxy.allow(fragment, requestCode);
        } else {
            // 未获取权限
            // 用户拒绝了权限
            permissionProxy.deny(fragment, requestCode);
        }
    }

    private static PermissionProxy getPermissionProxy(Object activityOrFragment) {
        // For a caller whose canonical name is x.Main, this loads x.MainPermissionProxy through
        // reflection and its no-argument constructor.
        String className = activityOrFragment.getClass().getCanonicalName() + "PermissionProxy";
        try {
            Class Clz = Class.forName(className);
            return (PermissionProxy) Clz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Each lookup or instantiation failure is printed and then turned into this unchecked
        // exception, so callers never receive a null proxy.
        throw new IllegalStateException(className+"类未找到,请确认新增权限注解后项目是否重新编译");
    }

    /**
     * 返回所有尚未授权的权限
     */
    private static List<String> checkPermissions(Context context, String... permissions) {
        List<String> result = new ArrayList<>();

        for (String permiss : permissions) {
            // Permissions are checked one by one in the given order, and duplicates are kept. An
            // empty list means everything is granted.
            if(ContextCompat.checkSelfPermission(context, permiss) != PackageManager.PERMISSION_GRANTED){//不同意这个权限
                result.add(permiss);
            }
        }
        return result;
    }
}
