/*
 * Checks the in-game update download and the notification service against real local HTTP servers
 * and Robolectric shadows. download() writes a ten-byte partial file, raises the update notice and
 * clicks its positive button; each test then waits for either an installer start with the full
 * file or an error toast. The notification test adds and removes timed notices through MainGame,
 * replays each queued start intent into one NotificationService controller by hand, and watches
 * GameHost's printed output, because the service works on its own timing.
 */
package com.weltador.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.weltador.slg01.pen.GameHost;
import com.weltador.slg01.pen.MainGame;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndNotificationTest {
    /**
     * 36 ASCII bytes; the file server serves slices of them, and a good download ends with exactly
     * these bytes on disk.
     */
    static final byte[] APK = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes();

    /**
     * File server shared by all tests, started once in servers() and stopped in stopFiles().
     */
    static HttpServer files;

    /**
     * The account server, and a file server on 127.0.0.1 that honours "Range: bytes=N-" (but /whole ignores it),
     * answers 500 for /broken and closes /short halfway through its body.
     */
    @BeforeClass
    public static void servers() throws Exception {
        GameHost.startServer();
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            String range = path.equals("/whole") ? null : x.getRequestHeaders().getFirst("Range");
            // The Range header is reduced to its digits, so "bytes=10-" gives from = 10.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // From 10 the body is the last 26 bytes; with no range it is all 36.
            byte[] body = Arrays.copyOfRange(APK, from, APK.length);
            // /broken gets 500 even though a body is still sent, a ranged answer gets 206,
            // anything else 200.
            x.sendResponseHeaders(path.equals("/broken") ? 500 : range == null ? 200 : 206, body.length);
            // For /short the declared length is the full body but only half is written before the
            // stream closes, e.g. 13 of 26 bytes.
            try (OutputStream o = x.getResponseBody()) { o.write(body, 0, path.equals("/short") ? body.length / 2 : body.length); }
        });
        files.start();
    }

    @AfterClass
    public static void stopFiles() {
        files.stop(0);
    }

    static String fileUrl(String path) {
        // URL on the port the OS chose for the file server.
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    File download(String name, String url) throws Exception {
        // Storage is marked mounted before the notice is raised, as the part file lives on
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File part = new File(dir, name);
        // The first 10 bytes of APK are written as an earlier partial download, so a resuming
        // client asks for bytes=10-.
        Files.write(part.toPath(), Arrays.copyOf(APK, 10));
        // The notice text is four comma-separated parts; the file at url is to be saved under
        // name.
        MainGame.static_ShowNoticeUpdate("New version,Get it now?,Yes,No", url, name);
        // The dialog appears asynchronously, so the test waits for it before clicking.
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return part;
    }

    @Test
    public void updateNoticeDownloadsTheRestAndInstalls() throws Exception {
        GameHost.startGame();
        Application app = RuntimeEnvironment.getApplication();
        File apk = download("game.apk", fileUrl("/game.apk"));
        // The download runs off the main thread; peek leaves the intent in place for
        // getNextStartedActivity below.
        GameHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The 10 bytes already on disk plus the 26 ranged ones make the full 36.
        assertTrue(Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install path ends with the process kill, recorded by ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // a server that ignores the range sends the whole file, which replaces the part on disk
        File whole = download("whole.apk", fileUrl("/whole"));
        GameHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The full 36 bytes from offset 0 give the same content, not 10 + 36 = 46 bytes.
        assertTrue(Arrays.equals(APK, Files.readAllBytes(whole.toPath())));
    }

    @Test
    public void updateCutShortEndsInToast() throws Exception {
        GameHost.startGame();
        download("short.apk", fileUrl("/short"));
        GameHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A body cut from 26 to 13 bytes ends in a toast with the error prefix, and no installer
        // is started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载错误"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void updateServerErrorEndsInToast() throws Exception {
        GameHost.startGame();
        download("broken.apk", fileUrl("/broken"));
        GameHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载错误"));
        // The 500 status ends in the same toast prefix, and the latest dialog is no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    static String shownText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Text of the first posted notification, or null when none is posted.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    /** Waits up to ms (the service sleeps 2 s a pass) for a line the service prints. */
    static boolean printedSince(int from, String line, long ms) throws InterruptedException {
        // Polls every 100 ms, searching from the given offset so lines printed before the test
        // started are ignored.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (GameHost.printed().indexOf(line, from) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationsShowWhenDueUnlessRemovedAndMinusOneStops() throws Exception {
        GameHost.startGame();
        Application app = RuntimeEnvironment.getApplication();
        // Offset into GameHost's printed output where this test's searches begin.
        int from = GameHost.printed().length();
        // Notice 5 has a delay of 0, so it is due on the first pass; only the third argument is
        // the shown text.
        MainGame.static_NotifyAdd(5, "ignored", "now", 0);
        // The add queued a start intent, which is fed to a controller by hand with startId 1.
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(printedSince(from, "msg:now", 8000));
        assertEquals("now", shownText());

        MainGame.static_NotifyAdd(6, "ignored", "cancelled", 1000);
        // Each add or remove queues another start intent, replayed with a rising startId on the
        // same service instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        MainGame.static_NotifyAdd(7, "ignored", "later", 3000);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // Removing id 6 before its 1000 ms are up keeps it from ever printing, while id 7 at 3000
        // ms still shows.
        MainGame.static_NotifyRemove(6);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertTrue(printedSince(from, "msg:later", 8000));
        assertEquals("later", shownText());
        assertFalse(GameHost.printed().indexOf("msg:cancelled", from) >= 0);

        MainGame.static_NotifyAdd(8, "ignored", "stopped", 1000);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 5);
        // Id -1 stops the service instead of removing a single notice, and the stop is recorded as
        // a stopped service.
        MainGame.static_NotifyRemove(-1);
        assertTrue(shadowOf(app).getNextStoppedService() != null);
        service.destroy();
        // Four seconds covers notice 8's 1000 ms plus one 2 s pass, so its absence shows the
        // pending notice did not outlive the service.
        assertFalse(printedSince(from, "msg:stopped", 4000));
    }
}
