// Stand-in for the SwipeMenuListView library's SwipeMenu (not on Maven Central): the menu items of one
// list row, and that row's view type.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private int viewType;

    /** Appends an item; its index is its place in the menu. */
    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    /** The adapter's view type of the row this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
