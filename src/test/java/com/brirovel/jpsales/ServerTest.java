/*
 * Runs the app against a local HTTP server that is started before each test on the port of the
 * jpsales.server system property and stopped after it. Tests rebuild MainActivity to trigger the
 * rate download and the coupon fetch. They stop the server or swap in garbage() on the same port
 * to check that cached rates and coupons are kept, and they read results from toasts, the sum
 * display and the coupon list.
 */
package com.brirovel.jpsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import server.AppServer;

/** Rate refresh and the coupon list against the stand-in of the app's server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void staleRatesAreDownloadedAndFreshOnesUsedWithoutRequest() {
        start();
        assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // 6.67 differs from the 7.09 of the bundled rates, so the downloaded rates are in use.
        assertEquals("6.67", usdSumOf1000());

        // With the server gone, a success toast and the same sum show that the stored rates were
        // judged fresh and no request was made.
        server.stop(0);
        refresh();
        assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("6.67", usdSumOf1000());
    }

    @Test
    public void ratesStayCachedWhenTheServerIsDownOrAnswersGarbage() throws IOException {
        server.stop(0);
        start();
        assertEquals(activity.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("7.09", usdSumOf1000());

        // garbage() binds the same port, so the real server must already be stopped; assigning it
        // to server lets stopServer close it.
        server = garbage();
        start();
        assertEquals(activity.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("7.09", usdSumOf1000());
    }

    @Test
    public void couponsAreListedAndTheirDownloadOpens() {
        ListView list = coupons();
        assertEquals(3, list.getCount());
        TextView headline = list.getChildAt(0).findViewById(R.id.headline);
        TextView valid = list.getChildAt(0).findViewById(R.id.valid);
        assertEquals("Bic Camera tax-free 7%", headline.getText().toString());
        assertEquals("Valid: 2026-12-01 ~ 2027-03-31", valid.getText().toString());

        list.getChildAt(0).findViewById(R.id.download).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://jpsales.example/c/bic", opened.getDataString());
        assertTrue(logged("CouponDownload"));
    }

    @Test
    public void cachedCouponsOutliveGarbageAndADownServer() throws IOException {
        // The first listing, with the real server up, fills the cache that the later listings must
        // fall back on.
        coupons();
        server.stop(0);
        server = garbage();
        refresh();
        server.stop(0);
        // coupons() builds a new activity, so this list comes from what was stored, with no server
        // answering.
        assertEquals(3, coupons().getCount());
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private ListView coupons() {
        start();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_coupon);
        idle();
        return activity.findViewById(android.R.id.list);
    }

    private void refresh() {
        // Calls onRefresh on whatever fragment is visible; that fragment must implement
        // SwipeRefreshLayout.OnRefreshListener or the cast fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            }
        }
        idle();
    }

    /**
     * VAT choice 1 adds no tax, so the sum is 1000 converted at currency position 0.
     */
    private String usdSumOf1000() {
        ((Spinner) activity.findViewById(R.id.vat_choice)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.currency_choice)).setSelection(0);
        idle();
        ((TextView) activity.findViewById(R.id.display_yen)).setText("1000");
        // The sum is read with no idle after the click, so it must be set during the click itself.
        activity.findViewById(R.id.ienter).performClick();
        return ((TextView) activity.findViewById(R.id.sumDisplay)).getText().toString();
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event " + event));
    }

    /** A server on the app's address whose every answer is a body that does not parse. */
    private static HttpServer garbage() throws IOException {
        // Uses the same port as AppServer, so requests aimed at the app's server reach this one
        // instead.
        int port = URI.create(System.getProperty("jpsales.server")).getPort();
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        garbage.createContext("/", exchange -> {
            // The declared length 4 must match the four bytes of oops written next.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        garbage.start();
        return garbage;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
