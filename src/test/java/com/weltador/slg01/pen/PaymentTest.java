package com.weltador.slg01.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String SKUS = "gold_100#0.99|gold_500#4.99";
    private final List<String> events = AppsFlyerLib.getInstance().events;

    @BeforeClass
    public static void server() throws Exception {
        GameHost.startServer();
    }

    /** The tracking messages stored by the app. */
    private static String tracked() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("sybeno_tracking.db").getPath();
        StringBuilder all = new StringBuilder();
        // The database is opened read-only and each msg row becomes one line, so a test can search
        // every stored message with a single contains.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("SELECT msg FROM messages", null)) {
            while (c.moveToNext()) {
                all.append(c.getString(0)).append('\n');
            }
        }
        return all.toString();
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() throws Exception {
        GameHost.startGame();
        int before = events.size();
        int out = GameHost.printed().length();
        MainGame.static_SetupPayment(SKUS);
        String json = "{\"productId\":\"gold_500\",\"purchaseToken\":\"paid\"}";
        BillingClient.testSetNextPurchase(new Purchase(json, "sig"));
        MainGame.static_SdkPayXM("1,order7");
        // The expected line joins the order id, the purchase signature and its JSON with '|'.
        assertTrue(GameHost.printed().substring(out).contains("game J2CPayBack: order7|sig|" + json));
        assertEquals("[af_purchase{af_price=4.99}]", events.subList(before, events.size()).toString());
        assertTrue(tracked().contains("\"key\":\"Player\",\"value\":\"$4.99\",\"pcid\":\"PaymentCost\""));
    }

    @Test
    public void ownedPurchaseIsHandledAtConnection() throws Exception {
        GameHost.startGame();
        int out = GameHost.printed().length();
        String json = "{\"productId\":\"gold_100\",\"purchaseToken\":\"owned\"}";
        // The purchase is planted as owned before setup, so it must be found when the billing
        // connection is made; no pay call gives an order id, hence the empty first field.
        BillingClient.testAddOwnedPurchase(new Purchase(json, "sig2"));
        MainGame.static_SetupPayment(SKUS);
        assertTrue(GameHost.printed().substring(out).contains("game J2CPayBack: |sig2|" + json));
    }

    @Test
    public void unpaidFlowPaysNothing() throws Exception {
        GameHost.startGame();
        int before = events.size();
        int out = GameHost.printed().length();
        MainGame.static_SetupPayment(SKUS);
        MainGame.static_SdkPayXM("0,order1");
        assertFalse(GameHost.printed().substring(out).contains("J2CPayBack"));
        assertEquals(before, events.size());
        assertFalse(tracked().contains("PaymentCost"));
    }
}
