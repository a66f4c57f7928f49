/*
 * Multi-choice dialog: the Builder collects a list of items, a set of selected items and an
 * optional current item, and build() wraps them in a ChoiceDialogView that toggles membership of
 * that set as rows are tapped. When a current item is given, the first row acts as a select-all
 * entry kept in step with the other rows. The set passed in is edited in place and handed to the
 * Callback when confirm is pressed; the cancel button or the back key dismisses without calling
 * back. ChoiceAdapter draws each row's text and selected icon from that same shared set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import us.quarevel.client.R;

public class ChoiceDialog<T> {
    public interface Callback<T> {
        void onSelectionConfirmed(ChoiceDialog<T> dialog, Set<T> selectedItems);
    }

    public static class Builder<T> {
        private final Context context;
        private String title, positiveText, negativeText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private Callback<T> listener;
        private List<T> items;
        /**
         * Must be non-null and mutable: the dialog reads, adds to, removes from and clears it
         * directly.
         */
        private Set<T> selectedItems;
        /**
         * Optional; when non-null it switches on the select-all handling of the first row.
         */
        private T currentItem;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> setTitleRes(int titleRes) {
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder<T> setListener(Callback<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setCurrentItem(T item) {
            this.currentItem = item;
            return this;
        }

        public Builder<T> setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public Builder<T> setSelectedItems(Set<T> selectedItems) {
            this.selectedItems = selectedItems;
            return this;
        }

        public ChoiceDialog<T> build() {
            return new ChoiceDialog<T>(context, cancelable, canceledOnTouchOutside, title, items, selectedItems, currentItem, positiveText, negativeText, listener);
        }
    }

    private ChoiceDialogView<T> dialog;

    private ChoiceDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside,
                         String title, List<T> items, Set<T> selectedItems, T currentItem,
                         String positiveText, String negativeText, Callback<T> listener) {

        // The view is built first, so the non-null title and button texts applied next replace
        // what the layout provides.
        dialog = new ChoiceDialogView<>(context, this, items, selectedItems, currentItem);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (title != null) dialog.setTitle(title);
        if (positiveText != null) dialog.setPositiveText(positiveText);
        if (negativeText != null) dialog.setNegativeText(negativeText);
        dialog.setListener(listener);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Shares the dialog's list and selection set instead of keeping its own state, so
     * notifyDataSetChanged is enough to redraw rows after a click.
     */
    static class ChoiceAdapter<T> extends BaseAdapter {
        private final Context context;
        private final List<T> items;
        private final LayoutInflater inflater;
        private final Set<T> selectedItems;
        private final T currentItem;

        public ChoiceAdapter(Context context, List<T> items, Set<T> selectedItems, T currentItem) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.selectedItems = selectedItems;
            this.currentItem = currentItem;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.layout_list_item_choice, viewGroup, false);
            }
            T item = items.get(i);
            TextView textView = (TextView) view.findViewById(R.id.item_title);
            // Integer items are taken as string resource ids and everything else is cast to
            // String, so T must be one of those two types.
            if (item instanceof Integer) {
                textView.setText((Integer) item);
            } else {
                textView.setText((String) item);
            }
            View icon = view.findViewById(R.id.item_icon);
            // Once the current item is in the set every row shows as selected, whatever else the
            // set holds.
            icon.setSelected(selectedItems.contains(item) || (currentItem != null && selectedItems.contains(currentItem)));
            return view;
        }
    }


    static class ChoiceDialogView<T> extends Dialog implements View.OnClickListener,
            ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener {
        private TextView titleView;
        private final Button positiveButton, negativeButton;
        private Callback<T> listener;
        private final List<T> items;
        private final Set<T> selectedItems;
        private final ChoiceAdapter<T> adapter;
        private final ListView listView;
        private T currentItem;
        private final ChoiceDialog<T> owner;

        public ChoiceDialogView(Context context, ChoiceDialog<T> owner, List<T> items, Set<T> selectedItems, T currentItem) {
            super(context, R.style.DialogTheme);
            setContentView(R.layout.layout_dialog_choice);
            titleView = (TextView) findViewById(R.id.dialog_title);
            positiveButton = (Button) findViewById(R.id.dialog_btn_confirm);
            positiveButton.setOnClickListener(this);
            negativeButton = (Button) findViewById(R.id.dialog_btn_cancel);
            negativeButton.setOnClickListener(this);

            this.items = items;
            this.selectedItems = selectedItems;
            this.currentItem = currentItem;

            /*
              如果选中的项目包含了当前项，那么全选
             */
            if (this.currentItem != null && this.selectedItems.contains(this.currentItem)) {
                // This edits the caller's set during construction, before the dialog is even
                // shown.
                this.selectedItems.addAll(this.items);
            }

            adapter = new ChoiceAdapter<>(context, items, selectedItems, currentItem);
            listView = (ListView) findViewById(R.id.dialog_list);
            listView.setAdapter(adapter);
            // The listener stays registered, so the height cap is re-checked on each layout pass
            // once rows are measured.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            listView.setOnItemClickListener(this);
            this.owner = owner;
        }

        public void setListener(Callback<T> listener) {
            this.listener = listener;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setPositiveText(String text) {
            positiveButton.setText(text);
        }

        public void setNegativeText(String text) {
            negativeButton.setText(text);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dialog_btn_confirm && listener != null) {
                // Only the confirm button reports, and it passes the live set; the cancel button
                // just dismisses.
                listener.onSelectionConfirmed(owner, selectedItems);
            }
            dismiss();
        }

        @Override
        public void onGlobalLayout() {
            // Caps the list at two thirds of the screen height: on a 1920-pixel-tall screen the
            // limit is 1280, so a list measured at 1500 is set to 1280 while one at 900 keeps its
            // own height.
            int height = getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3;
            if (listView.getMeasuredHeight() > height) {
                listView.getLayoutParams().height = height;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            T item = items.get(i);
            // A plain toggle first; the select-all adjustment below works from the set as it
            // stands after this toggle.
            if (selectedItems.contains(item)) selectedItems.remove(item);
            else selectedItems.add(item);
            /*
              有当前项时，第一项作为全选项：点选它时全选或全不选，其它项变化时同步全选项的状态
             */
            if (currentItem != null) {
                if (i == 0) {
                    if (selectedItems.contains(currentItem)) { // 选中全选项
                        selectedItems.addAll(items);
                    } else { // 取消全选项
                        selectedItems.clear();
                    }
                } else { // 点选的是其它项
                    if (selectedItems.contains(currentItem)) { // 此前为全选，取消全选项
                        // Example with items [All, B, C] and current item All: from {All, B, C},
                        // tapping B removes B, then All is removed too, leaving {C}.
                        selectedItems.remove(currentItem);
                    } else {
                        // Example with the same items: the set is {B}, tapping C makes it {B, C},
                        // whose size 2 equals 3 - 1, so All and the rest are added.
                        if (selectedItems.size() == items.size() - 1) {
                            // 除全选项外都已选中时，全选
                            selectedItems.addAll(items);
                        }
                    }
                }
            }
            // Redraws every visible row, since one tap can change the icons of all rows.
            adapter.notifyDataSetChanged();
        }
    }
}
