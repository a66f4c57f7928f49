/*
 * A text view drawn inside a pill-shaped clip: a rounded rectangle the size of the view with a
 * corner radius of half its height, rebuilt in onLayout and applied before every draw.
 */
package us.quarevel.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 简单组件，支持圆角。
 *
 */
public class Label extends TextView {

    /**
     * Both start empty, so nothing is visible until the first layout that reports a change.
     */
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();

    public Label(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public Label(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public Label(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.clipRect(clipRect);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            final float width = getMeasuredWidth();
            final float height = getMeasuredHeight();
            // Half the height fully rounds the short sides; a label 40 pixels tall gets 20-pixel
            // corners.
            final float rx = height / 2;
            final float ry = rx;
            clipRect.left = 0;
            clipRect.top = 0;
            clipRect.bottom = height;
            clipRect.right = width;

            clipPath.reset();
            clipPath.addRoundRect(clipRect, rx, ry, Path.Direction.CCW);
        }
    }

}
