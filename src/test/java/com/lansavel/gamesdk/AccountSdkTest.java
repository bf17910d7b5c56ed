/*
 * Drives the account SDK's screens the way a player would, inside a Robolectric game host backed
 * by GameHost's server. Each test starts the game with a fresh ANDROID_ID, opens screens from the
 * Intents the previous screen started, types into fields and clicks buttons found by resource
 * name, then checks the result code and Intent, the stored tickets and the toasts shown. Work
 * running on AsyncTasks is awaited through GameHost.waitFor, and drain() keeps one test's tasks
 * from running into the next.
 */
package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.weltador.slg01.pen.GameHost;
import com.weltador.slg01.pen.MainGame;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    private final String DEVICE = Long.toHexString(System.nanoTime()) + "0000";
    private MainGame game;
    /**
     * The network first seen by offline(), kept so that offline(false) can restore it.
     */
    private NetworkInfo network;

    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    @Before
    public void start() throws Exception {
        game = GameHost.startGame();
        // Set after the game starts; bindScreen and the tourist checks read it back as the device
        // id.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** The screens' AsyncTasks share one serial executor: each test lets its own end. */
    @After
    public void drain() throws Exception {
        // A no-op task runs on the serial executor only after every task queued before it, so
        // waiting for it waits for them; get fails the test with a TimeoutException after 20
        // seconds.
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(20, TimeUnit.SECONDS);
    }

    private int id(String name) {
        // Looks up a view id by name in the game's package; getIdentifier gives 0 when no such id
        // exists.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private String text(String name) {
        // Expected toast and label texts come from the game's string resources, so comparisons
        // follow the resource text rather than a copy of it.
        return GameResource.getStringResourceByName(game, name);
    }

    private String stored(String key) {
        return Utils.takeTicket(game, key);
    }

    /** Builds the screen that the given one started last, as Android would. */
    private Activity open(Activity from) throws Exception {
        // The started Intent must name its target class explicitly: the class is loaded from
        // getComponent() and taken through create, start and resume by setup().
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private Activity loginScreen() throws Exception {
        LansavelUtil.showLogin(game);
        return open(game);
    }

    private void type(Activity screen, String... fieldsAndTexts) {
        // Arguments come in pairs of field id name and text; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById(id(fieldsAndTexts[i]))).setText(fieldsAndTexts[i + 1]);
        }
    }

    private void click(Activity screen, String button) throws InterruptedException {
        Thread.sleep(510); // past Utils.isFastDoubleClick's window
        screen.findViewById(id(button)).performClick();
    }

    private Intent result(Activity screen, int code) throws InterruptedException {
        // Waits for the screen to finish, checks its result code and returns its result Intent,
        // which may be null.
        GameHost.waitFor(screen::isFinishing);
        assertEquals(code, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private void toast(String name) throws InterruptedException {
        // Polls until a toast with that resource's text has been shown; ShadowToast remembers
        // toasts since its last reset, so earlier ones can also match.
        GameHost.waitFor(() -> ShadowToast.showedToast(text(name)));
    }

    private void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call records the current network, so offline(false) restores that one even
        // when the first call was offline(true).
        network = network != null ? network : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    private void signedIn(String account) {
        // Signs in with secret1 through the backend, so the account must have been registered with
        // that password, as registered() does.
        Utils.storageTicket(game, "ticket", LansavelUtil.backendSignin(game, account, "secret1"));
        Utils.storageTicket(game, "account", account);
    }


    @Test
    public void showLoginOpensLoginWithoutTicketAndShowMainWithOne() {
        // Without a stored ticket showLogin starts GameMainActivity for result 2131; with one it
        // starts LansavelShowMainActivity for 2138.
        LansavelUtil.showLogin(game);
        IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(2131, login.requestCode);
        assertEquals(GameMainActivity.class.getName(), login.intent.getComponent().getClassName());
        Utils.storageTicket(game, "ticket", "t");
        LansavelUtil.showLogin(game);
        IntentForResult show = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(2138, show.requestCode);
        assertEquals(LansavelShowMainActivity.class.getName(), show.intent.getComponent().getClassName());
    }

    @Test
    public void touristLoginStoresTicketAndAccount() throws Exception {
        Activity main = loginScreen();
        click(main, "touristBtn");
        String ticket = result(main, Activity.RESULT_OK).getStringExtra("ticket");
        // A new ticket is 32 characters long and is stored as well as returned; the tourist
        // account is the device id plus "@android".
        assertEquals(32, ticket.length());
        assertEquals(ticket, stored("ticket"));
        assertFalse(stored("userid").isEmpty());
        assertEquals(DEVICE + "@android", stored("account"));
        assertEquals(text("tourist_signin_alert"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touristButtonOfflineAndWhileBusy() throws Exception {
        Activity main = loginScreen();
        // Offline the tourist button only toasts no_networking; back online, a second click while
        // the first request runs toasts action_in_porcessing, and the first request still ends the
        // screen with RESULT_OK.
        offline(true);
        click(main, "touristBtn");
        toast("no_networking");
        offline(false);
        click(main, "touristBtn");
        click(main, "touristBtn");
        toast("action_in_porcessing");
        result(main, Activity.RESULT_OK);
    }

    @Test
    public void requestsThatFailEndInAFailure() throws Exception {
        LansavelUtil.liteHttp = null; // as in a process whose init ran offline
        offline(true);
        LansavelUtil.init(game, stored("clientId"), "key");
        Utils.storageTicket(game, "ticket", "stale0001");
        // With no HTTP client and no network, touristSignin answers "0", innerOauthAccount an
        // empty string, and a Facebook login result below leaves the login screen open.
        assertEquals("0", LansavelUtil.touristSignin(game));
        assertEquals("", LansavelUtil.innerOauthAccount(game, DEVICE, "android"));
        // The ticket is cleared so showLogin opens the login screen instead of the signed-in one.
        Utils.storageTicket(game, "ticket", "");
        Activity main = loginScreen();
        main.findViewById(id("facebook_login_button")).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginButton.EXTRA_USER_ID, "10002"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void accountLoginReturnsTheTicket() throws Exception {
        LansavelUtil.backendSignup(game, "player01", "secret1");
        Activity main = loginScreen();
        click(main, "LoginBtn");
        Activity login = open(main);
        // The account was registered with this password at the start of the test.
        type(login, "accountField", "player01", "passwdField", "secret1");
        click(login, "signinBtn");
        String ticket = result(login, Activity.RESULT_OK).getStringExtra("ticket");
        assertEquals(ticket, stored("ticket"));
        assertEquals("player01", stored("account"));
        // Handing the login screen's result to the main screen makes it finish with the same
        // ticket.
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(ticket, result(main, Activity.RESULT_OK).getStringExtra("ticket"));
    }

    @Test
    public void accountLoginRefusals() throws Exception {
        LansavelUtil.backendSignup(game, "player02", "secret1");
        // Built directly, without the main screen; an unknown account and a wrong password both
        // toast account_password_verify_fail and the screen stays open.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "accountField", "abc", "passwdField", "secret1");
        click(login, "signinBtn");
        toast("account_password_verify_fail");
        // Cleared so that the second check cannot be met by the first toast.
        ShadowToast.reset();
        type(login, "accountField", "player02", "passwdField", "wrong12");
        click(login, "signinBtn");
        toast("account_password_verify_fail");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationReturnsTheTicket() throws Exception {
        Activity main = loginScreen();
        click(main, "RegBtn");
        Activity reg = open(main);
        type(reg, "accountField", "newbie01", "passwdField", "secret1", "repeatPasswdField", "secret1");
        click(reg, "signupBtn");
        String ticket = result(reg, Activity.RESULT_OK).getStringExtra("ticket");
        assertEquals(32, ticket.length());
        assertEquals(ticket, stored("ticket"));
        assertEquals("newbie01", stored("account"));
        assertEquals(32, LansavelUtil.backendSignin(game, "newbie01", "secret1").length());
    }

    @Test
    public void registrationRefusals() throws Exception {
        LansavelUtil.backendSignup(game, "taken001", "secret1");
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Each row: account, password, repeated password and the expected toast name.
        String[][] cases = {
            {"ab", "secret1", "secret1", "status_account_format_invalid"},
            {"newbie02", "abc", "abc", "status_passwd_format_invalid"},
            {"newbie02", "secret1", "secret2", "password_verify_fail"},
            {"taken001", "secret1", "secret1", "status_account_exist"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(reg, "accountField", c[0], "passwdField", c[1], "repeatPasswdField", c[2]);
            click(reg, "signupBtn");
            toast(c[3]);
        }
        assertFalse(reg.isFinishing());
        // The backend is expected to refuse a name containing # with status -14.
        assertEquals("-14", LansavelUtil.backendSignup(game, "newbie09#1", "secret1"));
    }

    @Test
    public void facebookLoginSignsUpThenLogsIn() throws Exception {
        // The first pass registers the Facebook user, recorded as af_complete_registration; the
        // second, for the same user id, logs in and is recorded as af_login.
        List<String> events = AppsFlyerLib.getInstance().events;
        for (String event : new String[] {"af_complete_registration{}", "af_login{}"}) {
            // Cleared on each pass so showLogin opens the login screen.
            Utils.storageTicket(game, "ticket", "");
            Activity main = loginScreen();
            main.findViewById(id("facebook_login_button")).performClick();
            IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginButton.REQUEST_CODE, login.requestCode);
            // Feeds the Facebook login a successful result carrying user id 10001; the main screen
            // then finishes with the stored ticket.
            shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(LoginButton.EXTRA_USER_ID, "10001"));
            assertEquals(stored("ticket"), result(main, Activity.RESULT_OK).getStringExtra("ticket"));
            // Waits until the last recorded AppsFlyer event is the one expected for this pass.
            GameHost.waitFor(() -> events.get(events.size() - 1).equals(event));
            assertEquals("10001@facebook", stored("account"));
        }
    }

    @Test
    public void facebookCancelClosesTheScreen() throws Exception {
        Activity main = loginScreen();
        main.findViewById(id("facebook_login_button")).performClick();
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled Facebook login makes the login screen finish with RESULT_CANCELED.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        result(main, Activity.RESULT_CANCELED);
    }

    @Test
    public void showMainEntersTheGameOrLogsOut() throws Exception {
        signedIn(registered("enter001"));
        Activity show = loginScreen();
        // The signed-in screen shows the account name on touristBtn.
        assertEquals("enter001", ((Button) show.findViewById(id("touristBtn"))).getText().toString());
        click(show, "EnterGameBtn");
        Intent enter = result(show, Activity.RESULT_OK);
        // Entering returns showLogin "false" with the stored ticket; logging out returns "true"
        // and empties the stored ticket.
        assertEquals("false", enter.getStringExtra("showLogin"));
        assertEquals(stored("ticket"), enter.getStringExtra("ticket"));
        show = loginScreen();
        click(show, "LogoutBtn");
        assertEquals("true", result(show, Activity.RESULT_OK).getStringExtra("showLogin"));
        assertEquals("", stored("ticket"));
    }

    @Test
    public void showMainOffersBindToTouristsAndPasswordToAccounts() throws Exception {
        Utils.storageTicket(game, "ticket", "t");
        Utils.storageTicket(game, "account", DEVICE + "@android");
        Activity show = loginScreen();
        // A tourist account is offered binding but not a password change, and binding starts
        // TouristBindActivity for result 2137; a registered account sees the opposite.
        assertEquals(View.VISIBLE, show.findViewById(id("TouristBindBtn")).getVisibility());
        assertEquals(View.INVISIBLE, show.findViewById(id("ModifyPasswordBtn")).getVisibility());
        click(show, "TouristBindBtn");
        IntentForResult bind = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(2137, bind.requestCode);
        assertEquals(TouristBindActivity.class.getName(), bind.intent.getComponent().getClassName());

        signedIn(registered("modify01"));
        show = loginScreen();
        assertEquals(View.INVISIBLE, show.findViewById(id("TouristBindBtn")).getVisibility());
        click(show, "ModifyPasswordBtn");
        assertEquals(ModifyPasswordActivity.class.getName(), open(show).getClass().getName());
    }

    private String registered(String account) {
        LansavelUtil.backendSignup(game, account, "secret1");
        return account;
    }

    private Activity bindScreen() throws Exception {
        // Stores a tourist account for the current device id, which the bind screen works from,
        // then opens that screen.
        Utils.storageTicket(game, "account", Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID) + "@android");
        LansavelUtil.showBind(game);
        return open(game);
    }

    @Test
    public void touristBindStoresTheAccount() throws Exception {
        Activity bind = bindScreen();
        type(bind, "accountField", "bound001", "passwdField", "secret1", "repeatPasswdField", "secret1");
        click(bind, "signupBtn");
        // After binding, the new account is stored, signs in with its password, and the device's
        // android login resolves to it.
        result(bind, Activity.RESULT_OK);
        assertEquals("bound001", stored("account"));
        assertEquals(32, LansavelUtil.backendSignin(game, "bound001", "secret1").length());
        assertEquals("bound001", LansavelUtil.innerOauthAccount(game, DEVICE, "android"));
    }

    @Test
    public void touristBindRefusals() throws Exception {
        Activity bind = bindScreen();
        type(bind, "accountField", "bound002", "passwdField", "secret1", "repeatPasswdField", "secret1");
        click(bind, "signupBtn");
        result(bind, Activity.RESULT_OK);
        // Each row: device id, account, password, repeat and expected toast. The first device is
        // already bound, a new device may not take bound002, and bad-name is refused by the bind.
        String[][] cases = {
            {DEVICE, "short", "secret1", "secret1", "account_password_verify_fail"},
            {DEVICE, "bound003", "secret1", "secret2", "password_verify_fail"},
            {DEVICE, "bound003", "secret1", "secret1", "tourist_been_bound"},
            {DEVICE + "1", "bound002", "secret1", "secret1", "account_been_used"},
            {DEVICE + "1", "bad-name", "secret1", "secret1", "bind_fail"}};
        for (String[] c : cases) {
            // Set before bindScreen, which builds the tourist account from it.
            Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, c[0]);
            ShadowToast.reset();
            bind = bindScreen();
            type(bind, "accountField", c[1], "passwdField", c[2], "repeatPasswdField", c[3]);
            click(bind, "signupBtn");
            toast(c[4]);
            assertFalse(bind.isFinishing());
        }
    }

    private Activity passwordScreen() throws Exception {
        Activity show = loginScreen();
        // Needs a signed-in registered account, for which the password button is visible.
        click(show, "ModifyPasswordBtn");
        return open(show);
    }

    @Test
    public void changePasswordStoresTheNewTicket() throws Exception {
        signedIn(registered("change01"));
        Activity modify = passwordScreen();
        type(modify, "OriginPasswordField", "secret1", "passwdField", "secret2", "repeatPasswdField", "secret2");
        click(modify, "ModifyPasswordBtn");
        String ticket = result(modify, Activity.RESULT_OK).getStringExtra("ticket");
        assertEquals(32, ticket.length());
        assertEquals(ticket, stored("ticket"));
        // The new password works for sign-in, and the returned ticket has replaced the stored one.
        assertEquals(32, LansavelUtil.backendSignin(game, "change01", "secret2").length());
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        signedIn(registered("change02"));
        Activity modify = passwordScreen();
        // Each row: old password, new password, repeat and expected toast.
        String[][] cases = {
            {"abc", "secret2", "secret2", "status_origin_password_format_invalid"},
            {"secret1", "abc", "abc", "status_passwd_format_invalid"},
            {"secret1", "secret2", "secret3", "password_verify_fail"},
            {"wrong12", "secret2", "secret2", "status_origin_password_invalid"},
            {"secret1", "secret2", "secret2", "status_modify_password_fail"},
            {"secret1", "secret2", "secret2", "status_login_with_account"}};
        for (String[] c : cases) {
            // Only the modify-fail row runs offline; the last row clears the ticket first, which
            // gives status_login_with_account.
            offline(c[3].equals("status_modify_password_fail"));
            if (c[3].equals("status_login_with_account")) {
                Utils.storageTicket(game, "ticket", "");
            }
            ShadowToast.reset();
            type(modify, "OriginPasswordField", c[0], "passwdField", c[1], "repeatPasswdField", c[2]);
            click(modify, "ModifyPasswordBtn");
            toast(c[3]);
        }
        assertFalse(modify.isFinishing());
    }

    @Test
    public void showMainPassesPasswordChangeAndBindOnToTheGame() throws Exception {
        signedIn(registered("passon01"));
        // Each row: show-main button, submit button, first field and its text, for the password
        // change and for the tourist bind.
        String[][] cases = {
            {"ModifyPasswordBtn", "ModifyPasswordBtn", "OriginPasswordField", "secret1"},
            {"TouristBindBtn", "signupBtn", "accountField", "passon02"}};
        for (String[] c : cases) {
            if (c[0].equals("TouristBindBtn")) {
                // A tourist ticket and account, so the show-main screen offers binding.
                Utils.storageTicket(game, "ticket", "tourist01");
                Utils.storageTicket(game, "account", DEVICE + "@android");
            }
            // Output printed so far is skipped, so only this pass's lines are searched.
            int from = GameHost.printed().length();
            // Logging out from the game opens the show-main screen, built here from the game's
            // started Intent.
            MainGame.static_SdkLogout();
            Activity show = open(game);
            click(show, c[0]);
            Activity child = open(show);
            type(child, c[2], c[3], "passwdField", "secret2", "repeatPasswdField", "secret2");
            click(child, c[1]);
            // Each result is passed up one level, child to show-main to game; the game then prints
            // J2CLoginBack with the stored ticket.
            shadowOf(show).receiveResult(child.getIntent(), Activity.RESULT_OK, result(child, Activity.RESULT_OK));
            shadowOf(game).receiveResult(show.getIntent(), Activity.RESULT_OK, result(show, Activity.RESULT_OK));
            assertTrue(GameHost.printed().substring(from).contains("game J2CLoginBack: " + stored("ticket")));
        }
        // After the bind pass the stored account is the bound one.
        assertEquals("passon02", stored("account"));
    }

    @Test
    public void customerServicePageLoadsWithTheTicket() throws Exception {
        Utils.storageTicket(game, "ticket", "t123");
        LansavelUtil.showCustomService(game);
        Activity page = open(game);
        WebView web = page.findViewById(id("webView"));
        GameHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL carries the client ID, stored token and ticket; servercode is null as none
        // was given.
        assertEquals(Utils.baseURL + "/SDK/csPage.do?clientID=YOUR_APP_ID&token=" + stored("Token") + "&ticket=t123&servercode=null",
                shadowOf(web).getLastLoadedUrl());

        // Without a ticket the page cancels at once and toasts login_at_first.
        Utils.storageTicket(game, "ticket", "");
        LansavelUtil.showCustomService(game);
        page = open(game);
        result(page, Activity.RESULT_CANCELED);
        toast("login_at_first");
    }

    @Test
    public void rechargePageLoadsWithTheExtras() throws Exception {
        Utils.storageTicket(game, "ticket", "t123");
        LansavelUtil.showRecharge(game, "s1", "100 gold");
        // showRecharge starts its screen for result 2132; the second call gives open() an Intent
        // to build the page from.
        assertEquals(2132, shadowOf(game).getNextStartedActivityForResult().requestCode);
        LansavelUtil.showRecharge(game, "s1", "100 gold");
        WebView web = open(game).findViewById(id("webView"));
        // gameext is encoded, so the space becomes %20.
        assertEquals(Utils.baseURL + "/SDK/pay.do?clientID=YOUR_APP_ID&token=" + stored("Token") + "&ticket=t123&servercode=s1&gameext=100%20gold",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signInScreensReturnTheTicket() throws Exception {
        // OauthSingIn signs in from its oauthId and oauthSource extras and stores g42@google;
        // TouristSignIn stores the device account.
        Activity oauth = Robolectric.buildActivity(OauthSingIn.class,
                new Intent().putExtra("oauthId", "g42").putExtra("oauthSource", "google")).setup().get();
        String ticket = result(oauth, Activity.RESULT_OK).getStringExtra("ticket");
        assertEquals(stored("ticket"), ticket);
        assertEquals("g42@google", stored("account"));
        Activity tourist = Robolectric.buildActivity(TouristSignIn.class).setup().get();
        ticket = result(tourist, Activity.RESULT_OK).getStringExtra("ticket");
        assertEquals(stored("ticket"), ticket);
        assertEquals(DEVICE + "@android", stored("account"));
        String server = Utils.baseURL;
        Utils.baseURL = "http://127.0.0.1:1/"; // no server answers there
        try {
            // With no server both sign-in screens cancel and toast login_fail; finally puts the
            // static baseURL back for the tests that follow.
            result(Robolectric.buildActivity(OauthSingIn.class, oauth.getIntent()).setup().get(), Activity.RESULT_CANCELED);
            result(Robolectric.buildActivity(TouristSignIn.class).setup().get(), Activity.RESULT_CANCELED);
            toast("login_fail");
        } finally {
            Utils.baseURL = server;
        }
    }

    @Test
    public void facebookShareAndRequestGetTheirContent() {
        CallbackManager callbacks = CallbackManager.Factory.create();
        LansavelUtil.showFacebookShareWithCallBack(game, "title", "https://example.com/share", "quote", "image", callbacks, null);
        // FacebookDialogBase.lastShown holds the content of the last dialog shown, here the link
        // given to the share.
        assertEquals("https://example.com/share", ((ShareLinkContent) FacebookDialogBase.lastShown).getContentUrl().toString());
        LansavelUtil.showFacebookRequestWithCallBack(game, "come and play", callbacks, null);
        assertEquals("come and play", ((GameRequestContent) FacebookDialogBase.lastShown).getMessage());
    }

    @Test
    public void accountStateTellsTouristsFacebookAndLogout() {
        Utils.storageTicket(game, "ticket", "t");
        Utils.storageTicket(game, "account", DEVICE + "@android");
        // A tourist account reads as the tourist label, "@" and the first 8 characters of the
        // device id.
        assertEquals(text("lansavel_viewstring_touristaccount") + "@" + DEVICE.substring(0, 8), LansavelUtil.getLocalAccount(game));
        assertTrue(LansavelUtil.isTouristSignin(game));
        assertFalse(LansavelUtil.isFacebookSignin(game));
        // An account ending in @facebook counts as Facebook, not tourist.
        Utils.storageTicket(game, "account", "10001@facebook");
        assertFalse(LansavelUtil.isTouristSignin(game));
        assertTrue(LansavelUtil.isFacebookSignin(game));
        // markLogout leaves an empty local ticket.
        LansavelUtil.markLogout(game);
        assertEquals("", LansavelUtil.getLocalTicket(game));
    }
}
