/*
 * Menu panel that takes the place of the floating logo while it is expanded, inflated from a
 * layout looked up by name. A touch outside the panel or a tap on the head button turns it back
 * into a logo at the menu's position and snaps that logo to an edge, while the back text only
 * removes the menu and leaves no floating window. Presses inside the panel reset
 * FloatWindowService's time count, and the two action rows pass clicks to the listener
 * FloatWindowManager supplies.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatWindowMenuView extends LinearLayout {
    private Context context;

    private RelativeLayout ibUserCenter;
    private RelativeLayout ibHide;

    public WindowManager.LayoutParams menuWindowParams;

    public FloatWindowMenuView(Context context) {
        super(context);
        this.context = context;

        // Resource ids are looked up by name at run time; the null checks below let the layout
        // leave out any of these views.
        View view =  LayoutInflater.from(context).inflate(getResources().getIdentifier("lansavel_float_window_menu","layout",context.getApplicationContext().getPackageName()), this);

        ImageButton ibHead = (ImageButton)view.findViewById(getResources().getIdentifier("ibHead","id",context.getApplicationContext().getPackageName()));
        if(ibHead!=null){
            ibHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenuWindow();
                }
            });
        }

        ibUserCenter = (RelativeLayout)view.findViewById(getResources().getIdentifier("ibUserCenterR","id",context.getApplicationContext().getPackageName()));
        ibHide = (RelativeLayout)view.findViewById(getResources().getIdentifier("ibHideR","id",context.getApplicationContext().getPackageName()));

        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches beyond the panel, which
        // onTouchEvent uses to close it; FLAG_NOT_TOUCH_MODAL lets those touches still reach the
        // window behind.
        menuWindowParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,    //宽
                ViewGroup.LayoutParams.WRAP_CONTENT,   //高
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,  //应用面板窗口
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, //不获取焦点，并接收窗口外的触摸事件
                PixelFormat.TRANSPARENT);   //透明
        menuWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        initView();
    }

    private void closeMenuWindow() {
        FloatWindowManager manager = FloatWindowManager.getInstance(context);
        // The position is read before removal because getMenuWindowLocation needs the menu to
        // still exist; the new logo is then moved there and snapped to the nearer edge.
        Point menuLocation = manager.getMenuWindowLocation();
        manager.removeMenuWindow();
        FloatWindowLogoView logo = manager.createLogoWindow(context);
        if (logo != null) {
            logo.updateViewPosition(menuLocation.x, menuLocation.y);
            logo.stopScreenEdge();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            closeMenuWindow();
        } else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Any press inside the panel resets the service's time count.
            FloatWindowService.resetTimeCount();
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        // Both rows get the same listener, so it must tell them apart by the view it receives.
        if( ibUserCenter != null ) {
            ibUserCenter.setOnClickListener(listener);
        }

        if( ibHide != null ) {
            ibHide.setOnClickListener(listener);
        }
    }

    private void initView() {
        TextView textView = ((TextView)findViewById(getResources().getIdentifier("tv_back","id",context.getApplicationContext().getPackageName())));
        if( textView != null ) {
            textView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Removes only the menu and does not recreate the logo.
                    FloatWindowManager.getInstance(context).removeMenuWindow();
                }
            });
        }
    }
}
