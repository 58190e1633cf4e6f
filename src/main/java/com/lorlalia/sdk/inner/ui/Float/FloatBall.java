/*
 * Shows a 40dp logo in a PopupWindow that the user can drag, that snaps to the left or right
 * screen edge on release, and that toggles a FloatMenu when tapped. One touch interceptor drives
 * everything. ACTION_DOWN records the start point, ACTION_MOVE follows the finger with vertical
 * clamping, and ACTION_UP decides between tap and drag by comparing the travel with the touch
 * slop. Every release restarts a five-second handler message that hides an open menu and pads the
 * logo partly past the edge; the next touch clears that padding. The instance is a lazy singleton
 * built from FloatUtils.getActivity(), and release() clears it.
 */
package com.lorlalia.sdk.inner.ui.Float;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.floatmenu.MenuItem;
import com.lorlalia.sdk.inner.ui.uiUtils;
import com.lorlalia.sdk.inner.utils.PackageUtils;

import java.util.ArrayList;

public class FloatBall extends PopupWindow implements View.OnClickListener {

    /**
     * Ball side in pixels; at density 3 this is 120 px. It sizes the window and centres the ball
     * under the finger.
     */
    private int ballSize = FloatUtils.dpToPx(40);
    private ImageView logoView;
    private Activity activity;
    private float posX, posY;
    private float downRawX, downRawY;
    private float touchRawX, touchRawY;
    /**
     * Screen size is read once when the ball is created and is not refreshed here, so snapping and
     * clamping keep using these values.
     */
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /**
     * A gesture counts as a tap when it travels less than this distance on both axes between down
     * and up.
     */
    private int touchSlop;
    /**
     * Flipped on every tap that shows or hides the menu, flipped back when a drag dismisses an open
     * menu, and cleared when the delayed hide closes it.
     */
    private boolean menuVisible = false;
    //记录悬浮球停靠在哪边
    private boolean isDockedLeft = true;
    private FloatMenu menu;
    private static FloatBall instance;
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Read during construction, so the construction needs getBaseInfo().loginResult to be
     * non-null.
     */
    private String shopState = PlatformManager.getInstance().getBaseInfo().loginResult.getShopState();
    private Handler handler;
    private Message message;

