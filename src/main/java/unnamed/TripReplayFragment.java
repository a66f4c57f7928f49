/*
 * Replays a terminal's recorded track on a map for a chosen time span: loadTrack requests trace
 * data, drawTrack turns it into segment polylines plus start, end, stop and moving markers, and a
 * Handler loop (run) advances playIndex by one trace point per frame. The point lists,
 * segmentLines and playIndex are shared state that showCurrentPoint reads to recolor the lines and
 * move the marker. The playback controls are only made visible once drawTrack has drawn two or
 * more points. Info windows for the markers are built from the same lists, and clicking a window
 * reverse-geocodes the point's address when it is still empty.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.net.result.TripReplayQueryResult;

public class TripReplayFragment extends PoiMapFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Runnable, MapController.MapClickListener, MapController.InfoWindowClickListener,
        MapController.InfoWindowProvider, MapController.MarkerClickListener {
	private TerminalStore dataStore;
	private MapController map;
	private int lineWidth;
	private int passedColor;
	private int activeColor;
	private View tripPanel;
	private View playButton;
	private SeekBar seekBar;
	private TracePointInfoView pointInfo;
	private StopInfoView stopInfo;
	private List<TripReplayQueryResult.StopPoint> stopPoints;
	private List<TripReplayQueryResult.TracePoint> tracePoints;
	/**
	 * Track segments; laid end to end, their points are what playIndex counts through in
	 * showCurrentPoint.
	 */
	private List<List<LatLng>> traceLines;
	/**
	 * One polyline per traceLines entry, kept at the same index.
	 */
	private List<MapPolyline> segmentLines;
	/**
	 * Draws the not-yet-passed tail of the segment that holds playIndex; it is hidden when
	 * playIndex sits at or outside a segment's edges.
	 */
	private MapPolyline remainingLine;
	private Handler handler = new Handler();
	/**
	 * Pause between frames in ms; 550 is what onProgressChanged gives for progress 50.
	 */
	private long frameDelayMs = 550;
	/**
	 * Index into tracePoints of the point the moving marker shows.
	 */
	private int playIndex;
	/**
	 * Set when playback starts so the next showCurrentPoint opens the moving marker's info window.
	 */
	private boolean restartPending;
	private MapMarker currentMarker;
	private LastinfoResult.Terminal terminal;
	/**
	 * Query range in epoch seconds, sent as the request's start and end times.
	 */
	private long fromTime;
	private long toTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_tripreplay, container, false);
		tripPanel = view.findViewById(R.id.r_fragment_tripreplay_panel);
		// Hidden until a track with at least two points is drawn.
		tripPanel.setVisibility(View.GONE);
		playButton = view.findViewById(R.id.b_fragment_tripreplay_playButton);
		playButton.setOnClickListener(this);
		view.findViewById(R.id.b_fragment_tripreplay_forward).setOnClickListener(this);
		view.findViewById(R.id.b_fragment_tripreplay_reset).setOnClickListener(this);
		view.findViewById(R.id.b_fragment_tripreplay_backward).setOnClickListener(this);
		seekBar = (SeekBar)view.findViewById(R.id.sb_fragment_tripreplay_speed);
		seekBar.setOnSeekBarChangeListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.tripreplay_fragment);
		showPanel();
		showToolButton();
		dataStore = TerminalStoreProvider.getInstance(getMainActivity());
		map = getMapController();
		map.setInfoWindowProvider(this);
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		Resources resources = getResources();
		// Line width in whole pixels.
		lineWidth = resources.getDimensionPixelOffset(R.dimen.default_line_width);
		passedColor = resources.getColor(R.color.passed_trace);
		activeColor = resources.getColor(R.color.active_trace);
		// Starts empty; drawTrack fills it and clearTrack empties it.
		segmentLines = new ArrayList<MapPolyline>(0);
		pointInfo = new TracePointInfoView(getMainActivity());
		stopInfo = new StopInfoView(getMainActivity());
	}

	@Override
	public void onTerminalUpdate(LastinfoResult.Terminal switchedTerminal, boolean requestNeeded){
		super.onTerminalUpdate(switchedTerminal, requestNeeded);
		// The first terminal seen sets the default range, from local midnight today to now, both
		// in seconds, and loads that track.
		if(terminal == null){
			terminal = switchedTerminal;
			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			fromTime = date.getTimeInMillis() / 1000;
			toTime = System.currentTimeMillis() / 1000;
			loadTrack();
		}
		if(requestNeeded){
			terminal = switchedTerminal;
			// A shown panel means a drawn track and playback state exist, so playback is reset and
			// the track cleared before the new load.
			if(tripPanel.isShown()){
				resetPlayback();
				clearTrack();
			}
			loadTrack();
		}
		// Reopens the window of a POI whose address lookup is pending, if that marker still exists
		// and its window is closed.
		if(pendingGeocodeId != null){
			MapMarker marker = poiMarkers.get(pendingGeocodeId);
			if(marker != null && !marker.isInfoWindowShown()) marker.showInfoWindow();
		}
	}

	private void loadTrack(){
		// Does nothing until a terminal is known; the result comes back through the callback,
		// which draws or clears the track.
		if(terminal != null){
			final ApiCallback callback =
					new ApiCallback(getContext()){
						@Override
						public void onSuccess(Object data){
							onTrackLoaded((TripReplayQueryResult)data);
						}

						public void onTrackLoaded(TripReplayQueryResult response){
							// onData nulls the segments it reads, so they are left only when the server
							// sent none: no trip, the track is cleared and a message is shown instead.
							if(response.trackData.getSegments() == null) drawTrack(response);
							else{
								showMessage(getString(R.string.tripreplay_segment_trip, terminal.getName()), 1000);
								clearTrack();
							}
						}
					};
			TripReplayRequest request = new TripReplayRequest(getContext());
			request.setTerminalId(terminal.getTid());
			request.setStartTime(fromTime);
			request.setEndTime(toTime);
			request.execute(callback);
		}
	}

	private void drawTrack(TripReplayQueryResult data){
		stopPoints = data.trackData.getStopPoints();
		tracePoints = data.trackData.getTracePoints();
		traceLines = data.trackData.getTraceLines();
		// map.clear() removes every polyline, so segmentLines is emptied too and stays
		// index-aligned with traceLines. The POIs it removes are drawn again.
		map.clear();
		refreshPois(true);
		segmentLines.clear();
		// Zero points: no panel and a toast. One point: an end marker only. More: full replay
		// setup.
		int pointCount = tracePoints.size();
		if(pointCount == 0){
			tripPanel.setVisibility(View.GONE);
			showToast(R.string.tripreplay_no_points, Toast.LENGTH_LONG);
		} else if(pointCount == 1){
			tripPanel.setVisibility(View.GONE);
			TripReplayQueryResult.TracePoint point = tracePoints.get(0);
			// The single point gets an end marker with its window open and the camera centered at
			// zoom 15; no playback is offered.
			MapMarker marker = addMarker("e", 0, R.drawable.map_trip_end, point.getLatitude(), point.getLongitude());
			marker.showInfoWindow();
			MapCameraUpdate update = CameraUpdates.newLatLngZoom(toLatLng(point.getLatitude(), point.getLongitude()), 15.0F);
			map.moveCamera(update);
		} else{
			tripPanel.setVisibility(View.VISIBLE);
			// Each segment starts fully in the active color; showCurrentPoint recolors it as
			// playback passes.
			for(List<LatLng> segment: traceLines){
				PolylineOptions line = new PolylineOptions();
				MapPolyline remain = map.addPolyline(line);
				remain.setWidth(lineWidth);
				remain.setColor(activeColor);
				remain.setPoints(segment);
				segmentLines.add(remain);
				// A one-point segment has no length to draw, so a bullet marker titled L marks it;
				// onMarkerClick opens no window for L.
				if(segment.size() == 1){
					MarkerOptions segmentBullet = new MarkerOptions().title("L").position(segment.get(0)).icon(BitmapDescriptorUtil.fromResource(R.drawable.segment));
					getMapController().addMarker(segmentBullet);
				}
			}
			// Added after the segment lines and hidden until playback sits inside a segment.
			remainingLine = map.addPolyline(new PolylineOptions());
			remainingLine.setColor(activeColor);
			remainingLine.setWidth(lineWidth);
			remainingLine.setVisible(false);
			int stopPointCount = stopPoints.size();
			for(int markNum = 0; markNum < stopPointCount; ++markNum){
				// The first and last stop points get no marker: with 4 stop points only indices 1
				// and 2 are drawn. The snippet carries the index to getInfoContents.
				if(markNum != 0 && markNum != stopPointCount - 1){
					TripReplayQueryResult.StopPoint stopPoint = stopPoints.get(markNum);
					addMarker("P", markNum, R.drawable.poi_green, stopPoint.getLatitude(), stopPoint.getLongitude());
				}
			}
			TripReplayQueryResult.TracePoint startPoint = tracePoints.get(0);
			addMarker("S", 0, R.drawable.trip_start, startPoint.getLatitude(), startPoint.getLongitude());
			// Playback starts at the first point; the moving marker is hidden until a step or play
			// shows it.
			playIndex = 0;
			currentMarker = addMarker("M", 0, R.drawable.marker_h, startPoint.getLatitude(), startPoint.getLongitude());
			currentMarker.setAnchor(0.5F, 0.5F);
			currentMarker.setVisible(false);
			TripReplayQueryResult.TracePoint endPoint = tracePoints.get(tracePoints.size() - 1);
			addMarker("e", 0, R.drawable.map_trip_end, endPoint.getLatitude(), endPoint.getLongitude());
			// Fits the track's bounds with 40 dp of padding converted to pixels, e.g. 80 px at
			// density 2.
			MapCameraUpdate update = CameraUpdates.newLatLngBounds(data.trackData.getBounds(), (int)(40.0F * getResources().getDisplayMetrics().density));
			map.moveCamera(update);
		}
	}

	/**
	 * The title tells the click and info window handlers which kind of marker this is; the snippet
	 * carries idx as text.
	 */
	private MapMarker addMarker(String title, int idx, int iconRes, long latitude, long longitude){
		LatLng coord = toLatLng(latitude, longitude);
		MarkerOptions option = new MarkerOptions().title(title).snippet(String.valueOf(idx)).position(coord).icon(BitmapDescriptorUtil.fromResource(iconRes));
		return getMapController().addMarker(option);
	}

	private void clearTrack(){
		// A queued frame would read the nulled points, so playback stops with the track.
		handler.removeCallbacks(this);
		// The button's selected state is the playing flag that the step handlers check.
		playButton.setSelected(false);
		stopPoints = null;
		tracePoints = null;
		traceLines = null;
		map.clear();
		refreshPois(true);
		segmentLines.clear();
		tripPanel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.b_fragment_tripreplay_backward:
				stepBackward();
				break;
			case R.id.b_fragment_tripreplay_forward:
				stepForward();
				break;
			case R.id.b_fragment_tripreplay_reset:
				resetPlayback();
				break;
			case R.id.b_fragment_tripreplay_playButton:
				togglePlayback();
				break;
		}
	}

	/**
	 * Moves one point ahead unless already at the last. While playing, the queued frame is
	 * replaced, so the next automatic step comes a full frameDelayMs after this manual one.
	 */
	private void stepForward(){
		if(playIndex < tracePoints.size() - 1){
			playIndex++;
			currentMarker.setVisible(true);
			showCurrentPoint();
			if(playButton.isSelected()){
				handler.removeCallbacks(this);
				handler.postDelayed(this, frameDelayMs);
			}
		}
	}

	/**
	 * Mirror of stepForward; stops at the first point.
	 */
	private void stepBackward(){
		if(playIndex > 0){
			playIndex--;
			currentMarker.setVisible(true);
			showCurrentPoint();
			if(playButton.isSelected()){
				handler.removeCallbacks(this);
				handler.postDelayed(this, frameDelayMs);
			}
		}
	}

	/**
	 * Pressing while playing pauses. Starting from the last point rewinds to the first, so a
	 * finished replay plays again.
	 */
	private void togglePlayback(){
		if(playButton.isSelected()){
			playButton.setSelected(false);
			handler.removeCallbacks(this);
		} else{
			if(playIndex == tracePoints.size() - 1) playIndex = 0;
			restartPending = true;
			playButton.setSelected(true);
			currentMarker.setVisible(true);
			showCurrentPoint();
			handler.removeCallbacks(this);
			handler.postDelayed(this, frameDelayMs);
		}
	}

	/**
	 * Back to the first point and stopped. With playIndex 0, which is at or before every segment's
	 * start, showCurrentPoint redraws all segments in the active color.
	 */
	private void resetPlayback(){
		playIndex = 0;
		handler.removeCallbacks(this);
		currentMarker.setVisible(false);
		playButton.setSelected(false);
		showCurrentPoint();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		// Maps progress to a delay: 0 gives 1000 ms, 50 gives 550 ms, 100 gives 100 ms, and 33
		// gives 1000 - 29700/100 = 703 ms in integer math.
		frameDelayMs = 1000 - progress * 900 / 100;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar bar){}

	/**
	 * Moves the marker to tracePoints[playIndex], then recolors each segment by where playIndex
	 * falls among the concatenated segment points.
	 */
	private void showCurrentPoint(){
		// Read before the marker changes, so an open window is shown again for the new point.
		boolean showInfoWindow = currentMarker.isInfoWindowShown();
		TripReplayQueryResult.TracePoint passedPoint = tracePoints.get(playIndex);
		LatLng passedCoord = toLatLng(passedPoint.getLatitude(), passedPoint.getLongitude());
		currentMarker.setPosition(passedCoord);
		currentMarker.setIcon(BitmapDescriptorUtil.fromResource(passedPoint.getIconResTrac()));
		if(showInfoWindow || restartPending){
			restartPending = false;
			currentMarker.showInfoWindow();
		}
		remainingLine.setVisible(false);  //残迹线消失
		// start and end bound each segment in the running count: sizes 3 and 4 give ranges 0 to 3
		// and 3 to 7.
		int traceIndex = 0, start, end = 0;
		for(List<LatLng> segment: traceLines){
			start = end;
			end += segment.size();
			MapPolyline line = segmentLines.get(traceIndex);
			// At or before the segment's first point, the whole segment is still ahead.
			if(playIndex <= start) {
				line.setColor(activeColor);
				line.setPoints(segment);
			} else if(playIndex >= end) {
				line.setColor(passedColor);
				line.setPoints(segment);
			} else {  //显示目前行驶过程中
				// The passed part ends at playIndex and the remaining part starts there, so both
				// share that point. With sizes 3 and 4 and playIndex 4, the second segment has
				// start 3, passed subList(0, 2) and remaining subList(1, 4).
				line.setColor(passedColor);
				line.setPoints(segment.subList(0, playIndex - start + 1));
				remainingLine.setPoints(segment.subList(playIndex - start, segment.size()));
				remainingLine.setVisible(true);
			}
			traceIndex++;
		}
		// Recenters only when the point leaves the fragment's view, so the camera does not move on
		// every frame.
		Point p = map.getProjection().toScreenLocation(passedCoord);
		if(!isOnScreen(p)){
			map.moveCamera(CameraUpdates.newLatLng(passedCoord));
		}
	}

	/**
	 * Edges count as on screen; the bounds are the fragment view's measured size.
	 */
	private boolean isOnScreen(Point p){
		return p.x >= 0 && p.x <= getView().getMeasuredWidth() && p.y >= 0 && p.y <= getView().getMeasuredHeight();
	}

	@Override
	public void run(){
		if(playIndex < tracePoints.size() - 1){
			playIndex++;
			showCurrentPoint();
			handler.postDelayed(this, frameDelayMs);
		} else{
			playButton.setSelected(false);
			showToast(R.string.tripreplay_finished, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Stops the loop so no frame runs while the fragment is paused.
		handler.removeCallbacks(this);
		playButton.setSelected(false);
	}

	@Override
	public void onMapClick(LatLng loc){
		// Dropping the pending id stops onTerminalUpdate from reopening that POI's window.
		pendingGeocodeId = null;
	}

	@Override
	public View getInfoContents(MapMarker marker){
		String tag = marker.getTitle();
		View info = null;
		if(tag != null && tag.equals("poi")){
			int dbId = Integer.parseInt(marker.getSnippet());
			LastinfoResult.Poi point = dataStore.getPoi(dbId);
			if(point != null){
				// Kept so onTerminalUpdate can reopen this POI's window.
				pendingGeocodeId = point.getId();
				info = showPoi(point);
			}
		} else{
			pendingGeocodeId = null;
			if(tag.equals("e")){
				int pointCount = tracePoints.size();
				TripReplayQueryResult.TracePoint endPoint = tracePoints.get(pointCount - 1);
				pointInfo.bind(terminal, endPoint, String.format("%1$s/%2$s", pointCount, pointCount));
				info = pointInfo;
			} else if(tag.equals("S")){
				TripReplayQueryResult.TracePoint startPoint = tracePoints.get(0);
				pointInfo.bind(terminal, startPoint, String.format("%1$s/%2$s", 1, tracePoints.size()));
				info = pointInfo;
			} else if(tag.equals("M")){
				TripReplayQueryResult.TracePoint nowPoint = tracePoints.get(playIndex);
				pointInfo.bind(terminal, nowPoint, String.format("%1$s/%2$s", playIndex + 1, tracePoints.size()));
				info = pointInfo;
			} else if(tag.equals("P")){
				int pointNum = Integer.parseInt(marker.getSnippet());
				TripReplayQueryResult.StopPoint stopPoint = stopPoints.get(pointNum);
				stopInfo.bind(terminal, stopPoint);
				info = stopInfo;
			}
		}
		return info;
	}

	@Override
	public View getInfoWindow(MapMarker marker){
		return null;
	}

	@Override
	public void onInfoWindowClick(MapMarker marker){
		String title = marker.getTitle();
		if(title.equals("e")){
			updateMarkerAddress(marker, tracePoints.get(tracePoints.size() - 1));
		} else if(title.equals("S")){
			updateMarkerAddress(marker, tracePoints.get(0));
		} else if(title.equals("M")){
			updateMarkerAddress(marker, tracePoints.get(playIndex));
		} else if(title.equals("P")){
			int pointNum = Integer.parseInt(marker.getSnippet());
			updateMarkerAddress(marker, stopPoints.get(pointNum));
		} else if(title.equals("poi")) loadPoiAddress(marker);
		if(playButton.isSelected()){
			playButton.setSelected(false);
			handler.removeCallbacks(this);
		}
	}

	@Override
	public boolean onMarkerClick(MapMarker marker){
		String tag = marker.getTitle();
		// poi_text and L markers open no window; the method returns true for every marker.
		if((tag == null || !tag.equals("poi_text")) && !tag.equals("L")) marker.showInfoWindow();
		return true;
	}

	/**
	 * A point that already has an address just closes the window. An empty address starts a
	 * reverse geocode; on a non-null result, the address and its type are stored on the point, and
	 * the window is shown again so the next bind shows the address instead of the pending text.
	 */
	private void updateMarkerAddress(final MapMarker marker, final TripReplayQueryResult.Point point){
		if(point.getAddress().length() != 0){
			marker.hideInfoWindow();
			pendingGeocodeId = null;
		} else{
			final ApiCallback callback =
					new ApiCallback(getMainActivity()){
						@Override
						public void onSuccess(Object data){
							onGeocoded((GeocodeResult)data);
						}

						void onGeocoded(GeocodeResult response){
							if(response.getAddress() != null){
								point.setAddress(response.getAddress());
								point.setAddressType(response.getAddressType());
								marker.showInfoWindow();
							}
						}
					};
			LatLng position = toLatLng(point.getLatitude(), point.getLongitude());
			ReverseGeocodeRequest request = new ReverseGeocodeRequest(getMainActivity());
			request.setLatitude(position.latitude);
			request.setLongitude(position.longitude);
			request.execute(callback);
		}
	}

	public long getFromTime(){
		return fromTime;
	}

	public long getToTime(){
		return toTime;
	}

	/**
	 * Times are in seconds, as in onTerminalUpdate. The track reloads at once.
	 */
	public void setTimeRange(long fromTime, long toTime){
		this.fromTime = fromTime;
		this.toTime = toTime;
		loadTrack();
	}

	/**
	 * One instance serves every trace marker and is rebound by bind before each show.
	 */
	static class TracePointInfoView extends FrameLayout{
		private final TextView title;
		private final TextView description;
		private final TextView speedView;
		private final TextView distanceView;
		private final TextView timeView;
		private final TextView addressView;
		private final TerminalStore settings;
		private final ImageView icon;
		private final Context context;

		public TracePointInfoView(Context context){
			super(context);
			this.context = context;

			View view = LayoutInflater.from(context).inflate(R.layout.info_tripreplay_tracepoint, this, true);
			icon = (ImageView)view.findViewById(R.id.i_info_tripreplay_tracepoint_icon);
			title = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_title);
			description = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_description);
			speedView = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_speed);
			distanceView = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_distance);
			timeView = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_time);
			addressView = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_address);
			settings = TerminalStoreProvider.getInstance(context);
		}

		public void bind(LastinfoResult.Terminal terminal, TripReplayQueryResult.TracePoint point, String description){
			// Terminal icon numbers start at 1, hence the -1 into the avatar table.
			icon.setBackgroundResource(LastinfoResult.Terminal.LIST_AVATAR_RES[terminal.getIcon() - 1]);
			title.setText(terminal.getName());
			this.description.setText(description);
			int unitStyle = settings.getUnits();
			float speed = point.getSpeed();
			String address = point.getAddress();
			// Units 0 shows the raw values. Any other value multiplies speed and distance by 0.621
			// and altitude by 3.28, e.g. a distance of 12.34 becomes 7.663 before rounding.
			if(unitStyle == 0){
				speedView.setText(getResources().getString(R.string.tripreplay_speed_kn, speed));
				float distance = AndroidUtils.round(point.getDistance(), 1);
				distanceView.setText(getResources().getString(R.string.tripreplay_distance_km, distance + " km"));
				// An empty address shows the pending text until updateMarkerAddress stores one.
				if(address.length() == 0) addressView.setText(R.string.status_pending_geocoded);
				else addressView.setText(getResources().getString(point.getAddressType() == 0 ? R.string.info_poi_inside : R.string.info_poi_outside, address, PoiMapFragment.formatLatitude(point.getLatitude()), PoiMapFragment.formatLongitude(point.getLongitude()), point.getAltitude()));
			} else{
				speedView.setText(getResources().getString(R.string.tripreplay_speed_mph, speed * 0.621F));
				float distance = AndroidUtils.round(point.getDistance() * 0.621F, 1);
				distanceView.setText(getResources().getString(R.string.tripreplay_distance_mile, distance + " mile"));
				if(address.length() == 0) addressView.setText(R.string.status_pending_geocoded);
				else addressView.setText(getResources().getString(point.getAddressType() == 0 ? R.string.geocode_street_format_imp : R.string.geocode_area_format_imp, address, PoiMapFragment.formatLatitude(point.getLatitude()), PoiMapFragment.formatLongitude(point.getLongitude()), 3.28F * point.getAltitude()));
			}
			timeView.setText(getResources().getString(R.string.status_last_update, TimeFormatter.format(point.getTimestamp(), TimeFormatter.createDateFormat(settings.getTimeFormat(), SettingsStore.getDateFormat()))));
			// When the user profile is disabled, this overrides the speed text set above.
			if(!SettingsStore.isUserProfileEnabled()) speedView.setText(R.string.status_speed_hidden);
		}

		/**
		 * Forces an exact width of screen width minus 40 dp: 1080 px at density 2 gives 1000 px.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int maxWidth = (int)(metrics.widthPixels - 40 * metrics.density);
			int preferredWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
			super.onMeasure(preferredWidthSpec, heightMeasureSpec);
		}
	}

	/**
	 * Same address and width rules as TracePointInfoView, for a stop point, with the stop duration
	 * and its from and to times.
	 */
	static class StopInfoView extends FrameLayout{
		private final TextView title;
		private final TextView stoppingTimeView;
		private final TextView fromTimeView;
		private final TextView toTimeView;
		private final TextView addressView;
		private final TerminalStore settings;
		private final ImageView icon;
		private final Context context;

		public StopInfoView(Context context){
			super(context);
			this.context = context;

			View view = LayoutInflater.from(context).inflate(R.layout.info_tripreplay_stoppoint, this, true);
			icon = (ImageView)view.findViewById(R.id.i_info_tripreplay_tracepoint_icon);
			title = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_title);
			stoppingTimeView = (TextView)view.findViewById(R.id.t_info_tripreplay_stoppoint_stoppingTime);
			fromTimeView = (TextView)view.findViewById(R.id.t_info_tripreplay_stoppoint_fromTime);
			toTimeView = (TextView)view.findViewById(R.id.t_info_tripreplay_stoppoint_toTime);
			addressView = (TextView)view.findViewById(R.id.t_info_tripreplay_tracepoint_address);
			settings = TerminalStoreProvider.getInstance(context);
		}

		public void bind(LastinfoResult.Terminal terminal, TripReplayQueryResult.StopPoint point){
			icon.setBackgroundResource(LastinfoResult.Terminal.LIST_AVATAR_RES[terminal.getIcon() - 1]);
			title.setText(terminal.getName());
			int unitStyle = settings.getUnits();
			String address = point.getAddress();
			if(unitStyle == 0){
				if(address.length() == 0) addressView.setText(R.string.status_pending_geocoded);
				else addressView.setText(getResources().getString(point.getAddressType() == 0 ? R.string.info_poi_inside : R.string.info_poi_outside, address, PoiMapFragment.formatLatitude(point.getLatitude()), PoiMapFragment.formatLongitude(point.getLongitude()), point.getAltitude()));
			} else{
				if(address.length() == 0) addressView.setText(R.string.status_pending_geocoded);
				else addressView.setText(getResources().getString(point.getAddressType() == 0 ? R.string.geocode_street_format_imp : R.string.geocode_area_format_imp, address, PoiMapFragment.formatLatitude(point.getLatitude()), PoiMapFragment.formatLongitude(point.getLongitude()), 3.28F * point.getAltitude()));
			}
			stoppingTimeView.setText(getResources().getString(R.string.tripreplay_stopping_time, TimeFormatter.formatDuration(point.getStoppingTime())));
			// One formatter serves both times, so they share the user's time and date settings.
			SimpleDateFormat dateFormatter = TimeFormatter.createDateFormat(settings.getTimeFormat(), SettingsStore.getDateFormat());
			fromTimeView.setText(getResources().getString(R.string.tripreplay_stop_fromTime, TimeFormatter.format(point.getFromTime(), dateFormatter)));
			toTimeView.setText(getResources().getString(R.string.tripreplay_stop_toTime, TimeFormatter.format(point.getToTime(), dateFormatter)));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int maxWidth = (int)(metrics.widthPixels - 40 * metrics.density);
			int preferredWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
			super.onMeasure(preferredWidthSpec, heightMeasureSpec);
		}
	}
}
