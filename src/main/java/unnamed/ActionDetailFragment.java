/*
 * Shows one pushed action on a map. On the first terminal update after setAction it selects the
 * action's terminal, titles the screen, moves a status icon marker to the action's position, zooms
 * there and opens its info window. Marker titles pick how info windows work: "poi" markers show
 * the POI from the store, and other markers show one shared ActionInfoView bound to the current
 * terminal and action. setAction must come before the first terminal update, and onActivityCreated
 * must run first, because it creates the store, the view and the marker that later calls use.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import us.quarevel.client.R;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.entity.S11;

public class ActionDetailFragment extends PoiMapFragment implements
  View.OnClickListener,
  MapController.MapClickListener, MapController.InfoWindowClickListener,
  MapController.InfoWindowProvider, MapController.MarkerClickListener {
    private MapController map;
    private MapMarker marker;
    private S11.Action action;
    private LastinfoResult.Terminal terminal;
    private ActionInfoView infoView;
    private TerminalStore dataStore;
    /**
     * Guards the one-time setup in onTerminalUpdate; setAction clears it so that a new action is
     * placed again on the next update.
     */
    private boolean loaded;

    /**
     * Geocodes only when the action has no address; the callback writes the address and its type
     * into the action, then reopens the info window so getInfoContents rebinds with the new text.
     * With an address already present, a tap on the window closes it and forgets the remembered
     * POI instead.
     */
    private void resolveAddress(final MapMarker marker) {
        if (action.getAddress().length() == 0) {
            LatLng latLng = PoiMapFragment.toLatLng(
              action.getLatitude(), action.getLongitude());
            ApiCallback callback = new ApiCallback(getMainActivity()) {
                public void onResult(GeocodeResult result) {
                    action.setAddress(result.getAddress());
                    action.setAddressType(result.getAddressType());
                    marker.showInfoWindow();
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((GeocodeResult) o);
                }
            };
            ReverseGeocodeRequest request = new ReverseGeocodeRequest(
              getMainActivity());
            request.setLatitude(latLng.latitude);
            request.setLongitude(latLng.longitude);
            request.execute(callback);
        } else {
            marker.hideInfoWindow();
            pendingGeocodeId = null;
        }
    }

    @Override
    public View getInfoContents(MapMarker marker) {
        View output = null;
        String type = marker.getTitle();
        if (type != null && type.equals("poi")) {
            int id = Integer.parseInt(marker.getSnippet());
            LastinfoResult.Poi poi = dataStore.getPoi(id);
            if (poi != null) {
                pendingGeocodeId = poi.getId();
                output = showPoi(poi);
            }
        } else {
            // Every non-POI marker gets the same view, rebound on each call, so terminal and
            // action must both be set already.
            infoView.bind(terminal, action);
            output = infoView;
        }
        return output;
    }

    @Override
    public void onMapClick(LatLng position) {
        // A tap on empty map forgets the open POI, so the next first update will not reopen it.
        pendingGeocodeId = null;
    }

    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal terminal,
      boolean changed) {
        // Each update stores the passed terminal, but the first one after setAction replaces it
        // below with the store's terminal for the action's tid.
        super.onTerminalUpdate(terminal, changed);
        this.terminal = terminal;
        if (!loaded) {
            loaded = true;
            dataStore.setSelectedTid(action.getTid());
            this.terminal = dataStore.getSelectedTerminal();
            // One category index feeds the parallel label and icon arrays, so title and marker
            // icon always match.
            int statusIndex = AlertMapFragment.categoryIndex(
              action.getCategory());
            setTitle(AlertMapFragment.statusLabelIds[statusIndex]);
            LatLng latLng = PoiMapFragment.toLatLng(action.getLatitude(),
              action.getLongitude());
            marker.setVisible(true);
            marker.setPosition(latLng);
            marker.setIcon(
              BitmapDescriptorUtil.fromResource(AlertMapFragment.statusIconIds[statusIndex]));
            marker.showInfoWindow();
            // Zoom level 15 centred on the action.
            map.moveCamera(CameraUpdates.newLatLngZoom(latLng, 15));
            // Reopens the POI window that was open before, unless it is already shown.
            if (pendingGeocodeId != null) {
                MapMarker poiMarker = poiMarkers.get(pendingGeocodeId);
                if (poiMarker != null && !poiMarker.isInfoWindowShown()) {
                    poiMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Calling this before the first update is required, because onTerminalUpdate and
     * resolveAddress read the action.
     */
    public void setAction(S11.Action action) {
        this.action = action;
        loaded = false;
    }

    @Override
    public View getInfoWindow(MapMarker marker) {
        // Null here makes the map draw its default frame around getInfoContents.
        return null;
    }

    /**
     * A null title is ignored; "poi" goes to the POI address path, and every other title,
     * including "action", goes to resolveAddress.
     */
    @Override
    public void onInfoWindowClick(MapMarker marker) {
        String type = marker.getTitle();
        if (type != null) {
            if (type.equals("poi")) {
                loadPoiAddress(marker);
            } else {
                resolveAddress(marker);
            }
        }
    }

    @Override
    public boolean onMarkerClick(MapMarker marker) {
        String type = marker.getTitle();
        if (type == null || !type.equals("poi_text")) {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideToolButton();
        dataStore = TerminalStoreProvider.getInstance(getMainActivity());
        infoView = new ActionInfoView(getMainActivity());
        map = getMapController();
        map.setInfoWindowProvider(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        // Placed at originLatLng until the first onTerminalUpdate moves it to the action.
        MarkerOptions options = new MarkerOptions().title("action").position(originLatLng).visible(
          false).icon(
          BitmapDescriptorUtil.fromResource(R.drawable.map_avatar));
        marker = map.addMarker(options);
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so any click here navigates back.
        getMainActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        View output = inflater.inflate(R.layout.fragment_action_detail,
          container, false);
        output.findViewById(R.id.btn_back).setOnClickListener(this);
        return output;
    }

    /**
     * Inflates layout_action_info into itself and fills it from a terminal and an action,
     * honouring the unit and time settings in the store.
     */
    static class ActionInfoView extends FrameLayout {
        private final ImageView avatar;
        private final TextView nameView;
        private final TextView speedView;
        private final TextView timeView;
        private final TextView addressView;
        private final TerminalStore settings;
        private final Context context;

        public ActionInfoView(Context context) {
            super(context);
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.layout_action_info, this,
              true);
            avatar = (ImageView) view.findViewById(R.id.view_avatar);
            nameView = (TextView) view.findViewById(R.id.text_name);
            speedView = (TextView) view.findViewById(R.id.text_speed);
            timeView = (TextView) view.findViewById(R.id.text_time);
            addressView = (TextView) view.findViewById(R.id.text_address);
            settings = TerminalStoreProvider.getInstance(this.context);
        }

        public void bind(LastinfoResult.Terminal terminal,
          S11.Action action) {
            // Terminal icons are 1-based, so icon 1 maps to index 0; an icon of 0 or past the
            // array's end throws.
            avatar.setBackgroundResource(LastinfoResult.Terminal.LIST_AVATAR_RES[terminal.getIcon() - 1]);
            nameView.setText(terminal.getName());
            // A unit setting of 0 means metric; any other value selects the imperial strings and
            // conversions.
            int unitSetting = settings.getUnits();
            float speed = action.getSpeed();
            String address = action.getAddress();
            if (unitSetting == 0) {
                speedView.setText(
                  this.getResources().getString(
                    R.string.speed_kph_format, speed));
                if (address.length() == 0) {
                    addressView.setText(R.string.lastinfo_address_unknown);
                } else {
                    // Address type 0 picks the street format, any other value the area format;
                    // each gets the address, the formatted latitude and longitude, and the
                    // altitude.
                    int textId = action.getAddressType() == 0 ? R.string.geocode_street_format : R.string.geocode_area_format;
                    String formatted = this.getResources().getString(textId,
                      address,
                      PoiMapFragment.formatLatitude(
                        action.getLatitude()),
                      PoiMapFragment.formatLongitude(
                        action.getLongitude()),
                      action.getAltitude());
                    addressView.setText(formatted);
                }
            } else {
                // km/h to mph
                speedView.setText(
                  this.getResources().getString(
                    R.string.speed_mph_format,
                    speed * 0.621F));
                if (address.length() == 0) {
                    addressView.setText(R.string.lastinfo_address_unknown);
                } else {
                    int textId = action.getAddressType() == 0 ? R.string.geocode_street_format_imp : R.string.geocode_area_format_imp;
                    // Altitude in metres to feet
                    String formatted = this.getResources().getString(textId,
                      address,
                      PoiMapFragment.formatLatitude(
                        action.getLatitude()),
                      PoiMapFragment.formatLongitude(
                        action.getLongitude()),
                      action.getAltitude() * 3.28F);
                    addressView.setText(formatted);
                }
            }
            // The timestamp is formatted with a pattern built from the store's time format and the
            // global date format.
            String timeString = this.getResources().getString(
              R.string.lastinfo_time_format,
              TimeFormatter.format(
                action.getTimestamp(),
                TimeFormatter.createDateFormat(
                  settings.getTimeFormat(),
                  SettingsStore.getDateFormat())));
            timeView.setText(timeString);
            // Runs after the speed is set, so a disabled user profile always hides the speed,
            // whatever the units.
            if (!SettingsStore.isUserProfileEnabled()) {
                speedView.setText(R.string.disabled_string);
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Forces the width to the screen width less 40 dp, whatever the parent allows, and
            // leaves the height spec alone.
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // For example, a 1080 px wide screen at density 3 gives 1080 − 120 = 960 px.
            int width = (int) (metrics.widthPixels - 40F * metrics.density);
            super.onMeasure(
              MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
              heightSpec);
        }
    }
}