    @SuppressLint("HandlerLeak")
    public FloatBall(Context context) {
        // The context must be an Activity or this cast throws; its decor view later anchors the
        // menu.
        activity = (Activity) context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //获取当前要放在窗体的菜单对象
        menu = new FloatMenu(context);
        //将用户按钮添加到集合中
        menuItems.add(new MenuItem(MenuItem.TYPE.USER, this));

        // Created on the constructing thread's looper. The delayed message carries the docked
        // position in arg1/arg2, but applyEdgePadding decides only from isDockedLeft.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!FloatBall.this.menuVisible) {
                    applyEdgePadding(msg.arg1, msg.arg2);
                } else {
                    FloatBall.this.hideMenu();
                    FloatBall.this.menuVisible = false;
                    applyEdgePadding(msg.arg1, msg.arg2);
                }
            }
        };

        // A placeholder; ACTION_UP always obtains a fresh message before sending, because a
        // message that has already been sent cannot be reused.
        message = handler.obtainMessage();
        message.what = 0;


        //初始化悬浮球和窗体
        logoView = new ImageView(context);
        logoView.setMinimumWidth(ballSize);
        logoView.setMinimumHeight(ballSize);
        logoView.setImageBitmap(uiUtils.getBitmap("qiqu_float_logo"));
        this.setContentView(logoView);
        this.setWidth(ballSize);
        this.setHeight(ballSize);
        this.setFocusable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);

        //设置触摸监听
        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                // Any touch removes the edge padding so the whole logo shows again while the user
                // interacts.
                logoView.setPadding(0, 0, 0, 0);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveDistanceX = downRawX - touchRawX;
                        float moveDistanceY = downRawY - touchRawY;
                        if (Math.abs(moveDistanceX) < touchSlop && Math.abs(moveDistanceY) < touchSlop) {
                            //单击时停靠到边缘并切换菜单
                            if (touchRawX < screenWidth / 2) {
                                isDockedLeft = true;
                                posX = 0;
                            } else {
                                isDockedLeft = false;
                                posX = screenWidth - ballSize;
                            }
                            update((int) posX, (int) posY);
                            if (!FloatBall.this.menuVisible) {
                                showMenu();
                            } else {
                                hideMenu();
                            }
                            FloatBall.this.menuVisible = !FloatBall.this.menuVisible;
                        } else {
                            //拖拽结束后停靠到左右边缘
                            if (touchRawX < screenWidth / 2) {
                                isDockedLeft = true;
                                posX = 0;
                                // Centres the ball vertically on the release point, for example
                                // rawY 1000 with a 120 px ball gives posY 940. Unlike ACTION_MOVE,
                                // this value is not clamped.
                                posY = event.getRawY() - ballSize / 2;
                            } else {
                                isDockedLeft = false;
                                posX = screenWidth - ballSize;
                                posY = event.getRawY() - ballSize / 2;
                            }
                            update((int) posX, (int) posY);
                        }

                        // Cancelling first leaves only the latest release's five-second timer
                        // pending.
                        handler.removeMessages(0);
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) posX;
                        message.arg2 = (int) posY;
                        handler.sendMessageDelayed(message, 5000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveDistanceX = downRawX - touchRawX;
                        moveDistanceY = downRawY - touchRawY;
                        //实现悬浮球随拖动移动
                        if (Math.abs(moveDistanceX) < touchSlop && Math.abs(moveDistanceY) < touchSlop) {
                        } else {
                            //实现悬浮球上下不超出边缘
                            if (touchRawY < ballSize / 2) {
                                update((int) event.getRawX() - ballSize / 2, 0);
                            } else if (touchRawY > screenHeight - ballSize / 2) {
                                update((int) event.getRawX() - ballSize / 2, screenHeight - ballSize);
                            } else {
                                update((int) event.getRawX() - ballSize / 2, (int) event.getRawY() - ballSize / 2);
                            }
                            //拖拽过程中隐藏菜单
                            if (menu.isShowing()) {
                                menu.dismiss();
                                // Because the menu was open, the flag goes from shown to hidden.
                                FloatBall.this.menuVisible = !FloatBall.this.menuVisible;
                            }
                        }
                        break;
                }
                // Consuming every event keeps the content view from receiving its own touch
                // handling.
                return true;
            }
        });
    }

    /**
     * FloatUtils.setActivity must already hold a live activity, because the constructor casts it
     * and builds the menu from it.
     */
    public static FloatBall getInstance() {
        if (instance == null) {
            instance = new FloatBall(FloatUtils.getActivity());
        }
        return instance;
    }

    /**
     * 当悬浮气泡停靠在边缘时，将其部分移出边缘
     *
     * @param x 浮窗x坐标
     * @param y 浮窗y坐标
     */
    private void applyEdgePadding(int x, int y) {
        // A negative 50dp padding on the docked side is wider than the 40dp ball, so it pushes the
        // bitmap past that edge of the window.
        if (isDockedLeft) {
            logoView.setPadding(-FloatUtils.dpToPx(50), 0, 0, 0);
        } else {
            logoView.setPadding(0, 0, -FloatUtils.dpToPx(50), 0);
        }
    }

    public void onClick(View view) {

    }

    /**
     * Left dock places the menu just right of the ball, plus 35dp when a navigation bar is
     * present. Right dock places it 280dp left of posX, matching seven 40dp buttons. At density 3,
     * posX 960 gives 960 − 840 = 120.
     */
    private void showMenu() {
        if (isDockedLeft) {
            //根据手机是否有导航栏调整菜单位置
            if (PackageUtils.hasNavigationBar(activity)) {
                menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) (posX + ballSize + FloatUtils.dpToPx(35)), (int) posY);
            } else {
                //无导航栏的处理方式
                menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) (posX + ballSize), (int) posY);
            }

        } else {
            menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) (posX - FloatUtils.dpToPx(280)), (int) posY);
        }
    }

    /**
     * Works on instance rather than this, so getInstance() must have run first. The ball starts at
     * x 0, which matches the default isDockedLeft, and posY is set to the same half height so the
     * first tap-dock keeps it.
     */
    public void show() {
        if (!instance.isShowing()) {
            instance.showAtLocation(FloatUtils.getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, uiUtils.getScreenHeight(activity) / 2);
            posY = uiUtils.getScreenHeight(activity) / 2;
        }
    }

    public void hideMenu() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * After this call the next getInstance() builds a new ball; this object's handler is null from
     * here on.
     */
    public void release() {
        handler.removeMessages(0);
        message = null;
        handler = null;
        dismiss();
        instance = null;
    }

    /**
     * Every positional update keeps the window a ballSize square.
     */
    @Override
    public void update(int x, int y) {
        update(x, y, ballSize, ballSize);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }
}
