/*
 * Lets the user edit a custom currency ratio and hands it back to the screen that started this
 * activity. The field starts from the stored KEY_CUSTOM_CURRENCY value, or from the default ratio
 * string when nothing is stored. Pressing OK returns the typed text and closes.
 */
package com.brirovel.jpsales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomActivity extends Activity implements View.OnClickListener {


    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_layout);
        mInput = findViewById(R.id.custom_ratio);
        findViewById(R.id.ok).setOnClickListener(this);

        //display the preference
        boolean isPreferenceSet = false;
        // getPrefs gives an empty string for a missing key, so the length test decides whether the
        // default is shown.
        String customRatio = Util.getPrefs(Util.KEY_CUSTOM_CURRENCY, this);
        if(customRatio != null && customRatio.length() > 0) {
            isPreferenceSet = true;
            mInput.setText(customRatio);
        }
        if(!isPreferenceSet) {
            mInput.setText(R.string.custom_default_ratio);
        }
    }

    @Override
    public void onClick(View v) {
        // The launching intent is reused as the result, carrying the raw text under "ratio"
        // without parsing.
        Intent intent = getIntent().putExtra("ratio", mInput.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard through the input field's window token before pausing.
        hideKeyboard();
        super.onPause();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }

}
