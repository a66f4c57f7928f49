/*
 * Models a trip replay reply parsed with Gson: "data" becomes ReplayData, which holds driving
 * segments of trace points plus lists of stops and over-speed points, both typed as StopPoint.
 * Point carries the shared position, motion, time and address fields and picks a marker icon from
 * its speed; StopPoint adds a time span and TracePoint adds a distance. ReplayData also keeps
 * bounds, trace lines and trace points with no JSON annotations, which other code can fill through
 * their setters after parsing.
 */
package us.quarevel.client.net.result;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import us.quarevel.client.R;

public class TripReplayQueryResult extends BaseResult {

    /**
     * Stays null when the reply has no "data" object, so callers must check before reading
     * segments or stops.
     */
    @SerializedName("data")
    public ReplayData trackData;

    public static class Point {

        @Expose
        @SerializedName("altitude")
        private float altitude;

        @Expose
        @SerializedName("degree")
        private float degree; // 朝向角

        @Expose
        @SerializedName("speed")
        private float speed;

        @Expose
        @SerializedName("latitude")
        private long latitude;

        @Expose
        @SerializedName("longitude")
        private long longitude;

        @Expose
        @SerializedName("timestamp")
        private long timestamp;

        /**
         * Starts as an empty string, so a point whose JSON lacks "address" never returns null from
         * getAddress.
         */
        @Expose
        @SerializedName("address")
        private String address = "";

        /**
         * Filled from the "location_type" key, not from a key named after the field.
         */
        @Expose
        @SerializedName("location_type")
        private int addressType;

        public String getAddress() {
            return address;
        }

        public int getAddressType() {
            return addressType;
        }

        public float getAltitude() {
            return altitude;
        }

        public float getDegree() {
            return degree;
        }

        /**
         * Chooses the slow or normal tracker drawable from movingSlow, so both share one speed
         * threshold.
         */
        public int getIconResTrac() {
            return movingSlow() ? R.drawable.tracker_pos_slow : R.drawable.tracker_pos_normal;
        }

        public long getLatitude() {
            return latitude;
        }

        public long getLongitude() {
            return longitude;
        }

        public float getSpeed() {
            return speed;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean movingSlow() {
            // The bound is inclusive: a speed of 12.42 counts as slow and picks the slow icon,
            // while 12.43 does not.
            return speed <= 12.42f;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddressType(int addressType) {
            this.addressType = addressType;
        }

        public void setAltitude(float altitude) {
            this.altitude = altitude;
        }

        public void setDegree(float degree) {
            this.degree = degree;
        }

        public void setLatitude(long latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(long longitude) {
            this.longitude = longitude;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }

    public static class ReplayData {
        private LatLngBounds bounds;
        @Expose
        @SerializedName("segments")
        private List<Segment> segments;
        @Expose
        @SerializedName("stops")
        private List<StopPoint> stopPoints;
        /**
         * Over-speed entries reuse StopPoint, so they carry the same from, to and stopping-time
         * fields as stops.
         */
        @Expose
        @SerializedName("over_speeds")
        private List<StopPoint> overSpeeds;
        /**
         * Each inner list holds one separate line of LatLng points.
         */
        private List<List<LatLng>> traceLines;
        private List<TracePoint> tracePoints;

        public LatLngBounds getBounds() {
            return bounds;
        }

        public List<StopPoint> getOverSpeeds() {
            return overSpeeds;
        }

        public List<Segment> getSegments() {
            return segments;
        }

        public List<StopPoint> getStopPoints() {
            return stopPoints;
        }

        public List<List<LatLng>> getTraceLines() {
            return traceLines;
        }

        public List<TracePoint> getTracePoints() {
            return tracePoints;
        }

        public void setBounds(LatLngBounds bounds) {
            this.bounds = bounds;
        }

        public void setOverSpeeds(List<StopPoint> overSpeeds) {
            this.overSpeeds = overSpeeds;
        }

        public void setSegments(List<Segment> segments) {
            this.segments = segments;
        }

        public void setStopPoints(List<StopPoint> stopPoints) {
            this.stopPoints = stopPoints;
        }

        public void setTraceLines(List<List<LatLng>> traceLines) {
            this.traceLines = traceLines;
        }

        public void setTracePoints(List<TracePoint> tracePoints) {
            this.tracePoints = tracePoints;
        }
    }

    public static class Segment {

        /**
         * Trace points come from the "pvts" key; as TracePoint they carry all Point fields plus a
         * distance.
         */
        @SerializedName("pvts")
        private List<TracePoint> tracePoints;

        @SerializedName("start_driving")
        private long startDriving;

        @SerializedName("end_driving")
        private long endDriving;

        @SerializedName("driving_time")
        private long drivingTime;

        /**
         * distance is a double here, while each TracePoint keeps its own distance as a float.
         */
        @SerializedName("distance")
        private double distance;

        public double getDistance() {
            return distance;
        }

        public long getDrivingTime() {
            return drivingTime;
        }

        public long getEndDriving() {
            return endDriving;
        }

        public long getStartDriving() {
            return startDriving;
        }

        public List<TracePoint> getTracePoints() {
            return tracePoints;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setDrivingTime(long drivingTime) {
            this.drivingTime = drivingTime;
        }

        public void setEndDriving(long endDriving) {
            this.endDriving = endDriving;
        }

        public void setStartDriving(long startDriving) {
            this.startDriving = startDriving;
        }

        public void setTracePoints(List<TracePoint> tracePoints) {
            this.tracePoints = tracePoints;
        }
    }

    public static class StopPoint extends Point {

        /**
         * The short keys "s" and "e" map to the start and end of the span; stoppingTime is read
         * separately, not computed from them.
         */
        @Expose
        @SerializedName("s")
        private long fromTime;

        @Expose
        @SerializedName("e")
        private long toTime;

        @Expose
        @SerializedName("stopping_time")
        private long stoppingTime;

        public long getFromTime() {
            return fromTime;
        }

        public long getStoppingTime() {
            return stoppingTime;
        }

        public long getToTime() {
            return toTime;
        }

        public void setFromTime(long fromTime) {
            this.fromTime = fromTime;
        }

        public void setStoppingTime(long stoppingTime) {
            this.stoppingTime = stoppingTime;
        }

        public void setToTime(long toTime) {
            this.toTime = toTime;
        }
    }

    public static class TracePoint extends Point {

        /**
         * Has no JSON annotation of its own and is held in addition to the inherited Point fields;
         * it is read and written only through its accessors here.
         */
        private float distance;

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }
    }
}
