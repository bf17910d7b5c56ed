/*
 * Robolectric tests of the app's start, each run against the account server that is started once
 * for the class. They check what MainApp and MainGame did through GameHost's captured console
 * output and the SDK tickets read with Utils.takeTicket. The cases are a user who granted
 * READ_PHONE_STATE, a permission request answered with a denial, and a saved game library whose
 * stored build code equals the app's version code.
 */
package com.weltador.slg01.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lansavel.gamesdk.Utils;
import com.weltador.game.tools.ActivityTools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {
    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    @Test
    public void startLoadsTheGameAndInitsTheSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        // Robolectric creates the application before the test body runs, so this library message
        // is already printed before any activity exists.
        assertTrue(GameHost.printed().contains("Load So Old"));
        MainGame game = GameHost.startGame();
        assertEquals(32, Utils.takeTicket(game, "Token").length());
        assertEquals("YOUR_APP_ID", Utils.takeTicket(game, "clientId"));
        assertTrue((game.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void sdkWaitsForThePermissionAnswer() throws Exception {
        MainGame game = GameHost.startGame(false);
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Until the permission is answered, the clientId ticket stays empty, so the SDK setup is
        // still waiting here.
        assertEquals("", Utils.takeTicket(game, "clientId"));
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Even after a denial, the SDK is expected to finish and give a 32-character Token.
        GameHost.waitFor(() -> Utils.takeTicket(game, "Token").length() == 32);
    }

    @Test
    public void savedLibraryOfThisVersionIsLoaded() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        File copy = new File(app.getFilesDir(), "libgame_saved.so");
        Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"), copy.toPath());
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("GameLibFileBulidCode", "" + ActivityTools.GetPackageVersionCode(app))
                .putString("GameLibFilePath", copy.getPath()).commit();
        // Only output after this offset belongs to the second onCreate, so the Old line from the
        // application's first start does not count.
        int before = GameHost.printed().length();
        app.onCreate();
        String out = GameHost.printed().substring(before);
        assertTrue(out, out.contains("Load So New"));
        assertFalse(out.contains("Load So Old"));
    }
}
