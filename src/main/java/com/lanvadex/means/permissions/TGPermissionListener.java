/*
 * Told how the runtime permission request ended.
 */
package com.lanvadex.means.permissions;

import java.util.List;

public interface TGPermissionListener {
    void PermissionGranted();

    void PermissionCanceled(int requestCode);

    void PermissionDenied(int requestCode, List<String> deniedPermissions);

    void PermissionQuit();
}
