/*
 * Drives the calculator tab of a freshly built MainActivity as a user would: keys are pressed by
 * their labels, spinners are set by position, and the main looper is idled after each step before
 * the yen, sign, VAT and sum displays are read. Two tests rebuild the activity to check that the
 * choices are kept.
 */
package com.brirovel.jpsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirovel.jpsales.fragments.CalculatorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/** The calculator tab as the app starts it, on the bundled rates (no server runs here). */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private MainActivity activity;
    private Activity custom;
    private Intent picked;

    @Before
    public void start() {
        // Runs AsyncTask work at once on the calling thread; what it posts back waits in the
        // paused looper until idle() runs it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void pinPadInsertsDeletesAndEvaluates() {
        // 1000÷2+500 is 1000; ¥80 is 8% of it, and 10.80 is the taxed 1080 over 100.
        type("1000÷2+500");
        press("=");
        assertDisplays("1000", "+", "¥80", "10.80");

        activity.findViewById(R.id.iback).performLongClick();
        assertDisplays("", "+", " - - - ", "0.0");

        type("2000");
        // 90% appends ×0.90; ⌫ then removes only the typed 1.
        press("90%");
        type("1");
        press("⌫");
        assertEquals("2000×0.90", text(R.id.display_yen));
        press("=");
        assertEquals("1800", text(R.id.display_yen));

        // A trailing × stays on the display while = still evaluates 1800: ¥144 is 8% of it.
        type("×");
        press("=");
        assertDisplays("1800×", "+", "¥144", "19.44");
    }

    @Test
    public void taxChoicesChangeTheSumAndAreRestored() {
        select(R.id.currency_choice, 7);
        select(R.id.vatRate_choice, 1);
        select(R.id.vat_choice, 2);
        type("1100");
        press("=");
        // VAT choice 2 takes 10% out of 1100 and shows the - sign; choice 0 adds it on top, and
        // choice 1 adds none.
        assertDisplays("1100", "-", "¥100", "1000.00");
        select(R.id.vat_choice, 1);
        assertDisplays("1100", "+", " - - - ", "1100.00");
        select(R.id.vat_choice, 0);
        assertDisplays("1100", "+", "¥110", "1210.00");

        select(R.id.vat_choice, 2);
        // The rebuilt activity must restore VAT choice 2, hence the - sign before anything is
        // typed.
        start();
        assertEquals("-", text(R.id.plus_vat));
        type("1100");
        press("=");
        assertDisplays("1100", "-", "¥100", "1000.00");
    }

    @Test
    public void eachCurrencyConvertsWithTheStoredRates() {
        String[] sums = {"7.09", "55.39", "217.73", "50.35", "9148.94", "5.57", "6.42", "1000.00"};
        select(R.id.vat_choice, 1);
        type("1000");
        for (int pos = 0; pos < sums.length; pos++) {
            select(R.id.currency_choice, pos);
            assertEquals(sums[pos], text(R.id.sumDisplay));
        }
        start();
        // After a rebuild the currency spinner stays on the last chosen position.
        assertEquals(7, ((Spinner) activity.findViewById(R.id.currency_choice)).getSelectedItemPosition());
    }

    @Test
    public void pickingCustomAgainEditsTheRatio() {
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The custom screen first offers 1.0; with 6.5 the taxed 1080 gives 1080 × 6.5 / 100 =
        // 70.20.
        assertEquals("1.0", customRatioAfterPickingCustom());
        returnRatio("6.5");
        type("1000");
        press("=");
        assertEquals("70.20", text(R.id.sumDisplay));
        ((CalculatorFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        idle();
        // The refresh above must keep the custom ratio.
        assertEquals("70.20", text(R.id.sumDisplay));

        assertEquals("6.5", customRatioAfterPickingCustom());
        // A ratio that does not parse gives the 10.80 seen on a fresh start.
        returnRatio("abc");
        press("=");
        assertEquals("10.80", text(R.id.sumDisplay));
    }

    private String customRatioAfterPickingCustom() {
        select(R.id.currency_choice, 8);
        picked = shadowOf(activity).getNextStartedActivityForResult().intent;
        custom = Robolectric.buildActivity(CustomActivity.class, picked).setup().get();
        return ((EditText) custom.findViewById(R.id.custom_ratio)).getText().toString();
    }

    private void returnRatio(String ratio) {
        ((EditText) custom.findViewById(R.id.custom_ratio)).setText(ratio);
        custom.findViewById(R.id.ok).performClick();
        // Feeds CustomActivity's result code and data back to MainActivity as the result for the
        // picked intent.
        shadowOf(activity).receiveResult(picked, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        idle();
    }

    private void select(int spinner, int pos) {
        ((Spinner) activity.findViewById(spinner)).setSelection(pos);
        idle();
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            press(String.valueOf(key));
        }
    }

    private void press(String key) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the key, ignoring case, so 0 also finds
        // 90%; only a Button labelled exactly with the key is clicked.
        activity.findViewById(R.id.swipe_container).findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && key.equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertDisplays(String yen, String sign, String vat, String sum) {
        assertEquals(yen, text(R.id.display_yen));
        assertEquals(sign, text(R.id.plus_vat));
        assertEquals(vat, text(R.id.vatDisplay));
        assertEquals(sum, text(R.id.sumDisplay));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
