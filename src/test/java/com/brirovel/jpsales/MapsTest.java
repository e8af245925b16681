/*
 * Opens the map shortcuts tab of a fresh MainActivity before each test, then checks the shortcut
 * grid, the map search intent a shortcut sends, the banner placed in adsview, and the two app
 * buttons. Analytics events are checked by reading the Android log, where each logged event
 * appears as a line starting with event and its name.
 */
package com.brirovel.jpsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The map shortcuts tab: grid, map search, the other apps' buttons and the banner. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private MainActivity activity;

    @Before
    public void openMapsTab() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_ads);
        // Runs the tab switch's fragment transaction and any posted AsyncTask results before the
        // tests look at views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridOfNamedShortcutsSearchesTheMapBesideTheBanner() {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Drugstore", ((TextView) grid.getChildAt(0).findViewById(R.id.headline)).getText().toString());

        // A click on the first shortcut must start a map search for its name in lower case, aimed
        // at the maps app package.
        grid.getChildAt(0).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("geo:0,0?q=drugstore", search.getDataString());
        assertEquals("com.google.android.apps.maps", search.getPackage());
        assertTrue(logged("mapPop"));

        assertTrue(((ViewGroup) activity.findViewById(R.id.adsview)).getChildAt(0) instanceof AdView);
        assertTrue(logged("AdsView"));
    }

    @Test
    public void appButtonsOpenTheInstalledAppOrItsStorePage() {
        // With no package com.brirovel.plife known to the package manager, the button is expected
        // to open the store page.
        activity.findViewById(R.id.plife_app).performClick();
        assertEquals("market://details?id=com.brirovel.plife", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("marketapp"));

        ComponentName app = new ComponentName("com.brirovel.gfortune", "com.brirovel.gfortune.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for com.brirovel.gfortune, so the button finds the app
        // installed and starts it rather than its store page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
        activity.findViewById(R.id.gfortune_app).performClick();
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(logged("launchapp"));
    }

    private static boolean logged(String event) {
        // Matches on the prefix event plus the name, so an event whose name merely starts with the
        // given one also counts.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event " + event));
    }
}
