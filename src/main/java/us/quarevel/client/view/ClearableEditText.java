/*
 * Shows a clear button in the right compound-drawable slot of a text field while the field has
 * focus and holds text, and empties the field when that button is tapped. The view registers
 * itself as its own focus and text listener, so focus changes and edits both go through
 * setClearIconVisible, which swaps only the right drawable and keeps the other three.
 */
package us.quarevel.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import us.quarevel.client.R;

public class ClearableEditText extends android.widget.EditText
        implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private boolean focused;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // Index 2 of getCompoundDrawables is the right drawable; one set in the layout is reused,
        // otherwise the bundled icon is loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.clear_icon);
        }
        // setCompoundDrawables draws a drawable with its current bounds, so they are set once here
        // to the intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while unfocused leave the icon hidden; gaining focus checks the length again.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        this.focused = focused;
        if (focused) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int height = getCompoundDrawables()[2].getBounds().height();
                int top = (getHeight() - height) / 2;
                // The hit area spans the right padding strip horizontally and a band of the icon's
                // height centred vertically; clearing the text fires afterTextChanged, which hides
                // the icon again.
                boolean touched = x > getWidth() - getTotalPaddingRight() &&
                        x < getWidth() - getPaddingRight();
                if (touched && y > top && y < (top + height)) {
                    setText("");
                }
            }
        }
        // The release is still passed on, so normal cursor and focus handling also runs for
        // touches on the icon.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable icon = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                icon, getCompoundDrawables()[3]);
    }

}
