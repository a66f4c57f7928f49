/*
 * Holds the in-memory state the client shows: terminals by tid, position traces per tid, POIs by
 * id, and the user's profile and settings. Full server lists arrive through replaceTerminals and
 * replacePois, and push updates through the apply methods; each merges into the maps under the
 * object's lock. Writes raise terminalsDirty or poisDirty, and a consumer then polls for sorted
 * clones once per change. loadUser must run before applyTerminalAddRemove, because that method
 * broadcasts with the context loadUser stores.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import us.quarevel.client.db.entity.UserEntity;
import us.quarevel.client.net.result.LastinfoResult.Poi;
import us.quarevel.client.net.result.LastinfoResult.Terminal;
import us.quarevel.client.net.result.LastinfoResult.Terminal.TraceInfo;
import us.quarevel.client.net.result.PoiQueryResult;
import us.quarevel.client.push.entity.S10;
import us.quarevel.client.push.entity.S3;
import us.quarevel.client.push.entity.S4;
import us.quarevel.client.push.entity.S5;
import us.quarevel.client.push.entity.S6;
import us.quarevel.client.push.entity.S7;
import us.quarevel.client.push.entity.S8;

@SuppressLint("UseSparseArrays")
public class TerminalStore {

	/**
	 * Display units are kept apart from userInfo's own units. They are loaded from and saved to
	 * the user row, and applySettings can change them.
	 */
	private int units;
	private final Map<String, Terminal> terminals = new HashMap<String, Terminal>();
	/**
	 * Each trace is keyed by timestamp, so its points stay in time order and a second point with
	 * the same timestamp replaces the first. A tid has a trace from startTrace until clearTrace
	 * runs or its terminal leaves the set.
	 */
	private final Map<String, TreeMap<Long, LatLng>> traces = new HashMap<String, TreeMap<Long, LatLng>>();
	private final Map<Integer, Poi> pois = new HashMap<Integer, Poi>();
	/**
	 * Empty until loadUser or getSelectedTerminal sets it; setSelectedTid only accepts tids that
	 * are held.
	 */
	private String selectedTid = "";
	/**
	 * Both flags start true, so the first poll returns the lists even before any change.
	 */
	private boolean terminalsDirty = true;
	private boolean poisDirty = true;
	private boolean poisLoaded = false;
	private int timeFormat;
	private Context context;
	
	/**
	 * Sorts by name using US collation. If either name is null the pair compares as equal.
	 */
	private final Comparator<Terminal> nameComparator = new Comparator<Terminal>() {
		
		@Override
		public int compare(Terminal lhs, Terminal rhs) {
			Collator collator = Collator.getInstance(Locale.US);
			String name1 = lhs.getName();
			String name2 = rhs.getName();
			if (name1 != null && name2 != null) {
				return collator.compare(name1,name2);
			}
			return 0;
		}
	};
	
	private String timezoneCity;

	private final UserInfo userInfo = new UserInfo();

	public TerminalStore() {

	}

	/**
	 * Copies field by field into the store's own instance, so later changes to the argument don't
	 * reach the store.
	 */
	public synchronized void updateUserInfo(UserInfo userInfo) {
		this.userInfo.setAccount(userInfo.getAccount());
		this.userInfo.setPassword(userInfo.getPassword());
		this.userInfo.setAvatarPath(userInfo.getAvatarPath());
		this.userInfo.setAvatarTime(userInfo.getAvatarTime());
		this.userInfo.setName(userInfo.getName());
		this.userInfo.setLastName(userInfo.getLastName());
		this.userInfo.setUnits(userInfo.getUnits());
	}
	
	/**
	 * Builds the row from userInfo but takes tid, units and time format from the store's fields.
	 * UserDao then replaces whatever row was there.
	 */
	public synchronized void saveUser(Context context) {
		UserEntity entity = new UserEntity(this.userInfo);
		entity.setTid(selectedTid);
		entity.setUnits(units);
		entity.setTimeFormat(timeFormat);
		new UserDao(context).saveUser(entity);
	}

	
	/**
	 * Unknown tids are ignored, so this does nothing until the terminal is held.
	 */
	public synchronized void setSelectedTid(String tid) {
		if (terminals.containsKey(tid)) {
			this.selectedTid = tid;
			terminalsDirty = true;
		}
	}

	/**
	 * Keeps the context for later broadcasts. With no saved row, every field keeps its default.
	 */
	public synchronized void loadUser(Context context) {
		this.context = context;
		UserEntity entity = new UserDao(context).getUser();
		if (entity != null) {
			userInfo.setAccount(entity.getAccount());
			userInfo.setPassword(entity.getPassword());
			userInfo.setAvatarPath(entity.getAvatarPath());
			userInfo.setAvatarTime(entity.getAvatarTime());
			userInfo.setName(entity.getName());
			selectedTid = entity.getTid();
			units = entity.getUnits();
			timeFormat = entity.getTimeFormat();
		}
	}

	/**
	 * Returns a copy of the points in timestamp order. It returns null when there is no trace or
	 * the trace has fewer than two points, so any non-null result is enough to draw a line.
	 */
	public synchronized List<LatLng> getTrace(String tid) {
		if (traces.containsKey(tid)) {
			TreeMap<Long,LatLng> trace = traces.get(tid);
			if(trace.size() > 1) {
				List<LatLng> ret = new ArrayList<LatLng>();
				ret.addAll(trace.values());
				return ret;
			}
		}
		return null;
	}

	/**
	 * Starts a trace only for a held tid that has none, so repeated calls keep the points already
	 * collected. The current fix seeds the trace unless both coordinates are 0. Raw values are
	 * divided by 3600000.0, so 81000000 becomes 22.5.
	 */
	public synchronized void startTrace(String tid) {
		if (!traces.containsKey(tid) && terminals.containsKey(tid)) {
			Terminal terminal = terminals.get(tid);
			TreeMap<Long,LatLng> trace = new TreeMap<Long, LatLng>();
			if (terminal.getLatitude() != 0 || terminal.getLongitude() != 0){
				LatLng latLng = new LatLng(terminal.getLatitude() / 3600000.0, terminal.getLongitude() / 3600000.0);
				trace.put(terminal.getTimestamp(),latLng);
			}
			traces.put(tid, trace);
		}
	}

	public synchronized void clearTrace(String tid) {
		traces.remove(tid);
	}

	public synchronized boolean hasTrace(String tid) {
		return traces.containsKey(tid);
	}

	public synchronized boolean hasTerminal(String tid) {
		return terminals.containsKey(tid);
	}

	/**
	 * Picks the terminal to show and returns a clone, or null when no terminals are held.
	 */
	public synchronized Terminal getSelectedTerminal() {
		Terminal selectedTerminal = null;
		// whether change account
		if (!SettingsStore.getUserAccount().equals(userInfo.getAccount())) {
			SettingsStore.setUserAccount(userInfo.getAccount());
			List<Terminal> terminalList = new ArrayList<Terminal>();
			terminalList.addAll(terminals.values());
			Collections.sort(terminalList, nameComparator);
			if (terminalList.size() > 0) {
				selectedTerminal = terminalList.get(0).clone();
				selectedTid = selectedTerminal.getTid();
			}
		} else {
			// Same account: the selection is kept while its tid is still held. Otherwise it falls
			// back to the first terminal by name and remembers that tid.
			if (terminals.containsKey(selectedTid)) {
				selectedTerminal = terminals.get(selectedTid).clone();
			} else {
				if (terminals.size() > 0) {
					List<Terminal> terminalList = new ArrayList<Terminal>();
					terminalList.addAll(terminals.values());
					Collections.sort(terminalList, nameComparator);
					selectedTerminal = terminalList.get(0).clone();
					selectedTid = selectedTerminal.getTid();
				}
			}
		}
		return selectedTerminal;
	}

	/**
	 * Clones every terminal, marks the one matching selectedTid and sorts by name, so callers can
	 * change the list without touching the store.
	 */
	public synchronized List<Terminal> getTerminals() {
		List<Terminal> ret = new ArrayList<Terminal>();
		for(Terminal terminal: terminals.values()) {
			Terminal clone = terminal.clone();
			clone.setSelected(selectedTid.equals(clone.getTid()));
			ret.add(clone);
		}
		Collections.sort(ret, nameComparator);
		return ret;
	}

	public synchronized Terminal getTerminal(String tid) {
		if (terminals.containsKey(tid)) {
			return terminals.get(tid).clone();
		} else {
			return null;
		}
	}

	/**
	 * A TreeMap keyed by name, so owner terminals come out sorted, and two owners with one name
	 * keep only the tid put last.
	 */
	public synchronized Map<String,String> getOwnerNames() {
		Map<String,String> map = new TreeMap<String,String>();
		
        for(Terminal terminal: getTerminals()) {
        	if (terminal.isOwner()) {
        		map.put(terminal.getName(), terminal.getTid());
        	}
        }
        return map;
	}

	
	/**
	 * Duplicate names collapse into one entry, and tids that aren't held are skipped.
	 */
	public synchronized Set<String> getTerminalNames(Set<String> include) {
        Set<String> names = new HashSet<String>();
        for(String tid: include) {
        	Terminal terminal = terminals.get(tid);
        	if (terminal != null) {
        		names.add(terminal.getName());
        	}
        }
        return names;
	}

	public synchronized int getUnits() {
		return units;
	}

	/**
	 * Returns a copy, so callers can't change the stored profile.
	 */
	public synchronized UserInfo getUserInfo() {
		return userInfo.copy();
	}

	public synchronized int getTimeFormat() {
		return timeFormat;
	}

	public synchronized void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public synchronized Poi getPoi(int id) {
		return pois.get(id);
	}

	/**
	 * Clones come in HashMap order, so the list has no defined order.
	 */
	public synchronized List<Poi> copyPois() {
		List<Poi> ret = new ArrayList<Poi>();
		for(Poi poi: pois.values()) {
			ret.add(poi.clone());
		}
		return ret;
	}

	public synchronized void setUnits(int units) {
		this.units = units;
	}

	/**
	 * The list replaces the whole terminal set, and the given objects are stored as they are;
	 * held terminals and traces of tids it lacks are dropped. For traced tids, the current fix and
	 * the track points are merged into the trace. The terminal's position is then reset to the
	 * newest trace point, so an older fix in the batch doesn't move it back.
	 */
	public synchronized void replaceTerminals(Context context, List<Terminal> terminals) {
		// Cleared first: a terminal missing from the new list disappears, and the retainAll below
		// drops its trace.
		this.terminals.clear();
		for(Terminal terminal: terminals) {
			String tid = terminal.getTid();
			this.terminals.put(tid, terminal);
			if (traces.containsKey(tid)) {
				TreeMap<Long, LatLng> trace = traces.get(tid);
				if (terminal.getLatitude() != 0 || terminal.getLongitude() != 0) {
					LatLng latLng = new LatLng(terminal.getLatitude() / 3600000.0, terminal.getLongitude() / 3600000.0);
					trace.put(terminal.getTimestamp(),latLng);
				}
				for(TraceInfo traceInfo: terminal.getTrackInfo()) {
					if (traceInfo.getLatitude() == 0 && traceInfo.getLongitude() == 0) {
						continue;
					}
					LatLng latLng = new LatLng(traceInfo.getLatitude() / 3600000.0, traceInfo.getLongitude() / 3600000.0);
					trace.put(traceInfo.getTimestamp(),latLng);
				}
				// Take a batch fix at 100 with track points at 90 and 120. The last entry is 120,
				// so the terminal takes that timestamp and its coordinates, multiplied back by
				// 3600000.0 and cast to long.
				Entry<Long, LatLng> last = trace.lastEntry();
				if (last != null && terminal.getTimestamp() != last.getKey()) {
					terminal.setTimestamp(last.getKey());
					terminal.setLatitude((long)(last.getValue().latitude * 3600000.0));
					terminal.setLongitude((long)(last.getValue().longitude * 3600000.0));
				};
			}
		}
		// Removes traces for tids that are no longer held; changes made through keySet write
		// through to the map.
		traces.keySet().retainAll(this.terminals.keySet());
		terminalsDirty = true;
	}

	/**
	 * Every incoming POI gets one shared timestamp. Any held POI without that stamp is then
	 * removed, so the map ends with exactly the list's ids, and an empty list clears it. For
	 * duplicate ids the later entry wins.
	 */
	public synchronized void replacePois(Context context, List<Poi> list) {
		poisLoaded = true;
		long timestamp = System.currentTimeMillis();
		for(Poi poi: list) {
			poi.setEditTime(timestamp);
			pois.put(poi.getId(), poi);
		}
		for(Iterator<Poi> iterator = pois.values().iterator(); iterator.hasNext();) {
			Poi poi = iterator.next();
			if(poi.getEditTime() != timestamp) {
				iterator.remove();
			}
		}
		poisDirty = true;
	}
	
	/**
	 * Sets the login state of each held tid named in the actions and skips unknown tids. The flag
	 * is raised even when nothing matched.
	 */
	public synchronized void applyLoginStatus(S4 loginStatus) {
		for(S4.Action action: loginStatus.getActions()) {
			if(terminals.containsKey(action.getTid())) {
				terminals.get(action.getTid()).setLogin(action.getStatus());
			}
		}
		terminalsDirty = true;
	}
	
	/**
	 * The update time is always copied. Every other field is copied only when the action carries
	 * it, so a partial packet leaves the rest unchanged.
	 */
	public synchronized void applyTerminalStatus(S6 terminalStatus) {
		for(S6.Action action: terminalStatus.getActions()) {
			if(terminals.containsKey(action.getTid())) {
				Terminal terminal = terminals.get(action.getTid());
				terminal.setUpdateTime(action.getUpdateTime());
				if(action.getTemperature() != null) {
					terminal.setTemperature(action.getTemperature());
				}
				if(action.getBattery() != null) {
					terminal.setBattery(action.getBattery());
				}
				if(action.getSn() != null) {
					terminal.setSn(action.getSn());
				}
				if(action.getChargingStatus() != null) {
					terminal.setChargingStatus(action.getChargingStatus());
				}
				if(action.getEmergency() != null) {
					terminal.setEmergency(action.getEmergency());
				}
			}
		}
		terminalsDirty = true;
	}

	public synchronized void applyTerminalAddRemove(S3 shareList) {
		for(S3.Action action: shareList.getActions()) {
			// Optype 1 adds a terminal; any other value removes the terminal and its trace.
			if(action.getOptype() == 1) {
				// A fresh object replaces any held terminal with this tid. Its name starts as the
				// sn until an update renames it.
				Terminal terminal = new Terminal();
				terminal.setTid(action.getTid());
				terminal.setSn(action.getSn());
				terminal.setName(action.getSn());
				// A packet without is_owner leaves the default owner, 0 (the user's own).
				if (action.getOwner() != null) {
					terminal.setOwner(action.getOwner());
				}
				if (terminal.isZJ300()) {
					terminal.setEmergency(new Terminal.Emergency());
				}
				terminals.put(action.getTid(), terminal);
				Intent intent = new Intent("us.quarevel.client.main");
				intent.putExtra("action_add_terminal", "");
		        // Uses the context stored by loadUser; if loadUser never ran, context is null
		        // here.
		        context.sendBroadcast(intent);
			} else {
				traces.remove(action.getTid());
				terminals.remove(action.getTid());
			}
		}
		terminalsDirty = true;
	}

	
 	/**
 	 * Updates a held terminal from a location push. If the tid is traced, the fix is added when
 	 * latitude, longitude and timestamp are all present and the coordinates are not both 0. The
 	 * terminal is then set to the newest trace point, so a late fix with an older timestamp stays
 	 * in the trace without moving the terminal.
 	 */
 	public synchronized void applyLocation(S5.Action locationStatus) {
		if(terminals.containsKey(locationStatus.getTid())) {
			Terminal terminal = terminals.get(locationStatus.getTid());
			terminal.update(locationStatus);
			terminalsDirty = true;
			if (traces.containsKey(locationStatus.getTid())) {
				TreeMap<Long, LatLng> trace = traces.get(locationStatus.getTid());
				if (locationStatus.getLatitude() != null && locationStatus.getLongitude() != null && locationStatus.getTimestamp() != null  
						&& (locationStatus.getLatitude() != 0 || locationStatus.getLongitude() != 0)) {
					LatLng latLng = new LatLng(locationStatus.getLatitude() / 3600000.0, locationStatus.getLongitude() / 3600000.0);
					trace.put(locationStatus.getTimestamp(),latLng);
				}
				Entry<Long, LatLng> last = trace.lastEntry();
				if (last != null && terminal.getTimestamp() != last.getKey()) {
					terminal.setTimestamp(last.getKey());
					terminal.setLatitude((long)(last.getValue().latitude * 3600000.0));
					terminal.setLongitude((long)(last.getValue().longitude * 3600000.0));
				};
			}
		}
	}

	/**
	 * Each setting is applied only when present. Time format and units raise the terminal flag,
	 * while name, last name and avatar raise no flag. Lock state and date format go to
	 * SettingsStore.
	 */
	public synchronized void applySettings(Context context, S8 userProfile) {
		S8.Action action = userProfile.getAction();
		if (action.getTimeFormat() != null) {
			timeFormat = action.getTimeFormat();
			terminalsDirty = true;
		}
		if (action.getUnits() != null) {
			units = action.getUnits();
			terminalsDirty = true;
		}
		if (action.getName() != null) {
			userInfo.setName(action.getName());
		}
		if (action.getLastName() != null) {
			userInfo.setLastName(action.getLastName());
		}
		if (action.getIsLock() != null) {
			SettingsStore.setUserProfile(action.getIsLock());
		}
		if (action.getDateFormat() != null) {
			SettingsStore.setDateFormat(action.getDateFormat());
		}
		if (action.getAvatarPath() != null) {
			userInfo.setAvatarPath(action.getAvatarPath());
		}
		if (action.getTimezoneCity() != null) {
			setTimezoneCity(action.getTimezoneCity());
		}
	}

	/**
	 * Changes name, icon, avatar and service state of held tids only. A null field, or an
	 * out-of-service value of -1, keeps the current value.
	 */
	public synchronized void applyTerminalUpdates(Context context,
			S7 terminals) {
		for(S7.Action action: terminals.getActions()) {
			if(this.terminals.containsKey(action.getTid())) {
				Terminal terminal = this.terminals.get(action.getTid());
				if(action.getName() != null) {
					terminal.setName(action.getName());
				}
				if (action.getIcon() != null) {
					terminal.setIcon(action.getIcon());
					// Icons outside 0 to 11 fall back to 0, so 12 or -1 is stored as 0.
					if(terminal.getIcon() < 0 || terminal.getIcon() > 11) {
						terminal.setIcon(0);
					}
				}
				if (action.getAvatarPath() != null) {
					terminal.setAvatarPath(action.getAvatarPath());
				}
				if (action.getOutOfService() != -1) {
					terminal.setOutOfService(action.getOutOfService());
				}
			}
		}
		terminalsDirty = true;
	}

	/**
	 * The account's zone from its "timezone_city"; the device's zone until one is known.
	 */
	public synchronized TimeZone getTimeZone() {
		// An ID that Java doesn't recognise gives GMT rather than an error.
		return timezoneCity == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneCity);
	}

	public void setTimezoneCity(String timezoneCity) {
		this.timezoneCity = timezoneCity;
	}

	/**
	 * Optype 0 removes the POI. Any other value updates it, first creating an entry with that id
	 * if it is unknown, and copies only the fields the action carries.
	 */
	public synchronized void applyPoiAction(Context context, S10.Action action) {
		if(action.getOptype() == 0) {
			pois.remove(action.getId());
		} else {
			Poi poi;
			if(pois.containsKey(action.getId())) {
				poi = pois.get(action.getId());
			} else {
				poi = new Poi();
				poi.setId(action.getId());
				pois.put(action.getId(), poi);
			}
			if(action.getName() != null) {
				poi.setName(action.getName());
			}
			if(action.getNote() != null) {
				poi.setNote(action.getNote());
			}
			if(action.getTids() != null) {
				
			}
			if(action.getRadius() != null) {
				poi.setRadius(action.getRadius().floatValue());
			}
			if(action.getLatitude() != null) {
				poi.setLatitude(action.getLatitude());
			}
			if(action.getLongitude()  != null) {
				poi.setLongitude(action.getLongitude());
			}
			if(action.getAddress() != null) {
				poi.setAddress(action.getAddress());
			}
			if(action.getAvatarPath() != null) {
				poi.setAvatarPath(action.getAvatarPath());
			}
			poisDirty = true;
		}
	}

	/**
	 * Refreshes the address, name, note and radius of a held POI from a query result. An unknown
	 * id is ignored, but the flag is still raised.
	 */
	public synchronized void mergePoiResult(PoiQueryResult.Poi poi) {
		if (pois.containsKey(poi.getId())) {
			Poi p = pois.get(poi.getId());
			if (!p.getAddress().equals(poi.getAddress())) p.setAddress(poi.getAddress());
			if (!p.getName().equals(poi.getName())) p.setName(poi.getName());
			if (p.getNote() == null || !p.getNote().equals(poi.getNote())) p.setNote(poi.getNote());
			if (p.getRadius() != poi.getRadius()) p.setRadius(poi.getRadius());
		}
		poisDirty = true;
	}

	public synchronized void setTerminalAddress(String tid, String address, int addressType) {
		if (terminals.containsKey(tid)) {
			Terminal terminal = terminals.get(tid);
			terminal.setAddress(address);
			terminal.setAddressType(addressType);
			terminalsDirty = true;
		}
	}

	public synchronized void setPoiName(int id, String name) {
		if (pois.containsKey(id)) {
			pois.get(id).setName(name);
			poisDirty = true;
		}
	}

	public synchronized void setPoiNote(int id, String note) {
		if (pois.containsKey(id)) {
			pois.get(id).setNote(note);
			poisDirty = true;
		}
	}

	public synchronized void setPoiRadius(int id, double radius) {
		if (pois.containsKey(id)) {
			pois.get(id).setRadius(radius);
			poisDirty = true;
		}
	}

	public synchronized void setPoiAvatar(int id, long time, String path) {
		if (pois.containsKey(id)) {
			Poi poi = pois.get(id);
			poi.setAvatarTime(time);
			poi.setAvatarPath(path);
			poisDirty = true;
		}
	}
	
	public synchronized void removePoi(int id) {
		pois.remove(id);
		poisDirty = true;
	}

	/**
	 * Replaces any terminal with this tid and keeps its trace, if there is one.
	 */
	public synchronized void putTerminal(Terminal terminal) {
		this.terminals.remove(terminal.getTid());
		this.terminals.put(terminal.getTid(), terminal);
		terminalsDirty = true;
	}

	public synchronized void putPoi(Poi poi) {
		this.pois.put(poi.getId(), poi);
		poisDirty = true;
	}

	/**
	 * Returns the sorted clones once after a change and null otherwise. The flag is cleared and
	 * the list built under the same lock, so no update can come between them.
	 */
	public synchronized List<Terminal> pollChangedTerminals() {
		if(terminalsDirty) {
			terminalsDirty = false;
			return getTerminals();
		}
		return null;
	}

	/**
	 * Becomes true after the first replacePois, even if that list was empty.
	 */
	public boolean isPoisLoaded() {
		return poisLoaded;
	}

	/**
	 * Works like pollChangedTerminals, but returns the POI clones unsorted.
	 */
	public synchronized List<Poi> pollChangedPois() {
		if(poisDirty) {
			poisDirty = false;
			return copyPois();
		}
		return null;
	}
	
}
