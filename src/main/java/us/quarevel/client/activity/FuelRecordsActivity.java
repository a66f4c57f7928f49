/*
 * Lists fuel records in a list whose rows can be swiped to reveal a delete action. One request
 * loads every record, which is sorted and handed to a new adapter; that adapter and the delete
 * listener then share the records list. Clicking the revealed red delete item sends a delete
 * request by record id and, on success, removes that position from the shared list and redraws.
 * Fuel amounts are shown as stored or scaled by 0.264, depending on the terminal's unit setting.
 */
package us.quarevel.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fw.swipemenu.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import unnamed.AndroidUtils;
import unnamed.ApiCallback;
import unnamed.DeleteFuelRecordRequest;
import unnamed.DescendingStringComparator;
import unnamed.FuelRecordsRequest;
import unnamed.SettingsStore;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.TimeFormatter;
import unnamed.TrackedActivity;
import unnamed.ViewFinder;

import us.quarevel.client.R;
import us.quarevel.client.bean.FuelRecord;
import us.quarevel.client.net.result.CommonResult;

public class FuelRecordsActivity extends TrackedActivity {

    private SwipeMenuListView listView;
    private FuelRecordAdapter adapter;
    /**
     * Null until the first load succeeds; the adapter holds this same list, so a removal here
     * shows after notifyDataSetChanged.
     */
    private List<FuelRecord> records;

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.fuel_records);
        listView = (SwipeMenuListView) findViewById(R.id.lv_fuel_records);
        // The header is added before any adapter is set, which older ListView versions require for
        // addHeaderView.
        listView.addHeaderView(new ViewStub(this));
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(menuItemListener);
        loadRecords();
    }

    private void loadRecords() {
        ApiCallback callback = new ApiCallback(this) {
            public void onData(JSONObject jsonObject) {

                Gson jsonParser = new Gson();
                Type recordListType = new TypeToken<List<FuelRecord>>() {
                }.getType();

                // The data field is read as JSON text and parsed into FuelRecord objects; each
                // successful load replaces both this list and the adapter.
                records = jsonParser.fromJson(jsonObject.optString("data"), recordListType);

                Collections.sort(records, new DescendingStringComparator());
                adapter = new FuelRecordAdapter(FuelRecordsActivity.this, records);
                listView.setAdapter(adapter);
            }

            @Override
            public void onSuccess(Object data) {
                onData((JSONObject) data);
            }
        };
        FuelRecordsRequest request = new FuelRecordsRequest(this);
        request.execute(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_records);
        setupBackButton();
        initViews();
    }

    class FuelRecordAdapter extends BaseAdapter {

        private Context context;
        private List<FuelRecord> records;
        private LayoutInflater inflater;
        /**
         * Unit mode is read once from the terminal store when the adapter is built: 0 shows fuel
         * as stored, and any other value shows it scaled.
         */
        private int fuelUnit;

        public FuelRecordAdapter(Context context, List<FuelRecord> records) {
            this.context = context;
            this.records = records;
            inflater = LayoutInflater.from(context);
            TerminalStore store = TerminalStoreProvider.getInstance(context);
            fuelUnit = store.getUnits();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled without a view holder, so every child is looked up and every
                // field set again on each bind, which keeps values from a reused row from showing
                // through.
                convertView = inflater.inflate(R.layout.item_fuel_record, null);
            }
            // refuel_time is multiplied by 1000L to get milliseconds; the date format is built
            // again for every row from the terminal time format and the saved date format, and
            // with no time zone set it uses the device default.
            FuelRecord record = records.get(position);
            ((TextView) ViewFinder.find(convertView, R.id.tv_device_name)).setText(getString(R.string.fuel_record_device_name, record.alias));
            ((TextView) ViewFinder.find(convertView, R.id.tv_state)).setText(getString(R.string.fuel_record_state, record.state));
            // Example: a stored fuel of 50 shows as 50 when fuelUnit is 0, and otherwise as 50 ×
            // 0.264 = 13.2 through a different string resource.
            if (fuelUnit == 0) {
                ((TextView) ViewFinder.find(convertView, R.id.tv_fuel)).setText(getString(R.string.fuel_record_level, record.fuel));
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.tv_fuel)).setText(
                        getString(R.string.fuel_record_level_diff_unit, record.fuel * 0.264f));
            }
            ((TextView) ViewFinder.find(convertView, R.id.tv_time)).setText(getString(R.string.fuel_record_time,
                    TimeFormatter.createDateFormat(TerminalStoreProvider.getInstance(context).getTimeFormat(), SettingsStore.getDateFormat()).format(record.refuel_time * 1000L)));
            ImageView avatarView = ViewFinder.find(convertView, R.id.iv_avatar);
            // Glide shows the default avatar while the image at avatar_path loads.
            Glide.with(context).load(record.avatar_path).placeholder(R.mipmap.default_avatar).into(avatarView);
            return convertView;
        }
    }

    /**
     * Gives every row the same single menu item: a red background 100 dp wide with a delete icon.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem menuItem = new SwipeMenuItem(FuelRecordsActivity.this);
            menuItem.setBackground(R.color.red);
            menuItem.setWidth(AndroidUtils.dpToPx(FuelRecordsActivity.this, 100.0F));
            menuItem.setIcon(R.mipmap.ic_delete);
            menu.addMenuItem(menuItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            ApiCallback callback = new ApiCallback(FuelRecordsActivity.this) {
                public void onResult(CommonResult result) {
                    // The row is removed only after the server reports success, so a failed delete
                    // leaves it in the list.
                    records.remove(position);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(Object data) {
                    onResult((CommonResult) data);
                }
            };
            DeleteFuelRecordRequest request = new DeleteFuelRecordRequest(FuelRecordsActivity.this);
            // The id is read when the item is clicked, before the request runs, so it names the
            // record at the swiped position.
            request.setFuelRecordId(records.get(position).id);
            request.execute(callback);
            return false;
        }
    };

}
