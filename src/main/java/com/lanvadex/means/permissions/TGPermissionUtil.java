/*
 * Handles runtime checks for two dangerous permissions, READ_PHONE_STATE and
 * WRITE_EXTERNAL_STORAGE, but only those the app declares in its manifest. A single shared
 * instance holds the listener set by initPermissionUtil. On Android M and above,
 * startRequestPermissions launches TGPermissionActivity, whose lifecycle calls requestPermission
 * and whose result handler uses the check helpers and the missing-permission dialog. Below M the
 * listener is told at once that permissions are granted. The dialog either quits through the
 * listener or opens the app's system settings page, and the activity then requests again when it
 * restarts.
 */
package com.lanvadex.means.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TGPermissionUtil {
    private static TGPermissionUtil instance;
    /**
     * Guards lazy creation in getInstance; it is taken on every call, not just the first.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Shared by every caller of the singleton; it must be set with initPermissionUtil before
     * startRequestPermissions, or no callback fires.
     */
    private TGPermissionListener mPermissionListener;

    /**
     * 获取清单中申请的危险权限
     *
     * @return String[]
     */
    private String[] getDangerousPermissionArrayInManifest(Context context) {
        String[] permissionsInManifest = getPermissionArrayInManifest(context);
        // A failed package lookup gives null, which becomes an empty array, so nothing is
        // requested and success is reported.
        if (permissionsInManifest == null) {
            return new String[]{};
        }
        // Only manifest entries that also appear in this list survive the filter below.
        String[] dangerousPermissionsArray = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        int permissionsLen = permissionsInManifest.length;
        if (permissionsLen > 0) {
            List<String> permissionsInManifestList = new ArrayList<String>(Arrays.asList(permissionsInManifest));
            List<String> dangerousPermissionsList = new ArrayList<String>(Arrays.asList(dangerousPermissionsArray));
            // Loops over the original array while removing from the copy, so removals do not shift
            // the loop index. Example: manifest [INTERNET, READ_PHONE_STATE] leaves
            // [READ_PHONE_STATE].
            for (int i = 0; i < permissionsLen; i++) {
                if (!dangerousPermissionsList.contains(permissionsInManifest[i])) {
                    permissionsInManifestList.remove(permissionsInManifest[i]);
                }
            }
            return permissionsInManifestList.toArray(new String[]{});
        } else {
            return permissionsInManifest;
        }
    }

    /**
     * 获取所有没授权的权限列表
     */
    private String[] getPermissionAllDenied(Activity activity, String[] permissions) {
        List<String> permissionList = new ArrayList<String>(Arrays.asList(permissions));
        for (String p : permissions) {
            // Granted permissions are removed, so the result keeps the input order of those still
            // missing; an empty input gives an empty result.
            if (ActivityCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                permissionList.remove(p);
            }
        }
        return permissionList.toArray(new String[]{});
    }


    /**
     * 获取自己申请的权限列表
     */
    private String[] getPermissionArrayInManifest(Context context) {
        PackageInfo packageInfo;
        String[] permissions = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, and the caller treats
            // that the same as a failed lookup.
            permissions = packageInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * 准备好跳转系统设置
     */
    private void startAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back
        // stack and the recents list, so going back lands on the permission activity, which then
        // restarts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * 返回实例
     *
     * @return TGPermissionUtil
     */
    public static TGPermissionUtil getInstance() {
        try {
            lock.lock();
            if (instance == null) {
                instance = new TGPermissionUtil();
            }
        } finally {
            lock.unlock();
        }
        return instance;
    }

    /**
     * 返回权限监听对象
     *
     * @return TGPermissionListener
     */
    public TGPermissionListener getPermissionListener() {
        return this.mPermissionListener;
    }

    /**
     * 判断是否有所有权限
     *
     * @return boolean
     */
    protected boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // A single denial returns false; an empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化权限
     */
    public void initPermissionUtil(TGPermissionListener listener) {
        this.mPermissionListener = listener;
    }

    /**
     * 申请权限
     */
    protected void requestPermission(Activity activity) {
        String[] permissionsInManifest = getDangerousPermissionArrayInManifest(activity);
        String[] deniedPermissions = getPermissionAllDenied(activity, permissionsInManifest);
        if (deniedPermissions.length > 0) {
            // Code 200 is the value onRequestPermissionsResult checks before it shows the
            // missing-permission dialog.
            ActivityCompat.requestPermissions(activity, deniedPermissions, 200);
        } else {
            if (mPermissionListener != null) {
                mPermissionListener.PermissionGranted();
            }
            // After success is reported the host activity closes with no animation; this path also
            // runs on restart once the user has granted everything in settings.
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 匹配是否有请求权限
     *
     * @return boolean
     */
    protected boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Returns true as soon as any one permission returns true, so a mix of refused and
        // permanently blocked permissions takes the refused branch.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示缺失权限提示:系统的用户权限申请时，权限已经被取消
     */
    protected void showMissingPermissionDialog(final Activity activity, final List<String> permissionList, final TGPermissionListener permissionListener) {
        final Dialog permissionDialog = new Dialog(activity, TGHelper.getResStyle(activity, "Theme.NormalDialogStyle"));
        View view = View.inflate(activity, TGHelper.getLayoutId(activity, "dialog_permission"), null);
        TextView cancelView = (TextView) view.findViewById(TGHelper.getResId(activity, "permission_cancel"));
        TextView confirmView = (TextView) view.findViewById(TGHelper.getResId(activity, "permission_confirm"));
        permissionDialog.setContentView(view);
        // Taps outside cannot dismiss the dialog, which leaves only the two buttons and the back
        // key.
        permissionDialog.setCanceledOnTouchOutside(false);

        Window window = permissionDialog.getWindow();  //得到dialog的窗体
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();  //设置window属性
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //判断当前界面是竖屏还是横屏
            // The width is a share of the display width: a 1080-pixel portrait display gives 864,
            // and a 2340-pixel landscape one gives 936.
            layoutParams.width = (int) (display.getWidth() * 0.4);    //dialog宽度为全屏的40%
        } else {
            layoutParams.width = (int) (display.getWidth() * 0.8);    //dialog宽度为全屏的80%
        }
        layoutParams.gravity = Gravity.CENTER;  //中心显示
        layoutParams.alpha = 1.0f;  //透明度
        layoutParams.dimAmount = 0.3f;   //背景变暗程度
        window.setAttributes(layoutParams);  // 设置属性
        permissionDialog.show();

        //用户点击取消退出游戏
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting tells the listener before closing the host activity, which ends this
                // request flow.
                if (permissionListener != null) {
                    permissionListener.PermissionQuit();
                }
                permissionDialog.dismiss();
                activity.finish();
            }
        });

        //用户点击确定准备跳转系统设置
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity stays open, so its onRestart runs the request again when the
                // user returns from settings.
                permissionDialog.dismiss();
                startAppSettings(activity);
            }
        });

        //返回键取消退出游戏
        permissionDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back acts like cancel; returning true consumes the key, so the dialog's default
                // back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回键
                    if (permissionListener != null) {
                        permissionListener.PermissionQuit();
                    }
                    dialog.dismiss();
                    activity.finish();
                    return true;
                }
                // Other keys fall through to the dialog's default handling.
                return false;
            }
        });
    }

    /**
     * 根据版本判断使用哪种权限申请规则，并回调
     */
    public void startRequestPermissions(Activity activity) {
        Log.e("", "requestPermission() Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        // Runtime permissions exist only from Android M; earlier versions grant declared
        // permissions at install time, so success is reported without showing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(activity, TGPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            if (mPermissionListener != null) {
                mPermissionListener.PermissionGranted();
            }
        }
    }

}
