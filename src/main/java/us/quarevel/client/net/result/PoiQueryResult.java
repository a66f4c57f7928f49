package us.quarevel.client.net.result;

import java.util.Set;

import unnamed.Exposed;
import unnamed.SerializedKey;

/**
 * Response whose "data" holds a single POI object, not a list.
 */
public class PoiQueryResult extends BaseResult {
    @Exposed
    @SerializedKey("data")
    private Poi poi;

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public static class Poi {

        @Exposed
        @SerializedKey("address")
        private String address;

        @Exposed
        @SerializedKey("avatar_path")
        private String avatarPath;

        @Exposed
        @SerializedKey("avatar_time")
        private long avatarTime;

        /**
         * Switches and alert flags are kept as the raw ints received. No range or value is checked
         * here.
         */
        @Exposed
        @SerializedKey("email_switch")
        private int emailSwitch;

        @Exposed
        @SerializedKey("enter_alert")
        private int enterAlert;

        @Exposed
        @SerializedKey("id")
        private int id;

        @Exposed
        @SerializedKey("is_shared")
        private int isShared;

        /**
         * Coordinates are integers stored exactly as received, with no scaling applied in this
         * class.
         */
        @Exposed
        @SerializedKey("latitude")
        private long latitude;

        @Exposed
        @SerializedKey("longitude")
        private long longitude;

        @Exposed
        @SerializedKey("name")
        private String name;

        @Exposed
        @SerializedKey("note")
        private String note;

        @Exposed
        @SerializedKey("out_alert")
        private int outAlert;

        /**
         * Kept as a double alongside the integer coordinates. No unit conversion happens here.
         */
        @Exposed
        @SerializedKey("radius")
        private double radius;

        @Exposed
        @SerializedKey("sms_switch")
        private int smsSwitch;

        /**
         * As a Set, repeated entries in "tids" collapse to one.
         */
        @Exposed
        @SerializedKey("tids")
        private Set<String> tids;

        @Exposed
        @SerializedKey("voice_switch")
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
         * Returns the stored set itself, so changes made by a caller alter this object.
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

        public void setTids(Set<String> tids) {
            this.tids = tids;
        }

        public void setVoiceSwitch(int voiceSwitch) {
            this.voiceSwitch = voiceSwitch;
        }

    }
}
