package com.brirovel.jpsales;

import android.app.Application;

public class JPApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        //setup pref
        String prefJson = Util.getPrefs(Util.KEY_CURRENCY,this);
        // getPrefs returns "" when unset, so the length check is what catches the empty case.
        if (prefJson != null && prefJson.length() < 10) {
            // stored rates missing or too short, fall back to the bundled asset
            String memJson = Util.loadData("rates.json",this);
            // An asset is accepted only if it is longer than 10 characters and mentions JPY.
            if(memJson.length() > 10 && memJson.contains("JPY")) {
                Util.setPrefs(Util.KEY_CURRENCY, memJson,this);
            }
        }
    }
}
