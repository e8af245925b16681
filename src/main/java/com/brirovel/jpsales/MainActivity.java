/*
 * Hosts the main screen, where a bottom navigation bar switches one container between calculator,
 * coupon and ads fragments. Each fragment is created once in onCreate and afterwards hidden or
 * shown rather than recreated, with mCurrentFrag tracking the visible one. The activity also caps
 * display density, colours the status bar, records device details as analytics user properties,
 * and forwards layout XML click handlers to the fragments.
 */
package com.brirovel.jpsales;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirovel.jpsales.fragments.AdsFragment;
import com.brirovel.jpsales.fragments.CalculatorFragment;
import com.brirovel.jpsales.fragments.CouponFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends FragmentActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Fragment mCalFrag = null;
    private Fragment mCouponFrag = null;
    private Fragment mAdsFrag = null;
    /**
     * Null only until the first changeFragment call, which uses that to choose a plain replace.
     */
    private Fragment mCurrentFrag = null;
    BottomNavigationView bottomNavigation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_nav);
        Fresco.initialize(this);
        adjustDisplaySize();

        bottomNavigation = findViewById(R.id.bottom_navigation);

        //fragments
        mAdsFrag = new AdsFragment();
        mAdsFrag.setRetainInstance(true);

        mCalFrag = new CalculatorFragment();
        mCalFrag.setRetainInstance(true);

        mCouponFrag = new CouponFragment();
        mCouponFrag.setRetainInstance(true);

        changeFragment(mCalFrag);



        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Returning true marks the tapped item as selected; an unknown id falls back to the
        // calculator.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_cal:
                        changeFragment(mCalFrag);
                        break;
                    case R.id.action_coupon:
                        changeFragment(mCouponFrag);
                        break;
                    case R.id.action_ads:
                        changeFragment(mAdsFrag);
                        break;
                    default:
                        changeFragment(mCalFrag);
                }
                return true;
            }
        });

        // Must follow getInstance above, since setUserProp writes through mFirebaseAnalytics.
        setUserProp();

        // The status bar colour takes effect only when the window draws system bar backgrounds and
        // translucent status is off, hence both flag changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusColor));
        }

    }


    /**
     * Caps text and layout scaling at the screen's physical density: dpi is the larger of xdpi and
     * ydpi over 160. For xdpi 320, ydpi 322 and scaledDensity 3.0, dpi is about 2.01, so
     * scaledDensity and density drop to that and densityDpi becomes 322; otherwise nothing
     * changes.
     */
    private void adjustDisplaySize() {
        Resources r = getResources();
        float dpi = Math.max(r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT, r.getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT);
        DisplayMetrics metrics = r.getDisplayMetrics();
        if(metrics.scaledDensity > dpi) {
            metrics.scaledDensity = dpi;
            metrics.density = dpi;
            metrics.densityDpi = (int) Math.max(metrics.xdpi, metrics.ydpi);
            r.getDisplayMetrics().setTo(metrics);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setUserProp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // getRealSize can include system bars that widthPixels and heightPixels leave out, so the
        // larger value on each axis is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            display.getRealSize(size); // or getSize(size)
            width = Math.max(width, size.x);
            height = Math.max(height, size.y);
        }

        mFirebaseAnalytics.setUserProperty("locale", getResources().getConfiguration().locale.toString());
        mFirebaseAnalytics.setUserProperty("SDKVER", "" + Build.VERSION.SDK_INT);
        // Stored height first, for example "1920x1080" on a portrait phone.
        mFirebaseAnalytics.setUserProperty("screenSize", "" + height + "x" + width);
        mFirebaseAnalytics.setUserProperty("BRAND", "" + android.os.Build.BRAND);
        mFirebaseAnalytics.setUserProperty("MODEL", "" + android.os.Build.MODEL);
    }

    /**
     * The first call replaces whatever the container holds. Later calls hide the current fragment,
     * add the target only if not yet added, and show it. For example, with the calculator shown,
     * tapping coupon hides it and adds and shows coupon; tapping calculator again only hides
     * coupon and shows it.
     */
    private void changeFragment(Fragment targetFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(mCurrentFrag == null){
            ft.replace(R.id.fragmentContainer, targetFragment).commit();
        }else {
            ft.hide(mCurrentFrag);
            if (!targetFragment.isAdded()) {
                ft.add(R.id.fragmentContainer, targetFragment);
            }
            ft.show(targetFragment).commit();
        }
        mCurrentFrag = targetFragment;
    }

    /**
     * Layout click handler forwarding to the calculator fragment; after onCreate mCalFrag holds a
     * CalculatorFragment, so the cast holds.
     */
    public void onPinClick(View v) {
        if(mCalFrag != null) {
            ((CalculatorFragment)mCalFrag).onPinClick(v);
        }
    }

    /**
     * Click handler declared in layout XML; it forwards to the ads fragment.
     */
    public void onAppClick(View v) {
        if(mAdsFrag != null) {
            ((AdsFragment)mAdsFrag).onAppClick(v);
        }
    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
