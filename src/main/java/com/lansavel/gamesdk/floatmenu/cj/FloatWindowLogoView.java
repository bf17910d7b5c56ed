/*
 * Draggable floating logo shown as an application panel window, starting at the left edge halfway
 * down the screen. On press it records where the finger is and restores the normal logo image, and
 * while dragging it moves the window. On release it decides: a release close to the press point is
 * a tap, which asks FloatWindowManager to open the menu in its place and switches to expanded
 * mode; anything else snaps the window to the nearer side edge with a half-transparent edge image.
 * FloatWindowManager adds the view using logoWindowParams, which this view keeps updating in
 * place.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class FloatWindowLogoView extends LinearLayout {

    private String TAG = "FloatWindowLogoView";
        public interface OnClickListener {
        void  click();
    }

    private WindowManager windowManager;

    /**
     * Public so FloatWindowManager can add the view with these params and overwrite x and y before
     * calling updateViewLayout.
     */
    public WindowManager.LayoutParams logoWindowParams;

    /**
     * Copied from the inflated root's layout params, so they may hold MATCH_PARENT or WRAP_CONTENT
     * rather than pixel sizes; they stay 0 when logoWinID is not found.
     */
    public int viewWidth;
    public int viewHeight;

    private enum WindowMode {
        FloatButton,
        ExpandWindow,
    }

    /**
     * Starts as FloatButton; a tap sets ExpandWindow, after which this instance no longer records
     * presses or moves and a later tap opens nothing.
     */
    private WindowMode  windowMode = WindowMode.FloatButton;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * Finger offset inside the view at press time; it is subtracted from raw screen coordinates
     * while dragging so the point under the finger stays put.
     */
    private float xInView;

    private float yInView;

    /**
     * Press position in screen coordinates, with the status bar height taken off y, compared with
     * the release point to tell a tap from a drag.
     */
    private float xDownInScreen;
    private float xInScreen;

    private float yDownInScreen;
    private float yInScreen;

    private int screenWidth;

    private View floatWindowView;

    private Context _context;

    public FloatWindowLogoView(Context context, int logoViewLayID, int logoWinID) {
        super(context);
        _context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(logoViewLayID, this);

        floatWindowView = findViewById(logoWinID);
        if (floatWindowView != null) {
            viewWidth = floatWindowView.getLayoutParams().width;
            viewHeight = floatWindowView.getLayoutParams().height;
        }

        // Static, so every new instance overwrites the value for all instances.
        statusBarHeight = getStatusBarHeight();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        //logoWindow 属性
        logoWindowParams = new WindowManager.LayoutParams();
        logoWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        logoWindowParams.format = PixelFormat.RGBA_8888;
        logoWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        logoWindowParams.width = viewWidth;
        logoWindowParams.height = viewHeight;
        logoWindowParams.x = 0;
        // Starts at the left edge, with y at half of the height ScreenUtils reports.
        logoWindowParams.y = ScreenUtils.getScreenHeight(context) / 2;

    }

    private void showFloatLogo() {
        if (floatWindowView != null)
            floatWindowView.setBackgroundResource(getResources().getIdentifier("float_logo","drawable",_context.getApplicationContext().getPackageName()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (windowMode != WindowMode.ExpandWindow) {
                    // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                    xInView = event.getX();
                    yInView = event.getY();

                    xDownInScreen = event.getRawX();
                    // The status bar is subtracted so this matches the release y, which gets the
                    // same subtraction in the tap check.
                    yDownInScreen = event.getRawY() - statusBarHeight;
                    // Restores the normal logo image on each press, replacing the edge image set
                    // when the window snaps.
                    showFloatLogo();

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (windowMode != WindowMode.ExpandWindow) {
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    // 手指移动的时候更新小悬浮窗的位置
                    float moveX = xInScreen - xInView;
                    float moveY = yInScreen - yInView;
                    // The window only moves when either coordinate is over 100: a finger at raw
                    // (80, 60) with offset (20, 20) gives (60, 40), and the window stays put.
                    if (moveX > 100 || moveY > 100) {
                        updateViewPosition((int)moveX, (int)moveY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap means a release within 50 px of the press point on both axes: pressing at
                // (200, 300) and releasing at (230, 320) is a tap, while releasing at (260, 300)
                // ends a drag.
                if(checkFaultTolerantRange(xDownInScreen, event.getRawX(), 50)
                        && checkFaultTolerantRange(yDownInScreen, event.getRawY()-getStatusBarHeight(), 50)) {
                    // universal click
                    if (windowMode == WindowMode.FloatButton) {
                        // The menu is created before the logo is removed because createMenuWindow
                        // copies its position from the logo's params.
                        FloatWindowManager manager = FloatWindowManager.getInstance(_context);
                        if (manager != null) {
                            manager.createMenuWindow(_context);
                            manager.removeLogoWindow();
                        }
                        FloatWindowService.beginTimeCount();
                        windowMode = WindowMode.ExpandWindow;
                    }
                } else {
                    //finally adsorb to left or right edge
                    stopScreenEdge();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean checkFaultTolerantRange(float raw1, float raw2, float faultTolerantRange) {
        // The comparison is strict, so a distance of exactly 50 is not a tap.
        return Math.abs(raw1 - raw2) < faultTolerantRange;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置
     */
    public void updateViewPosition(int x, int y) {
        // With LEFT|TOP gravity these are pixels from the top-left corner; the view must already
        // be added, or updateViewLayout throws IllegalArgumentException.
        logoWindowParams.x = x ;
        logoWindowParams.y = y ;
        windowManager.updateViewLayout(this, logoWindowParams);
    }

    public void stopScreenEdge(){
        //on touch end. then if x < screen half then move to left side
        if (logoWindowParams.x < screenWidth / 2) {
            adsorbToWindowLeft();
        } else {
            adsorbToWindowRight();
        }
        try {
            windowManager.updateViewLayout(this, logoWindowParams);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void adsorbToWindowRight() {
        // move view to right edge
        logoWindowParams.x = screenWidth;
        // getIdentifier returns 0 for a missing drawable, which clears the background, and the
        // null check below then skips the alpha change.
        floatWindowView.setBackgroundResource(getResources().getIdentifier("float_to_right","drawable",_context.getApplicationContext().getPackageName()));
        Drawable background = floatWindowView.getBackground();
        if (background != null) {
            // Alpha 128 makes the edge image about half transparent until the next press restores
            // the normal logo.
            background.setAlpha(128);
        }
    }

    private void adsorbToWindowLeft() {
        // move view to left edge
        logoWindowParams.x = 0;
        floatWindowView.setBackgroundResource(getResources().getIdentifier("float_to_left","drawable",_context.getApplicationContext().getPackageName()));
        Drawable background = floatWindowView.getBackground();
        if (background != null) {
            background.setAlpha(128);
        }
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the status bar dimension id by reflection on the platform's internal R class;
            // any failure leaves 0, so y values are then not offset.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
