/*
 * Keeps three views of the POI data in step: the fragment's unfiltered pois, the adapter's
 * filtered copy, and the map markers drawn by the PoiMapFragment base. Data comes from the
 * TerminalStore. onActivityCreated loads or downloads it, and onTerminalUpdate polls changes on
 * each update. After an add or delete, needsReload makes the next update take a full copy. Adding
 * a POI starts with btn_search, which creates centerMarker. A map click then places it, an info
 * window click reverse-geocodes its address, and the name dialog sends the POI. The inherited
 * pendingGeocodeId names the POI whose info window should stay open across updates.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fw.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import us.quarevel.client.R;
import us.quarevel.client.activity.PoiActivity;
import us.quarevel.client.db.entity.PointEntity;
import us.quarevel.client.net.request.params.PoiAddParams;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.view.ClearableEditText;

/**
 * Map screen that lists the user's POIs with a keyword filter. It lets the user place a marker,
 * name it and create a POI there. Edit and delete are on each list row's swipe menu.
 */
public class PoiListFragment extends PoiMapFragment implements View.OnClickListener,
  AdapterView.OnItemClickListener,
  SwipeMenuListView.OnMenuItemClickListener, MapController.MapClickListener,
  MapController.InfoWindowClickListener, MapController.InfoWindowProvider,
  MapController.MarkerClickListener, SwipeMenuCreator {
    /**
     * Set in onActivityCreated from getMapController, and null before that.
     */
    private MapController map;
    /**
     * Placement marker for a new POI: created by btn_search, moved by onMapClick and removed by
     * showListPanel. While it is null, map clicks do nothing but clear pendingGeocodeId. Its title
     * doubles as the address that addPoi sends.
     */
    private MapMarker centerMarker;
    /**
     * The panel holding the search box and the list. Its visibility decides what onBackPressed
     * returns and whether the show and hide animations run.
     */
    private LinearLayout infoPanel;
    private SwipeMenuListView listView;
    private ClearableEditText searchInput;
    /**
     * Shared store of POIs. getInfoContents looks POIs up here by id, and add and delete update it
     * before reloading.
     */
    private TerminalStore dataStore;
    /**
     * Local lookup of saved addresses by coordinate, used to title the placement marker without a
     * network call.
     */
    private PointDao pointLookup;
    private PoiListAdapter adapter;
    /**
     * The unfiltered list that applyFilter reads. onTerminalUpdate refills it in place, while
     * reloadPois replaces the reference.
     */
    private List<LastinfoResult.Poi> pois = new ArrayList<>();
    /**
     * The btn_add_poi view. btn_search and list item clicks hide it, and onMapClick shows it
     * again, so a name can be entered only after a position is placed.
     */
    private View pinView;
    /**
     * The trimmed name from the dialog. addPoi reads it and it is never cleared.
     */
    private String pendingName;
    /**
     * The private pin (title "poi") and the name label (title "poi_text") for the POI picked in
     * the list. With the POI switch off, both are replaced on each pick.
     */
    private MapMarker poiMarker;
    private MapMarker poiTextMarker;
    /**
     * Guard for onItemClick, so that only the first pick forces a marker refresh.
     */
    private boolean listShown = false;
    /**
     * Set after an add or delete. The next onTerminalUpdate takes a full copy and clears it.
     */
    private boolean needsReload;
    /**
     * A single field, so every dialog opened by btn_add_poi shares this listener.
     */
    InputDialog.Callback nameInputListener = new InputDialog.Callback() {
        @Override
        public void onResult(InputDialog dialog, View button) {
            // A blank or whitespace-only name shows a hint and leaves the dialog open.
            if (button.getId() == R.id.dialog_btn_cancel) {
                dialog.dismiss();
            } else {
                // Trimmed before storing, so "  Home " is sent as "Home" and a name of spaces
                // becomes empty.
                pendingName = dialog.getInput().trim();
                if (pendingName.length() == 0) {
                    ((TrackedActivity) getActivity()).showToastResource(
                      R.string.poi_add_hint);
                } else {
                    // addPoi only sends the request, so the dialog closes without waiting for the
                    // server's answer.
                    addPoi();
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * Only a confirmed answer sends PoiDeleteTask. The store is changed only in its success
     * callback, so a failed delete leaves the list as it was.
     */
    private void confirmDelete(final LastinfoResult.Poi poi) {
        ConfirmDialog.Callback listener = new ConfirmDialog.Callback() {
            @Override
            public void onResult(ConfirmDialog dialog, boolean confirmed) {
                if (confirmed) {
                    ApiCallback callback = new ApiCallback(getMainActivity()) {
                        public void onResult(CommonResult result) {
                            dataStore.removePoi(poi.getId());
                            needsReload = true;
                            // Calls the update directly instead of waiting for the next terminal
                            // update, so the deleted row disappears at once.
                            onTerminalUpdate(null, false);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            // The cast expects PoiDeleteTask to deliver a CommonResult, and any
                            // other type throws ClassCastException.
                            onResult((CommonResult) o);
                        }
                    };
                    PoiDeleteTask deleteTask = new PoiDeleteTask(
                      getMainActivity());
                    deleteTask.setPoiId(poi.getId());
                    deleteTask.execute(callback);
                }
            }
        };
        new ConfirmDialog.Builder(getMainActivity()).setListener(listener)
          .setMessageRes(
            R.string.poi_delete_confirm).build().show();
    }

    /**
     * Runs after every text change and every data change. It writes only into the adapter's list,
     * never into pois. For example, the keyword " HOME " becomes "home" and matches a POI named
     * "My home".
     */
    private void applyFilter() {
        if (pois != null) {
            // Matches the keyword case-insensitively against name or address. An empty keyword
            // shows the whole list.
            String keyword = searchInput.getText().toString().trim().toLowerCase();
            if (keyword.length() == 0) {
                adapter.setPois(pois);
            } else {
                List<LastinfoResult.Poi> newData = new ArrayList<>();
                for (LastinfoResult.Poi poi : pois) {
                    // Every POI must have a non-null name and address here, or this line throws.
                    if (poi.getName().toLowerCase().contains(keyword) ||
                      poi.getAddress().toLowerCase().contains(keyword)) {
                        newData.add(poi);
                    }
                }
                adapter.setPois(newData);
            }
        }
    }

    /**
     * Scales the panel in from its centre over 500 ms. It does nothing if the panel is already
     * visible.
     */
    private void showListPanel() {
        if (infoPanel.getVisibility() != View.VISIBLE) {
            // Scales from 0 to 1 on both axes, with the pivot at half the panel's own width and
            // height, so the panel grows out of its centre.
            ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
              Animation.RELATIVE_TO_SELF,
              0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            infoPanel.startAnimation(animation);
            infoPanel.setVisibility(View.VISIBLE);
            // Opening the panel drops the placement marker, so a new one is needed through
            // btn_search before the next add.
            if (centerMarker != null) {
                centerMarker.remove();
                centerMarker = null;
            }
        }
    }

    /**
     * Mirror of showListPanel: scales the panel out to its centre and hides it, unless it is already
     * gone.
     */
    private void hideListPanel() {
        if (infoPanel.getVisibility() != View.GONE) {
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
              Animation.RELATIVE_TO_SELF,
              0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(500);
            infoPanel.startAnimation(animation);
            infoPanel.setVisibility(View.GONE);
        }
    }

    private void addPoi() {
        // Requires centerMarker to be set, which happens only through btn_search. The success
        // callback calls showListPanel, which clears centerMarker, so the position must be read here
        // first.
        LatLng latLng = centerMarker.getPosition();
        final PoiAddParams params = new PoiAddParams();
        // Coordinates are sent in units of 1/3,600,000 degree.
        params.setLatitude((long) (latLng.latitude * 3600000 + 0.5));
        params.setLongitude((long) (latLng.longitude * 3600000 + 0.5));
        params.setName(pendingName);
        params.setAvatarPath("");
        // The address is the marker's title, set by onMapClick or by a reverse geocode, and it is
        // empty if neither found one.
        params.setAddress(centerMarker.getTitle());
        // A new POI starts with radius 0, both alerts off, and empty tids and lids sets.
        params.setRadius(0.0F);
        params.setEnterAlert(0);
        params.setOutAlert(0);
        params.setTids(new HashSet<>());
        params.setLids(new HashSet<>());
        ApiCallback callback = new ApiCallback(getMainActivity()) {
            public void onResult(CommonResult result) {
                JSONObject response = result.getAsJSONObject();
                LastinfoResult.Poi poi = new LastinfoResult.Poi();
                // optInt yields 0 when the response has no "id". The local copy is built from the
                // sent params so the list can show it before a full reload.
                poi.setId(response.optInt("id"));
                poi.setName(params.getName());
                poi.setAddress(params.getAddress());
                poi.setAvatarPath("");
                poi.setAvatarTime(0L);
                poi.setLatitude(params.getLatitude());
                poi.setLongitude(params.getLongitude());
                poi.setRadius(0.0);
                // putPoi runs before needsReload is set, so copyPois in onTerminalUpdate already
                // includes the new POI.
                dataStore.putPoi(poi);
                // Forces onTerminalUpdate to replace the list with a full copy of the store
                // rather than only the changed items.
                needsReload = true;
                onTerminalUpdate(null, false);
                // Reopening the list also removes centerMarker, so another add needs btn_search
                // first.
                showListPanel();

                // Opens the detail screen for the new POI with the same id that the local copy
                // received.
                Intent intent = new Intent(getMainActivity(), PoiActivity.class);
                intent.putExtra("id", poi.getId());
                getMainActivity().startActivity(intent);
                getMainActivity().overridePendingTransition(
                  R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
            }

            @Override
            public void onSuccess(Object o) {
                onResult((CommonResult) o);
            }
        };
        PoiAddRequest addRequest = new PoiAddRequest(getMainActivity());
        addRequest.setPoiParams(params);
        // Runs asynchronously. The callback reads only params and the response, not centerMarker,
        // which may be gone by then.
        addRequest.execute(callback);
    }

    /**
     * Returns null when a "poi" marker's id is no longer in the store.
     */
    @Override
    public View getInfoContents(MapMarker marker) {
        View output = null;
        String type = marker.getTitle();
        // Markers titled "poi" carry the POI id as their snippet, as onItemClick sets it. parseInt
        // throws if the snippet is not a number.
        if (type != null && type.equals("poi")) {
            int id = Integer.parseInt(marker.getSnippet());
            LastinfoResult.Poi poi = dataStore.getPoi(id);
            if (poi != null) {
                // Remembers this POI so that onTerminalUpdate reopens its window after the markers
                // are redrawn.
                pendingGeocodeId = poi.getId();
                output = showPoi(poi);
            }
        } else {
            // Any other marker is treated as the placement marker, and its title holds the
            // address.
            output = showAddress(centerMarker.getTitle());
        }
        return output;
    }

    /**
     * Only moves an existing placement marker. Without btn_search first, a click just clears
     * pendingGeocodeId.
     */
    @Override
    public void onMapClick(LatLng position) {
        if (centerMarker != null) {
            // Uses a stored address for the tapped point if there is one. Otherwise the title is
            // left empty so that an info window click asks for a reverse geocode.
            PointEntity entity = pointLookup.findByLocation(position.latitude,
              position.longitude);
            if (entity != null) {
                centerMarker.setTitle(entity.getAddress());
            } else {
                centerMarker.setTitle("");
            }
            // The title is set before the position and showInfoWindow, so the window shows the new
            // point's address rather than the previous one.
            centerMarker.setPosition(position);
            centerMarker.setVisible(true);
            pinView.setVisibility(View.VISIBLE);
            centerMarker.showInfoWindow();
        }
        // Cleared on every map click, so onTerminalUpdate stops reopening a POI's window.
        pendingGeocodeId = null;
    }

    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal terminal,
      boolean changed) {
        List<LastinfoResult.Poi> data;
        // A full copy is taken only after an add or delete. Otherwise only changed data is polled,
        // and null means nothing changed, so the current list and filter are kept. The list polls
        // before super, and a change redraws the markers in full, so both follow it.
        if (needsReload) {
            data = dataStore.copyPois();
            needsReload = false;
        } else {
            data = dataStore.pollChangedPois();
        }
        super.onTerminalUpdate(terminal, changed);
        if (data != null) {
            refreshPois(true);
            // clear plus addAll keeps the same list object, so applyFilter, which runs next, reads
            // the new data.
            pois.clear();
            pois.addAll(data);
            applyFilter();
        }
        // Keeps the info window of the POI last opened through getInfoContents showing across
        // updates. Clicking the map or a text label clears this.
        if (pendingGeocodeId != null) {
            // poiMarkers is keyed by POI id. A redraw can leave no marker for a POI, which the
            // null check below covers.
            MapMarker marker = poiMarkers.get(pendingGeocodeId);
            // Checking isInfoWindowShown avoids reopening a window that is already open on every
            // update.
            if (marker != null && !marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        // Only view type 0 (not shared) gets edit and delete items. Shared rows get an empty menu.
        switch (menu.getViewType()) {
            // The order of addition fixes the indexes that onMenuItemClick receives: 0 for edit
            // and 1 for delete. Both items are 80 dp wide.
            case 0:
                SwipeMenuItem editItem = new SwipeMenuItem(getMainActivity());
                editItem.setBackground(R.color.swipe_edit_background);
                editItem.setWidth(AndroidUtils.dpToPx(getContext(), 80.0F));
                editItem.setIcon(R.drawable.swipe_menu_icon_setting);
                menu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getMainActivity());
                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth(AndroidUtils.dpToPx(getContext(), 80.0F));
                deleteItem.setIcon(R.drawable.swipe_menu_icon_delete);
                menu.addMenuItem(deleteItem);
                break;
        }
    }

    /**
     * position indexes the adapter's filtered list, not pois, so the POI taken is the row the user
     * swiped.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        LastinfoResult.Poi data = (LastinfoResult.Poi) adapter.getItem(
          position);
        // Index 0 is edit. Any other index deletes.
        switch (index) {
            case 0:
                Intent intent = new Intent(getMainActivity(), PoiActivity.class);
                intent.putExtra("id", data.getId());
                // Started from the activity with request code 0, so the result goes to the
                // activity's onActivityResult rather than to this fragment.
                getMainActivity().startActivityForResult(intent, 0);
                getMainActivity().overridePendingTransition(
                  R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
                break;
            default:
                confirmDelete(data);
                break;
        }
        return true;
    }

    /**
     * Always null, because this fragment supplies only the window contents, through
     * getInfoContents.
     */
    @Override
    public View getInfoWindow(MapMarker marker) {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        boolean output = false;
        // Returns true only when the panel was hidden and had to be reopened. It returns false
        // when the panel was already showing.
        if (infoPanel.getVisibility() != View.VISIBLE) {
            showListPanel();
            output = true;
        }
        return output;
    }

    /**
     * A "poi" window is handed to loadPoiAddress. Any other window is treated as the placement
     * marker's.
     */
    @Override
    public void onInfoWindowClick(MapMarker marker) {
        String type = marker.getTitle();
        if (type != null && type.equals("poi")) {
            loadPoiAddress(marker);
        } else {
            // A title of two characters or fewer, including the empty one set in onMapClick,
            // counts as having no address yet and triggers a reverse geocode. A longer title just
            // closes the window.
            if (centerMarker.getTitle().length() > 2) {
                centerMarker.hideInfoWindow();
                pendingGeocodeId = null;
            } else {
                // The coordinates are read now and sent with the request. The reply's address is
                // written onto centerMarker whenever it arrives.
                final LatLng latLng = centerMarker.getPosition();
                ApiCallback callback = new ApiCallback(getMainActivity()) {
                    public void onResult(GeocodeResult result) {
                        // A returned address longer than two characters makes the next window
                        // click just close the window.
                        centerMarker.setTitle(result.getAddress());
                        centerMarker.showInfoWindow();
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
            }
        }
    }

    @Override
    public boolean onMarkerClick(MapMarker marker) {
        String type = marker.getTitle();
        // Text label markers never open an info window. Returning true reports every marker click
        // as handled.
        if (type != null && type.equals("poi_text")) {
            pendingGeocodeId = null;
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * The keyword filter is not reapplied, so the adapter shows the full copy until the search
     * text changes.
     */
    public void reloadPois() {
        // Replaces the list reference with a fresh copy. Later clear and addAll calls in
        // onTerminalUpdate work on this copy.
        pois = dataStore.copyPois();
        adapter.setPois(pois);
    }

    /**
     * Order matters. The store, adapter and map listeners are set before reloadPois or any
     * callback can run, and the text watcher is added after the first list is in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.terminal_list_title);
        showPanel();
        hideToolButton();
        // The provider shares one store, and isPoisLoaded shows whether an earlier screen already
        // filled it.
        dataStore = TerminalStoreProvider.getInstance(getMainActivity());
        pointLookup = new PointDao(getMainActivity());
        adapter = new PoiListAdapter(getMainActivity());
        listView.setAdapter(adapter);
        listView.setMenuCreator(this);
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemClickListener(this);
        map = getMapController();
        map.setInfoWindowProvider(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        // Downloads the POI list only when the store has none yet. The callback ignores the JSON
        // and reads from the store.
        if (!dataStore.isPoisLoaded()) {
            ApiCallback callback = new ApiCallback(getContext(), true) {
                public void onResult(JSONObject response) {
                    reloadPois();
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((JSONObject) o);
                }
            };
            new PoiListTask(getContext()).execute(callback);
        } else {
            reloadPois();
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
              int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the list follows the keyword as it is typed.
                applyFilter();
            }
        });
    }

    /**
     * btn_add_poi opens the name dialog, limited to 20 characters. btn_choose reopens the list,
     * and btn_search starts a new placement.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_poi:
                new InputDialog.Builder(getActivity()).setTitleRes(
                  R.string.add_poi).setHintRes(R.string.poi_name_hint)
                  .setMaxLength(20).setListener(nameInputListener).build().show();
                break;
            case R.id.btn_choose:
                showListPanel();
                break;
            case R.id.btn_search:
                // Adds a new placement marker at originLatLng. onMapClick later moves it and makes
                // it visible.
                MarkerOptions options = new MarkerOptions().position(originLatLng).visible(
                  false).icon(
                  BitmapDescriptorUtil.fromResource(R.drawable.poi_add_marker));
                // The centerMarker set here is the one that onMapClick, getInfoContents,
                // onInfoWindowClick and addPoi all read.
                centerMarker = map.addMarker(options);
                // The pin stays hidden until onMapClick places the marker, so a name cannot be
                // entered before a position exists.
                pinView.setVisibility(View.GONE);
                hideListPanel();
                break;
        }
    }

    /**
     * Only finds views and hooks up the three buttons. Data and map setup wait for
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        View output = inflater.inflate(R.layout.fragment_poi_map2, container, false);
        infoPanel = (LinearLayout) output.findViewById(R.id.panel_info);
        listView = (SwipeMenuListView) output.findViewById(R.id.list);
        // pinView and the btn_add_poi click target are the same view.
        pinView = output.findViewById(R.id.btn_add_poi);
        searchInput = (ClearableEditText) output.findViewById(R.id.et_keyword);
        output.findViewById(R.id.btn_choose).setOnClickListener(this);
        output.findViewById(R.id.btn_add_poi).setOnClickListener(this);
        output.findViewById(R.id.btn_search).setOnClickListener(this);
        return output;
    }

    /**
     * Centres the map on the picked POI at zoom 15, closes the list and opens that POI's marker
     * window.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
        LastinfoResult.Poi poi = (LastinfoResult.Poi) adapter.getItem(position);
        LatLng latLng = PoiMapFragment.toLatLng(poi.getLatitude(),
          poi.getLongitude());
        map.moveCamera(CameraUpdates.newLatLngZoom(latLng, 15));
        pinView.setVisibility(View.GONE);
        // refreshPois(true) runs only on the first list item click.
        if (!listShown) {
            refreshPois(true);
            listShown = true;
        }
        hideListPanel();
        // With the POI switch on, the existing POI marker is reused and may be null. Otherwise a
        // private pin and name label replace any previous pair.
        if (SettingsStore.isPoiSwitchOn()) {
            // Looks up, by POI id, among the markers the base class drew. With no match, poiMarker
            // becomes null and no window opens.
            poiMarker = findPoiMarker(poi.getId());
        } else {
            if (poiMarker != null) {
                poiMarker.remove();
            }
            if (poiTextMarker != null) {
                poiTextMarker.remove();
            }
            // The title "poi" and the id as snippet are what getInfoContents and onInfoWindowClick
            // use to recognise this pin.
            MarkerOptions options = new MarkerOptions().position(latLng).title(
              "poi")
              .snippet(String.valueOf(poi.getId()))
              .icon(
                BitmapDescriptorUtil.fromResource(R.drawable.poi_add_marker));
            poiMarker = map.addMarker(options);
            float density = getResources().getDisplayMetrics().density;
            // 8 dp rounded to pixels. For example, density 2.625 gives 21.5, which becomes 21.
            int padding = (int) (density * 8F + 0.5);
            TextView titleText = new TextView(getMainActivity());
            titleText.setLayoutParams(
              new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            titleText.setBackgroundResource(R.drawable.gray_white);
            titleText.setTextColor(getResources().getColor(R.color.text_light));
            titleText.setPadding(padding, padding, padding, padding);
            // The label is never added to a layout. It exists only to be rendered into a bitmap
            // for the text marker.
            titleText.setDrawingCacheEnabled(true);
            titleText.setText(poi.getName());
            Bitmap bitmap = viewToBitmap(titleText);
            if (bitmap != null) {
                // The name label is drawn as a bitmap anchored at its top-left corner on the POI
                // position.
                options = new MarkerOptions().position(latLng).title(
                  "poi_text").anchor(0.0F, 0.0F).icon(BitmapDescriptorUtil.fromBitmap(bitmap));
                poiTextMarker = map.addMarker(options);
            }
        }
        // Null only when the POI switch is on and the base class has no marker for this POI.
        if (poiMarker != null) {
            poiMarker.showInfoWindow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows when the screen returns, for example from PoiActivity.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps its own list. setPois copies into it, so filtering never changes the fragment's pois.
     */
    class PoiListAdapter extends BaseAdapter {
        /**
         * A final list object. setPois clears and refills it, so getItem positions always match
         * the rows on screen.
         */
        private final List<LastinfoResult.Poi> pois;
        private final LayoutInflater inflater;
        private final Context context;

        public PoiListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.pois = new ArrayList<>();
        }

        public void setPois(List<LastinfoResult.Poi> data) {
            pois.clear();
            pois.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            // position indexes this filtered list, which is why callers go through adapter.getItem
            // and not the fragment's pois.
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // There are two row types so that create can tell shared rows from the user's own,
            // which it reads through menu.getViewType().
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            LastinfoResult.Poi poi = pois.get(position);
            // Type 1 marks shared POIs and 0 the user's own. This must match the two types counted
            // above.
            return poi.getIsShared() == 1 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Both row types inflate the same layout. ListView recycles convertView only
                // between rows of the same type.
                convertView = inflater.inflate(R.layout.layout_terminal_item,
                  parent, false);
            }
            LastinfoResult.Poi poi = pois.get(position);
            boolean shared = poi.getIsShared() == 1;
            ImageView avatar = (ImageView) convertView.findViewById(
              R.id.text_icon);
            ImageLoader.loadAvatar(context, poi.getAvatarPath(), avatar);
            TextView usernameText = (TextView) convertView.findViewById(
              R.id.text_username);
            if (shared) {
                // A shared row formats poi_shared_author with the POI's name, while the user's own
                // rows show the bare name.
                usernameText.setText(context.getString(
                  R.string.poi_shared_author, poi.getName()));
            } else {
                usernameText.setText(poi.getName());
            }
            TextView infoText = (TextView) convertView.findViewById(
              R.id.text_info);
            infoText.setText(poi.getAddress());
            return convertView;
        }
    }
}
