/*
 * Runs the tracking code inside a Robolectric game host and checks what it queues, stores and
 * sends. The SybeNoLogic singleton's private WebView and message queue are read by reflection, and
 * the URL last loaded into that WebView is the request that went out; sent() reads one and
 * overwrites it with a marker, so the next wait sees only a new send. Server replies are fed in
 * through NCTrackingCallback, and wifi() gives the app a connected network when a test wants
 * sending to start.
 */
package cn.sybeno.trackingcode.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltador.slg01.pen.GameHost;
import com.weltador.slg01.pen.MainGame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * DataStorageManager on this context opens the fixed sybeno_tracking.db file, the one table()
     * reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    /**
     * Reads a private field of the SybeNoLogic instance by reflection; a missing field or denied
     * access becomes an AssertionError, so callers need no checked exceptions.
     */
    private static Object field(String name) {
        try {
            Field f = SybeNoLogic.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(SybeNoLogic.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static SybeNoWebView web() {
        return (SybeNoWebView) field("mWebView");
    }

    /**
     * True when no WebView has been made yet, or when nothing has been loaded since sent() last
     * put its "sent" marker in.
     */
    private static boolean idle() {
        return web() == null || "sent".equals(shadowOf(web()).getLastLoadedUrl());
    }

    /** The next URL given to the WebView; marks it read. */
    private static Uri sent() throws Exception {
        // Waits for a URL other than the marker, then loads the marker itself so the next call
        // waits for a fresh request instead of returning this one again.
        GameHost.waitFor(() -> !idle());
        String url = shadowOf(web()).getLastLoadedUrl();
        web().loadUrl("sent");
        return Uri.parse(url);
    }

    /** Half a second of the app running, in which nothing is sent. */
    private static void quiet() throws Exception {
        // The deadline is fixed once, outside the lambda, so the wait ends after 500 ms however
        // often the condition is polled.
        long end = System.currentTimeMillis() + 500;
        GameHost.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(idle());
    }

    /**
     * Each named query parameter is a JSON array of messages, decoded by getQueryParameter; a
     * missing one adds 0. A URL with one message in la and two in ev gives 3 for la, ev, te.
     */
    private static int count(Uri url, String... names) throws Exception {
        int n = 0;
        for (String name : names) {
            String array = url.getQueryParameter(name);
            n += array == null ? 0 : new JSONArray(array).length();
        }
        return n;
    }

    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network, which RequstUtils.connectType reports as 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void pause(MainGame game) {
        // Drives onPause through instrumentation; the tests expect a te message to be queued after
        // it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
    }

    @SuppressWarnings("unchecked")
    private static List<String> queue() {
        // A copy, so later changes by the tracking code do not alter the list being asserted on.
        return new ArrayList<String>((List<String>) field("mQueue"));
    }

    private List<String> table() {
        List<String> rows = new ArrayList<String>();
        // try-with-resources closes the cursor and then the helper; rows come out in the order
        // they were inserted.
        try (DataStorageManager db = new DataStorageManager(app); Cursor c = db.queryDatabase()) {
            while (c.moveToNext()) {
                rows.add(c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void startStopAndEventsAreQueuedAndStored() throws Exception {
        // A row written before the game starts must come back first in the queue, showing the
        // queue is loaded from the table.
        String earlier = "{\"type\":\"ev\",\"key\":\"earlier\"}";
        try (DataStorageManager db = new DataStorageManager(app)) {
            db.insertDatabase(earlier);
        }
        MainGame game = GameHost.startGame();
        pause(game);
        SybeNoTrackingCode.onEvent(game, "k", "v");
        List<String> q = queue();
        // Queue and table hold the same messages in the same order: the stored row, the launch,
        // the stop from the pause, then the event.
        assertEquals(table(), q);
        assertEquals(earlier, q.get(0));
        assertTrue(q.get(1).startsWith("{\"type\":\"la\""));
        assertTrue(q.get(2).startsWith("{\"type\":\"te\""));
        assertTrue(q.get(3).startsWith("{\"type\":\"ev\"") && q.get(3).contains("\"key\":\"k\",\"value\":\"v\""));
        assertEquals(4, q.size());
    }

    @Test
    public void payItemQueuesTheRegisterEvent() throws Exception {
        GameHost.startGame();
        // The test expects this call to add a row with key uid7 and value register at the end of
        // the table.
        MainGame.static_SdkPayItemXM("0,uid7");
        List<String> t = table();
        assertTrue(t.get(t.size() - 1).contains("\"key\":\"uid7\",\"value\":\"register\""));
    }

    @Test
    public void queueGoesOutAsOneUrlAndSuccessRemovesTheSent() throws Exception {
        MainGame game = GameHost.startGame();
        pause(game);
        SybeNoTrackingCode.onEvent(game, "k", "v");
        wifi();
        Uri url = sent();
        // The URL starts with the base address and the game's cid and hid, and holds all three
        // queued messages, one each in la, ev and te.
        assertTrue(url.toString().startsWith(RequstUtils.baseURL + "?cid=conversionId&hid=GooglePlay-En"));
        assertEquals(3, count(url, "la", "ev", "te"));
        assertEquals(1, count(url, "te"));
        assertEquals("v", new JSONArray(url.getQueryParameter("ev")).getJSONObject(0).getString("value"));
        // An event queued after the request went out; on the 200 reply only the messages that were
        // sent leave the queue and the table, so this one stays.
        SybeNoTrackingCode.onEvent(game, "late", "v");
        // Status 200 with session S1; sessionEndsWhenItExpires reads the third argument as the
        // session's life in seconds.
        web().NCTrackingCallback(200, "S1", 60);
        assertEquals(table(), queue());
        assertEquals(1, queue().size());
        assertTrue(queue().get(0).contains("late"));
        SybeNoTrackingCode.onEvent(game, "after", "v");
        // Messages built after the reply carry sid S1, and so does the next request.
        assertTrue(queue().get(1).contains("\"sid\":\"S1\""));
        assertEquals("S1", sent().getQueryParameter("sid"));
    }

    @Test
    public void forbiddenStopsTrackingForGood() throws Exception {
        MainGame game = GameHost.startGame();
        wifi();
        sent();
        // A 403 reply writes the ds file; afterwards a pause and an event send nothing, and after
        // a restart the table holds one row.
        web().NCTrackingCallback(403, null, 0);
        assertTrue(RequstUtils.isExsitDsFile(app));
        pause(game);
        SybeNoTrackingCode.onEvent(game, "k", "v");
        quiet();
        GameHost.startGame();
        assertEquals(1, table().size());
    }

    @Test
    public void badRequestKeepsTheMessagesForTheNextSend() throws Exception {
        MainGame game = GameHost.startGame();
        wifi();
        sent();
        // A 400 reply drops nothing: the launch row stays and goes out again together with the
        // next event.
        web().NCTrackingCallback(400, null, 0);
        assertEquals(1, table().size());
        SybeNoTrackingCode.onEvent(game, "k", "v");
        Uri url = sent();
        assertEquals(1, count(url, "la"));
        assertEquals(1, count(url, "ev"));
    }

    @Test
    public void customPolicySendsOnlyOnDispatch() throws Exception {
        GameHost.startGame();
        SybeNoTrackingCode.setDispatchPolicy(SybeNoTrackingCode.POLICY_CUSTOM, true);
        quiet(); // the running sender takes up the new policy before wifi comes
        wifi();
        quiet();
        // Under POLICY_CUSTOM only dispatch() starts a send, even with wifi up.
        SybeNoTrackingCode.dispatch();
        assertEquals(1, count(sent(), "la"));
    }

    @Test
    public void wifiOnlyWaitsForWifi() throws Exception {
        GameHost.startGame();
        // Before wifi() nothing goes out; once wifi is connected the launch message is sent.
        quiet();
        wifi();
        assertEquals(1, count(sent(), "la"));
    }

    @Test
    public void activationStateTellsFirstLaunchSameAndNewVersion() throws Exception {
        GameHost.startGame();
        GameHost.startGame();
        // A saved versionCode of 0 differs from the app's own, so the third launch counts as a new
        // version; the launch rows, in table order, are expected to carry aas 1, 0 and 2.
        app.getSharedPreferences("sybeno_tracking", Context.MODE_PRIVATE).edit().putInt("versionCode", 0).commit();
        GameHost.startGame();
        int[] aas = new int[3];
        for (int i = 0; i < 3; i++) {
            aas[i] = new JSONObject(table().get(i)).getInt("aas");
        }
        assertEquals("[1, 0, 2]", Arrays.toString(aas));
    }

    @Test
    public void sessionEndsWhenItExpires() throws Exception {
        MainGame game = GameHost.startGame();
        wifi();
        sent();
        web().NCTrackingCallback(200, "S1", 1);
        // With a one-second session, 1.1 s of sleep lets it expire before the next event is built.
        Thread.sleep(1100);
        SybeNoTrackingCode.onEvent(game, "k", "v");
        assertFalse(queue().get(0).contains("S1"));
        Uri url = sent();
        // Once the session has ended the request has no sid and carries the device fields such as
        // pkg.
        assertNull(url.getQueryParameter("sid"));
        assertNotNull(url.getQueryParameter("pkg"));
    }

    @Test
    public void aBigQueueGoesOutInPartsUnderTheCap() throws Exception {
        MainGame game = GameHost.startGame();
        // 20 events with 500-character values plus the launch and the stop make 22 messages, too
        // long for one URL.
        char[] pad = new char[500];
        Arrays.fill(pad, 'x');
        for (int i = 0; i < 20; i++) {
            SybeNoTrackingCode.onEvent(game, "k" + i, new String(pad));
        }
        pause(game);
        wifi();
        Uri first = sent();
        int n = count(first, "la", "ev", "te");
        // The first URL takes between 11 and 15 of them; the failure message shows the URL.
        assertTrue(first.toString(), n > 10 && n < 16);
        web().NCTrackingCallback(200, "S1", 60);
        // After the 200 reply only the 22 - n unsent rows remain, and the next URL carries exactly
        // those.
        assertEquals(22 - n, table().size());
        assertEquals(22 - n, count(sent(), "la", "ev", "te"));
    }
}
