/*
 * A single-line text field that switches into an error mode on setError. It saves its background
 * and text colours, applies the configured error colours and right drawable, grows its measured
 * height by one text line and draws the message in that extra space. Clearing the error restores
 * the saved look. Tapping the right drawable clears both the text and the error.
 */
package us.quarevel.client.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * 支持在上面显示错误信息的文本输入框。
 *
 */
public class EditText extends android.widget.EditText {

    private CharSequence errorText;
    private int errorBackgroundColor;
    private int errorTextColor;
    /**
     * The error colours and drawable are read only when setError enters error mode, so they must
     * be set before then to take effect.
     */
    private Drawable errorDrawable;

    private boolean inError = false;

    private Drawable savedBackground;
    private ColorStateList savedTextColors;
    /**
     * Screen density, used to step the error text size in dp.
     */
    private final float density;

    public EditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        setSingleLine();
        setGravity(Gravity.NO_GRAVITY);
    }

    /**
     * 是否有错。
     */
    public boolean isInError() {
        return inError;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();

        if (inError) {
            Paint paint = getPaint();

            // The baseline sits two text-line heights below the top padding, so the message
            // occupies the second line, the one onMeasure adds.
            final Paint.FontMetrics metrics = getPaint().getFontMetrics();
            int left = getCompoundPaddingLeft();

            int top = (int) (getCompoundPaddingTop()
                    + 2 * Math.ceil(metrics.descent - metrics.ascent));

            float size = paint.getTextSize();
            // Starts 2dp smaller than the text, then shrinks 1dp per step until the message fits
            // the inner width, or until one more step would leave no positive size.
            paint.setTextSize(size - 2 * density);

            // Uses the measured width, so the message is fitted to the width from the last layout
            // pass.
            float maxWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float width = paint.measureText(errorText.toString());
            while (width > maxWidth && paint.getTextSize() > density) {
                paint.setTextSize(paint.getTextSize() - density);
                width = paint.measureText(errorText.toString());
            }
            // After setError the text colours are the error colour, so the message is drawn in it.
            paint.setColor(getTextColors().getColorForState(getDrawableState(), 0));
            canvas.drawText(errorText, 0, errorText.length(), getScrollX() + left, top, paint);

            // The paint is shared with normal text drawing, so its size is restored for the next
            // frame.
            paint.setTextSize(size);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (inError) {
            final Paint.FontMetrics metrics = getPaint().getFontMetrics();
            // One line is the rounded-up height from ascent to descent of the current font, added
            // below the normal height.
            int lines = (int) Math.ceil(metrics.descent - metrics.ascent);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + lines);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // With the error drawable set, this right-hand strip is where it sits; a release
                // there clears both the text and the error.
                boolean touched = event.getX() > getWidth() - getTotalPaddingRight()
                        && event.getX() < getWidth() - getPaddingRight();
                if (touched) {
                    requestFocus();
                    performClick();
                    setText("");
                    setError(null);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setError(CharSequence error) {
        errorText = error;
        boolean hasError = (error != null);
        // A call that keeps the same state only replaces the message; colours, drawables and
        // layout change only on a switch into or out of error mode.
        if (inError != hasError) {
            inError = hasError;
            if (inError) {
                // Saved here so the non-error appearance can be put back when the error is
                // cleared.
                savedBackground = getBackground();
                savedTextColors = getTextColors();
                setBackgroundColor(errorBackgroundColor);
                setTextColor(errorTextColor);
                // 5dp rounded to the nearest pixel, e.g. 5 × 1.5 + 0.5 = 8.0 gives 8.
                setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5));
                setCompoundDrawablesWithIntrinsicBounds(null, null, errorDrawable, null);
            } else {
                setBackgroundDrawable(savedBackground);
                setTextColor(savedTextColors);
                setCompoundDrawablePadding(0);
                // Removes all four compound drawables, not only the error drawable.
                setCompoundDrawables(null, null, null, null);
            }
            requestLayout();
        }
    }

    public void setErrorBackgroundColor(int errorBackgroundColor) {
        this.errorBackgroundColor = errorBackgroundColor;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public void setErrorTextColor(int errorTextColor) {
        this.errorTextColor = errorTextColor;
    }

}
