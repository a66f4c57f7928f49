/*
 * Searches the stored terminals by name, serial or labels and hands the chosen one to the main
 * screen through a broadcast. Every text change reruns filterTerminals, which refills
 * filteredTerminals in place. The adapter holds that same list, so notifyDataSetChanged is enough
 * to redraw it. An empty query shows the recently picked terminals from HistoryDao instead, and
 * each pick is saved there before the broadcast is sent and the screen finishes.
 */
package us.quarevel.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.HistoryDao;
import unnamed.TerminalStoreProvider;
import unnamed.TrackedActivity;

import us.quarevel.client.R;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.view.ClearableEditText;

public class TrackerSearchActivity extends TrackedActivity {

  private ClearableEditText searchInput;
  private ListView resultList;
  private HistoryDao historyDao;

  /**
   * Loaded once in initViews and not refreshed while the screen is open.
   */
  private List<LastinfoResult.Terminal> allTerminals;
  /**
   * Shared with the adapter and the click handler. It must be cleared and refilled, never
   * reassigned; otherwise the adapter would keep drawing the old list while clicks index the new
   * one.
   */
  private List<LastinfoResult.Terminal> filteredTerminals;
  private TerminalAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tracker_search);
    setupBackButton();
    initViews();
  }

  private void initViews() {
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(R.string.search);

    searchInput = (ClearableEditText) findViewById(R.id.search_input);
    resultList = (ListView) findViewById(R.id.result_list);
    historyDao = new HistoryDao(this);
    historyDao.trimHistory();
    allTerminals = TerminalStoreProvider.getInstance(this).getTerminals();
    filteredTerminals = new ArrayList<LastinfoResult.Terminal>();
    adapter = new TerminalAdapter(this, filteredTerminals);
    resultList.setAdapter(adapter);

    searchInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            filterTerminals();
          }
        });

    resultList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes filteredTerminals, the list the adapter draws, so the tapped row
            // and the terminal match.
            LastinfoResult.Terminal terminal = filteredTerminals.get(position);
            // Recording the pick first means it appears among the recent terminals under an empty
            // query next time.
            historyDao.saveTerminal(terminal);
            Intent intent = new Intent("us.quarevel.client.main");
            intent.putExtra("action_change", terminal);
            sendBroadcast(intent);
            finish();
          }
        });
    // Setting the text after the watcher is attached fires afterTextChanged, so the list opens
    // filled with recent terminals rather than empty.
    searchInput.setText("");
  }

  private void filterTerminals() {
    // Trimmed and lowercased, so matching ignores case and surrounding spaces. A query of only
    // spaces counts as empty.
    String keyword = searchInput.getText().toString().trim().toLowerCase();
    filteredTerminals.clear();
    if (keyword.length() == 0) {
      // no keyword: show the recently picked terminals
      filteredTerminals.addAll(historyDao.getRecentTerminals());
    } else {
      for (LastinfoResult.Terminal terminal : allTerminals) {
        // A terminal is added once if any of its three fields contains the keyword. For example,
        // "ab" matches the serial "XAB12".
        if (terminal.getName().toLowerCase().contains(keyword)
            || terminal.getSn().toLowerCase().contains(keyword)
            || terminal.getLabelsString().toLowerCase().contains(keyword)) {
          filteredTerminals.add(terminal);
        }
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Draws rows straight from the list it was given, which the activity refills.
   */
  static class TerminalAdapter extends BaseAdapter {
    private List<LastinfoResult.Terminal> terminals;
    private Context context;
    private LayoutInflater inflater;

    public TerminalAdapter(Context c, List<LastinfoResult.Terminal> terminals) {
      context = c;
      inflater = LayoutInflater.from(c);
      this.terminals = terminals;
    }

    @Override
    public int getCount() {
      return terminals.size();
    }

    @Override
    public Object getItem(int position) {
      return terminals.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row id is simply the position.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Recycled rows reuse the ViewHolder stored in their tag, so only a freshly inflated row
      // looks up the name view.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.search_result_item, null, true);
        holder = new ViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.vehicle_name);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      LastinfoResult.Terminal terminal = terminals.get(position);
      // Terminals the user does not own show their name wrapped in the share_with_me string.
      if (terminal.isOwner()) {
        holder.nameView.setText(terminal.getName());
      } else {
        holder.nameView.setText(context.getString(R.string.share_with_me, terminal.getName()));
      }
      return convertView;
    }

    class ViewHolder {
      TextView nameView;
    }
  }
}
