/*
 * A layout that lets the user drag its content down when the wrapped list or scroll view is at its
 * top, and asks for a refresh when the drag goes far enough. onInterceptTouchEvent takes over a
 * downward move, onTouchEvent turns finger motion into a negative scrollY, and dispatchDraw paints
 * an indicator in the space opened above the content. On release the Scroller either settles at
 * the threshold, starting LoadingAnimator and calling the listener, or returns to zero; reset
 * later returns it to zero. lastY is shared by the intercept and touch handlers.
 */
package us.quarevel.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 支持下拉刷新的组件，可以把该组件包裹到<br>
 * {@link android.widget.ListView}、{@link android.widget.ScrollView}等组件上。
 *
 */
public class PullDownRefreshView extends LinearLayout {

    /**
     * Drives the settle animations; computeScroll applies its positions each frame.
     */
    private final Scroller scroller;

    private final Paint paint;

    private final Rect rect;
    private final LoadingAnimator animator;
    private final float density;

    public interface RefreshListener {
        /**
         * 刷新监听（在UI线程中回调）。
         */
        void onRefresh();
    }

    /**
     * ARGB colours: the indicator background is fully transparent by default, and the dot, tail
     * and head colours differ only in alpha.
     */
    private int backgroundColor = 0x00FFFFFF;
    private int dotColor = 0x774ED2E8;
    private int headColor = 0xFF4ED2E8;
    private int tailColor = 0xBB4ED2E8;

    /**
     * Given in dp and converted to pixels in the constructor.
     */
    private int itemSize = 8;
    private int itemMargin = 2;
    /**
     * Pull distance in pixels that triggers a refresh: four times the width of the 3×3 grid. With
     * itemSize 8dp and margin 2dp at density 2, (16·3 + 4·2)·4 = 224.
     */
    private int threshold;

    private RefreshListener listener;
    /**
     * Raw screen Y of the last event; raw coordinates do not shift when this view scrolls.
     */
    private int lastY;

