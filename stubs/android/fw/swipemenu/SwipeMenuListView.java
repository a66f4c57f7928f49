// Stand-in for the SwipeMenuListView library's list view (fw.swipemenu.SwipeMenuListView, not on Maven
// Central). A plain ListView: each row shows the adapter's row view with the row's menu items beside it,
// always visible (no swipe gesture), and a tap on an item is reported to the listener.
package fw.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;

public class SwipeMenuListView extends ListView {

    /** Told when a menu item of a row is tapped. */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter given to setAdapter (header rows not counted)
         * @param index    the item's place in the row's menu
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Wraps the adapter so each row gets its menu items. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /** Puts the row's menu item views after the row view, replacing those of an earlier use of the row. */
    private void bindMenu(LinearLayout row, final int position, int viewType) {
        row.removeViews(1, row.getChildCount() - 1);
        final SwipeMenu menu = new SwipeMenu();
        menu.setViewType(viewType);
        if (menuCreator != null) {
            // Called on every bind here, where the library builds a row's menu once, when it makes
            // the row view.
            menuCreator.create(menu);
        }
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getBackground() != 0) {
                itemView.setBackgroundResource(item.getBackground());
            }
            if (item.getIcon() != 0) {
                itemView.setImageResource(item.getIcon());
                // The items carry no title, so the icon's resource name labels them.
                itemView.setContentDescription(getResources().getResourceEntryName(item.getIcon()));
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        // The result is ignored here; the library closes the opened menu when the
                        // listener returns false.
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
            row.addView(itemView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Hands out the wrapped adapter's rows, each inside a horizontal row with its menu items. */
    private class MenuAdapter implements ListAdapter {
        /**
         * Unlike the library's adapter, which is a WrapperListAdapter, this wrapper can't be
         * unwrapped, so getAdapter() gives it back rather than the adapter passed in.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View oldRowView = null;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                oldRowView = row.getChildAt(0);
            }
            View rowView = adapter.getView(position, oldRowView, parent);
            if (rowView != oldRowView) {
                if (oldRowView != null) {
                    row.removeViewAt(0);
                }
                ViewGroup.LayoutParams own = rowView.getLayoutParams();
                int height = own != null ? own.height : LinearLayout.LayoutParams.WRAP_CONTENT;
                row.addView(rowView, 0, new LinearLayout.LayoutParams(0, height, 1.0f));
            }
            bindMenu(row, position, adapter.getItemViewType(position));
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
