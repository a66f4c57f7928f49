/*
 * Base fragment for the screens that share the host activity's map, title bar, menu panel and tool
 * button. onActivityCreated caches the host MainActivity and its map controller, clears the
 * markers and map listeners, finds the bar views and wires the menu and tracker icons. The view
 * helpers below dereference those fields, so subclasses may call them only after
 * super.onActivityCreated. onTerminalUpdate is the hook that subclasses extend, and it keeps the
 * socket push service running.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.TimeSelectorActivity;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.SocketIoService;

public class ControlFragment extends Fragment {
	
	private MapController mapController;
	public LinearLayout bottomBar;
	public TextView titleView;
	private View panel;
	private MainActivity activity;
	private View actionBar;
	private TextView actionText;
	protected ImageButton toolButton;
	
	private final String socketServiceName = SocketIoService.class.getName();
	/**
	 * Handles the menu icon, the tool button and the tracker icon; for a TripReplayFragment the
	 * time selector opens with its current start and end times, and the result goes back to the
	 * activity under request code 1.
	 */
	private final View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_ico:
				activity.showMenu();
				break;
			case R.id.right_btn:
				Intent intent = new Intent(activity, TimeSelectorActivity.class);
				if (ControlFragment.this instanceof TripReplayFragment) {
				    TripReplayFragment fragment = (TripReplayFragment) ControlFragment.this;
				    intent.putExtra("start_time", fragment.getFromTime());
				    intent.putExtra("end_time", fragment.getToTime());
				}
				activity.startActivityForResult(intent, 1);
				break;
			case R.id.tracker_ico:
				activity.showSecondaryMenu();
				break;
			}
		}
		
	};
	
	/**
	 * Checks at most 100 running services, matching on the socket service's class name.
	 */
	private boolean isSocketServiceRunning() {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo info: manager.getRunningServices(100)) {
			if(info.service.getClassName().equals(socketServiceName)) return true;
		}
		return false;
	}

	public MapController getMapController() {
		return mapController;
	}
	
	/**
	 * A null listener makes the title bar inert and drops its arrow; setOnClickListener makes a
	 * view clickable again, so the other branch needs no setClickable call.
	 */
	public void setActionListener(View.OnClickListener listener) {
		
		if(listener == null) {
			actionBar.setOnClickListener(null);
			actionBar.setClickable(false);
			actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			actionBar.setOnClickListener(listener);
			actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.mipmap.ic_title_arrow), null);
		}
	}
	
	public  void showMessage(String message, int duration) {
		activity.showToastWithDuration(message, duration);
	}

	/**
	 * Subclasses call super, so each terminal update restarts the socket service if it has
	 * stopped.
	 */
	public void onTerminalUpdate(LastinfoResult.Terminal terminal, boolean forceUpdate) {
		if(!isSocketServiceRunning()) {
			Intent intent = new Intent(activity, SocketIoService.class);
			activity.startService(intent);
		}
	}
	
	public void setTitle(int id) {
		actionText.setText(id);
	}
	
	/**
	 * False means the fragment does not consume the back press; an override returns true to
	 * consume it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public MainActivity getMainActivity() {
		return activity;
	}

	/**
	 * Read from the fragment itself rather than the cached activity field.
	 */
	public Context getHostContext() {
		return getActivity();
	}

	public void showToast(int resId, int duration) {
		activity.showToast(resId, duration);
	}

	public void showPanel() {
		panel.setVisibility(View.VISIBLE);
	}
	
	public void hidePanel() {
		panel.setVisibility(View.GONE);
	}
	
	protected void showToolButton(){
		toolButton.setVisibility(View.VISIBLE);
		toolButton.setOnClickListener(buttonListener);
	}
	
	protected void hideToolButton() {
		toolButton.setVisibility(View.GONE);
		toolButton.setOnClickListener(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		mapController = getMainActivity().getMap();
		bottomBar = getMainActivity().getInfoLayout();
		titleView = getMainActivity().getInfoText();
		// Clearing markers and listeners removes whatever was registered earlier on the shared
		// map.
		mapController.clear();
		mapController.setOnMapClickListener(null);
		mapController.setOnMarkerClickListener(null);
		mapController.setOnInfoWindowClickListener(null);
		mapController.setInfoWindowProvider(null);
	
		panel = activity.findViewById(R.id.main_menus);
		actionBar = activity.findViewById(R.id.bar_title);
		actionText = (TextView)activity.findViewById(R.id.menu_title);
		toolButton = (ImageButton) activity.findViewById(R.id.right_btn);
		activity.findViewById(R.id.menu_ico).setOnClickListener(buttonListener);
		activity.findViewById(R.id.tracker_ico).setOnClickListener(buttonListener);
		// Starts with the title bar not clickable and without its arrow.
		setActionListener(null);
	}
}
