// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (not on Maven Central): fills the menu
// of one list row.
package unnamed;

public interface SwipeMenuCreator {

    /** Adds the row's menu items; the menu tells the row's view type. */
    void create(SwipeMenu menu);
}
