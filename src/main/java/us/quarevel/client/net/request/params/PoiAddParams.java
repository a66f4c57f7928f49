/*
 * Describes a new point of interest for an add request: name, address, position, radius, avatar
 * path, alert and map flags, and the sets of label and terminal ids tied to it. Every field
 * carries Expose and an explicit JSON name, so Gson writes them all. The boxed Integer, Float and
 * Set fields can stay null, and Gson by default leaves null fields out of the output. Latitude and
 * longitude are primitives and are always written, as 0 if never set.
 */
package us.quarevel.client.net.request.params;

import java.util.Set;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No value is checked here; radius, coordinates and flags pass through to the JSON exactly as
 * stored.
 */
public class PoiAddParams {

    /**
     * street address of POI
     */
    @Expose
    @SerializedName("address")
    private String address;

    /**
     * whether auto bind POI to trackers, 0 by default
     */
    @Expose
    @SerializedName("auto_bind_tracker")
    private Integer autoBindTracker = 0;

    /**
     * path of POI's avatar icon
     */
    @Expose
    @SerializedName("avatar")
    private String avatarPath;

    /**
     * whether trigger enter-POI alert
     */
    @Expose
    @SerializedName("enter_alert")
    private Integer enterAlert;

    /**
     * latitude
     */
    @Expose
    @SerializedName("latitude")
    private long latitude;

    /**
     * POI's label ids
     */
    @Expose
    @SerializedName("lids")
    private Set<String> lids;

    /**
     * longitude
     */
    @Expose
    @SerializedName("longitude")
    private long longitude;

    /**
     * POI name
     */
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * whether trigger out-POI alert
     */
    @Expose
    @SerializedName("out_alert")
    private Integer outAlert;

    /**
     * radius of POI
     */
    @Expose
    @SerializedName("radius")
    private Float radius;

    /**
     * whether show POI on map, 0 by default
     */
    @Expose
    @SerializedName("show_in_map")
    private Integer showInMap = 0;

    /**
     * ids of the terminals bound to the POI
     */
    @Expose
    @SerializedName("tids")
    private Set<String> tids;

    public String getAddress() {
        return address;
    }

    public Integer getAutoBindTracker() {
        return autoBindTracker;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public Integer getEnterAlert() {
        return enterAlert;
    }

    /**
     * Latitude is held as a long, so any value set here carries no fractional part; the same holds
     * for longitude.
     */
    public long getLatitude() {
        return latitude;
    }

    /**
     * Returns the stored set itself, not a copy; because it is a Set, a label id added twice is
     * held and sent only once.
     */
    public Set<String> getLids() {
        return lids;
    }

    public long getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public Integer getOutAlert() {
        return outAlert;
    }

    public Float getRadius() {
        return radius;
    }

    public Integer getShowInMap() {
        return showInMap;
    }

    public Set<String> getTids() {
        return tids;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Passing null replaces the default 0, and Gson's default settings then omit auto_bind_tracker
     * instead of sending 0.
     */
    public void setAutoBindTracker(Integer autoBindTracker) {
        this.autoBindTracker = autoBindTracker;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setEnterAlert(Integer enterAlert) {
        this.enterAlert = enterAlert;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLids(Set<String> lids) {
        this.lids = lids;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutAlert(Integer outAlert) {
        this.outAlert = outAlert;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    /**
     * As with setAutoBindTracker, null drops show_in_map from the output rather than sending the
     * default 0.
     */
    public void setShowInMap(Integer showInMap) {
        this.showInMap = showInMap;
    }

    public void setTids(Set<String> tids) {
        this.tids = tids;
    }
}
