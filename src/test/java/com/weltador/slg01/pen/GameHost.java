package com.weltador.slg01.pen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.lansavel.gamesdk.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;

/**
 * The host's part, for the start and the tests: the account server stand-in, the device's
 * permission and signing certificate, and the game started from its manifest.
 */
public class GameHost {
    /** All that is printed, the stand-in game's lines among it. */
    public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true));
    }

    public static String printed() {
        synchronized (OUT) {
            return OUT.toString();
        }
    }

    /** Starts a new account server and points Utils.baseURL at it. */
    public static void startServer() throws IOException {
        Utils.baseURL = AccountServer.start();
    }

    /** Starts the app's launcher activity, resumed, as Android would for a user who granted READ_PHONE_STATE. */
    public static MainGame startGame() throws Exception {
        MainGame game = startGame(true);
        waitFor(() -> !Utils.takeTicket(game, "Token").isEmpty());
        return game;
    }

    public static MainGame startGame(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[] {new Signature(app.getPackageName().getBytes())};
        }
        stopTracking();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainGame) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Ends the tracking singleton of an earlier test, whose thread would run on. */
    static void stopTracking() throws Exception {
        Class<?> logic = Class.forName("cn.sybeno.trackingcode.android.SybeNoLogic");
        Field self = logic.getDeclaredField("mSelf");
        self.setAccessible(true);
        Object old = self.get(null);
        if (old != null) {
            Field isBreak = logic.getDeclaredField("isBreak");
            isBreak.setAccessible(true);
            isBreak.set(old, false);
            self.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
