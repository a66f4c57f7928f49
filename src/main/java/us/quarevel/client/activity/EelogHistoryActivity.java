/*
 * Shows one device's elog history as a paged list that grows as the user scrolls. onCreate builds
 * the list, whose adapter shares the activity's elogs list, and requests page one; each load-more
 * callback requests the current page again. A response is parsed with Gson, appended, sorted again
 * over the whole list and redrawn. The page counter advances only when a full page arrives, so a
 * short page ends paging, while a failed or unparsable response leaves the same page to be
 * requested next time.
 */
package us.quarevel.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import unnamed.ApiCallback;
import unnamed.DescendingStringComparator;
import unnamed.ElogHistoryRequest;
import unnamed.SettingsStore;
import unnamed.TerminalStoreProvider;
import unnamed.TimeFormatter;
import unnamed.TrackedActivity;

import us.quarevel.client.R;
import us.quarevel.client.bean.Elog;
import us.quarevel.client.view.loadmorelistview.AutoRefreshListView;

public class EelogHistoryActivity extends TrackedActivity {

    private AutoRefreshListView listView;
    private ElogAdapter adapter;
    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged is what
     * updates the screen; assigning a new list to this field would leave the adapter showing the
     * old one.
     */
    private List<Elog> elogs = new ArrayList<>();
    /**
     * Next page to request, starting at 1; incremented only after a response that holds a full
     * page.
     */
    private int page = 1;
    private Gson jsonParser = new Gson();

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.elog_history_title);
        ((TextView) findViewById(R.id.tv_sub_title)).setText(getString(R.string.elog_history_for_device, getIntent().getStringExtra("name")));
        listView = (AutoRefreshListView) findViewById(R.id.lv_elog_list);
        adapter = new ElogAdapter(this, elogs);
        listView.setAdapter(adapter);
        // Page 1 is loaded directly here; later pages come only through the load-more callback
        // registered below.
        loadElogs();
        listView.setCallBack(new AutoRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadElogs();
            }
        });
    }

    private void loadElogs() {
        // A new request is built for each load, and the callback reads this same object's page
        // size to decide whether more pages remain.
        final ElogHistoryRequest request = new ElogHistoryRequest(this);
        request.setPage(page);
        request.execute(new ApiCallback(this) {
            public void onData(JSONObject jsonObject) {
                // Stays null when the data field is missing or is not a list of Elog, because the
                // exception is caught; null then takes the branch that leaves the page unchanged.
                List<Elog> elogs = null;
                try {
                    Type elogsListType = new TypeToken<List<Elog>>() {
                    }.getType();
                    elogs = jsonParser.fromJson(jsonObject.get("data").toString(), elogsListType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (elogs != null) {
                    EelogHistoryActivity.this.elogs.addAll(elogs);
                    // The whole accumulated list is sorted again after every append, so items from
                    // a new page can land among earlier rows rather than only at the end.
                    Collections.sort(EelogHistoryActivity.this.elogs, new DescendingStringComparator());
                    adapter.notifyDataSetChanged();
                    // Example: with a page size of 20, a page of 20 items moves page from 1 to 2
                    // and shows load-more; a page of 7 shows no-more and leaves page as it was.
                    if (elogs.size() < request.getPageSize()) {
                        listView.showNoMore();
                    } else {
                        page++;
                        listView.showLoadMore();
                    }
                } else {
                    // Parsing failed, so page is not advanced and the next load-more asks for the
                    // same page again.
                    listView.showLoadMore();
                }
            }

            @Override
            public void onError(String error) {
                // The base callback handles the error first; the list is then put back into its
                // load-more state so the same page can be tried again.
                super.onError(error);
                listView.showLoadMore();
            }

            @Override
            public void onSuccess(Object data) {
                onData((JSONObject) data);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eelog_history);
        setupBackButton();
        initViews();
    }

    /**
     * Binds each Elog to a row; the date format and its time zone are read once when the adapter
     * is built, so later changes to those settings do not reach this adapter.
     */
    class ElogAdapter extends BaseAdapter {

        private Context context;
        private List<Elog> elogs;
        private LayoutInflater inflater;
        private SimpleDateFormat dateFormat;

        public ElogAdapter(Context context, List<Elog> elogs) {
            this.context = context;
            this.elogs = elogs;
            TimeZone timeZone = TerminalStoreProvider.getInstance(context).getTimeZone();
            this.dateFormat = TimeFormatter.createDateFormat(TerminalStoreProvider.getInstance(context).getTimeFormat(), SettingsStore.getDateFormat());
            this.dateFormat.setTimeZone(timeZone);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return elogs.size();
        }

        @Override
        public Object getItem(int position) {
            return elogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent; the holder caches the four text views so a recycled
                // row skips the findViewById lookups.
                convertView = inflater.inflate(R.layout.item_elog, null, true);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                holder.aliasView = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Elog elog = elogs.get(position);
            holder.timeView.setText(context.getString(R.string.elog_time,
                    dateFormat.format(elog.timestamp * 1000L)));
            holder.aliasView.setText(context.getString(R.string.elog_device_name, elog.alias));
            // A null address is replaced with an empty string on the Elog itself, so the row shows
            // empty text instead of the word null.
            if (elog.address == null) {
                elog.address = "";
            }
            holder.addressView.setText(context.getString(R.string.elog_address, elog.address));
            // Only type 0 is shown red as an illegal move; every other value, not just one
            // specific code, is shown yellow as illegal power.
            if (elog.type == 0) {
                holder.typeView.setText(R.string.illegal_move);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.state_red));
                holder.typeView.setBackgroundResource(R.drawable.bg_state_red);
            } else {
                holder.typeView.setText(R.string.illegal_power);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.typeView.setBackgroundResource(R.drawable.bg_state_yellow);
            }
            return convertView;
        }

        class ViewHolder {
            TextView timeView;
            TextView typeView;
            TextView aliasView;
            TextView addressView;
        }
    }

}
