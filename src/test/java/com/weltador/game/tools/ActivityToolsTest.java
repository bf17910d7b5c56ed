/*
 * Exercises the static helpers of ActivityTools and their MainGame wrappers in a Robolectric
 * activity that is started fresh before each test. Most helpers take no context and are called
 * only after GameHost.startGame has run in start(). Each test checks one group through Robolectric
 * shadows: file work in a "work" folder under the files dir, APK install and process kill, network
 * type, the web overlay, splash, dialog and toast UI, device and locale data, restart through an
 * alarm, and an HTTP POST to a local server.
 */
package com.weltador.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavel.gamesdk.GameResource;
import com.sun.net.httpserver.HttpServer;
import com.weltador.slg01.pen.GameHost;
import com.weltador.slg01.pen.MainGame;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityToolsTest {
    /**
     * The activity for the current test, replaced in start() before each one.
     */
    MainGame game;
    /**
     * Work folder under the app's files dir; start() does not create it, so tests that need it
     * call mkdirs or let unzipping create it.
     */
    File dir;

    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    @Before
    public void start() throws Exception {
        game = GameHost.startGame();
        dir = new File(game.getFilesDir(), "work");
    }

    /**
     * Writes res.zip in the files dir with one entry per name, each holding the nine bytes of
     * "hello zip"; names go in as given, so a test can pass names containing "..". Each call
     * overwrites the same file.
     */
    File zip(String... names) throws Exception {
        File zip = new File(game.getFilesDir(), "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write("hello zip".getBytes());
            }
        }
        return zip;
    }

    @Test
    public void filesUnzipCopyHashDelete() throws Exception {
        // Unzipping creates dir and a/ as needed; the copy target's c/d parents do not exist yet,
        // so the test expects CopyFile to create them.
        ActivityTools.ZipDecompressing(zip("a/b.txt").getPath(), dir.getPath());
        File copy = new File(dir, "c/d/copy.txt");
        ActivityTools.CopyFile(new File(dir, "a/b.txt"), copy);
        assertEquals("hello zip", new String(Files.readAllBytes(copy.toPath())));
        // GetFileMD5 returns 32 lower-case hex characters; the second digest, after rewriting the
        // file, shows the hash is read from the current contents on each call.
        assertEquals("94bf9d25c66a618fcd1463a2921aec16", ActivityTools.GetFileMD5(copy));
        Files.write(copy.toPath(), "h3 md5 probe 519".getBytes());
        assertEquals("00bedbd30c773e2b1b4345db25ea50b0", ActivityTools.GetFileMD5(copy));
        // Deletes the whole tree, dir itself included.
        MainGame.static_DeleteForAll(dir.getPath());
        assertFalse(dir.exists());
    }

    @Test
    public void zipEntriesOutsideTheTargetAndMissingFiles() throws Exception {
        // "../evil.txt" would resolve to the files dir beside work; the test expects that entry
        // skipped while "ok.txt" from the same archive is still extracted.
        ActivityTools.ZipDecompressing(zip("../evil.txt", "ok.txt").getPath(), dir.getPath());
        assertFalse(new File(game.getFilesDir(), "evil.txt").exists());
        assertTrue(new File(dir, "ok.txt").exists());
        // GetFileMD5 gives null both for a missing path and for a directory rather than throwing.
        assertNull(ActivityTools.GetFileMD5(new File(dir, "missing")));
        assertNull(ActivityTools.GetFileMD5(dir));
        // Deleting a missing path does nothing and leaves its parent in place.
        MainGame.static_DeleteForAll(new File(dir, "missing").getPath());
        assertTrue(dir.exists());
    }

    @Test
    public void installApkStartsTheInstallerAndEnds() throws Exception {
        // A downRes folder under the write path is set up so the test can check that the install
        // call removes it.
        File downRes = new File(ActivityTools.GetWritePath(), "downRes/old.bin");
        downRes.getParentFile().mkdirs();
        downRes.createNewFile();
        dir.mkdirs();
        new File(dir, "game.apk").createNewFile();
        MainGame.static_InstallApk(dir.getPath(), "game.apk");
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("file://" + dir + "/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
        assertFalse(downRes.getParentFile().exists());
        // After starting the installer the process kills itself; ShadowProcess records the kill
        // instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void installApkOfAMissingFileDoesNothing() {
        // dir is never created here, so none.apk is missing: no activity starts and the process is
        // not killed.
        MainGame.static_InstallApk(dir.getPath(), "none.apk");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Sets the active network on the shadow ConnectivityManager; null means there is no active
     * network.
     */
    void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void networkOnWifi() {
        // A connected Wi-Fi network: type TYPE_WIFI, subtype 0, available true.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MainGame.static_IsWifi());
        assertEquals(ConnectivityManager.TYPE_WIFI, ActivityTools.GetNetType());
        assertTrue(ActivityTools.IsNetAvailable());
    }

    @Test
    public void networkOffline() {
        network(null);
        assertFalse(MainGame.static_IsWifi());
        // With no active network GetNetType returns -2 rather than a network type.
        assertEquals(-2, ActivityTools.GetNetType());
        assertFalse(ActivityTools.IsNetAvailable());
    }

    @Test
    public void webOverlayOpensWithItsParamsAndCloses() {
        // The params are six comma-separated ints; the check below shows their order: top, bottom,
        // left and right margins, then width and height, so 10,20,30,40 are margins and the view
        // is 300 by 200.
        MainGame.static_OpenUrl("http://localhost/news", "10,20,30,40,300,200");
        // 11 is what IsOpenWebDone reports once the overlay is open, and 0 when the URL was
        // refused.
        assertEquals(11, MainGame.static_IsOpenWebDone());
        // s_MySelf is the ActivityTools instance whose m_webLayout holds the WebView as its first
        // child.
        FrameLayout layout = ActivityTools.s_MySelf.m_webLayout;
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals("10,20,30,40,300,200", p.topMargin + "," + p.bottomMargin + "," + p.leftMargin + "," + p.rightMargin + "," + p.width + "," + p.height);
        // Closing removes the WebView, leaving the layout empty.
        MainGame.static_CloseUrl();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void webOverlayTakesNetworkUrlsOnly() {
        // The stored params string is cleared first so the check does not depend on params kept
        // from an earlier open.
        ActivityTools.s_WebViewParmsString = "";
        MainGame.static_OpenUrl("file:///sdcard/page.html", "0,0,0,0,1,1");
        assertEquals(0, MainGame.static_IsOpenWebDone());
        assertEquals(0, ActivityTools.s_MySelf.m_webLayout.getChildCount());
    }

    @Test
    public void splashLoadingDialogTipsAndDialogs() {
        // A one-element array lets the lambda set the flag from inside its body.
        boolean[] done = {false};
        // The splash shows the drawable for 1000 ms, then calls the listener, whose two arguments
        // the test ignores.
        ActivityTools.CreateSplash(game, R.drawable.publicloading, 1000, (d, w) -> done[0] = true);
        assertEquals(1, ActivityTools.s_imgLayout.getChildCount());
        // Advancing the paused main looper by the splash time runs its delayed removal, after
        // which s_imgLayout is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(done[0]);
        assertNull(ActivityTools.s_imgLayout);

        // true shows a loading dialog with the default "Waiting..." text in tipTextView; false
        // dismisses that same dialog.
        ActivityTools.SetWaitingDialog(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Waiting...", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
        ActivityTools.SetWaitingDialog(false);
        assertFalse(loading.isShowing());

        ActivityTools.ShowTips(R.string.notice_goto_now);
        assertEquals("Go now", ShadowToast.getTextOfLatestToast());

        // A 0 in the positive-text slot leaves the positive button hidden; the negative button has
        // a null listener and only dismisses.
        AlertDialog dialog = ActivityTools.ShowDialog(game, R.string.notice_exit_title, R.string.notice_exit_content, 0, R.string.notice_exit_no, null, null).show();
        assertEquals("Notice", shadowOf(dialog).getTitle());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons dismiss through a handler message, so the main looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceAndHelperCalls() throws Exception {
        // The shadow TelephonyManager returns whatever IMEI is set here.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        assertEquals("356938035643809", ActivityTools.GetImei());
        // Robolectric keeps System settings apart, without Android's hand-over of moved keys to Secure.
        Settings.System.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Given the note above, reading the value back shows GetAndroidID reads it through
        // Settings.System.
        assertEquals("a1b2c3", ActivityTools.GetAndroidID());
        assertEquals("V1rK81b6J/vFFwJCZ6Ln6kjy55c=\n", ActivityTools.GetKeyHash());
        // Language and country come from Robolectric's default en-US locale.
        assertEquals("en", ActivityTools.Getlocalization());
        assertEquals("US", ActivityTools.GetCountry());
        // getSecurityRandom gives 80 to 96 lower-case hex characters, and two calls differ.
        assertTrue(ActivityTools.getSecurityRandom().matches("[0-9a-f]{80,96}"));
        assertNotEquals(ActivityTools.getSecurityRandom(), ActivityTools.getSecurityRandom());
        assertEquals("libgame1.so", ActivityTools.GetSoName());
        // The OBB path is main.<version code>.<package>.obb under Android/obb/<package> on
        // external storage, with version code 1 here.
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.weltador.slg01.pen/main.1.com.weltador.slg01.pen.obb", ActivityTools.getObbFilePath());
        assertTrue(ActivityTools.getImageData(game.getResources(), R.drawable.publicloading).length > 0);
        assertEquals(com.weltador.slg01.pen.R.string.app_name, GameResource.getIdByName(game, "string", "app_name"));
        // An unknown name yields 0, as Resources.getIdentifier does.
        assertEquals(0, GameResource.getIdByName(game, "string", "no_such_name"));
        assertEquals("Yes", GameResource.getStringResourceByName(game, "notice_exit_yes"));
        ActivityTools.OpenGoogle();
        assertEquals("market://details?id=com.weltador.slg01.pen", shadowOf(game).getNextStartedActivity().getDataString());

        long now = System.currentTimeMillis();
        // Even with 0 passed, RestartGame schedules MainGame through an AlarmManager PendingIntent
        // at least 200 ms from now, then finishes the activity and kills the process.
        ActivityTools.RestartGame(0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + 200);
        assertEquals(MainGame.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void imeiNeedsThePermission() {
        // Without READ_PHONE_STATE, GetImei returns the text "permission err" instead of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("permission err", ActivityTools.GetImei());
    }

    @Test
    public void sendHttpRequestPostsTheParams() throws Exception {
        // Port 0 lets the OS choose a free port, read back later with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sets got[0] before sending its response, and getResponseCode blocks until
        // that response arrives, so the value is set when asserted.
        String[] got = new String[1];
        server.createContext("/", x -> {
            got[0] = x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes());
            // Status 204 with length -1 sends no body.
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        server.start();
        try {
            TreeMap<String, String> params = new TreeMap<>();
            // The values cover a space, an ampersand and an empty string.
            params.put("name", "a b&c");
            params.put("empty", "");
            params.put("age", "7");
            HttpURLConnection conn = ActivityTools.SendHttpRequest("POST", "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    ActivityTools.BuilderUrlParams(params));
            assertEquals(204, conn.getResponseCode());
            // BuilderUrlParams drops the empty value, joins the rest in TreeMap key order and
            // form-encodes them, a space as + and & as %26.
            assertEquals("POST age=7&name=a+b%26c", got[0]);
        } finally {
            server.stop(0);
        }
    }
}
