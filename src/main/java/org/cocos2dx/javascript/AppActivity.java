/*
 * The game's activity, the app's start. It shows a welcome image until the script clears it,
 * reads the kpid meta-data of the manifest, and asks for the runtime permissions; quitting the
 * permission request ends the game. SdkManager reaches the SDK through the statics here.
 */
package org.cocos2dx.javascript;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvadex.means.permissions.TGPermissionListener;
import com.lanvadex.means.permissions.TGPermissionUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.List;

/**
 * The game activity also serves as the static entry point for the SDK. sGameClient is set in
 * onCreate, so the static methods here only work once the activity has been created.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    public static AppActivity sGameClient;
    public static int sIsShowExitLayer = 0;
    /**
     * Stays empty if the package lookup fails before the kpid meta-data is read.
     */
    public static String sKpid = "";
    public static boolean mSdkInitSuccess = false;
    private ImageView welcomeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sGameClient = this;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf accepts any meta-data type, so a numeric kpid arrives as its decimal
            // text.
            sKpid = String.valueOf(info.metaData.get("kpid"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "kpid unreadable", e);
        }
        // The welcome image is laid over the game view at full size; CENTER_CROP fills the screen
        // without distortion until clearWelcomeImage removes it.
        welcomeImage = new ImageView(this);
        welcomeImage.setImageResource(R.drawable.welcome);
        welcomeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addContentView(welcomeImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The listener is registered before startRequestPermissions so that the results of that
        // request reach it. Only PermissionQuit acts; the other three callbacks just log.
        TGPermissionUtil.getInstance().initPermissionUtil(new TGPermissionListener() {
            @Override
            public void PermissionGranted() {
                Log.i(TAG, "permissions granted");
            }

            @Override
            public void PermissionCanceled(int requestCode) {
                Log.i(TAG, "permissions canceled: " + requestCode);
            }

            @Override
            public void PermissionDenied(int requestCode, List<String> deniedPermissions) {
                Log.i(TAG, "permissions denied: " + deniedPermissions);
            }

            @Override
            public void PermissionQuit() {
                Log.i(TAG, "permission request quit, game ends");
                // Finishing this activity closes the game screen when the player backs out of the
                // permission request.
                finish();
            }
        });
        TGPermissionUtil.getInstance().startRequestPermissions(this);
    }

    public static void clearWelcomeImage() {
        // Posted to the UI thread because the view tree may only be changed there, whatever thread
        // calls this.
        sGameClient.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView image = sGameClient.welcomeImage;
                // The parent check turns a second call into a no-op once the image is already
                // gone.
                if (image.getParent() != null) {
                    ((ViewGroup) image.getParent()).removeView(image);
                }
            }
        });
    }
}
