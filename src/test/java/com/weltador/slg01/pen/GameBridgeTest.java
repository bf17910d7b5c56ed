/*
 * Tests the static bridge MainGame offers the game: SDK login, logout and bind, auto-login from a
 * stored ticket, package data, the store and exit dialogs, the back key and DoSomething
 * throttling. What reaches the game is read from GameHost's printed output past the offset taken
 * in start(). Login flows are finished by taking the next started activity and feeding it a
 * RESULT_OK intent with showLogin and ticket extras, as the SDK screen would on return.
 */
package com.weltador.slg01.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.lansavel.gamesdk.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * The activity for the current test.
     */
    MainGame game;
    /**
     * Length of the printed output when the test began; gameGot returns only text printed after
     * it, and a test may move it forward.
     */
    int from;

    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    /** A new user: the game started, nobody logged in yet in this process. */
    @Before
    public void start() throws Exception {
        game = GameHost.startGame();
        // s_IsLoginWin is static, so a value from an earlier test could otherwise carry over.
        MainGame.s_IsLoginWin = false;
        from = GameHost.printed().length();
    }

    String gameGot() {
        return GameHost.printed().substring(from);
    }

    Intent answer(String showLogin, String ticket) {
        // The login screen is the next activity the game started; it is returned so callers can
        // check which one it was.
        Intent login = shadowOf(game).getNextStartedActivity();
        // receiveResult delivers the result to the game's onActivityResult as if that screen had
        // finished.
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("showLogin", showLogin).putExtra("ticket", ticket));
        return login;
    }

    @Test
    public void loginResultsReachTheGame() {
        MainGame.static_SdkLogin();
        // With no stored ticket, login opens GameMainActivity, and the ticket in its result
        // reaches the game.
        assertEquals("com.lansavel.gamesdk.GameMainActivity", answer(null, "T1").getComponent().getClassName());
        assertTrue(gameGot().contains("game J2CLoginBack: T1"));

        // With a ticket stored, logout opens a different screen; showLogin "false" with ticket T2
        // counts as a login and sets s_IsLoginWin.
        Utils.storageTicket(game, "ticket", "T1");
        MainGame.static_SdkLogout();
        assertEquals("com.lansavel.gamesdk.LansavelShowMainActivity", answer("false", "T2").getComponent().getClassName());
        assertTrue(gameGot().contains("game J2CLoginBack: T2"));
        assertTrue(MainGame.s_IsLoginWin);

        MainGame.static_SdkLogout();
        // showLogin "true" with no ticket asks the game for string type 1919 with null, clears the
        // login flag and resets the UID to empty.
        answer("true", null);
        assertTrue(gameGot().contains("game J2CGetStringByType(1919): null"));
        assertFalse(MainGame.s_IsLoginWin);
        assertEquals("", MainGame.s_GameSDKUID);
    }

    @Test
    public void autoLoginWithAStoredTicket() {
        // With nothing stored, init neither toasts nor logs in.
        MainGame.static_AndroidInit();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(gameGot().contains("J2CLoginBack"));

        Utils.storageTicket(game, "ticket", "T3");
        Utils.storageTicket(game, "account", "alice");
        // With both ticket and account stored, init toasts the account name and logs in with the
        // ticket.
        MainGame.static_AndroidInit();
        assertEquals("alice", ShadowToast.getTextOfLatestToast());
        assertTrue(gameGot().contains("game J2CLoginBack: T3"));
        assertTrue(MainGame.s_IsLoginWin);
    }

    @Test
    public void sdkCallsAndSdkString() {
        // The SDK string is empty before any bind.
        assertEquals("", new String(MainGame.static_SdkGetString()));
        MainGame.static_SdkBind();
        answer(null, "T4");
        // After a bind the string is the ticket followed by "|", with nothing after the bar here.
        assertEquals("T4|", new String(MainGame.static_SdkGetString()));
        // The offset moves past the bind's output so the next check sees only the login.
        from = GameHost.printed().length();
        MainGame.static_SdkLogin();
        // Login after a bind reuses the ticket: no activity starts and the game simply gets T4
        // again.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(gameGot().contains("game J2CLoginBack: T4"));
    }

    @Test
    public void sdkCallsOfflineShowToasts() throws Exception {
        // A null active network means offline; each call then shows a toast named after it and
        // starts nothing.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainGame.static_SdkLogin();
        GameHost.waitFor(() -> "SdkLogin".equals(ShadowToast.getTextOfLatestToast()));
        MainGame.static_SdkLogout();
        GameHost.waitFor(() -> "SdkLogout".equals(ShadowToast.getTextOfLatestToast()));
        MainGame.static_SdkBind();
        GameHost.waitFor(() -> "SdkBinding".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void packageNameAndVersion() {
        assertEquals("com.weltador.slg01.pen", new String(MainGame.static_GetPackageName()));
        // Values come from the test build's manifest and are returned as arrays, hence new String.
        assertEquals("1.0", new String(MainGame.static_GetVersionName()));
        assertEquals("1", new String(MainGame.static_GetVersionCode()));
    }

    AlertDialog dialog() {
        // The main looper is drained first so a dialog posted by the call under test is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void click(int button) {
        dialog().getButton(button).performClick();
        // Idling again lets anything the click posts run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeNoticeGoesToTheMarket() {
        MainGame.static_OpenStore();
        assertEquals("This version is out of date. Please get the new one from the store.", shadowOf(dialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.weltador.slg01.pen", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeNoticeFallbackAndExit() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.weltador.slg01.pen"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        MainGame.static_OpenStore();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());
        // The fallback does not exit the game.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        MainGame.static_OpenStore();
        // The negative button of the store notice exits, and the process is killed.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // onKeyUp consumes the back key and asks first: the negative button only closes the
        // dialog, the positive one kills the process.
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Do you want to leave the game?", shadowOf(dialog()).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        game.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void doSomethingRunsOnTheUiThread() {
        // Called on the main thread, the request runs at once and the lock is released by the time
        // the call returns.
        MainGame.static_DoSomething(2, "x");
        assertEquals(2, MainGame.s_SomethingType);
        assertEquals("x", MainGame.s_SomethingParam);
        assertFalse(MainGame.s_SomethingLock);
    }

    @Test
    public void doSomethingThrottleAndLock() throws Exception {
        // Waiting just over half a second keeps a call made before this test from throttling the
        // first one.
        Thread.sleep(510);
        MainGame.static_DoSomething(0, "a");
        // A second call right after is dropped with a "Key Wait" line, and the param stays "a".
        MainGame.static_DoSomething(1, "b");
        assertEquals("a", MainGame.s_SomethingParam);
        assertTrue(gameGot().contains("Key Wait"));
        Thread.sleep(510);
        MainGame.static_DoSomething(1, "c");
        assertEquals("c", MainGame.s_SomethingParam);

        // From another thread the call takes the lock and records "d", but its release waits on
        // the paused main looper.
        Thread other = new Thread(() -> MainGame.static_DoSomething(2, "d"));
        other.start();
        other.join();
        assertTrue(MainGame.s_SomethingLock);
        // While the lock is held, even a main-thread call is refused with the lock message.
        MainGame.static_DoSomething(3, "e");
        assertEquals("d", MainGame.s_SomethingParam);
        assertTrue(gameGot().contains("Waiting for Something Lock !"));
        // Running the posted task releases the lock, and the same call then goes through.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainGame.s_SomethingLock);
        MainGame.static_DoSomething(3, "e");
        assertEquals("e", MainGame.s_SomethingParam);
    }
}
