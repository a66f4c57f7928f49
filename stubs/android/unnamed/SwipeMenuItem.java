// Stand-in for the SwipeMenuListView library's SwipeMenuItem (not on Maven Central): one button of a
// row's menu, with its icon, background and width.
package unnamed;

import android.content.Context;

public class SwipeMenuItem {

    private int iconRes;
    private int backgroundRes;
    private int width;

    /** The list view builds the item's view in its own context, so the one given here isn't kept. */
    public SwipeMenuItem(Context context) {
    }

    /** The drawable shown on the item. */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    /** The item's background (a colour or drawable resource). */
    public void setBackground(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    /** The item's width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getIcon() {
        return iconRes;
    }

    public int getBackground() {
        return backgroundRes;
    }

    public int getWidth() {
        return width;
    }
}
