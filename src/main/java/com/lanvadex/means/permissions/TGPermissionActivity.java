/*
 * Runs the runtime permission request on its own screen. On create and on every restart it asks
 * TGPermissionUtil to request whatever is still denied. When the system returns results, it sends
 * them to the listener held by the shared TGPermissionUtil instance. A denial under request code
 * 200 shows the missing-permission dialog and keeps this activity open. Every other outcome ends
 * in finish() with the transition animation turned off.
 */
package com.lanvadex.means.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TGPermissionActivity extends Activity {

    /**
     * Copied from TGPermissionUtil on each result, so it is the listener most recently passed to
     * initPermissionUtil, or null.
     */
    private TGPermissionListener mPermissionListener;

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids turn off the exit animation, so closing this host screen shows no
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("hoban", "onCreate() mPermissionListener: "+(mPermissionListener == null));
        setContentView(TGHelper.getLayoutId(this, "activity_permission"));
        overridePendingTransition(0, 0);
        // If nothing is denied, requestPermission reports success and finishes this activity at
        // once, so the layout may never stay visible.
        TGPermissionUtil.getInstance().requestPermission(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("PermissionActivity", "onDestroy()*********");
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //有权限未授予时回调监听，请求码为200时提示缺失权限，否则关闭页面
        mPermissionListener = TGPermissionUtil.getInstance().getPermissionListener();
        if (!TGPermissionUtil.getInstance().hasAllPermissionsGranted(grantResults)) {
            // True when at least one permission may still be asked again, so this branch handles a
            // plain refusal; the else branch covers permissions the system will no longer prompt
            // for.
            if (TGPermissionUtil.getInstance().shouldShowRequestPermissionRationale(this, permissions)) {
                if (mPermissionListener != null) {
                    mPermissionListener.PermissionCanceled(requestCode);
                }
                List<String> deniedPermissions = new ArrayList<String>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (mPermissionListener != null) {
                    // 权限被取消
                    if (requestCode == 200) {
                        TGPermissionUtil.getInstance().showMissingPermissionDialog(this, deniedPermissions, mPermissionListener);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                // 权限被禁用
                if (permissions.length != grantResults.length) {
                    return;
                } else {
                    List<String> deniedPermissions = new ArrayList<String>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            deniedPermissions.add(permissions[i]);
                        }
                    }
                    if (mPermissionListener != null) {
                        // 权限被禁用
                        mPermissionListener.PermissionDenied(requestCode, deniedPermissions);
                        // Only code 200, which requestPermission always uses, keeps the activity
                        // alive behind the dialog; the dialog's buttons then decide whether it
                        // finishes.
                        if (requestCode == 200) {
                            TGPermissionUtil.getInstance().showMissingPermissionDialog(this, deniedPermissions, mPermissionListener);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        } else {
            // 权限通过
            if (mPermissionListener != null) {
                mPermissionListener.PermissionGranted();
            }
            // Also reached for an empty grantResults array, since hasAllPermissionsGranted returns
            // true when no entry is denied.
            finish();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back, for example from the settings page the dialog opened, so
        // permissions are checked again and the flow either prompts again or reports success.
        TGPermissionUtil.getInstance().requestPermission(this);
    }

}
