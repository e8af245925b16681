/*
 * Yen price calculator with sales tax and conversion into another currency. Pin buttons insert
 * text into an input that ignores touches. eval runs that text through arity's Symbols, rounds it
 * to whole yen, rewrites the input with the result, applies the chosen tax mode and rate, and
 * multiplies by mCurrencyRatio to fill the sum. The three spinners set mVatOption, mVAT and
 * mCurrencyRatio and save their positions to prefs, which onCreateView restores. DownloadTask
 * fetches or reuses cached exchange rates; its onPostExecute rebuilds the rates table through
 * reflash_rates and redraws. Position 8 of the currency spinner is a custom per-100-yen ratio,
 * entered through CustomActivity.
 */
package com.brirovel.jpsales.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirovel.jpsales.CustomActivity;
import com.brirovel.jpsales.R;
import com.brirovel.jpsales.Util;
import com.brirovel.jpsales.data.Rates;
import com.brirovel.jpsales.network.HttpRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class CalculatorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The host comes from the jpsales.server system property when it is set, otherwise from the
     * default, and /rates.json is appended.
     */
    private static String URL = System.getProperty("jpsales.server", "https://jpsales.example") + "/rates.json";

    // define enumerated types.
    private enum VatOptions { WITHVAT, NOVAT, MINUSVAT };

    //GUI
    private TextView mDisplayVat;
    private TextView mDisplayVatSign;
    private TextView mDisplaySum;
    /**
     * Holds the typed expression; eval also writes the rounded yen result back here.
     */
    private EditText mDisplayYen;
    private Spinner mVATChoice;
    private Spinner mVATRateChoice;

    //Vars
    private SwipeRefreshLayout swipeLayout;
    private Context mContext;
    /**
     * Set by mVATChoice: position 0 adds tax, 1 ignores it, and any other position takes out the
     * tax already included.
     */
    private VatOptions mVatOption = VatOptions.WITHVAT;
    private Spinner mCurrencyChoice;
    /**
     * Tax rate as a fraction; replaced from VatRateOptions by the saved or selected rate position.
     */
    private double mVAT = 0.08f;
    /**
     * Indexed by the mVATRateChoice position, so position 0 means 8% and position 1 means 10%.
     */
    private double[] VatRateOptions = new double[]{0.08, 0.10};
    /**
     * Multiplier from yen to the selected currency, applied to the final sum.
     */
    private double mCurrencyRatio = 1.000f;
    /**
     * Entered value divided by 100, because the custom ratio is stored per 100 yen; for example,
     * 25 gives 0.25 per yen.
     */
    private double mCustomRatio = 1.0f;
    private NumberFormat formatter = new DecimalFormat("#0.00");

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays true until the first currency selection is handled, so restoring the custom choice at
     * startup does not open CustomActivity.
     */
    private boolean mFirstStarted = true;

    /**
     * Per-yen multipliers in spinner order 0 to 7; position 8, the custom ratio, lies outside this
     * array.
     */
    double [] rates = new double[8];
    /**
     * Written by DownloadTask on its worker thread and read by reflash_rates on the UI thread.
     */
    Rates currentRates = null;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater
                .inflate(R.layout.pinpanel, container, false);

        mContext= v.getContext();

        mDisplayYen  = v.findViewById(R.id.display_yen);

        mDisplayVat = v.findViewById(R.id.vatDisplay);
        mDisplayVatSign  = v.findViewById(R.id.plus_vat);
        mDisplaySum  = v.findViewById(R.id.sumDisplay);

        mCurrencyChoice  = v.findViewById(R.id.currency_choice);
        mVATChoice  = v.findViewById(R.id.vat_choice);
        mVATRateChoice = v.findViewById(R.id.vatRate_choice);
        swipeLayout = v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // Starts the rate download; its results are applied in DownloadTask.onPostExecute.
        getRatioOnline();

        mDisplayYen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so the field is only edited through the pin pad
                return true;
            }
        });
        mCurrencyChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
             public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                 // A null view ends the handler early, so nothing is saved or logged in that case.
                 if (view == null) return;

                 // Positions 0 to 7 take their rate from the table; position 8 fails this test and
                 // is handled below.
                 if  (rates != null && rates.length > pos){
                     mCurrencyRatio =rates[pos];
                     String[] list = getResources().getStringArray(R.array.currencySpinnerChoices);
                     if (list != null){
                         Bundle bundle = new Bundle();
                         bundle.putString("CURRENCY_NAME",list[pos]);
                         mFirebaseAnalytics.logEvent("change_currency", bundle);
                     }
                     updateDisplay();
                 }

                // Saved for every position, including 8, so the custom choice is also restored on
                // the next start.
                Util.setPrefInt(Util.KEY_CURRENCY_SEL, pos, view.getContext());
                if(pos == 8){ //Custom choiced
                    String custom = Util.getPrefs(Util.KEY_CUSTOM_CURRENCY, getActivity());
                    double c = 1;
                    // If the stored text is missing or unparsable, c stays 1, which gives a ratio
                    // of 0.01.
                    try{                        c = Double.parseDouble(custom);                   } catch (Exception e){  }

                    // The stored value is per 100 yen; for example, 6.5 gives 0.065.
                    mCurrencyRatio = mCustomRatio = (c)/100.0;
                    updateDisplay();


                    // Skipped on the first selection, so the restored choice at startup does not
                    // open the editor; later picks of position 8 open CustomActivity with request
                    // code 123, whose result arrives in onActivityResult.
                    if (!mFirstStarted) {
                        Intent cintent = new Intent(view.getContext(), CustomActivity.class);
                        startActivityForResult(cintent, 123);
                    }
                }

                // Cleared after the first non-null selection at any position, not only position 8.
                mFirstStarted = false;
            }
            public void onNothingSelected(AdapterView<?> v) {

            }
        });
        mVATRateChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (view == null) return;

                mVAT = VatRateOptions[pos];
                updateDisplay();

                Bundle bundle = new Bundle();
                bundle.putString("TAX_RATE",""+ mVAT);
                mFirebaseAnalytics.logEvent("change_taxRate", bundle);
                Util.setPrefInt(Util.KEY_TAXRATE_SEL, pos, mVATRateChoice.getContext());
            }
            public void onNothingSelected(AdapterView<?> v) {

            }
        });

        // A negative stored value is treated as unset and maps to position 0.
        int selected = Util.getPrefInt(Util.KEY_TAXRATE_SEL, mVATRateChoice.getContext());
        mVATRateChoice.setSelection(selected < 0 ? 0 : selected);
        // Set directly as well, so the rate is right even before the spinner listener reports a
        // selection.
        mVAT = VatRateOptions[selected < 0 ? 0 : selected];

        mVATChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (view == null) return;

                if (pos == 0) mVatOption = VatOptions.WITHVAT;
                else if(pos == 1) mVatOption = VatOptions.NOVAT;
                else mVatOption = VatOptions.MINUSVAT;

                updateDisplay();

                Bundle bundle = new Bundle();
                bundle.putString("TAX_CHANGE",""+ pos);
                mFirebaseAnalytics.logEvent("change_tax", bundle);

                Util.setPrefInt(Util.KEY_TAX_SEL, pos, mVATChoice.getContext());
            }
            public void onNothingSelected(AdapterView<?> v) {

            }
        });

        selected = Util.getPrefInt(Util.KEY_TAX_SEL, mVATChoice.getContext());
        mVATChoice.setSelection(selected >= 0 ? selected : 0);
        // Only the minus sign is preset here; for the other modes eval sets the sign.
        if (selected >= 0) {
            if (selected == 2)
                mDisplayVatSign.setText("-");
        }

        selected = Util.getPrefInt(Util.KEY_CURRENCY_SEL, mVATChoice.getContext());
        // With no saved choice, the custom currency position 8 is selected.
        mCurrencyChoice.setSelection(selected >= 0 ? selected : 8);

        View iback = v.findViewById(R.id.iback);
        // A long press on back empties the input and resets both result fields; a short press is
        // handled in onPinClick.
        iback.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mDisplayYen.setText("");
                clearDisplay();
                return true;
            }
        });


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        return v;
    }

    /**
     * Back sends a DEL key event that removes one character; enter evaluates the input and logs
     * it. Each discount button replaces its label with a multiplication by its factor and logs
     * that factor. Any other button inserts its own label.
     */
    public void onPinClick(View v) {
        if (v.getId() == R.id.iback){
            mDisplayYen.dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            );
            return;
        }
        if (v.getId() == R.id.ienter){
            updateDisplay();
            mFirebaseAnalytics.logEvent("equal_click", null);
            return;
        }

        Button btn = (Button) v;
        String msg = btn.getText().toString();
        if (v.getId() == R.id.discount95){
            msg ="×0.95";Bundle params = new Bundle();
            params.putString("PERCENT", "0.95");
            mFirebaseAnalytics.logEvent("discount", params);
        }
        if (v.getId() == R.id.discount90){
            msg ="×0.90";
            Bundle params = new Bundle();
            params.putString("PERCENT", "0.90");
            mFirebaseAnalytics.logEvent("discount", params);
        }
        if (v.getId() == R.id.discount85){
            msg ="×0.85";
            Bundle params = new Bundle();
            params.putString("PERCENT", "0.85");
            mFirebaseAnalytics.logEvent("discount", params);
        }

        // Inserted at the cursor; for example, typing 1000 and then the 90% button gives the text
        // 1000×0.90, which is evaluated on enter.
        mDisplayYen.getText().insert(mDisplayYen.getSelectionStart(), msg);
    }



    public void updateDisplay(){
        // Skipped when the fragment is detached, because eval calls getString, which needs a
        // context; a DownloadTask can finish after detach.
        if (isAdded() == false) return;

        eval(mDisplayYen.getText().toString());

    }

    public void clearDisplay(){
        mDisplayVat.setText(" - - - ");
        mDisplaySum.setText("0.0");
    }

    /**
     * The feed gives units per base currency, so multiplying each rate by d = 1/JPY gives units
     * per yen. For example, with JPY 150 and HKD 7.8, d is about 0.00667 and HKD becomes 0.052 per
     * yen. When currentRates is null, nothing changes.
     */
    public void reflash_rates(){
        if (currentRates != null) {
            double d = 1.000f/currentRates.rates.JPY;
            rates[0] = d;
            rates[1] = currentRates.rates.HKD* d;
            rates[2] = currentRates.rates.TWD* d;
            rates[3] = currentRates.rates.CNY* d;
            rates[4] = currentRates.rates.KRW* d;
            rates[5] = currentRates.rates.GBP* d;
            rates[6] = currentRates.rates.EUR* d;
            // d times the JPY rate is about 1, so position 7 leaves the sum in yen.
            rates[7] = d * currentRates.rates.JPY;

            // Re-applies the ratio for the current spinner position after a refresh; position 8
            // keeps the custom ratio instead.
            if (rates.length > mCurrencyChoice.getSelectedItemPosition()){
                mCurrencyRatio = rates[mCurrencyChoice.getSelectedItemPosition()];
            }
            if (mCurrencyChoice.getSelectedItemPosition() == 8){
                mCurrencyRatio = mCustomRatio;
            }
        }
    }
    
    /**
     * Evaluates the expression, replaces the input with the rounded whole-yen result, then fills
     * the tax and sum according to mVatOption. A SyntaxException is printed, and all fields are
     * left as they were.
     */
    public void eval(String s){
        Symbols symbols = new Symbols();
        int yen = 0;
        int vatYen = 0;

        try {
            yen = (int)Math.round(symbols.eval(s));
            // For example, 1000 yen at 0.10 gives 100 yen of tax.
            vatYen = (int)Math.round(mVAT * yen);

            // The input is replaced by the result, so further keys continue from that number.
            mDisplayYen.setText("");
            mDisplayYen.getText().insert(mDisplayYen.getSelectionStart(), "" + yen);

            if (mVatOption == VatOptions.WITHVAT) {
                mDisplayVat.setText(getString(R.string.symbol_yen) + vatYen);
                mDisplayVatSign.setText("+");
            }

            if (mVatOption == VatOptions.NOVAT){
                mDisplayVat.setText(" - - - ");
                mDisplayVatSign.setText("+");
                // Zeroed so the sum is the plain yen amount.
                vatYen = 0;
            }

            if (mVatOption == VatOptions.MINUSVAT){
                // Takes out tax already inside the price: 1100 at 0.10 gives 1100 - 1000 = 100,
                // shown with a minus sign and subtracted from the sum.
                double minusVatYen = yen - (yen/(mVAT+1)) ;
                int minusVat = (int)Math.round(minusVatYen);
                mDisplayVatSign.setText("-");
                mDisplayVat.setText(getString(R.string.symbol_yen) + minusVat);
                vatYen = minusVat*-1;
            }

            // For example, 1000 yen with 10% added and a ratio of 0.052 gives 1100 × 0.052, shown
            // as 57.20 by the #0.00 pattern.
            double sum = (yen+vatYen)*mCurrencyRatio;
            mDisplaySum.setText("" + formatter.format(sum));
        } catch (SyntaxException e){
            e.printStackTrace();
        }
    }

    public void getRatioOnline(){
            new DownloadTask().execute(URL);
    }

    @Override
    public void onRefresh() {
        mFirebaseAnalytics.logEvent("user_swipe_refresh", null);
        // The indicator is turned off again in DownloadTask.onPostExecute.
        swipeLayout.setRefreshing(true);
        getRatioOnline();
    }

    /**
     * Ignores the request and result codes; any result with extras is read. A parsable ratio is
     * saved as text and applied per 100 yen, then redrawn. A missing or unparsable ratio sets 0.01
     * without saving it or redrawing.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getExtras() == null) return;

        String ratio = data.getExtras().getString("ratio");
        double d =0;

       try{
           d = Double.parseDouble(ratio);
           Util.setPrefs(Util.KEY_CUSTOM_CURRENCY, ratio, getActivity());
           mCurrencyRatio = mCustomRatio = (d)/100.0;
           updateDisplay();
       } catch (Exception e){
            mCurrencyRatio = mCustomRatio = 0.01;
        }
    }

    /**
     * Uses the cached rates when they are under 24 hours old, otherwise downloads and caches a new
     * copy. The ratio and rates table are worked out on the UI thread, after the task.
     */
    private class DownloadTask extends AsyncTask<String, Long, String> {
        /**
         * Kept for the task, but the raw text is also returned from doInBackground.
         */
        String response = null;
        /**
         * True when the cache is fresh or the download parsed; onPostExecute uses it to pick the
         * message.
         */
        private boolean success = false;
        @Override
        protected void onPreExecute() {
            Util.showMessage(mContext.getString(R.string.updating), mContext);
        }

        @Override
        protected String doInBackground(String... urls) {
            Rates ratesF = null;
            Gson gson   = new Gson();

            try {
                // Reads the cached JSON from prefs; a parse failure leaves ratesF null.
                ratesF = gson.fromJson(Util.getPrefs(Util.KEY_CURRENCY, mContext), Rates.class);
            } catch (Exception e) {  }

            if (ratesF != null) {
                // A stale cache is still kept in currentRates, so the table can be built from it
                // if the download fails.
                currentRates = ratesF;
                long stamp = System.currentTimeMillis()/1000;

                // The cache counts as fresh when it is under 86400 seconds old by the feed's own
                // timestamp; for example, one an hour old skips the network.
                if ((stamp - currentRates.timestamp) < 60*60*24){
                    success = true;
                    return null;
                }
            }
            try {
                response = HttpRequest.get(URL).body();

                ratesF = null;
                try {
                    ratesF = gson.fromJson(response, Rates.class);
                } catch (Exception e) {  }

                if (ratesF != null) {
                    currentRates = ratesF;
                    success = true;
                    // The raw response is cached only when it parsed into a Rates object.
                    Util.setPrefs(Util.KEY_CURRENCY, response, mContext);
                }
                return response;
            } catch(HttpRequest.HttpRequestException e) {
                // On network failure success stays false, so the fail message shows, though a
                // stale cache may still fill the table.
                return null;
            }
        }

        protected void onProgressUpdate(Long... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            swipeLayout.setRefreshing(false);
            // Runs on the UI thread: it rebuilds the per-yen table, redraws the sum with it, then
            // shows whether the update worked.
            reflash_rates();
            updateDisplay();
            Util.showMessage(success ? mContext.getString(R.string.update_success) : mContext.getString(R.string.update_fail), mContext);
        }
    }
}
