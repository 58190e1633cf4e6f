/*
 * Shows a draggable floating ball with a horizontal menu strip over an Activity, added as its own
 * window through the WindowManager. initFloatBall must run first: it reads the screen size, builds
 * the views, adds the window and creates the Timer that later callbacks use. Touches move the
 * window and snap it to the left or right edge on release. Five seconds later the ball is partly
 * hidden. Taps on the ball open or close the strip, and item taps go through onClick to ControlUI
 * web views or a logout dialog. The Handler, the Timer and the mIsRight edge flag are shared by
 * the hide, animation-cancel and layout refresh steps.
 */
package com.lorlalia.sdk.inner.ui.Float;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.ControlUI.WEB_TYPE;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.floatmenu.DpUtils;
import com.lorlalia.sdk.inner.ui.floatmenu.MenuItem;
import com.lorlalia.sdk.inner.ui.floatmenu.MenuItem.TYPE;
import com.lorlalia.sdk.inner.ui.floatmenu.MenuItemView;
import com.lorlalia.sdk.inner.ui.uiUtils;
import com.lorlalia.sdk.inner.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the Handler callback, so queued messages and the delayed runnables that call
 * handleMessage directly share one hide path; its onClick is the listener every MenuItem is built
 * with.
 */
public class FloatBallMgr implements Callback, OnClickListener, OnTouchListener{
	private static final String TAG = "FloatBallMgr";
	
    /**
     * Set only by timerForHide, which cancels any earlier task before storing a new repeating one.
     */
    private TimerTask mTimerTask;

	private FrameLayout rootFloatView;
	private ImageView mFloatball;
	private ImageView mFloatLoaderImv;
	private FrameLayout mFloatLogoFra;
	private LinearLayout mFloatMenuLine;
	private ArrayList<MenuItem> mMenuItems;
	private ArrayList<MenuItemView> mMenuItemViews;
	
	/**
	 * Screen size is read once in initFloatBall; initParams uses the height for the start position
	 * and onTouch uses the width for the edge snap.
	 */
	Activity mActivity;
	WindowManager mWM;
	WindowManager.LayoutParams mWMParams;
	int mWidthPixels;
	int mHeightPixels;
	/**
	 * Built in initFloatBall with this as callback, so sendMessage and sendEmptyMessage land in
	 * handleMessage on the thread that called initFloatBall.
	 */
	private Handler mHandler;
	private final int HANDLER_TYPE_HIDE_LOGO = 100;
	private final int HANDLER_TYPE_CANCEL_ANIM = 101;
	private Timer mTimer;
	private boolean isInitingLoader;
	
	/**
	 * Created on the first getInstance call and reused afterward.
	 */
	static FloatBallMgr sInstance;
    /**
     * Last hide task posted on ACTION_UP, kept so the next ACTION_DOWN can remove it before it
     * fires.
     */
    private Runnable runnable;

    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Logout dialog; while it is showing, onClick ignores menu taps.
     */
    private AlertDialog logoutDialog=null;
    /**
     * True from ACTION_DOWN to ACTION_UP; the hide branch of handleMessage returns early while it
     * is set.
     */
    private boolean isMove;

    /**
     * A value of "1" adds the MALL item and widens the strip from 310 dp to 360 dp.
     */
    private String shopState;
    /**
     * Edge the ball last snapped to; it picks gravity, the hide offset side and which menu item
     * gets the wide margin.
     */
    private boolean mIsRight = false;
    
	/**
	 * Needs a login result with a non-null shop state. Item order here is strip order: with shop
	 * state "1" there are seven items, USER, MALL, GAME, NEWS, GIFT, BBS, LOGOUT; otherwise six.
	 */
	public FloatBallMgr() {
		mMenuItems = new ArrayList<>();
		isMove = false;
		shopState = PlatformManager.getInstance().getBaseInfo().loginResult.getShopState();
		mIsRight = false;
		mMenuItems.add(new MenuItem(TYPE.USER, this));
		if(shopState.equals("1")){
			mMenuItems.add(new MenuItem(TYPE.MALL, this));
		}
		mMenuItems.add(new MenuItem(TYPE.GAME, this));
		mMenuItems.add(new MenuItem(TYPE.NEWS, this));
		mMenuItems.add(new MenuItem(TYPE.GIFT, this));
		mMenuItems.add(new MenuItem(TYPE.BBS, this));
		mMenuItems.add(new MenuItem(TYPE.LOGOUT, this));
	}
	
