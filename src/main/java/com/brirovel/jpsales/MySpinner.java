/*
 * Spinner that also notifies its selection listener when position 8 is chosen again, which a plain
 * Spinner skips when the selection is unchanged.
 */
package com.brirovel.jpsales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MySpinner extends Spinner {

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at -1 so the first call never counts as a repeat.
     */
    int prevPos = -1;

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // re-selecting position 8 still notifies the listener
        if (position == 8 && prevPos == 8) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
        }

        prevPos = this.getSelectedItemPosition();
    }


}
