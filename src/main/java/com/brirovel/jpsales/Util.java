/*
 * Static helpers for string and integer preferences, a centred short toast, and reading an asset
 * file into a string. Each preference key is stored in its own private SharedPreferences file
 * named after that key.
 */
package com.brirovel.jpsales;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class Util {

    public static String KEY_TAX_SEL = "key_tax";
    public static String KEY_TAXRATE_SEL = "key_tax_rate";
    public static String KEY_CURRENCY_SEL = "key_currency_sel";
    public static String KEY_CUSTOM_CURRENCY = "key_custom_currency";
    public static String KEY_CURRENCY = "key_currency";
    public static String KEY_COUPON = "key_coupon";

    public static String getPrefs(String key, Context ctx) {
        // Returns an empty string when the key is absent.
        return ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
    }
    public static int getPrefInt(String key, Context ctx) {
        // -1 means the key has not been stored.
        return ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(key, -1);
    }
    public static void setPrefs(String key, String value, Context ctx) {
        // commit writes synchronously before returning; its success flag is ignored.
        ctx.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
    public static void setPrefInt(String key, int value, Context ctx) {
        ctx.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }


    //handy toast message
    public static void showMessage(String message, Context context) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads available() bytes in one read and decodes them with the platform default charset,
     * UTF-8 on Android; a missing or unreadable asset yields an empty string.
     */
    public static String loadData(String fileName, Context ctx) {
        String json = "";
        try {
            InputStream is = ctx.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
             json = "";
        }
        return json;
    }
}
