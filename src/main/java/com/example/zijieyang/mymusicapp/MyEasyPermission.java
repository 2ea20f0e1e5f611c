/*
 * Wraps runtime permission checks and requests for a support Activity or Fragment host that
 * implements PermissionCallbacks. requestPermissions either asks the system directly or first
 * shows a rationale dialog. The system result must then be passed into onRequestPermissionsResult,
 * which splits it into granted and denied lists, fires the matching callbacks and, when nothing
 * was denied, reflectively runs the host's own methods annotated with AfterPermissionGranted for
 * that request code.
 */
package com.example.zijieyang.mymusicapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EasyPermissions  工具类，简化了Android 6.0动态权限的申请
 */
public class MyEasyPermission {

    private static final String TAG = "EasyPermissions";



    /**
     * 检查权限是否通过
     *
     * @param perms 需要检查的权限集合
     * @return 如果权限集合全部通过，true,否则false
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // An empty perms array skips the loop and returns true; otherwise the loop stops at the
        // first permission that is not granted.
        boolean hasAllPermissions = true;
        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                hasAllPermissions = false;
                break;
            }
        }

        return hasAllPermissions;
    }

    /**
     * 请求权限的集合
     *
     * @param host        请求权限的对象Activity或者Fragment
     * @param rationale   dialog弹出的对话框的消息内容
     * @param requestCode 本次请求权限集合的RequestCode 请求该权限集合的特征值
     * @param perms       请求的权限集合
     */
    public static void requestPermissions(Object host, String rationale,
                                          int requestCode, String... perms) {
        // Uses the platform's OK and Cancel strings as the rationale dialog's button labels.
        requestPermissions(host, rationale, android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * 用于申请权限
     *
     * @param host           请求对象 可以为Activity or Fragment
     * @param rationale      dialog提示消息内容
     * @param positiveButton dialog确定按钮的bt string
     * @param negativeButton dialog取消按钮的bt string
     * @param requestCode    本次请求权限集合的RequestCode 请求该权限集合的特征值
     * @param perms          请求的权限集合
     */
    public static void requestPermissions(final Object host, String rationale,
                                          @StringRes int positiveButton,
                                          @StringRes int negativeButton,
                                          final int requestCode, final String... perms) {
        //检查host是否是合法的类型
        checkCallingObjectSuitability(host);
        // The cast cannot fail here because checkCallingObjectSuitability has already thrown for
        // any host that does not implement PermissionCallbacks.
        final PermissionCallbacks callbacks = (PermissionCallbacks) host;

        boolean shouldShowRationale = false;
        // The dialog is shown if any one permission needs a rationale; once the flag is true the
        // || stops further rationale queries.
        for (String perm : perms) {
            shouldShowRationale = shouldShowRationale || shouldShowRequestPermissionRationale(host, perm);
        }
        // The dialog is not cancelable, so back presses and outside taps do not close it; the user
        // must choose a button.
        if (shouldShowRationale) {
            new AlertDialog.Builder(getActivity(host)) //注意这里的activity context，如果该上下文为application将导致无法找到window token问题
                    .setMessage(rationale)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //dialog确定则申请权限
                            executePermissionsRequest(host, perms, requestCode);
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        // Cancel reports every requested permission as denied without asking the
                        // system.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //dialog 取消则权限申请失败的回调
                            callbacks.onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            executePermissionsRequest(host, perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object receiver) {
        checkCallingObjectSuitability(receiver);
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;

        //初始化存储数组
        List<String> grantPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        // grantResults is read at the same index as permissions. Example: permissions [CAMERA,
        // RECORD_AUDIO] with results [GRANTED, DENIED] gives granted [CAMERA] and denied
        // [RECORD_AUDIO]; both callbacks fire and no annotated method runs.
        for (int n = 0; n < permissions.length; n++) {
            String permission = permissions[n];
            if (grantResults[n] == PackageManager.PERMISSION_GRANTED) {
                grantPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }

        // Each callback fires only for a non-empty list, so an empty result array calls neither
        // and runs no annotated method.
        if (!grantPermissions.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, grantPermissions);
        }

        if (!deniedPermissions.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, deniedPermissions);
        }
        //判定已经授权的权限数组list，非空且deniedPermissions list 为空
        if (!grantPermissions.isEmpty() && deniedPermissions.isEmpty()) {
            // Runs after the granted callback and only when every permission in this result was
            // granted.
            runAnnotatedMethods(receiver, requestCode);
        }

    }

    private static boolean shouldShowRequestPermissionRationale(Object receiver, String perm) {
        if (receiver instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) receiver, perm);
        } else if (receiver instanceof Fragment) {
            return ((Fragment) receiver).shouldShowRequestPermissionRationale(perm);
        }
        return false;
    }

    /**
     * A Fragment host requests through the fragment, so the result is delivered to the fragment's
     * own onRequestPermissionsResult.
     */
    private static void executePermissionsRequest(Object host, String[] perms, int requestCode) {
        checkCallingObjectSuitability(host);
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        }
    }

    /**
     * 开启dialog的上下文
     *
     * @param object
     * @return
     */
    private static Activity getActivity(Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else {
            return null;
        }
    }

    /**
     * 查找宿主类中声明的、带有@AfterPermissionGranted注解且
     * requestCode相匹配的方法，并逐个调用。
     *
     * @param object
     * @param requestCode
     */
    private static void runAnnotatedMethods(Object object, int requestCode) {
        // getDeclaredMethods lists only methods declared by the host's own class, so annotated
        // methods inherited from a superclass are not found.
        Class clazz = object.getClass();
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(AfterPermissionGranted.class)) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                //验证request code 是否匹配，判定是否调用
                if (annotation.value() == requestCode) {
                    //检查方法参数是否符合要求
                    Class[] methodParameterTypes = method.getParameterTypes();
                    // Only methods without parameters are invoked; a matching annotated method
                    // that takes parameters makes this throw a RuntimeException.
                    if (methodParameterTypes == null || methodParameterTypes.length == 0) {
                        // Exceptions thrown inside the method arrive wrapped in
                        // InvocationTargetException and are logged, not rethrown, so the remaining
                        // matching methods still run.
                        try {
                            // Lets private annotated methods in the host be called.
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            //执行权限授予后需要执行的方法
                            method.invoke(object);
                        } catch (IllegalAccessException e) {
                            Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                        } catch (InvocationTargetException e) {
                            Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                        }
                    } else {
                        throw new RuntimeException("Cannot execute non-void method " + method.getName());
                    }
                }
            }

        }
    }

    /**
     * 检查调用宿主是否为Activity or Fragment and是否实现了PermissionCallBacks
     *
     * @param object
     */
    private static void checkCallingObjectSuitability(Object object) {
        // The type check comes first, so a host that is neither type gets this message even if it
        // also lacks PermissionCallbacks; only the support-library Fragment passes the Fragment
        // test.
        if (!(object instanceof Fragment || object instanceof Activity)) {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }
        if (!(object instanceof PermissionCallbacks)) {
            throw new IllegalArgumentException("Caller must implement PermissionCallbacks.");
        }
    }

    //回调接口
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * Because the interface extends OnRequestPermissionsResultCallback, the host also has
         * onRequestPermissionsResult, where the system result arrives to be passed to the static
         * onRequestPermissionsResult above.
         */
        public void onPermissionsGranted(int requestCode, List<String> perms);

        public void onPermissionsDenied(int requestCode, List<String> perms);
    }


}
