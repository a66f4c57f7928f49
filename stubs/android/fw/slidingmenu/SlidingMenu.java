// Stand-in for the SlidingMenu library view (fw.slidingmenu.SlidingMenu, an obfuscated build of the
// jfeinstein10 SlidingMenu), which is not on Maven Central. A plain FrameLayout: it holds the content and
// the two menus and shows or hides the menus over the content. No dragging and no animation.
package fw.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Mode with only the left menu. */
    private static final int MODE_LEFT = 0;
    /** Mode with the menu on the left and the secondary menu on the right. */
    private static final int MODE_LEFT_RIGHT = 2;

    /** Listener told when a menu opens. */
    public interface OnOpenListener {
        /** The menu has just opened. */
        void onOpen();
    }

    private final FrameLayout contentHolder;
    /** Covers the content while a menu shows; a tap on it shows the content again. */
    private final View scrim;
    private final FrameLayout menuHolder;
    private final FrameLayout secondaryMenuHolder;
    private View menu;
    private View secondaryMenu;
    private OnOpenListener secondaryOpenListener;
    private int mode = MODE_LEFT;
    private int behindOffset;
    private int secondaryBehindOffset;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentHolder = new FrameLayout(context);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setClickable(true);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuHolder = newMenuHolder(context, Gravity.START);
        secondaryMenuHolder = newMenuHolder(context, Gravity.END);
    }

    private FrameLayout newMenuHolder(Context context, int gravity) {
        FrameLayout holder = new FrameLayout(context);
        holder.setClickable(true);
        holder.setVisibility(GONE);
        addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return holder;
    }

    /** How much the content is dimmed while a menu shows (0 = not at all, 1 = fully). */
    public void setFadeDegree(float degree) {
        // Full degree gives alpha 0x80 (half) here, where the library dims fully open content up
        // to alpha 255; for example 0.35 gives (int) 44.8 = 44.
        scrim.setBackgroundColor(Color.argb((int) (degree * 0x80), 0, 0, 0));
    }

    /** Which menus there are: 0 = left, 2 = left and right (secondary). */
    public void setMode(int mode) {
        // Any value is kept here, while the library throws IllegalStateException for a mode other
        // than 0, 1 or 2; mode 1 (right only) gets no handling here, as showMenu always opens the
        // left holder and showSecondaryMenu acts in mode 2 alone.
        this.mode = mode;
    }

    /** Where a drag above the content opens a menu; no effect, this view opens menus by calls alone. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** Width of the content strip left visible beside the menu. */
    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        applyOffsets();
    }

    /** Width of the content strip left visible beside the secondary menu. */
    public void setSecondaryBehindOffsetRes(int dimenRes) {
        secondaryBehindOffset = getResources().getDimensionPixelSize(dimenRes);
        applyOffsets();
    }

    private void applyOffsets() {
        applyOffset(menuHolder, behindOffset);
        applyOffset(secondaryMenuHolder, secondaryBehindOffset);
    }

    /** Leaves a strip of the content visible on the side the menu doesn't sit on. */
    private void applyOffset(FrameLayout holder, int offset) {
        LayoutParams params = (LayoutParams) holder.getLayoutParams();
        boolean atEnd = (params.gravity & Gravity.END) == Gravity.END;
        params.setMargins(atEnd ? offset : 0, 0, atEnd ? 0 : offset, 0);
        holder.setLayoutParams(params);
    }

    /** Width of the shadow beside a menu; no effect, the menus are drawn without a shadow. */
    public void setShadowWidthRes(int dimenRes) {
    }

    /** Shadow beside the menu; no effect. */
    public void setShadowDrawable(int drawableRes) {
    }

    /** Shadow beside the secondary menu; no effect. */
    public void setSecondaryShadowDrawable(int drawableRes) {
    }

    /** Inflates the layout as the content shown under the menus. */
    public void setContent(int layoutRes) {
        contentHolder.removeAllViews();
        contentHolder.addView(LayoutInflater.from(getContext()).inflate(layoutRes, contentHolder, false));
    }

    /** Inflates the layout as the (left) menu. */
    public void setMenu(int layoutRes) {
        menuHolder.removeAllViews();
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, menuHolder, false);
        menuHolder.addView(menu);
    }

    /** Inflates the layout as the secondary (right) menu. */
    public void setSecondaryMenu(int layoutRes) {
        secondaryMenuHolder.removeAllViews();
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, secondaryMenuHolder, false);
        secondaryMenuHolder.addView(secondaryMenu);
    }

    /** Listener told each time the secondary menu opens (the library spells it "Listner"). */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    /** Shows the menu over the content. */
    public void showMenu() {
        show(menuHolder, secondaryMenuHolder);
    }

    /** Shows the secondary menu over the content (mode 2 only). */
    public void showSecondaryMenu() {
        if (mode == MODE_LEFT_RIGHT) {
            boolean opening = !isSecondaryMenuShowing();
            show(secondaryMenuHolder, menuHolder);
            if (opening && secondaryOpenListener != null) {
                secondaryOpenListener.onOpen();
            }
        }
    }

    private void show(View shown, View hidden) {
        hidden.setVisibility(GONE);
        shown.setVisibility(VISIBLE);
        scrim.setVisibility(VISIBLE);
    }

    /** Hides both menus. */
    public void showContent() {
        menuHolder.setVisibility(GONE);
        secondaryMenuHolder.setVisibility(GONE);
        scrim.setVisibility(GONE);
    }

    /** True while either menu shows. */
    public boolean isMenuShowing() {
        return menuHolder.getVisibility() == VISIBLE || isSecondaryMenuShowing();
    }

    /** True while the secondary menu shows. */
    public boolean isSecondaryMenuShowing() {
        return secondaryMenuHolder.getVisibility() == VISIBLE;
    }
}