	public static FloatBallMgr getInstance() {
		if(sInstance == null) {
			sInstance = new FloatBallMgr();
		}
		return sInstance;
	}
	
	/**
	 * Order matters: metrics come before initParams, which uses the height, and createView must
	 * run before refreshFloatMenu, which reads mMenuItemViews. mTimer is created before the entry
	 * animation can end and call cancelAnim.
	 */
	public void initFloatBall(Activity activity) {
		this.mActivity = activity;
	    mWM = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);  
	    DisplayMetrics dm = new DisplayMetrics();
	    mWM.getDefaultDisplay().getMetrics(dm);
	    mWidthPixels = dm.widthPixels;
	    mHeightPixels = dm.heightPixels;
	    mHandler = new Handler(FloatBallMgr.this);  
		// Replaces the system-service manager with the Activity's own; addView and later
		// updateViewLayout and removeView all use this one.
		mWM = mActivity.getWindowManager();
		initParams();  
		createView();
		mWM.addView(rootFloatView, mWMParams);
		mTimer = new Timer();
		
		// Starts on the left side with the strip collapsed, so only the ball shows.
		mIsRight = false;
		refreshFloatMenu(mIsRight);
		hideMenuLine();
	}
	
	/**
	 * True while the ball's window is added, without creating the instance.
	 */
	public static boolean isShowing() {
		return sInstance != null && sInstance.rootFloatView != null && sInstance.rootFloatView.getParent() != null;
	}

	/**
	 * Clears pending what-0 messages, then detaches the whole window view tree.
	 */
	public void removeFloatball(Activity activity) {
		if(mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		mWM.removeView(rootFloatView);
	}
	
	/**
	 * Window starts at the left edge, three sevenths down the screen; for a height of 1920, y =
	 * 5760 / 7 = 822.
	 */
	private void initParams() {  
        // 赋值WindowManager变量  
        mWMParams = new WindowManager.LayoutParams();  
		// Not focusable, so key input stays with the Activity; coordinates are measured from the
		// top-left corner because of the gravity.
		mWMParams.format = PixelFormat.TRANSLUCENT;
        // 设置flags
		mWMParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWMParams.x = 0;
		mWMParams.y = mHeightPixels * 3 / 7;
		mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        	}  
	
	/**
	 * Adds the strip first and the logo frame second, so the logo draws over the strip. The entry
	 * animation grows the logo frame from half size, pivoting on its bottom-left corner, while
	 * fading it in over 500 ms. When it ends it starts the loader spin, schedules its cancel at 3
	 * s and a hide at 5 s.
	 */
	private View createView() { 
		rootFloatView = new FrameLayout(mActivity);
		FrameLayout.LayoutParams params = DpUtils.createFrameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	            DpUtils.dip2px(40, mActivity));
        params.gravity = Gravity.CENTER;
        rootFloatView.setLayoutParams(params);
    
        mFloatMenuLine = new LinearLayout(mActivity);
        if(shopState.equals("1")){
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DpUtils.dip2px(360, mActivity), DpUtils.dip2px(40, mActivity));
			mFloatMenuLine.setLayoutParams(linearParams);
		}else{
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DpUtils.dip2px(310, mActivity), DpUtils.dip2px(40, mActivity));
			mFloatMenuLine.setLayoutParams(linearParams);
		}
        mFloatMenuLine.setOrientation(LinearLayout.HORIZONTAL);
        mFloatMenuLine.setBackground(new BitmapDrawable(uiUtils.getBitmap("qiqu_menu_line_bg")));
        
        mMenuItemViews = generateMenuItemViews();
        addMenuItemViews();
        rootFloatView.addView(mFloatMenuLine);
        
        mFloatLogoFra = new FrameLayout(mActivity);
        LayoutParams flLogoParams = DpUtils.createFrameLayoutParams(DpUtils.dip2px(40, mActivity), DpUtils.dip2px(40, mActivity));
        mFloatLogoFra.setLayoutParams(flLogoParams);
        // Gravity is set after setLayoutParams on the same object; it still takes effect because
        // the view keeps that object and has not been laid out yet.
        flLogoParams.gravity = Gravity.CENTER;
        
        mFloatball = new ImageView(mActivity);
        LayoutParams iparams = getImageViewLayoutParams();
        mFloatball.setLayoutParams(iparams);
        mFloatball.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mFloatball.setImageBitmap(uiUtils.getBitmap("qiqu_float_logo"));
        
        // Each image gets its own params object, so refreshFloatMenu can change one gravity
        // without touching the other.
        FrameLayout.LayoutParams  loaderParams = getImageViewLayoutParams();
        mFloatLoaderImv = new ImageView(mActivity);
        mFloatLoaderImv.setLayoutParams(loaderParams);
        mFloatLoaderImv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mFloatLoaderImv.setImageBitmap(uiUtils.getBitmap("qiqu_menu_logo_anim"));
        mFloatLoaderImv.setVisibility(View.INVISIBLE);
        
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);    // 从大小为正常50%缩放到100%
        animationSet.addAnimation(scaleAnimation);
        Animation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override  
			public void onAnimationStart(Animation animation) {  
			}  
			@Override  
			public void onAnimationRepeat(Animation animation) {  
			}  
			@Override  
			public void onAnimationEnd(Animation animation) {
				mFloatLoaderImv.setVisibility(View.VISIBLE);
				// Endless 800 ms linear spin about the centre; it runs until the cancel message
				// clears it.
				Animation rotateAnim = new RotateAnimation(0,360,RotateAnimation.RELATIVE_TO_PARENT, 0.5f,
		                RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
		        LinearInterpolator lir = new LinearInterpolator();            
		        rotateAnim.setInterpolator(lir);            
		        rotateAnim.setRepeatCount(-1);  
		        rotateAnim.setDuration(800);
		        rotateAnim.setRepeatMode(Animation.RESTART);
		        mFloatLoaderImv.startAnimation(rotateAnim); 
		        cancelAnim();
		        mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = mHandler.obtainMessage();
						msg.what = HANDLER_TYPE_HIDE_LOGO;
						// Calls handleMessage directly instead of sending the message; the
						// runnable runs on the handler's thread anyway.
						handleMessage(msg);
					}
				},5000);
			}
        });
        mFloatLogoFra.startAnimation(animationSet);
        
        // Clipping is turned off so the logo frame, pushed past the edge by a negative margin in
        // handleMessage, still draws.
        mFloatLogoFra.setClipChildren(false);
        mFloatLogoFra.setClipToPadding(false);
        rootFloatView.setClipChildren(false);
        rootFloatView.setClipToPadding(false);
        mFloatMenuLine.setClipChildren(false);
        mFloatMenuLine.setClipToPadding(false);
		
        mFloatLogoFra.addView(mFloatball);
        mFloatLogoFra.addView(mFloatLoaderImv);
        rootFloatView.addView(mFloatLogoFra);
        
        // onTouch returns false, so this click listener still gets taps that were not handled as
        // drags.
        rootFloatView.setOnTouchListener(this);
        rootFloatView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mFloatMenuLine.getVisibility() == LinearLayout.GONE){
					showMenuLine();
				}else{
					hideMenuLine();
				}
			}
        	
        });
		
        // Measures with unconstrained specs so the root has measured sizes before it is added to
        // the window.
        rootFloatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return rootFloatView;
	}
	
	/**
	 * Acts only from GONE; an INVISIBLE strip stays as it is. hideMenuLine below likewise acts only
	 * from VISIBLE.
	 */
	private void showMenuLine(){
		if (mFloatMenuLine.getVisibility() == LinearLayout.GONE){
			mFloatMenuLine.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMenuLine(){
		if (mFloatMenuLine.getVisibility() == LinearLayout.VISIBLE){
			mFloatMenuLine.setVisibility(View.GONE);
		}
	}
	
	private void addMenuItemViews() {
		for(MenuItemView view : mMenuItemViews) {
			view.setVisibility(View.VISIBLE);
			mFloatMenuLine.addView(view);
		}
	}
	
	private FrameLayout.LayoutParams getImageViewLayoutParams() {
		FrameLayout.LayoutParams  imageParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageParams.gravity = Gravity.CENTER;
		return imageParams;
	}

	/**
	 * One view per MenuItem in the same order, so index 0 is the first item and the last index is
	 * LOGOUT; refreshFloatMenu depends on these ends.
	 */
	private ArrayList<MenuItemView> generateMenuItemViews() {
		ArrayList<MenuItemView> arr = new ArrayList<>(mMenuItems.size());
		for(MenuItem item : mMenuItems) {
			arr.add(generateMenuItemView(item));
		}
		return arr;
	}
	
	/**
	 * Wraps the item's own listener, which is this class, so the strip collapses before onClick
	 * runs.
	 */
	private MenuItemView generateMenuItemView(MenuItem item) {
		MenuItemView itemView = new MenuItemView(mActivity, item);
		setMenuItemOnClickListener(itemView, item.getOnClickListener());
		return itemView;
	}

	/**
	 * The hide message is skipped while a drag is in progress and then returns false; every other
	 * path returns true. It pushes the logo frame two fifths of its width off the snapped edge,
	 * dims the window to 0.6 alpha and collapses the strip. resetLogoSize and the alpha reset in
	 * onTouch undo it.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
			// 隐藏悬浮按钮
			if(isMove){
				return false;
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatLogoFra.getLayoutParams();
			// With the frame width at 40 dp and density 2, width is 80 px, so v = 160 / 5 = 32 and
			// the margin becomes -32 px.
			int v = (params.width * 2)/5;
			if(mIsRight){
				if(params.rightMargin <= 0){
					mFloatLogoFra.setPadding(7, 7, 0, 7);
					params.setMargins(0, 0, -v, 0);
					mFloatLogoFra.setLayoutParams(params);
				}
			}else{
				PackageUtils.getPackageName(mActivity);
				// Applies only while the left margin is non-negative, so a repeated hide does not
				// stack the offset.
				if(params.leftMargin >= 0){
					params.setMargins(-v, 0, 0, 0);
					mFloatLogoFra.setLayoutParams(params);
					mFloatLogoFra.setPadding(0, 7, 7, 7);
				}
			}

			mWMParams.alpha = 0.6f; 
			mWM.updateViewLayout(rootFloatView, mWMParams);
			refreshFloatMenu(mIsRight);
			hideMenuLine();
		}else if(msg.what == HANDLER_TYPE_CANCEL_ANIM){
			mFloatLoaderImv.clearAnimation();
			mFloatLoaderImv.setVisibility(View.GONE);
		}
		return true;
	}
	
	/**
	 * Collapses the strip before delegating, so the strip is always closed when a menu action
	 * opens.
	 */
	private void setMenuItemOnClickListener(final MenuItemView itemView, final View.OnClickListener listener) {
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFloatMenuLine.getVisibility() == LinearLayout.VISIBLE){
					hideMenuLine();
				}
				listener.onClick(itemView);
			}
		});
	}

	/**
	 * Taps are ignored while the logout dialog is showing. Each item type maps to the WEB_TYPE of
	 * the same name, except LOGOUT, which asks for confirmation first.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof MenuItemView) {
			if (logoutDialog==null || !logoutDialog.isShowing()) {
				TYPE type = ((MenuItemView) v).getMenuItem().getType();
				switch(type) {
				case USER:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.USER);
					break;
				case NEWS:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.NEWS);
					break;
				case GIFT:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.GIFT);
					break;

				case LOGOUT:
					createLogoutAsk();
					break;
				case GAME:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.GAME);
					break;
				case MALL:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.MALL);
					break;
				case BBS:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.BBS);
					break;
				case SERVICE:
					ControlUI.getInstance().showWeb(mActivity, WEB_TYPE.SERVICE);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only sends a message and the view work happens in
	 * handleMessage; mTimer must already exist.
	 */
	public void cancelAnim(){
		mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
					}
				}, 3000);
	}
	

	
	/**
	 * Replaces any earlier task with one that sends a hide message after 6 s and then every 3 s.
	 */
	private void timerForHide() {
	    isInitingLoader = true;
		if(null != mTimerTask) {
	    	try {
	    		mTimerTask.cancel();
	    		mTimerTask = null;
	    	} catch(Exception e) {
	    	}
	    }
	    
	    mTimerTask = new TimerTask() {
	    		public void run() {
	    			Message msgcheck = mHandler.obtainMessage();
	    			msgcheck.what = HANDLER_TYPE_HIDE_LOGO;
	    			mHandler.sendMessage(msgcheck);
	    		}
	    	};
	    	// The null check covers calls made before initFloatBall has created the Timer.
	    	if(isInitingLoader && mTimer != null) {
	    		mTimer.schedule(mTimerTask, 6000, 3000);
	    	}
	  }

	/**
	 * Uses raw screen coordinates for the window position and view-relative ones for the drag
	 * threshold. Returns false so the click listener still sees taps.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点   
        int x = (int) event.getRawX();   
        int y = (int) event.getRawY();   
        switch(event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
            // 获取相对View的坐标，即以此View左上角为原点   
        	isMove = true;
			Logger.debug("----down---");
			// 取消之前的任务
			if (runnable != null){
				mHandler.removeCallbacks(runnable);
			}

            mTouchStartX =  event.getX();
            mTouchStartY = event.getY();
            resetLogoSize();
			mWMParams.alpha = 1;
			mWM.updateViewLayout(v, mWMParams);
            break;   
        case MotionEvent.ACTION_MOVE:   
            // 更新浮动窗口位置参数 
			float moveX = event.getX(); 
            float moveY = event.getY();
            // 如果移动量大于3才移动 
            if(Math.abs(mTouchStartX-moveX)>3&&Math.abs(mTouchStartY-moveY)>3)
            {
            	if (mFloatMenuLine.getVisibility() != LinearLayout.VISIBLE){
            		// The window's top-left corner follows the finger's screen position.
            		mWMParams.x =  x;   
            		mWMParams.y =  y;   
            		// Move隐藏
            		hideMenuLine();
            		// 刷新
            		mWM.updateViewLayout(v, mWMParams);
            	}
            } 
            break;   
        case MotionEvent.ACTION_UP:   
        	// Snaps to the nearer edge: with a width of 1080, x = 600 is at least 540, so x
        	// becomes 1080 and the ball goes right.
        	if(mWMParams.x >= mWidthPixels/2){
        		mWMParams.x = mWidthPixels;
        		mIsRight = true;
        	}else if(mWMParams.x < mWidthPixels/2){
        		mIsRight = false;
        		mWMParams.x = 0;
        	}
        	refreshFloatMenu(mIsRight);
        	mWM.updateViewLayout(v, mWMParams);
			isMove = false;

			runnable = new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = HANDLER_TYPE_HIDE_LOGO;
					handleMessage(msg);
				}
			};
			// Hides the ball partly 5 s after release unless another touch removes this runnable
			// first.
			mHandler.postDelayed(runnable, 5000);
			break;  
        default:
        	break;
        }
        return false; 
	}

	/**
	 * Fresh params with zero margins and no padding undo the hide offset; gravity follows the
	 * current side.
	 */
	private void resetLogoSize() {
		LayoutParams flLogoParams = DpUtils.createFrameLayoutParams(DpUtils.dip2px(40, mActivity), DpUtils.dip2px(40, mActivity));
		if(mIsRight){
			flLogoParams.gravity = Gravity.RIGHT;
		}else{
			flLogoParams.gravity = Gravity.LEFT;
		}
		mFloatLogoFra.setLayoutParams(flLogoParams);
		mFloatLogoFra.setPadding(0, 0, 0, 0);
	}

	/**
	 * Centres the strip vertically and aligns the ball, loader and logo frame to the snapped side.
	 * The item nearest the logo gets a 45 dp margin so it clears the logo over the strip: the last
	 * item on the right, the first on the left. The casts hold because each parent converted the
	 * params when the views were added.
	 */
	private void refreshFloatMenu(boolean right) {
		Logger.info("======right:"+ right);
    	int normalPadding = DpUtils.dip2px(2, mActivity);
    	int extraPadding = DpUtils.dip2px(45, mActivity);

    	int itemCount  = mMenuItemViews.size();
    	LayoutParams rtParams = (FrameLayout.LayoutParams)mFloatMenuLine.getLayoutParams();
    	rtParams.gravity = Gravity.CENTER_VERTICAL;
    	mFloatMenuLine.setLayoutParams(rtParams);
		
		if(right) {
			LayoutParams imageLayoutParams = (FrameLayout.LayoutParams)mFloatball.getLayoutParams();
			imageLayoutParams.gravity = Gravity.RIGHT|Gravity.CENTER;
	        mFloatball.setLayoutParams(imageLayoutParams);
			
	        LayoutParams loaderParams = (FrameLayout.LayoutParams)mFloatLoaderImv.getLayoutParams();
			loaderParams.gravity = Gravity.RIGHT|Gravity.CENTER;
			mFloatLoaderImv.setLayoutParams(loaderParams);
			
			LayoutParams logoFrameParams = (FrameLayout.LayoutParams)mFloatLogoFra.getLayoutParams();
			logoFrameParams.gravity = Gravity.RIGHT|Gravity.CENTER;
			mFloatLogoFra.setLayoutParams(logoFrameParams);

			for(int i=0; i<itemCount; i++) {
				MenuItemView itemView = mMenuItemViews.get(i);
				if(i==itemCount-1) {
					LinearLayout.LayoutParams item_LayoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
					item_LayoutParams.rightMargin = extraPadding;
					item_LayoutParams.leftMargin = normalPadding;
					itemView.setLayoutParams(item_LayoutParams);
				}else {
					LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
					itemLayoutParams.rightMargin = normalPadding;
					itemLayoutParams.leftMargin = normalPadding;
					itemView.setLayoutParams(itemLayoutParams);
				}
			}
		}else {
			LayoutParams imageLayoutParams = (FrameLayout.LayoutParams)mFloatball.getLayoutParams();
			imageLayoutParams.gravity = Gravity.LEFT|Gravity.CENTER;
	        mFloatball.setLayoutParams(imageLayoutParams);
			
	        LayoutParams loaderParams = (FrameLayout.LayoutParams)mFloatLoaderImv.getLayoutParams();
	        loaderParams.gravity = Gravity.LEFT|Gravity.CENTER;
			mFloatLoaderImv.setLayoutParams(loaderParams);
			
			LayoutParams logoFrameParams = (FrameLayout.LayoutParams)mFloatLogoFra.getLayoutParams();
			logoFrameParams.gravity = Gravity.LEFT|Gravity.CENTER;
			mFloatLogoFra.setLayoutParams(logoFrameParams);

			for(int i=0; i<itemCount; i++) {
				MenuItemView itemView = mMenuItemViews.get(i);
				if(i==0) {
					LinearLayout.LayoutParams item_LayoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
					item_LayoutParams.rightMargin = normalPadding;
					item_LayoutParams.leftMargin = extraPadding;
					itemView.setLayoutParams(item_LayoutParams);
				}else {
					LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
					itemLayoutParams.rightMargin = normalPadding;
					itemLayoutParams.leftMargin = normalPadding;
					itemView.setLayoutParams(itemLayoutParams);
				}
			}
		}
	}
	
	/**
	 * Builds a new dialog from the platform context on each call and keeps it in logoutDialog for
	 * onClick's check. The "确定" (confirm) button, on the neutral slot, removes the ball and logs
	 * out; "取消" (cancel), on the positive slot, only dismisses.
	 */
	public void createLogoutAsk(){
		Context context = PlatformManager.getInstance().getContext();
		logoutDialog = new AlertDialog.Builder(context).create();
		logoutDialog.setTitle("提示");
		logoutDialog.setMessage("你确定要注销本账号吗？");
		
		logoutDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeFloatball(mActivity);
				PlatformManager.getInstance().logout();	
			}
		});
		logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logoutDialog.dismiss();
			}
		});
		logoutDialog.show();
	}
}
