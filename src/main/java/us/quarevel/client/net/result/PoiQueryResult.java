/*
 * Maps a single point-of-interest reply parsed with Gson, where the "data" object becomes one Poi.
 * A Poi holds a named place with address, note, position, radius and avatar information, the
 * tracker ids linked to it, and several integer flags named for alerts, sharing and notice
 * channels. Every field is read and written only through plain accessors, with no validation or
 * defaults beyond Java's zero and null.
 */
package us.quarevel.client.net.result;

import java.util.Set;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PoiQueryResult extends BaseResult {
    /**
     * Stays null when the reply has no "data" object, so callers must check before reading fields.
     */
    @Expose
    @SerializedName("data")
    private Poi poi;

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public static class Poi {

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("avatar_path")
        private String avatarPath;

        /**
         * avatarTime is a long read straight from "avatar_time"; this class never compares or
         * formats it.
         */
        @Expose
        @SerializedName("avatar_time")
        private long avatarTime;

        /**
         * The switch and alert fields are ints, not booleans, so whatever integer the server sends
         * is kept as is.
         */
        @Expose
        @SerializedName("email_switch")
        private int emailSwitch;

        @Expose
        @SerializedName("enter_alert")
        private int enterAlert;

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("is_shared")
        private int isShared;

        /**
         * Latitude and longitude are longs while radius is a double; no conversion between them
         * happens here.
         */
        @Expose
        @SerializedName("latitude")
        private long latitude;

        @Expose
        @SerializedName("longitude")
        private long longitude;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("note")
        private String note;

        @Expose
        @SerializedName("out_alert")
        private int outAlert;

        @Expose
        @SerializedName("radius")
        private double radius;

        @Expose
        @SerializedName("sms_switch")
        private int smsSwitch;

        /**
         * Gson fills a Set from the JSON array, so a tracker id listed twice is kept once; an
         * absent key leaves it null.
         */
        @Expose
        @SerializedName("tids")
        private Set<String> tids;

        @Expose
        @SerializedName("voice_switch")
        private int voiceSwitch;

        public String getAddress() {
            return address;
        }

        public String getAvatarPath() {
            return avatarPath;
        }

        public long getAvatarTime() {
            return avatarTime;
        }

        public int getEmailSwitch() {
            return emailSwitch;
        }

        public int getEnterAlert() {
            return enterAlert;
        }

        public int getId() {
            return id;
        }

        public int getIsShared() {
            return isShared;
        }

        public long getLatitude() {
            return latitude;
        }

        public long getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public String getNote() {
            return note;
        }

        public int getOutAlert() {
            return outAlert;
        }

        public double getRadius() {
            return radius;
        }

        public int getSmsSwitch() {
            return smsSwitch;
        }

        /**
         * Returns the stored set itself, so adding or removing ids through it changes this Poi.
         */
        public Set<String> getTids() {
            return tids;
        }

        public int getVoiceSwitch() {
            return voiceSwitch;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAvatarPath(String avatarPath) {
            this.avatarPath = avatarPath;
        }

        public void setAvatarTime(long avatarTime) {
            this.avatarTime = avatarTime;
        }

        public void setEmailSwitch(int emailSwitch) {
            this.emailSwitch = emailSwitch;
        }

        public void setEnterAlert(int enterAlert) {
            this.enterAlert = enterAlert;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsShared(int isShared) {
            this.isShared = isShared;
        }

        public void setLatitude(long latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(long longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setOutAlert(int outAlert) {
            this.outAlert = outAlert;
        }

        public void setRadius(double radius) {
            this.radius = radius;
        }

        public void setSmsSwitch(int smsSwitch) {
            this.smsSwitch = smsSwitch;
        }

        /**
         * Stores the given set without copying, so later changes by the caller show through
         * getTids.
         */
        public void setTids(Set<String> tids) {
            this.tids = tids;
        }

        public void setVoiceSwitch(int voiceSwitch) {
            this.voiceSwitch = voiceSwitch;
        }

    }
}
