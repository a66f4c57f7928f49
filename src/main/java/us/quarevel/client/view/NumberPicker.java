/*
 * Adapts the framework picker's change callback to a local listener type that receives this
 * subclass, so callers need no cast.
 */
package us.quarevel.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework number picker (wrapping wheel, listener called only for user changes) with the
 * listener interface DateTimePicker uses. getTwoDigitFormatter() comes from the framework class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChanged(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener clears the framework callback instead of being wrapped, since the wrapper
     * would call through null on the next change.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker.this is passed instead of the framework picker argument so that the
                // listener gets the subclass type.
                listener.onValueChanged(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
