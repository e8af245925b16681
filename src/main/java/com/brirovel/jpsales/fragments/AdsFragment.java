/*
 * Builds the ads tab. It inflates the layout, adds a banner AdView to a container, logs a view
 * event, then fills a three-column grid from the entries in maps.json. onAppClick maps app button
 * ids to package names, and launchApp opens the installed app or falls back to its market page.
 * Both log through mFirebaseAnalytics, which is only assigned in onCreateView, so clicks must come
 * after the view is created.
 */
package com.brirovel.jpsales.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirovel.jpsales.GridAdapter;
import com.brirovel.jpsales.R;
import com.brirovel.jpsales.Util;
import com.brirovel.jpsales.data.MapShortcut;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AdsFragment extends Fragment {
    /**
     * Assigned in onCreateView and used by launchApp for every click, so launchApp depends on
     * onCreateView having run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        ViewGroup rootView =(ViewGroup) inflater
                .inflate(R.layout.ads_view, container, false);

        // Create a new AdView for the Banner
        AdView adView = new AdView(rootView.getContext());
        // AdMob needs both the size and the unit id set before loadAd is called.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        ViewGroup layout = rootView.findViewById(R.id.adsview);
        layout.addView(adView);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs one AdsView event, with no parameters, each time the view is created.
        mFirebaseAnalytics.logEvent("AdsView", null);

        // Runs after inflation because the grid's RecyclerView is looked up inside rootView.
        createMaps(rootView);
        return rootView;
    }

    /**
     * Reads maps.json through Util.loadData, parses it into MapShortcut objects, keeps those with
     * a name, and binds them to a three-column vertical grid through GridAdapter. If parsing
     * yields null, the loop stops at once and the grid gets an empty list.
     */
    public void createMaps(View v){
        Gson gson = new Gson();
        String jsonmaps = Util.loadData("maps.json", getContext());

        MapShortcut[] shortcuts = gson.fromJson(jsonmaps, MapShortcut[].class);

        ArrayList<MapShortcut> m = new ArrayList<MapShortcut>();
        for (int i =0;shortcuts != null && i< shortcuts.length;i++){
            // Nameless entries are dropped; for example, five parsed entries with two lacking a
            // name give a grid of three.
            if (shortcuts[i].name == null) continue;
            m.add(shortcuts[i]);
        }

        RecyclerView view = v.findViewById(R.id.recyclerView);

        //能夠讓view的大小固定不變
        view.setHasFixedSize(true);
        //設定GridLayoutManager 並指定span數量為3
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3,GridLayoutManager.VERTICAL, false);
        //設定GrideLayoutManager
        view.setLayoutManager(gridLayoutManager);

        view.setAdapter(new GridAdapter(m,getContext()));
    }
    /**
     * Maps each known app button id to a package name; any other id falls through the switch and
     * does nothing.
     */
    public void onAppClick(View v){
        switch (v.getId()){
            case R.id.lunarcal_app:     launchApp("com.android.lunarcal");  break;
            case R.id.plife_app: launchApp("com.brirovel.plife");break;
            case R.id.gfortune_app: launchApp("com.brirovel.gfortune");break;
            case R.id.m6:  launchApp("brirovel.marksix");break;
        }
    }
    /**
     * getLaunchIntentForPackage returns an intent only when the package is installed with a
     * launchable activity. In that case the app starts and a launchapp event is logged. Otherwise
     * a marketapp event is logged and a market details page opens. Both events carry packageName.
     * Any exception from starting the market intent, such as no app handling that scheme, is
     * caught and ignored.
     */
    public void launchApp(String packageName){
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null){
            mFirebaseAnalytics.logEvent("launchapp", bundle);
            startActivity(launchIntent);
        }
        else
            try {
                mFirebaseAnalytics.logEvent("marketapp", bundle);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(i);
            } catch (Exception e) {

            }
    }
}
