/*
 * Shows a single alert on the shared map. showAlert draws a marker with the alert's category icon
 * at its position, zooms in and hides the web page; when the alert has no address yet, it
 * reverse-geocodes the position first. initMap registers the fragment as the map's click, marker,
 * info-window-click and info-window-provider callbacks. Every info window is the one reused
 * AlertInfoView, re-bound to the stored terminal and alert each time the map asks for it. The
 * terminal comes from onTerminalUpdate and the map from initMap, so both must be set before
 * showAlert opens an info window.
 */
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

public class AlertMapFragment extends WebPageFragment 
implements MapController.MapClickListener, MapController.InfoWindowClickListener, MapController.MarkerClickListener,
MapController.InfoWindowProvider {
	/**
	 * Info window body with the terminal's avatar and name plus the alert's speed, time and
	 * address; the unit and time format are read from the store on every bind, so a settings
	 * change shows on the next bind.
	 */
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
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.view_alert_info, this, true);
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
			// Forces an exact width of the screen width minus 40 dp, whatever width the parent
			// offers; for example 1080 px at density 3 gives 1080 - 120 = 960 px.
			super.onMeasure(MeasureSpec.makeMeasureSpec((int)(dm.widthPixels - 40 * dm.density), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		
		public void bind(LastinfoResult.Terminal terminal, AlertsQueryResult.Alert alert) {
			// Icon numbers are 1-based, so icon 1 picks the first avatar; an icon of 0 or one
			// above the array length throws.
			avatarView.setBackgroundResource(LastinfoResult.Terminal.LIST_AVATAR_RES[terminal.getIcon()-1]);
			nameText.setText(terminal.getName());
			int unit = dataStore.getUnits();
			float speed = alert.getSpeed();
			String address = alert.getAddress();
			
			// Unit 0 keeps km/h and metres; any other value takes the imperial branch, where 100
			// km/h shows as 62.1 mph and an altitude of 100 m as 328 ft.
			if (unit == 0) {
				speedText.setText(getResources().getString(R.string.speed_kph_format, speed));
				// An empty address, as before any geocode, shows the unknown-address text instead
				// of the street with coordinates; the imperial branch does the same.
				if (address.length() == 0) {
					addressText.setText(R.string.lastinfo_address_unknown);
				} else {
					addressText.setText(getResources().getString(R.string.geocode_street_format, 
							address, PoiMapFragment.formatLatitude(alert.getLatitude()), 
							PoiMapFragment.formatLongitude(alert.getLongitude()), alert.getAltitude()));
				}
			} else {
				// imperial units: km/h to mph, meters to feet
				speedText.setText(getResources().getString(R.string.speed_mph_format, 
				speed * 0.621F));
				if (address.length() == 0) {
					addressText.setText(R.string.lastinfo_address_unknown);
				} else {
					addressText.setText(getResources().getString(R.string.geocode_street_format_imp, 
						address, PoiMapFragment.formatLatitude(alert.getLatitude()), 
						PoiMapFragment.formatLongitude(alert.getLongitude()), 
						alert.getAltitude() * 3.28F));
				}
			}
			
			// The timestamp is formatted with the store's time format combined with the global
			// date format setting.
			timeText.setText(getResources().getString(R.string.lastinfo_time_format, 
					TimeFormatter.format(alert.getTimestamp(), 
							TimeFormatter.createDateFormat(dataStore.getTimeFormat(), SettingsStore.getDateFormat()))));
			
			// Runs last so that, with the user profile disabled, it overwrites the speed text
			// already written above.
			if(!SettingsStore.isUserProfileEnabled()) {
				speedText.setText(R.string.disabled_string);
			}
		}
	}
	
	/**
	 * Label ids indexed by categoryIndex; slot 0 is the catch-all other entry, and the order must
	 * stay in step with statusIconIds, both holding 24 entries.
	 */
	public static final int[] statusLabelIds = {
				R.string.alert_category_other, R.string.alert_category_3, R.string.alert_category_4, R.string.alert_category_5, R.string.alert_category_6, R.string.alert_category_7, R.string.alert_category_8,
				R.string.alert_category_10, R.string.alert_category_11, R.string.alert_category_12, R.string.alert_category_13, R.string.alert_category_14, R.string.alert_category_16, R.string.alert_category_17,
				R.string.alert_category_18, R.string.alert_category_19, R.string.alert_category_22, R.string.alert_category_23, R.string.alert_category_24, R.string.alert_category_27, R.string.alert_category_28,
				R.string.alert_category_29, R.string.alert_category_30, R.string.alert_category_31,
				};

	public static final int[] statusIconIds = {
			R.mipmap.ic_alert_other, R.mipmap.ic_alert_3, R.mipmap.ic_alert_4, R.mipmap.ic_alert_5, R.mipmap.ic_alert_6, R.mipmap.ic_alert_7, R.mipmap.ic_alert_8,
			R.mipmap.ic_alert_10, R.mipmap.ic_alert_11, R.mipmap.ic_alert_12, R.mipmap.ic_alert_13, R.mipmap.ic_alert_14, R.mipmap.ic_alert_16, R.mipmap.ic_alert_17,
			R.mipmap.ic_alert_18, R.mipmap.ic_alert_19, R.mipmap.ic_alert_22, R.mipmap.ic_alert_23, R.mipmap.ic_alert_24, R.mipmap.ic_alert_27, R.mipmap.ic_alert_28,
			R.mipmap.ic_alert_29, R.mipmap.ic_alert_30, R.mipmap.ic_alert_31,
			};

	// maps an alert category to its index in statusLabelIds and statusIconIds
	public static int categoryIndex(int category) {
		// Example: category 10 returns 7, which selects alert_category_10 and ic_alert_10; an
		// unlisted category such as 1 or 9 falls through to 0, the other entry.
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
		
		return 0;
	}
	
	/**
	 * Terminal from onTerminalUpdate; every bind reads it, so it must be non-null before an info
	 * window opens.
	 */
	private LastinfoResult.Terminal terminal;
	/**
	 * Alert on display; showAlert sets it, and both geocode callbacks write the address back into
	 * it.
	 */
	private AlertsQueryResult.Alert alert;
	
	private View locateButton;
	private MapController map;
	private AlertInfoView infoView;
	private PoiMapFragment.ScaleBarController scaleBar;
	
	 /**
	  * Shared by the locate button and the show-map button, both wired in onCreateView.
	  */
	 View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.map_locate_location:
				int [] location = new int[2];
				Rect rect = new Rect();
				locateButton.getLocationOnScreen(location);
				getMainActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// The dialog is placed using the button's distance below the top of the visible
				// window frame and its distance from the right edge of that frame.
				PoiMapFragment.MapTypeDialog mapType = new PoiMapFragment.MapTypeDialog(getMainActivity(), getMapController(), 
						location[1]-rect.top, rect.width()-location[0]);
				mapType.show();
				break;
			case R.id.alert_show_map:
				// Brings back the web page that showAlert hid when it drew the marker.
				webView.getWebView().setVisibility(View.VISIBLE);
				break;
			}
		}
		 
	 };
	
	/**
	 * Looks up the address for the alert's position, stores it in the alert with the geocode flag
	 * set, and re-binds the info view so an open window shows the new address.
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

	/**
	 * Must run after the base onActivityCreated, which fetches the map controller and clears its
	 * listeners; the registrations below replace the cleared ones.
	 */
	private void initMap() {
		webView.loadUrl("alert.html");

		map = getMapController();
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setInfoWindowProvider(this);
		map.setOnInfoWindowClickListener(this);
		
		// The scale bar created here is refreshed in onStart and released in onDestroy.
		scaleBar = new PoiMapFragment.ScaleBarController(getMainActivity(), contentView);
		scaleBar.attach(getMapController());
		
		infoView = new AlertInfoView(getMainActivity());
	}
	
	@Override
	public View getInfoContents(MapMarker marker) {
		// The same view instance is re-bound on every request, so it always shows the stored
		// terminal and alert.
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
		// Markers titled poi_text open no info window; returning true for every marker marks each
		// click as handled here.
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
		
		// super must come first: it sets the host activity, the map controller and the toolbar
		// views that the calls below use.
		setTitle(R.string.menu_alert);
		showToolButton();
		hidePanel();
		initMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initMap later passes contentView to the scale bar, so it is kept in the field and not
		// only returned.
		contentView = (RelativeLayout) inflater.inflate(R.layout.fragment_alert_map, container, false);
		locateButton = contentView.findViewById(R.id.map_locate_location);
		locateButton.setOnClickListener(clickListener);
		contentView.findViewById(R.id.alert_show_map).setOnClickListener(clickListener);
		
		return contentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// scaleBar is created in initMap during onActivityCreated. This assumes that step has
		// run.
		scaleBar.release();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the scale bar each time the fragment starts, passing null in place of a camera
		// position.
		scaleBar.onCameraChanged(null);
	}

	public void showAlert(final AlertsQueryResult.Alert alert) {
		// The alert is stored before either branch, so getInfoContents and the geocode callback
		// both work on it.
		this.alert = alert;
		LatLng position = PoiMapFragment.toLatLng(alert.getLatitude(), alert.getLongitude());
		
		// An address or an earlier geocode draws the marker, zooms to level 15 and hides the web
		// view. Otherwise a geocode stores the address first and then draws the alert.
		if(alert.getAddress().length() != 0 || alert.isGeocode()) {
			// Clearing first leaves only this alert's marker; an unknown category gets the other
			// icon, and showInfoWindow at once calls getInfoContents.
			map.clear();
			map.addMarker(new MarkerOptions()
			.position(position)
			.icon(BitmapDescriptorUtil.fromResource(statusIconIds[categoryIndex(alert.getCategory())])))
			.showInfoWindow();
			
			map.moveCamera(CameraUpdates.newLatLngZoom(position, 15));
			webView.getWebView().setVisibility(View.GONE);
			return;
		}
		
		// The callback sets the geocode flag before calling showAlert again, so the second call
		// takes the drawing branch even if the returned address is empty, and the lookup happens
		// at most once per alert.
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
		// The base call restarts the socket service when it is not running.
		super.onTerminalUpdate(terminal, changed);
		
		// The terminal is replaced only on the first update or when the selected terminal changed;
		// other updates keep the stored instance.
		if(this.terminal == null || changed) {
			this.terminal = terminal;
		}
	}

}
