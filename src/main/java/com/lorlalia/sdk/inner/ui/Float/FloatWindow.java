/*
 * Adds a draggable 50dp logo as an application panel window over an attached activity, separate
 * from FloatBall. attach() must run before anything else: it reads the screen size, creates the
 * handler, builds a RelativeLayout that holds a circle image and a logo image, adds it to the
 * activity's WindowManager, and schedules docking two seconds later. Touches move the window. On
 * release it snaps to the left or right edge and schedules docking again, which pulls the images
 * partly off the edge unless a drag is under way. A click opens a landscape or portrait menu
 * activity chosen by OrientationConfig.orientation.
 */
package com.lorlalia.sdk.inner.ui.Float;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.ui.OrientationConfig;
import com.lorlalia.sdk.inner.ui.Activity.MenuLandActivity;
import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;
import com.lorlalia.sdk.inner.ui.floatmenu.DpUtils;
import com.lorlalia.sdk.inner.utils.PackageUtils;
import com.lorlalia.sdk.inner.utils.ResUtils;

/**
 * @className: FloatWindow
 * @description: 悬浮窗
 */
public class FloatWindow implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

    WindowManager mWindowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * The constructor needs no activity, so the singleton can exist before attach() is called.
     */
    static FloatWindow instance;

    Activity activity;
    int screenWidth;
    int screenHeight;

    private ImageView logoView;
    private ImageView circleView;
    private FrameLayout frameLayout;
    private RelativeLayout rootView;

    private RelativeLayout.LayoutParams rootParams;

    private Handler handler;

    /**
     * Marks a dock request. The posted runnables build messages with this value and pass them
     * straight to handleMessage rather than through the queue.
     */
    private final int dockMessageWhat = 100;

    /**
     * True from ACTION_DOWN to ACTION_UP; while it is set, handleMessage skips docking.
     */
    private boolean dragging;
    /**
     * Set on ACTION_UP; its false default makes the first dock pull toward the left edge.
     */
    private boolean isRight = false;

    private boolean isTop = true;
    private float downX;
    private float downY;

    public FloatWindow() {
        super();
        dragging = false;
    }

    public static FloatWindow getInstance() {
        if (instance == null) {
            instance = new FloatWindow();
        }
        return instance;
    }

    private void initWindowParams() {
        layoutParams = new WindowManager.LayoutParams();
        // The cutout mode field exists only from API 28, so the guard keeps older devices from
        // touching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Touches outside the panel still reach the activity, and focus stays with the activity.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = 0;
        // The window starts at the left edge, 3/7 of the way down; for example, a height of 2400
        // gives y 1028.
        layoutParams.y = screenHeight * 3 / 7;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Called on ACTION_DOWN to restore plain 50dp params and zero padding, undoing the margins and
     * padding that docking applied.
     */
    private void resizeViews() {
        int width = DpUtils.dip2px(50, activity);
        int height = DpUtils.dip2px(50, activity);
        RelativeLayout.LayoutParams params = ResUtils.createRelativeParams(width, height);
        logoView.setLayoutParams(params);
        logoView.setPadding(0, 0, 0, 0);
        circleView.setLayoutParams(params);
        circleView.setPadding(0, 0, 0, 0);
    }

    public void attach(Activity activity) {
        this.activity = activity;
        // This manager only reads the display metrics; it is replaced below by the activity's own
        // WindowManager, which holds the view.
        mWindowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The handler runs on the attaching thread's looper and uses this object as its callback.
        handler = new Handler(this);

        mWindowManager = this.activity.getWindowManager();
        initWindowParams();
        rootView = new RelativeLayout(this.activity);
        rootParams = ResUtils.createRelativeParams(ViewGroup.LayoutParams.WRAP_CONTENT, DpUtils.dip2px(50, this.activity));
        rootView.setLayoutParams(rootParams);
        logoView = new ImageView(this.activity);
        int logoW, logoH;
        logoW = DpUtils.dip2px(50, this.activity);
        logoH = DpUtils.dip2px(50, this.activity);
        FrameLayout.LayoutParams logoParams = DpUtils.createFrameLayoutParams(logoW, logoH);
        logoParams.gravity = Gravity.CENTER;
        logoView.setImageResource(ResUtils.getDrawableId(this.activity, "ret_red_float"));
        logoView.setLayoutParams(logoParams);

        frameLayout = new FrameLayout(this.activity);
        circleView = new ImageView(this.activity);
        FrameLayout.LayoutParams cirParams = DpUtils.createFrameLayoutParams(DpUtils.dip2px(50, this.activity),
                DpUtils.dip2px(50, this.activity));
        cirParams.gravity = Gravity.LEFT;
        circleView.setImageResource(ResUtils.getDrawableId(this.activity, "cir_red_float"));
        circleView.setLayoutParams(cirParams);
        // The circle is added first so the logo draws on top of it.
        rootView.addView(circleView);
        rootView.addView(logoView);
        // onTouch returns false, so the view's own click detection still fires onClick after a
        // tap.
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);

        mWindowManager.addView(rootView, layoutParams);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = dockMessageWhat;
                handleMessage(msg);
            }
        }, 2000);
    }

    /**
     * True while the float's window is added, without creating the instance.
     */
    public static boolean isShowing() {
        return instance != null && instance.rootView != null && instance.rootView.getParent() != null;
    }

    /**
     * Must follow attach(), because rootView and mWindowManager come from it.
     */
    public void detach(Activity activity) {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        mWindowManager.removeViewImmediate(rootView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (dragging) {
            return false;
        }
        if (msg.what == dockMessageWhat) {
            // Fresh 50dp params are built on every call, so their margins start at 0 and the
            // margin checks below always pass. At density 3 the width is 150 and absoluteMargin is
            // 150 × 2 / 5 = 60.
            RelativeLayout.LayoutParams cirParams = ResUtils.createRelativeParams(DpUtils.dip2px(50, activity),
                    DpUtils.dip2px(50, activity));
            int width = cirParams.width;
            int absoluteMargin = width * 2 / 5;
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            int logoW = logoParams.width;
            if (isRight) {
                Logger.info("mIsRight:" + isRight);
                // The right dock gives the circle and logo a −60 right margin and pads the logo's
                // left by logoW − 60, shifting the images toward the right edge.
                if (cirParams.rightMargin <= 0) {
                    cirParams.setMargins(0, 0, -absoluteMargin, 0);
                    logoParams.setMargins(0, 0, -absoluteMargin, 0);
                    rootView.setLayoutParams(rootParams);
                    circleView.setLayoutParams(cirParams);
                    logoView.setPadding(logoW-absoluteMargin, 0, 0, 0);
                }
            } else {
                PackageUtils.getNavigationBarHeight(activity);
                if (cirParams.leftMargin >= 0) {
                    // The circle is pulled 2/5 past the left edge, while the logo's margin equals
                    // its own width, so the logo leaves the window entirely.
                    cirParams.setMargins(-absoluteMargin, 0, 0, 0);
                    circleView.setLayoutParams(cirParams);
                    logoParams.setMargins(-logoW, 0, 0, 0);
                    logoView.setLayoutParams(logoParams);
                }
                Logger.info("cirParams.leftMargin:" + cirParams.leftMargin);
            }
            // Reapplies the unchanged window params so the updated children are laid out again.
            mWindowManager.updateViewLayout(rootView, layoutParams);
            return true;
        }
        // Messages with any other value are reported as handled without effect.
        return true;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onClick(View v) {
        if (v == rootView) {
            Intent intent = new Intent();
            // The host activity's orientation is forced before the matching menu activity starts;
            // a value of 0 selects landscape.
            if (OrientationConfig.orientation == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                intent.setClass(activity, MenuLandActivity.class);
                activity.startActivity(intent);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                intent.setClass(activity, MenuPortActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates position the window; the view-local getX/getY values below only
        // measure movement against the threshold.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting dragging blocks any pending dock, and resizeViews brings the images back
                // in from the edge.
                dragging = true;
                Logger.debug("==============ACTION_DOWN");
                downX = event.getX();
                downY = event.getY();
                resizeViews();
                layoutParams.alpha = 1f;
                mWindowManager.updateViewLayout(view, layoutParams);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Both axes must move more than 3 px, so a purely horizontal or purely vertical
                // drag does not move the window. The window's top-left corner then follows the
                // finger.
                if ((Math.abs(downX - moveX) > 3) && (Math.abs(downY - moveY) > 3)) {
                    layoutParams.x = x;
                    layoutParams.y = y;
                    mWindowManager.updateViewLayout(view, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("==============ACTION_UP+");
                // Snaps to the nearer side. With screenWidth 1080, an x of 600 becomes 1080 and
                // isRight is set to true.
                if (layoutParams.x >= (screenWidth / 2)) {
                    layoutParams.x = screenWidth;
                    isRight = true;
                } else if (layoutParams.x < (screenWidth / 2)) {
                    isRight = false;
                    layoutParams.x = 0;
                }
                int navigationBarHeight = PackageUtils.getNavigationBarHeight(activity);
                Logger.info("height:" + navigationBarHeight);
                // Only orientation 0 updates isTop. The threshold is half the height plus half the
                // navigation bar; for example, 2400 and 130 give 1265.
                if (OrientationConfig.orientation == 0) {
                    if ((layoutParams.y) >= (screenHeight / 2 + navigationBarHeight / 2)) {
                        isTop = false;
                    } else {
                        isTop = true;
                    }
                }
                Logger.info("mWMParams.x:" + layoutParams.x);
                Logger.info("mWMParams.y:" + layoutParams.y);
                mWindowManager.updateViewLayout(view, layoutParams);
                // Cleared before scheduling, so the two-second dock goes ahead unless a new touch
                // starts first.
                dragging = false;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = dockMessageWhat;
                        handleMessage(msg);
                    }
                }, 2000);
        }
        // Returning false lets the root view's click handling see the same events.
        return false;
    }

}
