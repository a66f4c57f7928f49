/*
 * Drives the side panel that lists the user's terminals and handles picking one. TerminalAdapter
 * keeps its own sorted copy of the terminals and renders each row with avatar, name, address, a
 * status tag, colored label tags and alert and emergency icons. refresh reads the full list from
 * the store on the first call, afterwards only what the store reports as changed, and updates the
 * online/total counter. A row click goes to selectTerminal, which records the selected id, tells
 * the listener if one is set, and then either re-centres on a terminal that was already selected
 * or marks the new one and starts a refresh.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.TrackerSearchActivity;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.view.TagLayout;

public class TerminalPanel implements AdapterView.OnItemClickListener {
	
	public interface TerminalSelectListener {
		void onTerminalSelected(LastinfoResult.Terminal terminal);
	}

	/**
	 * List behind the ListView; writes are synchronized on the list, and notifyDataSetChanged runs
	 * after the lock is released.
	 */
	static class TerminalAdapter extends BaseAdapter {

		private final TerminalStore dataStore;
		private final Context context;
		private final List<LastinfoResult.Terminal> terminals;
		private final LayoutInflater inflater;
		private final String offlineLabel;
		private final int selectedColor;
		private final int normalColor;
		
		public TerminalAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.terminals = new ArrayList<LastinfoResult.Terminal>();
			this.dataStore =  TerminalStoreProvider.getInstance(context);
			this.offlineLabel = context.getString(R.string.status_offline);
			this.selectedColor = context.getResources().getColor(R.color.panel_item_selected);
			this.normalColor = context.getResources().getColor(R.color.panel_item_normal);
		}
		
		/**
		 * Sets each terminal's selected flag, true only where the tid equals the argument; tid
		 * must not be null. The flag drives the row background and the branch in selectTerminal.
		 */
		public void markSelected(String tid) {
			synchronized(terminals) {
				for(LastinfoResult.Terminal t: terminals) {
					t.setSelected(tid.equals(t.getTid()));
				}
			}
			
			notifyDataSetChanged();
		}

		/**
		 * Copies the given list instead of keeping it, then orders it with
		 * AscendingStringComparator, so row positions follow that order rather than the caller's.
		 */
		public void setTerminals(List<LastinfoResult.Terminal> terminals) {
			synchronized(this.terminals) {
				this.terminals.clear();
				this.terminals.addAll(terminals);
				Collections.sort(this.terminals, new AscendingStringComparator());
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return terminals.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			if(position >= 0 && position < terminals.size()) {
				return terminals.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_terminal_panel, parent, false);
			}
			
			// Recycled rows keep the views of their previous terminal, so every field below is set
			// on each call, and the tags are removed and rebuilt.
			LastinfoResult.Terminal t = terminals.get(position);
			
			ImageView avatarView = (ImageView)convertView.findViewById(R.id.panel_tracker_avatar);
			// Icon numbers are 1-based here, as in the alert info view.
			avatarView.setBackgroundResource(LastinfoResult.Terminal.LIST_AVATAR_RES[t.getIcon()-1]);
			
			View stateView = convertView.findViewById(R.id.panel_tracker_status) ;
			// The status dot is in its selected state only for status 0, the offline status.
			stateView.setSelected(t.getStatus() == 0);
			TextView nameText = (TextView)convertView.findViewById(R.id.panel_tracker_name);

			if (t.isOwner()) {
				nameText.setText(t.getName());
			} else {
				// Terminals the user does not own show their name inside the shared-with-me text.
				nameText.setText(context.getString(R.string.share_with_me, t.getName()));
			}
			TextView addressText = (TextView)convertView.findViewById(R.id.panel_tracker_address);
			TagLayout tagLayout = (TagLayout) convertView.findViewById(R.id.tags);
			ImageView alertView = (ImageView)convertView.findViewById(R.id.panel_tracker_alert);
			ImageView zj300View = (ImageView)convertView.findViewById(R.id.panel_tracker_zj300);
			
			String address = t.getAddress();
			if(address.length() == 0) {
				addressText.setVisibility(View.GONE);
			} else {
				addressText.setVisibility(View.VISIBLE);
				addressText.setText(address);
			}
			
			TextView statusTag = new TextView(context);
			statusTag.setPadding(10, 10, 10, 10);
			statusTag.setTextColor(Color.WHITE);
			GradientDrawable labelDrawable = new GradientDrawable();
			labelDrawable.setCornerRadius(10);
			// Status 0 (offline) and 1 (battery low) share the offline color; 2 eco, 3 idle, 4
			// stopped and 5 moving each have their own; any other value leaves the tag without
			// text or a set color.
			switch (t.getStatus()) {
			case 0:
				statusTag.setText(R.string.status_offline);
				labelDrawable.setColor(context.getResources().getColor(R.color.status_tag_offline));
				break;
			case 1:
				statusTag.setText(R.string.status_battery_low);
				labelDrawable.setColor(context.getResources().getColor(R.color.status_tag_offline));
				break;
			case 2:
				statusTag.setText(R.string.status_eco);
				labelDrawable.setColor(context.getResources().getColor(R.color.status_tag_eco));
				break;
			case 3:
				statusTag.setText(R.string.status_idle);
				labelDrawable.setColor(context.getResources().getColor(R.color.status_tag_idle));
				break;
			case 5:
				statusTag.setText(R.string.status_moving);
				labelDrawable.setColor(context.getResources().getColor(R.color.status_tag_moving));
				break;
			case 4:
				statusTag.setText(R.string.status_stopped);
				labelDrawable.setColor(context.getResources().getColor(R.color.status_tag_stopped));
				break;
			}

			tagLayout.removeAllViews();
			// One layout params object with 10 px margins is shared by the status tag and every
			// label tag.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			statusTag.setLayoutParams(params);
			statusTag.setBackgroundDrawable(labelDrawable);
			tagLayout.addView(statusTag);
			
			List<LastinfoResult.Terminal.Label> labels = t.labels;
			if (labels != null) {
				for (int i = 0; i < labels.size(); i++) {
					LastinfoResult.Terminal.Label label = labels.get(i);
					TextView textView = new TextView(context);
					textView.setPadding(10, 10, 10, 10);
					
					// Only "&nbsp" without a trailing semicolon is replaced by a space.
					textView.setText(label.name.replace("&nbsp", " "));
					textView.setTextColor(Color.WHITE);
					textView.setSingleLine(true);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					
					textView.setLayoutParams(params);
					// Each label gets a new drawable so its color does not change the status tag;
					// Color.parseColor throws IllegalArgumentException for a color string it
					// cannot parse.
					labelDrawable = new GradientDrawable();
					labelDrawable.setColor(Color.parseColor(label.color));
					labelDrawable.setCornerRadius(10);
					textView.setBackgroundDrawable(labelDrawable);
					tagLayout.addView(textView);
				}
			}

			
			if(t.isShowAlert()) {
				alertView.setVisibility(View.VISIBLE);
			} else {
				alertView.setVisibility(View.GONE);
			}
			
			if(t.isZJ300()) {
				zj300View.setVisibility(View.VISIBLE);
				// Emergency status 0 shows the off icon; any other value shows the on icon.
				zj300View.setBackgroundResource(t.getEmergency().status == 0 ? R.mipmap.ic_emergency_off : R.mipmap.ic_emergency_on);
			} else {
				zj300View.setVisibility(View.GONE);
			}
			
			// Background follows the selected flag set by markSelected.
			convertView.setBackgroundColor(t.isSelected() ? selectedColor : normalColor);
			
			return convertView;
		}
		
	}

	private final MainActivity activity;
	private final TerminalStore dataStore;
	
	private final TextView countText;
	private final ImageButton trackerButton;
	private final ListView listView;
	private final TerminalAdapter adapter;
	
	private TerminalSelectListener selectListener;

	private View.OnClickListener trackerButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.panel_tracker_add:
				Intent trackerSearch = new Intent(activity, TrackerSearchActivity.class);
				activity.startActivity(trackerSearch);
				break;
			}
		}
		
	};
	
	public TerminalPanel(MainActivity activity, View sub) {
		this.activity = activity;
		this.dataStore = TerminalStoreProvider.getInstance(activity);
		
		countText = (TextView)sub.findViewById(R.id.panel_tracker_count);
		trackerButton = (ImageButton) sub.findViewById(R.id.panel_tracker_add);
		trackerButton.setOnClickListener(trackerButtonListener);
		
		adapter = new TerminalAdapter(activity);
		listView = (ListView)sub.findViewById(R.id.panel_tracker_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * An empty adapter means no list has been loaded, so the whole list is read; later calls take
	 * only what pollChangedTerminals returns, and a null result just redraws the rows.
	 */
	public void refresh() {
		List<LastinfoResult.Terminal> terminals;
		if(adapter.getCount() == 0) {
			terminals = dataStore.getTerminals();
		} else {
			terminals = dataStore.pollChangedTerminals();
		}
		
		if(terminals != null) {
			adapter.setTerminals(terminals);
			
			// Statuses above 1 count as online, so offline (0) and battery low (1) are excluded;
			// statuses 0, 2 and 5 give the text 2/3.
			int onlineCount = 0;
			for(LastinfoResult.Terminal t: terminals) {
				onlineCount = t.getStatus() > 1 ? onlineCount + 1 : onlineCount;
			}
					
			adapter.setTerminals(terminals);
			// setTerminals replaces the adapter's whole list with the returned one, so the counter
			// covers the same list the rows show.
			countText.setText(String.format("%1$s/%2$s", onlineCount, terminals.size()));
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the tid first, then notifies the listener before branching on the terminal's own
	 * selected flag.
	 */
	public void selectTerminal(LastinfoResult.Terminal t) {
		dataStore.setSelectedTid(t.getTid());
		
		if (selectListener != null) {
			selectListener.onTerminalSelected(t);
		}
		
		// A terminal already selected only closes the menu and broadcasts an update carrying the
		// update_center extra; a newly picked one is marked in the adapter, the menu closes and
		// the activity starts a refresh.
		if(t.isSelected()) {
			activity.closeMenu();
			
			Intent intent = new Intent("us.quarevel.client.update");
			intent.putExtra("update_center", "");
			activity.sendBroadcast(intent);
		} else {

			adapter.markSelected(t.getTid());
			dataStore.setSelectedTid(t.getTid());
			activity.closeMenu();
			activity.startRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the adapter's getItem, so the position refers to the
		// sorted list.
		selectTerminal((LastinfoResult.Terminal) parent.getItemAtPosition(position));
	}
	
}
