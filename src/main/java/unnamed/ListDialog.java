/*
 * Single-choice list dialog: the Builder gathers title, an array of strings, cancel flags and a
 * Callback, and build() hands them to a ListDialogView that shows the strings through ItemAdapter.
 * A tap on a row reports its position to the Callback and then dismisses the dialog, and the list
 * height is capped at two thirds of the screen. Positions index the array given to setItems, so
 * callers map them back to their own data.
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
import android.widget.ListView;
import android.widget.TextView;

import us.quarevel.client.R;

public class ListDialog {
    public interface Callback {
        void onItemSelected(ListDialog listDialog, int position);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Must be non-null before the list shows, since the adapter reads its length and entries.
         */
        private String[] items;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private Callback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleRes(int titleRes) {
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setListener(Callback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public ListDialog build() {
            return new ListDialog(context, cancelable, canceledOnTouchOutside, title, items, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }


    private ListDialogView dialog;

    private ListDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside, String title,
                       String[] items, Callback listener) {
        // Items go into the view's constructor because the adapter is built there; title and
        // listener are applied afterwards.
        dialog = new ListDialogView(context, this, items);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (title != null) dialog.setTitle(title);
        dialog.setListener(listener);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Reads straight from the builder's array; getItem and getItemId carry no data, so clicks are
     * identified by position only.
     */
    static class ItemAdapter extends BaseAdapter {
        private final Context context;
        private final String[] items;
        private final LayoutInflater inflater;

        public ItemAdapter(Context context, String[] items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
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
            // A recycled row view is reused and only its title text is replaced.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_list_item, viewGroup, false);
            }
            String item = items[i];
            ((TextView) view.findViewById(R.id.item_title)).setText(item);
            return view;
        }
    }

    static class ListDialogView extends Dialog implements
            ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener {
        private final TextView titleView;
        private final ItemAdapter adapter;
        private final ListView listView;
        private Callback listener;
        private final ListDialog owner;

        public ListDialogView(Context context, ListDialog owner, String[] items) {
            super(context, R.style.DialogTheme);
            setContentView(R.layout.layout_dialog_list);
            titleView = (TextView) findViewById(R.id.dialog_title);
            adapter = new ItemAdapter(context, items);
            listView = (ListView) findViewById(R.id.dialog_list);
            listView.setAdapter(adapter);
            // The listener stays registered, so the height cap is re-applied on each layout pass.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            listView.setOnItemClickListener(this);
            this.owner = owner;
        }

        public void setListener(Callback listener) {
            this.listener = listener;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onGlobalLayout() {
            // Same cap as in ChoiceDialog: on a 2400-pixel-tall screen a list measured above 1600
            // pixels is limited to 1600.
            int height = getContext().getResources().getDisplayMetrics().heightPixels * 2 / 3;
            if (listView.getMeasuredHeight() > height) {
                listView.getLayoutParams().height = height;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The callback runs before dismiss, while the dialog still shows; with no listener a
            // tap just closes it.
            if (listener != null) listener.onItemSelected(owner, i);
            dismiss();
        }
    }
}
