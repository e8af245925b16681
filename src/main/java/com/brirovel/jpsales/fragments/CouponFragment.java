/*
 * Shows a list of coupons. When the activity is created and on each swipe, a DownloadTask first
 * loads any cached coupons from prefs. It then fetches the server list with the device locale as a
 * query parameter. A response that parses replaces the list and the cache. onPostExecute stops the
 * refresh indicator and installs a CouponAdapter whenever a list is available.
 */
package com.brirovel.jpsales.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirovel.jpsales.CouponAdapter;
import com.brirovel.jpsales.R;
import com.brirovel.jpsales.Util;
import com.brirovel.jpsales.data.Coupon;
import com.brirovel.jpsales.network.HttpRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

public class CouponFragment  extends ListFragment implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout mSwipeLayout;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Same host rule as the rates URL: the jpsales.server system property or the default, with
     * /jpcoupon.php appended.
     */
    private static String URL = System.getProperty("jpsales.server", "https://jpsales.example") + "/jpcoupon.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  rootView = inflater
                .inflate(R.layout.coupon_view, container, false);

        mSwipeLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mContext= rootView.getContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("CouponView", null);

        return rootView;
    }

    @Override public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Loads coupons once the activity exists, through the same path a swipe uses.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        update_coupons();
        // The indicator is turned off in DownloadTask.onPostExecute.
        mSwipeLayout.setRefreshing(true);
    }

    public void update_coupons(){
        new DownloadTask().execute(URL);
    }

    /**
     * Called from the worker thread in doInBackground. It returns the first configured locale as
     * text, for example en_US, or the literal string null when the fragment is detached. Below API
     * N it reads the older single locale field.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public String getCurrentLocale(){
        FragmentActivity activity = getActivity();
        if(!isAdded() || activity == null) {
            return "null";
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getResources().getConfiguration().locale.toString();
        } else {
            return getResources().getConfiguration().getLocales().get(0).toString();
        }
    }

    private class DownloadTask extends AsyncTask<String, Long, String> {
        /**
         * Starts from the cache and is replaced only by a download that parses, so the list can
         * still fill offline.
         */
        Coupon []  coupons = null;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;
            Gson gson = new Gson();
            try {
                coupons = gson.fromJson(Util.getPrefs(Util.KEY_COUPON, mContext), Coupon[].class);
            }catch (Exception e){
            }

            try {
                // The locale is sent as lc, for example ?lc=zh_TW.
                String url = URL + "?lc=" + getCurrentLocale();
                response = HttpRequest.get(url).body();
                System.out.println(response);

                Coupon[] fetched = null;
                try {
                    fetched = gson.fromJson(response, Coupon[].class);
                } catch (Exception e) {  }

                // A response that does not parse leaves both the cached list and the stored cache
                // unchanged.
                if (fetched != null) {
                    coupons = fetched;
                    Util.setPrefs(Util.KEY_COUPON, response, mContext);
                }
            }
            catch(HttpRequest.HttpRequestException e) {
               e.printStackTrace();
               // The cached coupons stay in the field, and onPostExecute still shows them even
               // though null is returned.
               return null;
            }

            return response;
        }

        protected void onProgressUpdate(Long... progress) {
        }

        @Override
        protected void onPostExecute(String result) {

            FragmentActivity activity = getActivity();
            // The task can finish after the fragment is detached; then nothing is touched,
            // including the refresh indicator.
            if(!isAdded() || activity == null) {
                return;
            }

            mSwipeLayout.setRefreshing(false);
            // With neither a cache nor a valid download, the list keeps whatever adapter it had.
            if (coupons != null){
                CouponAdapter adapter = new CouponAdapter(mContext, coupons, mFirebaseAnalytics);
                setListAdapter(adapter);
            }
        }
    }
}