    public PullDownRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rect = new Rect();
        density = context.getResources().getDisplayMetrics().density;
        itemSize = dpToPx(itemSize);
        itemMargin = dpToPx(itemMargin);
        threshold = (itemSize * 3 + itemMargin * 2) * 4;
        animator = new LoadingAnimator(this);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 8dp at density 1.5 is 12.
        return (int) (dp * density + 0.5);
    }

    private void drawIndicator(Canvas canvas) {
        // Covers the area from the top of the visible region (negative scrollY) down to the
        // content's top at 0, and all drawing is clipped to it.
        rect.set(0, getScrollY(), getMeasuredWidth(), 0);
        canvas.clipRect(rect);

        paint.setColor(backgroundColor);
        canvas.drawRect(rect, paint);

        if (-getScrollY() < threshold) {
            paint.setColor(dotColor);
            for (int i = 0; i < 8; i++) {
                // Eight dots 45 degrees apart, rotated by half the pull so they spin as the finger
                // moves.
                float a = (float) (-(45 * i + getScrollY() / 2.0) * Math.PI / 180);
                // Half the width times √2, the distance from the centre of a width-sized square to
                // one of its corners.
                float o = (float) Math.sqrt(2 * Math.pow(getMeasuredWidth() / 2, 2));
                // The radius shrinks linearly with the pull. At half the threshold r is o/2, and
                // at the threshold the dots meet at the centre point, which sits half a threshold
                // below the visible top.
                float r = o - -getScrollY() * o / threshold; // 距离中心点偏移
                rect.left = (int) ((getMeasuredWidth() - itemSize) / 2 + r * Math.cos(a));
                rect.top = (int) (getScrollY() + (threshold - itemSize) / 2 + r * Math.sin(a));
                rect.right = rect.left + itemSize;
                rect.bottom = rect.top + itemSize;
                canvas.drawRect(rect, paint);
            }
        } else if (-getScrollY() >= threshold) {
            // The start position makes the first step of the loop land on the top-left cell. Cells
            // are numbered 0 1 2 / 3 4 5 / 6 7 8, and the middle row is centred on -threshold/2,
            // the middle of the band shown once the view settles.
            rect.left = (getMeasuredWidth() - itemSize) / 2 + itemSize + itemMargin;
            rect.top = (-threshold - itemSize) / 2 - itemSize * 2 - itemMargin * 2;
            for (int i = 0; i < 9; i++) {
                if (i % 3 == 0) {
                    rect.left -= 2 * (itemSize + itemMargin);
                    rect.top += itemSize + itemMargin;
                } else {
                    rect.left += itemSize + itemMargin;
                }
                rect.right = rect.left + itemSize;
                rect.bottom = rect.top + itemSize;

                // Each frame highlights one outer cell as the head and the cell before it as the
                // tail, going 0, 1, 2, 5, 8, 7, 6, 3 around the ring; the centre cell 4 is never
                // highlighted.
                if (animator.isRunning()) {
                    switch (animator.getFrame()) {
                        case 0:
                            if (i == 0) {
                                paint.setColor(headColor);
                            } else if (i == 3) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 1:
                            if (i == 1) {
                                paint.setColor(headColor);
                            } else if (i == 0) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 2:
                            if (i == 2) {
                                paint.setColor(headColor);
                            } else if (i == 1) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 3:
                            if (i == 5) {
                                paint.setColor(headColor);
                            } else if (i == 2) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 4:
                            if (i == 8) {
                                paint.setColor(headColor);
                            } else if (i == 5) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 5:
                            if (i == 7) {
                                paint.setColor(headColor);
                            } else if (i == 8) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 6:
                            if (i == 6) {
                                paint.setColor(headColor);
                            } else if (i == 7) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        case 7:
                            if (i == 3) {
                                paint.setColor(headColor);
                            } else if (i == 6) {
                                paint.setColor(tailColor);
                            } else {
                                paint.setColor(dotColor);
                            }
                            break;
                        default:
                            paint.setColor(dotColor);
                            break;
                    }
                } else {
                    paint.setColor(dotColor);
                }

                canvas.drawRect(rect, paint);
            }
        }
    }

    private void release() {
        if (-getScrollY() >= threshold) {
            int d = -getScrollY() - threshold;
            // Scrolls back by the overshoot so scrollY settles at -threshold, taking one
            // millisecond per pixel; a pull of 300 with threshold 224 moves 76 pixels over 76 ms.
            // The listener is called at once, while this scroll runs.
            scroller.startScroll(0, getScrollY(), 0, d, d);
            animator.start();
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            // Below the threshold the content returns to the top, again at one millisecond per
            // pixel.
            int d = -getScrollY();
            scroller.startScroll(0, getScrollY(), 0, d, d);
            animator.stop();
        }
        postInvalidate();
    }

    /**
     * 下拉刷新布局向下滚动距离，向上滚动为负值delta < 0，向下滚动delta > 0。
     */
    private void scrollByDelta(int delta) {
        // A positive delta is a downward drag and makes scrollY more negative; a move that would
        // take scrollY above 0 pins it at 0 instead.
        if (getScrollY() - delta > 0) {
            scrollTo(0, 0);
        } else {
            scrollBy(0, -delta);
        }
    }

    private boolean isChildScrolled() {
        boolean scrolled = false;

        View child = null;
        // Uses the first ListView or ScrollView child. If there is none, the checks below match
        // nothing and the result is false, so a drag is allowed.
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child instanceof ListView || child instanceof ScrollView) {
                break;
            }
        }
        if (child == null) {
            return scrolled;
        }

        if (child instanceof ListView) {
            ListView listView = (ListView) child;
            View firstView = listView.getChildAt(0);
            if ((listView.getVisibility() == View.VISIBLE) && (firstView != null)) {
                // The list counts as scrolled unless item 0 is first and its top sits at the list
                // padding; a hidden or empty list counts as not scrolled.
                if (listView.getFirstVisiblePosition() != 0
                        || firstView.getTop() != listView.getListPaddingTop()) {
                    scrolled = true;
                } else {
                    scrolled = false;
                }
            }
        } else if (child instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) child;
            if ((scrollView.getVisibility() == View.VISIBLE)
                    && (scrollView.getScrollY() != 0)) {
                scrolled = true;
            } else {
                scrolled = false;
            }
        }
        return scrolled;
    }

    /**
     * 重置下拉刷新布局。
     */
    public void reset() {
        // The duration equals the distance in milliseconds, as in release.
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), Math.abs(getScrollY()));
        postInvalidate();
        animator.stop();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getScrollY() < 0) {
            drawIndicator(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a settle animation runs, the gesture is left to the children.
        if (!scroller.isFinished()) return false;

        int action = ev.getAction();
        int y = (int) ev.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int m = y - lastY;
                lastY = y;
                // Only a downward step of more than 5 pixels in one move event, with the child at
                // its top, starts a pull. lastY is updated on every move, so this is the step
                // since the last event, not the total drag.
                if (m > 5 && !isChildScrolled()) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parent views from taking over the gesture once this view is handling it.
        requestDisallowInterceptTouchEvent(true);

        int action = event.getAction();
        int y = (int) event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_UP:
                release();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger motion adds resistance: a 40-pixel move pulls 20 pixels.
                int dy = (y - lastY) / 2;
                lastY = y;
                scrollByDelta(dy);
                break;
        }
        // Every event is consumed; the down position was already recorded by
        // onInterceptTouchEvent.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stored only for the indicator; the superclass is not called, so the view's own
        // background stays unchanged.
        backgroundColor = color;
    }

    /**
     * 刷新动画元素间隔。
     */
    public void setIemMargins(int margin) {
        itemMargin = dpToPx(margin);
        // The threshold is recomputed from the new margin, using the same formula as the
        // constructor.
        threshold = (itemSize * 3 + itemMargin * 2) * 4;
    }

    /**
     * 设置刷新动画元素大小。
     */
    public void setItemSize(int size) {
        itemSize = dpToPx(size);
        threshold = (itemSize * 3 + itemMargin * 2) * 4;
    }

    /**
     * 设置下拉刷新监听器。
     */
    public void setOnPullDownRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 设置刷新动画颜色。
     */
    public void setRectColor(int color) {
        // Masking keeps the colour's RGB and limits its alpha; for an opaque colour the dots get
        // alpha 0x77 and the tail 0xBB.
        dotColor = 0x77FFFFFF & color;
        tailColor = 0xBBFFFFFF & color;
        headColor = color;
    }

    static class LoadingAnimator implements Runnable {

        private boolean running;
        private int frame = 0;

        private final View view;
        private final Handler handler;

        public LoadingAnimator(View view) {
            this.view = view;
            // The Handler is bound to the looper of the thread that builds the view.
            handler = new Handler();
        }

        public boolean isRunning() {
            return running;
        }

        public int getFrame() {
            return frame;
        }

        public void start() {
            running = true;
            frame = 0;
            // Pending runs are removed first, so calling start again restarts from frame 0 without
            // doubling the rate.
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Frames cycle from 0 to 7 and the runnable reposts itself every 100 ms, so a full
            // loop takes 800 ms until stop removes it.
            if (frame == 7) {
                frame = 0;
            } else {
                frame += 1;
            }
            view.postInvalidate();
            handler.postDelayed(this, 100);
        }

    }

}
