package com.weltador.slg01.pen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lansavel.gamesdk.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: the host starts the account server and the app from its manifest, then
 * calls MainGame as the native game would. Run it with mvn -B test -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        GameHost.startServer();
        System.out.println("account server: " + Utils.baseURL);
        MainGame game = GameHost.startGame();
        System.out.println("MainGame resumed; SDK Token: " + Utils.takeTicket(game, "Token")
                + ", Facebook app: " + Utils.FacebookAppID);

        MainGame.static_AndroidInit();
        GameHost.waitFor(() -> true);
        System.out.println("static_AndroidInit: logged in " + MainGame.s_IsLoginWin + ", toast " + ShadowToast.getTextOfLatestToast());

        MainGame.static_SetupPayment("gold_100#0.99|gold_500#4.99");
        System.out.println("static_SetupPayment: billing ready " + MainGame.s_SdkGoogleTools.isBillingSetupFinished);

        MainGame.static_SdkLogin();
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("static_SdkLogin: started " + started.getComponent().getClassName());
    }
}
