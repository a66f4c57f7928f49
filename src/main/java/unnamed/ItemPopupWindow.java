/*
 * Shows a list of id-and-text items in a popup and highlights the item whose id matches a selected
 * id. The window wraps a ListView fed by ItemAdapter and sizes itself to 220 by 400 dp.
 * setSelectedId forwards to the adapter, which colors matching rows as it binds them. Clicks go to
 * whatever listener is passed to setOnItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class ItemPopupWindow extends PopupWindow {

    private Context context;
    private ItemAdapter adapter;

    public ItemPopupWindow(Context context, List<Item> itemList) {
        this.context = context;

        adapter = new ItemAdapter(context, itemList);

        ListView listView = new ListView(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adapter);
        listView.setDivider(null);

        listView.setBackground(context.getResources().getDrawable(R.drawable.spin_bg));

        setContentView(listView);
        setWidth(AndroidUtils.dpToPx(context, 220));
        setHeight(AndroidUtils.dpToPx(context, 400));

        // Focusable, so the popup takes touch and key input while it is shown. The fully
        // transparent background leaves only the list's spin_bg drawable visible.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
    }

    /**
     * The adapter reads the id only when it binds a row, so rows already on screen show the new
     * highlight only once they are bound again.
     */
    public void setSelectedId(int id) {
        this.adapter.setSelectedId(id);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The cast holds because the constructor sets a ListView as the content view.
        ListView listView = (ListView) this.getContentView();
        listView.setOnItemClickListener(listener);
    }

    public static class Item {
        public int id;
        public String text;

        public Item() {
        }

        public Item(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static class ItemAdapter extends BaseAdapter {
        private Context context;
        private List<Item> items;
        private int selectedId = -1;

        public ItemAdapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }

        public void setSelectedId(int id) {
            this.selectedId = id;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not Item.id, so a click listener's id argument is the
            // position. To get the item's own id, look up the Item at that position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is built in code once and then reused; only its text and background change
            // on each bind.
            if (convertView == null) {
                TextView textView = new TextView(context);
                textView.setTextSize(20f);
                textView.setGravity(Gravity.CENTER);

                final int padding = AndroidUtils.dpToPx(context, 8);
                textView.setPadding(0, padding, 0, padding);

                convertView = textView;
            }


            TextView textView = (TextView) convertView;
            textView.setText(items.get(position).text);
            // The background is set in both branches so a reused row does not keep the highlight
            // of the item it showed before. While selectedId is still -1, no row is highlighted
            // unless an item has id -1.
            if (items.get(position).id == this.selectedId) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }
}
