/*
 * Drives the floating menu end to end inside a Robolectric activity. Initialising the SDK must
 * start the float window service, which the test then creates by hand through a ServiceController
 * so the manager shows its logo window. Taps on the logo open the menu, and its buttons are looked
 * up by resource name and clicked: the user-centre button starts the main SDK activity and folds
 * the menu back, while the hide button removes the window and stops the service. A second init
 * after the hide shows the window again.
 */
package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.lansavel.gamesdk.floatmenu.cj.FloatWindowLogoView;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowManager;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;
import com.weltador.slg01.pen.GameHost;
import com.weltador.slg01.pen.MainGame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    /**
     * A down and an up at the same point (10, 10) with no move in between; the test relies on the
     * logo taking this pair as a tap that opens the menu.
     */
    private static void tap(FloatWindowLogoView logo) {
        logo.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void floatingMenuOpensFoldsBackAndHides() throws Exception {
        MainGame game = GameHost.startGame();
        LansavelUtil.init(game, "YOUR_APP_ID", "YOUR_APP_KEY", true);
        Intent started = shadowOf(game).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run services by itself, so the recorded start intent is replayed
        // through a ServiceController, with startId 1 as the first start.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        FloatWindowManager manager = FloatWindowManager.getInstance(game);
        GameHost.waitFor(manager::isWindowShowing);

        tap(manager.createLogoWindow(game));
        assertTrue(manager.isMenuWindowShowing());
        // getIdentifier finds the button id by name in the app's resources; it returns 0 for an
        // unknown name, and findViewById would then give null.
        manager.createMenuWindow(game).findViewById(game.getResources().getIdentifier("ibUserCenterR", "id", game.getPackageName())).performClick();
        assertEquals(GameMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        GameHost.waitFor(() -> !manager.isMenuWindowShowing() && manager.isWindowShowing());

        tap(manager.createLogoWindow(game));
        Thread.sleep(3500); // the fold-back is posted, and runs only after the service is gone
        manager.createMenuWindow(game).findViewById(game.getResources().getIdentifier("ibHideR", "id", game.getPackageName())).performClick();
        assertFalse(manager.isWindowShowing());
        assertEquals(FloatWindowService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        // Destroying the controller and then idling the main looper lets tasks still posted there
        // run now, before the next init.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // the game inits the menu again: it shows
        LansavelUtil.init(game, "YOUR_APP_ID", "YOUR_APP_KEY", true);
        service = Robolectric.buildService(FloatWindowService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
        GameHost.waitFor(FloatWindowManager.getInstance(game)::isWindowShowing);
        service.destroy();
    }
}
