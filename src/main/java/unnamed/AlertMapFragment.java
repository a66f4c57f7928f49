package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import us.quarevel.client.net.result.AlertsQueryResult;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;

/**
 * Shows one alert as a map marker whose info window describes the terminal and the alert.
 */
public class AlertMapFragment extends WebPageFragment 
implements MapController.MapClickListener, MapController.InfoWindowClickListener, MapController.MarkerClickListener,
MapController.InfoWindowProvider {
	static class AlertInfoView extends FrameLayout {
		
		private final ImageView avatarView;
		private final TextView nameText;
		private final TextView speedText;
		private final TextView timeText;
		private final TextView addressText;
		private final TerminalStore dataStore;
		private Context context;
		
		public AlertInfoView(Context context) {
			super(context);
			
			View contentView = LayoutInflater.from(context).inflate(2130968629, this, true);
			avatarView = (ImageView) contentView.findViewById(R.id.info_view_avatar);
			nameText = (TextView) contentView.findViewById(R.id.info_view_alert_name);
			speedText = (TextView) contentView.findViewById(R.id.info_view_alert_speed);
			timeText = (TextView) contentView.findViewById(R.id.info_view_alert_time);
			addressText = (TextView) contentView.findViewById(R.id.info_view_alert_address);
			this.context = context;
			this.dataStore = TerminalStoreProvider.getInstance(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The width is forced to the screen width minus 40 dp. For example, 1080 px at density
			// 3 gives 960 px.
			super.onMeasure(MeasureSpec.makeMeasureSpec((int)(dm.widthPixels - 40 * dm.density), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		
		public void bind(LastinfoResult.Terminal terminal, AlertsQueryResult.Alert alert) {
			avatarView.setBackgroundResource(LastinfoResult.Terminal.LIST_AVATAR_RES[terminal.getIcon()-1]);
			nameText.setText(terminal.getName());
			int unit = dataStore.getUnits();
			float speed = alert.getSpeed();
			String address = alert.getAddress();
			
			// Unit 0 shows speed and altitude as they are. Any other unit converts both.
			if (unit == 0) {
				speedText.setText(getResources().getString(2131165376, speed));
				if (address.length() == 0) {
					addressText.setText(2131165353);
				} else {
					addressText.setText(getResources().getString(2131165349, 
							address, PoiMapFragment.formatLatitude(alert.getLatitude()), 
							PoiMapFragment.formatLongitude(alert.getLongitude()), alert.getAltitude()));
				}
			} else {
				// imperial units: km/h to mph, meters to feet
				speedText.setText(getResources().getString(2131165378, 
				speed * 0.621F));
				if (address.length() == 0) {
					addressText.setText(2131165353);
				} else {
					// Altitude is scaled by 3.28, so 100 gives 328. Speed is scaled by 0.621, so
					// 100 gives 62.1.
					addressText.setText(getResources().getString(2131165355, 
						address, PoiMapFragment.formatLatitude(alert.getLatitude()), 
						PoiMapFragment.formatLongitude(alert.getLongitude()), 
						alert.getAltitude() * 3.28F));
				}
			}
			
			timeText.setText(getResources().getString(2131165385, 
					TimeFormatter.format(alert.getTimestamp(), 
							TimeFormatter.createDateFormat(dataStore.getTimeFormat(), SettingsStore.getDateFormat()))));
			
			// Runs last so that it overrides whichever speed text was set above.
			if(!SettingsStore.isUserProfileEnabled()) {
				speedText.setText(2131165377);
			}
		}
	}
	
	/**
	 * This array and statusIconIds are parallel, with 24 entries each. Index 0 is the fallback
	 * entry, and reordering one array needs the same change in the other.
	 */
	public static final int[] statusLabelIds = {
				2131165271, 2131165278, 2131165281, 2131165282, 2131165283, 2131165284, 2131165285,
				2131165262, 2131165263, 2131165264, 2131165265, 2131165266, 2131165267, 2131165268,
				2131165269, 2131165270, 2131165272, 2131165273, 2131165274, 2131165275, 2131165276,
				2131165277, 2131165279, 2131165280,
				};

	public static final int[] statusIconIds = {
			2130903272, 2130903279, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286,
			2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269,
			2130903270, 2130903271, 2130903273, 2130903274, 2130903275, 2130903276, 2130903277,
			2130903278, 2130903280, 2130903281,
			};

	// maps an alert category to its index in statusLabelIds and statusIconIds
	public static int categoryIndex(int category) {
		switch(category) {
		case 3: return 1;
		case 4: return 2;
		case 5: return 3;
		case 6: return 4;
		case 7: return 5;
		case 8: return 6;
		case 10: return 7;
		case 11: return 8;
		case 12: return 9;
		case 13: return 10;
		case 14: return 11;
		case 16: return 12;
		case 17: return 13;
		case 18: return 14;
		case 19: return 15;
		case 22: return 16;
		case 23: return 17;
		case 24: return 18;
		case 27: return 19;
		case 28: return 20;
		case 29: return 21;
		case 30: return 22;
		case 31: return 23;
		}
		
		// Any category not listed, such as 1, 9 or 15, falls back to entry 0.
		return 0;
	}
	
	private LastinfoResult.Terminal terminal;
	private AlertsQueryResult.Alert alert;
	
	private View locateButton;
	private MapController mapController2;
	private AlertInfoView infoView;
	private PoiMapFragment.ScaleBarController markerHelper;
	
	 View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.map_locate_location:
				int [] location = new int[2];
				Rect rect = new Rect();
				locateButton.getLocationOnScreen(location);
				getMainActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// The dialog is placed by the button's offset from the top of the visible frame
				// and its distance from the right edge.
				PoiMapFragment.MapTypeDialog mapType = new PoiMapFragment.MapTypeDialog(getMainActivity(), getMapController(), 
						location[1]-rect.top, rect.width()-location[0]);
				mapType.show();
				break;
			case R.id.alert_show_map:
				webView.getWebView().setVisibility(View.VISIBLE);
				break;
			}
		}
		 
	 };
	
	/**
	 * Stores the geocoded address on the alert and rebinds the info view so the window shows it.
	 * The marker argument is not used.
	 */
	private void reverseGeocode(final MapMarker marker) {
		LatLng position = PoiMapFragment.toLatLng(alert.getLatitude(), alert.getLongitude());
		LocationUtils.geocode(getMainActivity(), position.latitude, position.longitude, new ApiCallback(getMainActivity(), false) {

			@Override
			public void onSuccess(Object result) {
				handleGeocode((GeocodeResult)result);
			}
			
			public void handleGeocode(GeocodeResult result) {
				alert.setGeocode(true);
				alert.setAddress(result.getAddress());
				infoView.bind(terminal, alert);
			}
			
		});
	}

	private void initMap() {
		webView.loadUrl("alert.html");

		mapController2 = getMapController();
		mapController2.setOnMapClickListener(this);
		mapController2.setOnMarkerClickListener(this);
		mapController2.setInfoWindowProvider(this);
		mapController2.setOnInfoWindowClickListener(this);
		
		markerHelper = new PoiMapFragment.ScaleBarController(getMainActivity(), contentView);
		markerHelper.attach(getMapController());
		
		infoView = new AlertInfoView(getMainActivity());
	}
	
	@Override
	public View getInfoContents(MapMarker marker) {
		infoView.bind(terminal, alert);
		return infoView;
	}

	@Override
	public View getInfoWindow(MapMarker marker) {
		return null;
	}

	@Override
	public void onMapClick(LatLng position) {
		// The map itself closes the open info window.
	}

	@Override
	public void onInfoWindowClick(MapMarker marker) {
		reverseGeocode(marker);
	}

	@Override
	public boolean onMarkerClick(MapMarker marker) {
		String type = marker.getTitle();
		// Markers of type "poi_text" open no info window. Returning true consumes the click either
		// way.
		if(type != null && type.equals("poi_text")) {
			//ignore
		} else {
			marker.showInfoWindow();
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(2131165422);
		showToolButton();
		hidePanel();
		initMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (RelativeLayout) inflater.inflate(2130968628, container, false);
		locateButton = contentView.findViewById(R.id.map_locate_location);
		locateButton.setOnClickListener(clickListener);
		contentView.findViewById(R.id.alert_show_map).setOnClickListener(clickListener);
		
		return contentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// markerHelper is created in initMap during onActivityCreated. This assumes that step has
		// run.
		markerHelper.release();
	}

	@Override
	public void onStart() {
		super.onStart();
		markerHelper.onCameraChanged(null);
	}

	public void showAlert(final AlertsQueryResult.Alert alert) {
		this.alert = alert;
		LatLng position = PoiMapFragment.toLatLng(alert.getLatitude(), alert.getLongitude());
		
		// An address or an earlier geocode draws the marker, zooms to level 15 and hides the web
		// view. Otherwise a geocode stores the address first and then draws the alert.
		if(alert.getAddress().length() != 0 || alert.isGeocode()) {
			mapController2.clear();
			mapController2.addMarker(new MarkerOptions()
			.position(position)
			.icon(BitmapDescriptorUtil.fromResource(statusIconIds[categoryIndex(alert.getCategory())])))
			.showInfoWindow();
			
			mapController2.moveCamera(CameraUpdates.newLatLngZoom(position, 15));
			webView.getWebView().setVisibility(View.GONE);
			return;
		}
		
		LocationUtils.geocode(getMainActivity(), position.latitude, position.longitude,
				new ApiCallback(getMainActivity(), false) {

					@Override
					public void onSuccess(Object result) {
						handleGeocode((GeocodeResult)result);
					}
					
					public void handleGeocode(GeocodeResult result) {
						alert.setGeocode(true);
						alert.setAddress(result.getAddress());
						showAlert(alert);
					}
					
				});
	}

	@Override
	public void onTerminalUpdate(LastinfoResult.Terminal terminal, boolean changed) {
		super.onTerminalUpdate(terminal, changed);
		
		// Keeps the first terminal seen and replaces it only when changed is true.
		if(this.terminal == null || changed) {
			this.terminal = terminal;
		}
	}

}
