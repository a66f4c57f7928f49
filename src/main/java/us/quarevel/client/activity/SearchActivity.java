/*
 * Shows a searchable list of either terminals or mailing states, chosen by the "flag" extra.
 * allItems holds the full list, and filteredItems is the list the adapter shows. Typing refilters
 * in place by case-insensitive substring. Picking a terminal broadcasts it to the main screen, and
 * picking a state returns its name as the "state" result. States come from the local StateDao, and
 * when that is empty they are fetched from the server and saved.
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

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.GetStatesRequest;
import unnamed.StateDao;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.TrackedActivity;
import unnamed.ViewFinder;

import us.quarevel.client.R;
import us.quarevel.client.db.entity.StateEntity;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.view.ClearableEditText;

public class SearchActivity extends TrackedActivity {
  private ClearableEditText searchEdit;

  private List<Object> allItems = new ArrayList<Object>();
  /**
   * The adapter keeps this same list object, so it must only be changed in place and followed by
   * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
   */
  private List<Object> filteredItems = new ArrayList<Object>();
  private ItemAdapter adapter;
  private int searchType;

  private void setupViews() {
    searchEdit = (ClearableEditText) findViewById(R.id.search_edit);
    ListView listView = (ListView) findViewById(R.id.list);

    // The default is 1, so a missing extra means terminal search. Any value other than 1 or 2 sets
    // no title and leaves the list empty.
    searchType = getIntent().getIntExtra("flag", 1);
    switch (searchType) {
      case 1:
        // Search terminal
        ((TextView) findViewById(R.id.title)).setText(R.string.search_terminal_prompt);
        TerminalStore store = TerminalStoreProvider.getInstance(this);
        for (LastinfoResult.Terminal t : store.getTerminals()) {
          allItems.add(t);
        }
        break;
      case 2:
        // State search
        ((TextView) findViewById(R.id.title)).setText(R.string.search_mailing_state_prompt);
        StateDao dao = new StateDao(this);
        List<StateEntity> states = dao.getAllStates();
        if (states.size() == 0) {
          // With no saved states, the list starts empty and is filled when the server reply
          // arrives.
          loadStates();
        } else {
          for (StateEntity s : states) {
            allItems.add(s);
          }
        }
        break;
    }

    filteredItems.addAll(allItems);
    adapter = new ItemAdapter(this, filteredItems);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object item = filteredItems.get(i);
        Intent intent = new Intent();
        switch (searchType) {
          case 1:
            intent.setAction("us.quarevel.client.main");
            // The terminal goes out as a broadcast with action "us.quarevel.client.main" and extra
            // "action_change", and no activity result is set.
            intent.putExtra("action_change", (LastinfoResult.Terminal) item);
            sendBroadcast(intent);
            onBackPressed();
            break;
          case 2:
            // Case 2 falls through to default, so the state name is added and then returned with
            // RESULT_OK.
            intent.putExtra("state", item.toString());
          default:
            setResult(RESULT_OK, intent);
            onBackPressed();
            break;
        }
      }
    });

    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) { }

      @Override
      public void afterTextChanged(Editable editable) {
        filter();
      }
    });
  }

  private void filter() {
    // The key is trimmed and lowercased, and each item's toString() is lowercased before the
    // contains check. For example, "  ab " matches any item whose text contains "ab" in any case,
    // and a blank key restores every item.
    String key = searchEdit.getText().toString().trim().toLowerCase();
    filteredItems.clear();
    if (key.length() == 0) {
      filteredItems.addAll(allItems);
    } else {
      for (Object item : allItems) {
        if (item.toString().toLowerCase().contains(key)) {
          filteredItems.add(item);
        }
      }
    }

    adapter.notifyDataSetChanged();
  }

  private void loadStates() {
    ApiCallback callback = new ApiCallback(this) {
      // Each string in the reply's "data" array becomes one StateEntity, which is added to
      // allItems and saved through the DAO. The shown list is then reset to all items, so text
      // typed before the reply arrives is not applied to it.
      public void onStatesLoaded(JSONObject data) {
        JSONArray states = data.optJSONArray("data");
        List<StateEntity> entities = new ArrayList<StateEntity>();
        for (int i=0; i<states.length(); i++) {
          StateEntity e = new StateEntity();
          e.name = states.optString(i);
          entities.add(e);
          allItems.add(e);
        }

        new StateDao(SearchActivity.this).saveStates(entities);
        filteredItems.clear();
        filteredItems.addAll(allItems);
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onSuccess(Object o) {
        onStatesLoaded((JSONObject) o);
      }
    };

    new GetStatesRequest(this).execute(callback);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    setupBackButton();

    setupViews();
  }

  /**
   * Reads from the list it was given, so it always shows the current contents of filteredItems.
   */
  class ItemAdapter extends BaseAdapter {

    private List<Object> items;
    private LayoutInflater inflater;

    public ItemAdapter(Context context, List<Object> items) {
      this.items = items;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The row position doubles as the id, so ids are not stable across filtering.
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      if (view == null) {
        // Reuses a recycled row when one is given and inflates a new one only when needed.
        view = inflater.inflate(R.layout.listitem_string, null);
      }

      TextView text = ViewFinder.find(view, R.id.text);
      // Terminals show getName(), while filter() matches on toString(), so a terminal's label and
      // its search text can differ.
      text.setText(items.get(i) instanceof LastinfoResult.Terminal ? ((LastinfoResult.Terminal) items.get(i)).getName() : items.get(i).toString());
      return view;
    }
  }
}
