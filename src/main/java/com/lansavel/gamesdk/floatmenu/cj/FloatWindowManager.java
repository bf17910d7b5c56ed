/*
 * Process-wide singleton that owns the floating logo and menu windows, keeps at most one of each,
 * and adds and removes them through a WindowManager fetched on first use. The two windows take
 * turns: createMenuWindow places the menu at the logo's position, and the menu's close path reads
 * the menu's position, removes the menu, and recreates the logo there. A click listener set once
 * is applied again to every new menu. Creating and removing a menu starts and ends
 * FloatWindowService's time count.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager {

    private String TAG = "FloatWindowManager";

    private View.OnClickListener _onClickListener;

    private Context context;

    private WindowManager mWindowManager;

    private FloatWindowLogoView logoWindow;

    private FloatWindowMenuView menuWindow;

    private static FloatWindowManager floatWindowManager;

    private FloatWindowManager(Context context) {
        this.context = context;
    }

    public Context getCurrentContext() {
        return context;
    }

    /**
     * The first caller's context is kept for the manager's whole life; contexts passed later are
     * ignored until clearManager drops the instance.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (floatWindowManager == null) {
            floatWindowManager = new FloatWindowManager(context);
        }
        return floatWindowManager;
    }

    public static void clearManager(){
        floatWindowManager = null;
    }

    /**
     * Returns an existing logo without adding it again; when addView fails the field goes back to
     * null, so the call returns null and a later call can try again.
     */
    public FloatWindowLogoView createLogoWindow(final Context context) {
        WindowManager windowManager = getWindowManager();

        if (logoWindow == null) {

            logoWindow = new FloatWindowLogoView(context,
                    context.getResources().getIdentifier("lansavel_float_window_logo","layout",context.getApplicationContext().getPackageName()),
                    context.getResources().getIdentifier("lansavel_logo_window_layout","id",context.getApplicationContext().getPackageName()));

            if(logoWindow != null){
                try {
                    windowManager.addView(logoWindow, logoWindow.logoWindowParams);
                    logoWindow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatWindowManager.this.createMenuWindow(context);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    logoWindow = null;
                }

            }
        }
        return logoWindow;
    }

    public FloatWindowLogoView createLogoWindow(Context context, Point location) {
        // The logo is first placed at its default position and then moved to location; an existing
        // logo is moved as well.
        logoWindow = createLogoWindow(context);
        WindowManager windowManager = getWindowManager();
        if(logoWindow != null && windowManager != null){
            logoWindow.logoWindowParams.x = location.x;
            logoWindow.logoWindowParams.y = location.y;
            windowManager.updateViewLayout(logoWindow, logoWindow.logoWindowParams);
        }
        return logoWindow;
    }

    public void removeLogoWindow() {
        if (logoWindow != null) {
            WindowManager windowManager = getWindowManager();
            // Clearing the field afterwards lets the next createLogoWindow build a fresh view.
            windowManager.removeView(logoWindow);
            logoWindow = null;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        // Stored so that menus created later get the listener too; it is applied at once if a menu
        // is already showing.
        _onClickListener = onClickListener;
        if (menuWindow != null){
            menuWindow.setOnButtonClickListener(onClickListener);
        }
    }

    public FloatWindowMenuView createMenuWindow(Context context) {
        WindowManager windowManager = getWindowManager();

        if (menuWindow == null) {
            menuWindow = new FloatWindowMenuView(context);
            // Copies the position from logoWindow, so a logo must exist the first time a menu is
            // created; callers create the menu before they remove the logo.
            menuWindow.menuWindowParams.x = logoWindow.logoWindowParams.x ;
            menuWindow.menuWindowParams.y = logoWindow.logoWindowParams.y ;
            windowManager.addView(menuWindow, menuWindow.menuWindowParams);
            FloatWindowService.beginTimeCount();
        }

        // Applied even when the menu already existed, so a repeated call refreshes the listener.
        if (menuWindow != null && _onClickListener != null){
            menuWindow.setOnButtonClickListener(_onClickListener);
        }

        return menuWindow;
    }

    public Point getMenuWindowLocation(){
        // Requires a showing menu; with no menu the field is null and this throws
        // NullPointerException.
        return new Point(menuWindow.menuWindowParams.x, menuWindow.menuWindowParams.y);
    }

    public void removeMenuWindow() {
        if (menuWindow != null) {
            WindowManager windowManager = getWindowManager();
            windowManager.removeView(menuWindow);
            menuWindow = null;
            FloatWindowService.endTimeCount();
        }
    }

    public void removeAll() {
        // Stops the service, then removes both windows; each removal skips a window that is
        // absent, so a second call removes nothing.
        Intent intent = new Intent(context, FloatWindowService.class);
        context.stopService(intent);

        removeMenuWindow();
        removeLogoWindow();
    }

    public boolean isWindowShowing() {
        return logoWindow != null || menuWindow != null ;
    }

    public boolean isMenuWindowShowing(){
        return menuWindow != null;
    }

    /**
     * Uses the context stored at construction, not the one passed to createLogoWindow or
     * createMenuWindow.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
