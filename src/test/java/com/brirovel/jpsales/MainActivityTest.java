/*
 * Builds MainActivity and checks that it opens on the calculator tab with the app's status bar
 * color, that each bottom navigation item leaves exactly one matching fragment visible, and that
 * text put into the calculator's display is still there after leaving its tab and coming back.
 */
package com.brirovel.jpsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirovel.jpsales.fragments.AdsFragment;
import com.brirovel.jpsales.fragments.CalculatorFragment;
import com.brirovel.jpsales.fragments.CouponFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnCalculatorAndSwitchesTabs() {
        // AsyncTask work started by the activity runs at once on this thread; its posted results
        // wait for the looper idle in assertShown.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertShown(activity, CalculatorFragment.class);
        assertEquals(activity.getColor(R.color.statusColor), activity.getWindow().getStatusBarColor());
        ((TextView) activity.findViewById(R.id.display_yen)).setText("123");

        nav.setSelectedItemId(R.id.action_coupon);
        assertShown(activity, CouponFragment.class);
        nav.setSelectedItemId(R.id.action_ads);
        assertShown(activity, AdsFragment.class);
        nav.setSelectedItemId(R.id.action_cal);
        assertShown(activity, CalculatorFragment.class);
        assertEquals("123", ((TextView) activity.findViewById(R.id.display_yen)).getText().toString());
    }

    private static void assertShown(MainActivity activity, Class<? extends Fragment> type) {
        // Idles first, so the fragment transactions from the tab switch are applied before
        // visibility is counted.
        shadowOf(Looper.getMainLooper()).idle();
        int visible = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible++;
                assertTrue(type.isInstance(f));
            }
        }
        // Any other visible fragment fails the instance check above; zero or two visible fragments
        // fail here.
        assertEquals(1, visible);
    }
}
