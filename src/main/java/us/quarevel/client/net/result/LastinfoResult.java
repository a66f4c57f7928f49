/*
 * Maps a JSON response body onto Java objects through Gson annotations: account-level settings, a
 * list of saved points of interest and a list of tracked terminals. The Terminal type derives
 * several display values from its raw fields. getStatus turns the login, battery, eco, idle and
 * moving fields into a code from 0 to 5. getIconRes combines that code with the icon number to
 * pick a marker from MARKER_RES, and isShowAlert scans the sensor lists in Extension.
 * Terminal.update merges a pushed S5.Action into an existing terminal, dropping actions whose
 * update time or timestamp is older than the stored ones. Poi, Terminal and Emergency provide
 * shallow clone copies.
 */
package us.quarevel.client.net.result;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import us.quarevel.client.R;
import us.quarevel.client.bean.Sensor;
import us.quarevel.client.push.entity.S5;

public class LastinfoResult extends CommonResult {

    @Expose
    @SerializedName("avatar_path")
    private String avatarPath;

    @Expose
    @SerializedName("avatar_time")
    private long avatarTime;

    @Expose
    @SerializedName("date_format")
    private int dateFormat;

    @Expose
    @SerializedName("lastinfo_time")
    private long lastinfoTime;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("pois")
    private List<Poi> pois;

    /**
     * The JSON key "cars_info" feeds the terminals list, so the Java name and the wire name
     * differ.
     */
    @Expose
    @SerializedName("cars_info")
    private List<Terminal> terminals;

    @Expose
    @SerializedName("time_format")
    private int timeFormat;

    @Expose
    @SerializedName("units")
    private int units;

    @Expose
    @SerializedName("usable")
    private int usable;

    public String getAvatarPath() {
        return avatarPath;
    }

    public long getAvatarTime() {
        return avatarTime;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public long getLastinfoTime() {
        return lastinfoTime;
    }

    public String getName() {
        return name;
    }

    public List<Poi> getPois() {
        return pois;
    }

    public List<Terminal> getTerminals() {
        return terminals;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public int getUnits() {
        return units;
    }

    public int getUsable() {
        return usable;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setAvatarTime(long avatarTime) {
        this.avatarTime = avatarTime;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setLastinfoTime(long lastinfoTime) {
        this.lastinfoTime = lastinfoTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPois(List<Poi> pois) {
        this.pois = pois;
    }

    public void setTerminals(List<Terminal> terminals) {
        this.terminals = terminals;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public void setUsable(int usable) {
        this.usable = usable;
    }

    /**
     * Poi is Cloneable but not Serializable, unlike Terminal. Its clone copies field values one by
     * one, which is enough here because every field is a primitive or a String.
     */
    public static class Poi implements Cloneable {
        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("note")
        private String note;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("is_shared")
        private int isShared;

        @Expose
        @SerializedName("latitude")
        private long latitude;

        @Expose
        @SerializedName("longitude")
        private long longitude;

        @Expose
        @SerializedName("avatar")
        private String avatarPath;

        @Expose
        @SerializedName("avatar_time")
        private long avatarTime;

        @Expose
        @SerializedName("radius")
        private double radius;

        private long editTime;

        @Override
        public Poi clone() {
            // Poi implements Cloneable, so super.clone() cannot throw CloneNotSupportedException
            // here. The null return in the catch branch is therefore never reached.
            Poi poi = null;
            try {
                poi = (Poi) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return poi;
        }

        public String getAddress() {
            return address;
        }

        public String getAvatarPath() {
            return avatarPath;
        }

        public long getAvatarTime() {
            return avatarTime;
        }

        public long getEditTime() {
            return editTime;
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

        public double getRadius() {
            return radius;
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

        public void setEditTime(long editTime) {
            this.editTime = editTime;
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

        public void setRadius(double radius) {
            this.radius = radius;
        }
    }

    public static class Terminal implements Serializable, Cloneable {
        /**
         * Holds five rows of 37 marker resource ids. The row is chosen by getStatus() minus one,
         * in the order offline, eco, idle, stopped, moving (status 1 to 5). The column is chosen
         * by getIcon() minus one. The lengths must stay in step with the cap of 37 in getIcon, or
         * the lookup in getIconRes goes out of bounds.
         */
        public static final int[][] MARKER_RES = new int[][]{
                {
                        R.mipmap.marker_offline_1, R.mipmap.marker_offline_2, R.mipmap.marker_offline_3, R.mipmap.marker_offline_4,
                        R.mipmap.marker_offline_5, R.mipmap.marker_offline_6, R.mipmap.marker_offline_7, R.mipmap.marker_offline_8,
                        R.mipmap.marker_offline_9, R.mipmap.marker_offline_10, R.mipmap.marker_offline_11, R.mipmap.marker_offline_12,
                        R.mipmap.marker_offline_13, R.mipmap.marker_offline_14, R.mipmap.marker_offline_15, R.mipmap.marker_offline_16,
                        R.mipmap.marker_offline_17, R.mipmap.marker_offline_18, R.mipmap.marker_offline_19, R.mipmap.marker_offline_20,
                        R.mipmap.marker_offline_21, R.mipmap.marker_offline_22, R.mipmap.marker_offline_23, R.mipmap.marker_offline_24,
                        R.mipmap.marker_offline_25, R.mipmap.marker_offline_26, R.mipmap.marker_offline_27, R.mipmap.marker_offline_28,
                        R.mipmap.marker_offline_29, R.mipmap.marker_offline_30, R.mipmap.marker_offline_31, R.mipmap.marker_offline_32,
                        R.mipmap.marker_offline_33, R.mipmap.marker_offline_34, R.mipmap.marker_offline_35, R.mipmap.marker_offline_36,
                        R.mipmap.marker_offline_37
                },
                {
                        R.mipmap.marker_eco_1, R.mipmap.marker_eco_2, R.mipmap.marker_eco_3, R.mipmap.marker_eco_4,
                        R.mipmap.marker_eco_5, R.mipmap.marker_eco_6, R.mipmap.marker_eco_7, R.mipmap.marker_eco_8,
                        R.mipmap.marker_eco_9, R.mipmap.marker_eco_10, R.mipmap.marker_eco_11, R.mipmap.marker_eco_12,
                        R.mipmap.marker_eco_13, R.mipmap.marker_eco_14, R.mipmap.marker_eco_15, R.mipmap.marker_eco_16,
                        R.mipmap.marker_eco_17, R.mipmap.marker_eco_18, R.mipmap.marker_eco_19, R.mipmap.marker_eco_20,
                        R.mipmap.marker_eco_21, R.mipmap.marker_eco_22, R.mipmap.marker_eco_23, R.mipmap.marker_eco_24,
                        R.mipmap.marker_eco_25, R.mipmap.marker_eco_26, R.mipmap.marker_eco_27, R.mipmap.marker_eco_28,
                        R.mipmap.marker_eco_29, R.mipmap.marker_eco_30, R.mipmap.marker_eco_31, R.mipmap.marker_eco_32,
                        R.mipmap.marker_eco_33, R.mipmap.marker_eco_34, R.mipmap.marker_eco_35, R.mipmap.marker_eco_36,
                        R.mipmap.marker_eco_37
                },
                {
                        R.mipmap.marker_idle_1, R.mipmap.marker_idle_2, R.mipmap.marker_idle_3, R.mipmap.marker_idle_4,
                        R.mipmap.marker_idle_5, R.mipmap.marker_idle_6, R.mipmap.marker_idle_7, R.mipmap.marker_idle_8,
                        R.mipmap.marker_idle_9, R.mipmap.marker_idle_10, R.mipmap.marker_idle_11, R.mipmap.marker_idle_12,
                        R.mipmap.marker_idle_13, R.mipmap.marker_idle_14, R.mipmap.marker_idle_15, R.mipmap.marker_idle_16,
                        R.mipmap.marker_idle_17, R.mipmap.marker_idle_18, R.mipmap.marker_idle_19, R.mipmap.marker_idle_20,
                        R.mipmap.marker_idle_21, R.mipmap.marker_idle_22, R.mipmap.marker_idle_23, R.mipmap.marker_idle_24,
                        R.mipmap.marker_idle_25, R.mipmap.marker_idle_26, R.mipmap.marker_idle_27, R.mipmap.marker_idle_28,
                        R.mipmap.marker_idle_29, R.mipmap.marker_idle_30, R.mipmap.marker_idle_31, R.mipmap.marker_idle_32,
                        R.mipmap.marker_idle_33, R.mipmap.marker_idle_34, R.mipmap.marker_idle_35, R.mipmap.marker_idle_36,
                        R.mipmap.marker_idle_37
                },
                {
                        R.mipmap.marker_stopped_1, R.mipmap.marker_stopped_2, R.mipmap.marker_stopped_3, R.mipmap.marker_stopped_4,
                        R.mipmap.marker_stopped_5, R.mipmap.marker_stopped_6, R.mipmap.marker_stopped_7, R.mipmap.marker_stopped_8,
                        R.mipmap.marker_stopped_9, R.mipmap.marker_stopped_10, R.mipmap.marker_stopped_11, R.mipmap.marker_stopped_12,
                        R.mipmap.marker_stopped_13, R.mipmap.marker_stopped_14, R.mipmap.marker_stopped_15, R.mipmap.marker_stopped_16,
                        R.mipmap.marker_stopped_17, R.mipmap.marker_stopped_18, R.mipmap.marker_stopped_19, R.mipmap.marker_stopped_20,
                        R.mipmap.marker_stopped_21, R.mipmap.marker_stopped_22, R.mipmap.marker_stopped_23, R.mipmap.marker_stopped_24,
                        R.mipmap.marker_stopped_25, R.mipmap.marker_stopped_26, R.mipmap.marker_stopped_27, R.mipmap.marker_stopped_28,
                        R.mipmap.marker_stopped_29, R.mipmap.marker_stopped_30, R.mipmap.marker_stopped_31, R.mipmap.marker_stopped_32,
                        R.mipmap.marker_stopped_33, R.mipmap.marker_stopped_34, R.mipmap.marker_stopped_35, R.mipmap.marker_stopped_36,
                        R.mipmap.marker_stopped_37
                },
                {
                        R.mipmap.marker_moving_1, R.mipmap.marker_moving_2, R.mipmap.marker_moving_3, R.mipmap.marker_moving_4,
                        R.mipmap.marker_moving_5, R.mipmap.marker_moving_6, R.mipmap.marker_moving_7, R.mipmap.marker_moving_8,
                        R.mipmap.marker_moving_9, R.mipmap.marker_moving_10, R.mipmap.marker_moving_11, R.mipmap.marker_moving_12,
                        R.mipmap.marker_moving_13, R.mipmap.marker_moving_14, R.mipmap.marker_moving_15, R.mipmap.marker_moving_16,
                        R.mipmap.marker_moving_17, R.mipmap.marker_moving_18, R.mipmap.marker_moving_19, R.mipmap.marker_moving_20,
                        R.mipmap.marker_moving_21, R.mipmap.marker_moving_22, R.mipmap.marker_moving_23, R.mipmap.marker_moving_24,
                        R.mipmap.marker_moving_25, R.mipmap.marker_moving_26, R.mipmap.marker_moving_27, R.mipmap.marker_moving_28,
                        R.mipmap.marker_moving_29, R.mipmap.marker_moving_30, R.mipmap.marker_moving_31, R.mipmap.marker_moving_32,
                        R.mipmap.marker_moving_33, R.mipmap.marker_moving_34, R.mipmap.marker_moving_35, R.mipmap.marker_moving_36,
                        R.mipmap.marker_moving_37
                }
        };

        /**
         * Holds 37 avatar resource ids, the same count as each MARKER_RES row and as the upper
         * bound applied in getIcon.
         */
        public static final int[] LIST_AVATAR_RES = {
                R.mipmap.avatar_1, R.mipmap.avatar_2, R.mipmap.avatar_3, R.mipmap.avatar_4,
                R.mipmap.avatar_5, R.mipmap.avatar_6, R.mipmap.avatar_7, R.mipmap.avatar_8,
                R.mipmap.avatar_9, R.mipmap.avatar_10, R.mipmap.avatar_11, R.mipmap.avatar_12,
                R.mipmap.avatar_13, R.mipmap.avatar_14, R.mipmap.avatar_15, R.mipmap.avatar_16,
                R.mipmap.avatar_17, R.mipmap.avatar_18, R.mipmap.avatar_19, R.mipmap.avatar_20,
                R.mipmap.avatar_21, R.mipmap.avatar_22, R.mipmap.avatar_23, R.mipmap.avatar_24,
                R.mipmap.avatar_25, R.mipmap.avatar_26, R.mipmap.avatar_27, R.mipmap.avatar_28,
                R.mipmap.avatar_29, R.mipmap.avatar_30, R.mipmap.avatar_31, R.mipmap.avatar_32,
                R.mipmap.avatar_33, R.mipmap.avatar_34, R.mipmap.avatar_35, R.mipmap.avatar_36,
                R.mipmap.avatar_37
        };

        /**
         * Scales the battery percentage to a fraction and divides 4800 by a draw figure. The draw
         * starts at 20 and adds 45 for isAccPlus and 75 for hasGsm. The result is multiplied by
         * 3600 and truncated to an int. Example: battery 50, isAccPlus false, hasGsm true gives
         * charge 0.5 and draw 95; 0.5 * 4800 / 95 * 3600 is about 90947.37, which returns 90947.
         */
        public static int calRestBattery(int battery, boolean isAccPlus, boolean hasGsm) {
            float charge = (float) battery / 100;
            float draw = 20 + (isAccPlus ? 45 : 0) + (hasGsm ? 75 : 0);
            return (int) (charge * 4800 / draw * 3600);
        }

        /**
         * JSON key "pacc" maps here. update() replaces this value with the pushed accuracy rounded
         * to a whole number, even though the field is a float.
         */
        @Expose
        @SerializedName("pacc")
        private float accuracy;
        /**
         * The JSON "name" key lands in address, while the terminal's display name comes from
         * "alias" further down. Keep these mappings as they are when renaming fields.
         */
        @Expose
        @SerializedName("name")
        private String address;
        @Expose
        @SerializedName("location_type")
        private int addressType;
        @Expose
        @SerializedName("altitude")
        private float altitude;
        @Expose
        @SerializedName("mannual_status")
        private int armed;

        @Expose
        @SerializedName("avatar_path")
        private String avatarPath;
        @Expose
        @SerializedName("avatar_time")
        private long avatarTime;

        /**
         * update() treats this as the value compared against 5 in getStatus when the terminal is
         * not logged in.
         */
        @Expose
        @SerializedName("pbat")
        private int battery;

        @Expose
        @SerializedName("charging_status")
        private int chargingStatus;

        @Expose
        @SerializedName("degree")
        private float degree;

        @Expose
        @SerializedName("eco_mode")
        private int ecoMode;

        @Expose
        @SerializedName("eco_mode_hb_hour")
        private int ecoModeTime;
        private long editTime;

        @Expose
        @SerializedName("emergency")
        private Emergency emergency;

        @Expose
        @SerializedName("exts")
        private Extension extension;

        @Expose
        @SerializedName("fuel_city")
        private float fuelCity;

        @Expose
        @SerializedName("fuel_highway")
        private float fuelHighway;

        @Expose
        @SerializedName("gps")
        private int gps;

        @Expose
        @SerializedName("gsm")
        private int gsm;

        @Expose
        @SerializedName("iccid")
        private String iccid;

        @Expose
        @SerializedName("icon")
        private int icon;

        @Expose
        @SerializedName("is_idle")
        private int idle;

        @Expose
        @SerializedName("idle_time_switch")
        private int idleTimeSwitch;

        /**
         * The list is public as well as reachable through getLabels and setLabels. getLabelsString
         * builds its text from it only once.
         */
        @Expose
        @SerializedName("labels")
        public List<Label> labels;
        /**
         * Caches the comma-joined label names built by getLabelsString. It stays null until the
         * first call that finds a non-null labels list.
         */
        private String labelsString;

        @Expose
        @SerializedName("latitude")
        private long latitude;

        @Expose
        @SerializedName("login")
        private int login;

        @Expose
        @SerializedName("longitude")
        private long longitude;

        @Expose
        @SerializedName("max_temp")
        private Float maxTemp;

        @Expose
        @SerializedName("min_temp")
        private Float minTemp;

        @Expose
        @SerializedName("is_moving")
        private int moving;

        @Expose
        @SerializedName("alias")
        private String name;

        @Expose
        @SerializedName("out_of_service")
        private int outOfService;

        /**
         * JSON "is_shared" feeds this field; isOwner() returns true only when the value is 0.
         */
        @Expose
        @SerializedName("is_shared")
        private int owner;

        @Expose
        @SerializedName("pvt_time")
        private long pvtTime;

        @Expose
        private String sn;

        @Expose
        @SerializedName("speed")
        private float speed;

        /**
         * stopInfo starts as an empty StopPoint when a Terminal is built through its constructor.
         * update() writes begin time and address into this instance rather than replacing it, so
         * it must be non-null when update runs.
         */
        @Expose
        @SerializedName("last_stop")
        private StopPoint stopInfo = new StopPoint();

        @Expose
        @SerializedName("temp")
        private Float temperature;

        /**
         * The terminal id arrives under the JSON key "id" and is kept as a String, unlike the int
         * id of Poi.
         */
        @Expose
        @SerializedName("id")
        private String tid;

        @Expose
        private long timestamp;

        @Expose
        @SerializedName("track_info")
        private List<TraceInfo> trackInfo;

        @Expose
        @SerializedName("update_time")
        private long updateTime;

        private boolean isSelected = false;

        @Override
        public Terminal clone() {
            // Object.clone makes a shallow copy, so the clone shares stopInfo, emergency,
            // extension, labels and trackInfo with the original. Because update() mutates stopInfo
            // in place, updating a clone also changes the original's stop info.
            Terminal terminal = null;
            try {
                terminal = (Terminal) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return terminal;
        }

        public double getAccuracy() {
            return accuracy;
        }

        public String getAddress() {
            return address;
        }

        public int getAddressType() {
            return addressType;
        }

        public float getAltitude() {
            return altitude;
        }

        public int getArmed() {
            return armed;
        }

        public String getAvatarPath() {
            return avatarPath;
        }

        public long getAvatarTime() {
            return avatarTime;
        }

        public int getBattery() {
            return battery;
        }

        public int getChargingStatus() {
            return chargingStatus;
        }

        public float getDegree() {
            return degree;
        }

        public int getEcoMode() {
            return ecoMode;
        }

        public int getEcoModeTime() {
            return ecoModeTime;
        }

        public long getEditTime() {
            return editTime;
        }

        public Emergency getEmergency() {
            // isZJ300() always returns false, so this returns the emergency field as stored,
            // including null when the JSON had no "emergency" key.
            return isZJ300() && this.emergency == null ? new Emergency() : this.emergency;
        }

        public Extension getExtension() {
            return extension;
        }

        public float getFuelCity() {
            return fuelCity;
        }

        public float getFuelHighway() {
            return fuelHighway;
        }

        public int getGps() {
            return gps;
        }

        public int getGsm() {
            return gsm;
        }

        public String getIccid() {
            return iccid;
        }

        public int getIcon() {
            // Values above 37 fall back to 1, which keeps the column index inside a 37-wide
            // MARKER_RES row. Example: an icon of 40 returns 1; an icon of 12 returns 12.
            return this.icon > 37 ? 1 : this.icon;
        }

        /**
         * 获取对应图标的资源ID
         */
        public int getIconRes(int live) {
            // A status of 0 (logged out with battery above 5) is raised to 1, so both logged-out
            // cases use the first MARKER_RES row. Example: login 1, ecoMode 0, idle 0, moving 1
            // gives status 5, so row 4 is used; with icon 3 that is column 2, marker_moving_3.
            int status = getStatus();
            if (status == 0) {
                status = 1;
            }
            return MARKER_RES[status - 1][getIcon() - 1];
        }

        public int getIdle() {
            return idle;
        }

        public int getIdleTimeSwitch() {
            return idleTimeSwitch;
        }

        public List<Label> getLabels() {
            return labels;
        }

        public String getLabelsString() {
            // The result is built once and then reused. A null labels list returns "" without
            // filling the cache. Each name is followed by a comma, so labels "A" and "B" give
            // "A,B,".
            if (labelsString == null) {
                if (labels == null) {
                    return "";
                }
                labelsString = "";
                for (Terminal.Label label : labels) {
                    labelsString += label.name + ",";
                }
            }
            return labelsString;
        }

        public long getLatitude() {
            return latitude;
        }

        public int getLogin() {
            return login;
        }

        public long getLongitude() {
            return longitude;
        }

        public Float getMaxTemp() {
            return maxTemp;
        }

        public Float getMinTemp() {
            return minTemp;
        }

        public int getMoving() {
            return moving;
        }

        public String getName() {
            return name;
        }

        public int getOutOfService() {
            return outOfService;
        }

        public int getOwner() {
            return owner;
        }

        public long getPvtTime() {
            return pvtTime;
        }

        public String getSn() {
            return sn;
        }

        public float getSpeed() {
            return speed;
        }

        public int getStatus() {
            // not logged in: 0 while battery is above 5, else 1; logged in: 2 eco, 3 idle, 5 moving, 4 stopped
            int status;
            if (login != 1) {
                status = this.battery > 5 ? 0 : 1;
            } else {
                // The checks run in order eco, then idle, then moving, so eco takes precedence.
                // Example: ecoMode 1 with moving 1 yields 2, not 5. A logged-in terminal that is
                // neither eco, idle nor moving yields 4.
                status = ecoMode == 1 ? 2 : idle == 1 ? 3 :
                        isMoving() ? 5 : 4;
            }
            return status;
        }

        public StopPoint getStopInfo() {
            return stopInfo;
        }

        public Float getTemperature() {
            return temperature;
        }

        public String getTid() {
            return tid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public List<TraceInfo> getTrackInfo() {
            return trackInfo;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean is300Terminal() {
            // The check is a plain prefix test on the serial number against "0000"; sn must be set
            // before this is called.
            return this.sn.startsWith("0000");
        }

        public boolean isMoving() {
            return moving == 1;
        }

        /**
         * 判断台车是否处于低速移动
         */
        public boolean isMovingSlow(final int units) {
            // When units is 0 the speed is compared directly with 30. Otherwise it is scaled by
            // 0.621 and compared with 20. Example: speed 32 gives false with units 0, but with
            // other units 32 * 0.621 = 19.87, which is at most 20, so it returns true.
            if (units == 0) {
                return this.speed <= 30;
            } else {
                return this.speed * 0.621F <= 20;
            }
        }

        public boolean isOwner() {
            return owner == 0; // 0表示自己的车
        }

        public boolean isSelected() {
            return isSelected;
        }

        public boolean isShowAlert() {
            // Returns true on the first sensor found in alarm, checking temperature sensors, then
            // Ruuvi sensors, then door sensors. A terminal with no Extension never alerts.
            if (this.extension == null) {
                return false;
            }
            if (this.extension.temperatureSensors != null) {
                for (Sensor.TemperatureSensor temperatureSensor : this.extension.temperatureSensors) {
                    // A temperature sensor alerts only when it has a reading, its temp_alert flag
                    // is 1, and the reading lies outside the inclusive range from temp_lower to
                    // temp_upper. Example: bounds 2 and 8 with a reading of 9.5 alert; a reading
                    // of exactly 8 does not.
                    if (temperatureSensor.temp != null && temperatureSensor.temp_alert.intValue() == 1) {
                        if (!(temperatureSensor.temp >= temperatureSensor.temp_lower
                                && temperatureSensor.temp <= temperatureSensor.temp_upper)) {
                            return true;
                        }
                    }
                }
            }

            if (this.extension.ruuviSensors != null) {
                for (Sensor.RuuviSensor ruuviSensor : this.extension.ruuviSensors) {
                    // A Ruuvi sensor is skipped entirely unless both its temperature and humidity
                    // readings are present, even if only one of its alerts is switched on.
                    if (ruuviSensor.temp == null || ruuviSensor.hum == null) {
                        continue;
                    }
                    // Temperature and humidity are tested independently, each against its own
                    // inclusive bounds, and each only when its own alert flag is 1.
                    if (ruuviSensor.temp_alert.intValue() == 1) {
                        if (!(ruuviSensor.temp >= ruuviSensor.temp_lower)
                                || !(ruuviSensor.temp <= ruuviSensor.temp_upper)) {
                            return true;
                        }
                    }
                    if (ruuviSensor.hum_alert.intValue() == 1) {
                        if (!(ruuviSensor.hum >= ruuviSensor.hum_lower)
                                || !(ruuviSensor.hum <= ruuviSensor.hum_upper)) {
                            return true;
                        }
                    }
                }
            }

            if (this.extension.doorSensors != null) {
                for (Sensor.DoorSensor doorSensor : this.extension.doorSensors) {
                    // A door sensor alerts only when it reports open (1) and its open alert is
                    // enabled (1). A closed door never alerts, whatever the flag says.
                    if (doorSensor.open.intValue() == 1
                            && doorSensor.open_alert.intValue() == 1) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Deprecated
        public boolean isZJ300() {
            return false;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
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

        public void setArmed(int armed) {
            this.armed = armed;
        }

        public void setAvatarPath(String avatarPath) {
            this.avatarPath = avatarPath;
        }

        public void setAvatarTime(long avatarTime) {
            this.avatarTime = avatarTime;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public void setChargingStatus(int chargingStatus) {
            this.chargingStatus = chargingStatus;
        }

        public void setDegree(float degree) {
            this.degree = degree;
        }

        public void setEcoMode(int ecoMode) {
            this.ecoMode = ecoMode;
        }

        public void setEcoModeTime(int ecoModeTime) {
            this.ecoModeTime = ecoModeTime;
        }

        public void setEditTime(long editTime) {
            this.editTime = editTime;
        }

        public void setEmergency(Emergency emergency) {
            this.emergency = emergency;
        }

        public void setExtension(Extension extension) {
            this.extension = extension;
        }

        public void setFuelCity(float fuelCity) {
            this.fuelCity = fuelCity;
        }

        public void setFuelHighway(float fuelHighway) {
            this.fuelHighway = fuelHighway;
        }

        public void setGps(int gps) {
            this.gps = gps;
        }

        public void setGsm(int gsm) {
            this.gsm = gsm;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setIdle(int idle) {
            this.idle = idle;
        }

        public void setIdleTimeSwitch(int idleTimeSwitch) {
            this.idleTimeSwitch = idleTimeSwitch;
        }

        public void setLabels(List<Label> labels) {
            this.labels = labels;
        }

        public void setLatitude(long latitude) {
            this.latitude = latitude;
        }

        public void setLogin(int login) {
            this.login = login;
        }

        public void setLongitude(long longitude) {
            this.longitude = longitude;
        }

        public void setMaxTemp(Float maxTemp) {
            this.maxTemp = maxTemp;
        }

        public void setMinTemp(Float minTemp) {
            this.minTemp = minTemp;
        }

        public void setMoving(int moving) {
            this.moving = moving;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOutOfService(int outOfService) {
            this.outOfService = outOfService;
        }

        public void setOwner(int owner) {
            this.owner = owner;
        }

        public void setPvtTime(long pvtTime) {
            this.pvtTime = pvtTime;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setStopInfo(StopPoint stopInfo) {
            this.stopInfo = stopInfo;
        }

        public void setTemperature(Float temperature) {
            this.temperature = temperature;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTrackInfo(List<TraceInfo> trackInfo) {
            this.trackInfo = trackInfo;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        public String toString() {
            // Builds "0" when an alert is showing or "1" otherwise, then the digit 5 minus the
            // status, then the name. Example: an alerting moving terminal named "Van" gives
            // "00Van"; a logged-out one without alerts gives "15Van". Comparing these strings
            // therefore puts alerting terminals first and, within each group, higher status codes
            // first.
            return (isShowAlert() ? "0" : "1") + (5 - getStatus()) + this.name;
        }

        public void update(final S5.Action action) {
            // Rejects the action when either its update time or its timestamp is missing or older
            // than the stored value. Equal values pass, so a repeated push is applied again.
            if (action.getUpdateTime() == null || action.getUpdateTime() < this.updateTime) {
                return;
            }
            if (action.getTimestamp() == null || action.getTimestamp() < this.timestamp) {
                return;
            }
            // The update time is stored before any field is copied. Fields whose action value is
            // null keep their current value.
            this.updateTime = action.getUpdateTime();
            if (action.getBattery() != null) {
                this.battery = action.getBattery();
            }

            if (action.getMoving() != null) {
                this.moving = action.getMoving();
            }

            if (action.getAltitude() != null) {
                this.altitude = action.getAltitude();
            }
            if (action.getTemperature() != null) {
                this.temperature = action.getTemperature();
            }

            if (action.getSpeed() != null) {
                this.speed = action.getSpeed();
            }
            if (action.getDegree() != null) {
                this.degree = action.getDegree();
            }
            if (action.getPvtTime() != null) {
                this.pvtTime = action.getPvtTime();
            }
            if (action.getAccuracy() != null) {
                // Adding 0.5 and truncating rounds a non-negative accuracy to the nearest whole
                // number. Example: 12.6 becomes 13 and 12.4 becomes 12.
                this.accuracy = (int) (action.getAccuracy() + 0.5f);
            }
            // gps and gsm are copied on every accepted action, with no null check, unlike the
            // fields around them.
            this.gps = action.getGps();
            this.gsm = action.getGsm();

            if (action.getIdle() != null) {
                this.idle = action.getIdle();
            }

            // Position, timestamp, address type and address change together, and only when all
            // four of latitude, longitude, address and address type are present. This keeps the
            // stored address matched to the stored coordinates.
            if (action.getLatitude() != null &&
                    action.getLongitude() != null &&
                    action.getAddress() != null &&
                    action.getAddressType() != null) {
                long myLat = action.getLatitude();
                long myLng = action.getLongitude();
                // The 0,0 coordinate is ignored only when an address is already known. A terminal
                // with no address yet accepts 0,0 as its position.
                if (this.address != null && myLat == 0 && myLng == 0) {
                    // keep the last known position when a 0,0 coordinate arrives
                } else {
                    this.latitude = myLat;
                    this.longitude = myLng;
                    this.timestamp = action.getTimestamp();
                    this.addressType = action.getAddressType();
                    this.address = action.getAddress();
                }
            }

            // 停车信息

            S5.Action.StopPoint stopPoint = action.getStopInfo();

            // Missing stop data, a missing address or a missing begin time resets the stored stop
            // to begin time 0 and a null address. Only a complete stop point overwrites both
            // fields. Latitude, longitude and end time of the stored stop are never touched here.
            if (stopPoint == null ||
                    stopPoint.getAddress() == null ||
                    stopPoint.getBeginTime() == null) {
                this.stopInfo.setBeginTime(0L);
                this.stopInfo.setAddress(null);
            } else {
                this.stopInfo.setBeginTime(stopPoint.getBeginTime());
                this.stopInfo.setAddress(stopPoint.getAddress());
            }
        }

        public static class Cargo implements Serializable {
            public Integer length;
            public Integer height;
            public Integer avl_footage;
            public Integer load_pct;
            public Integer range_s_qty;
            public List<Sensor.RangeSensor> range_sensor;
            public String door_type;
            public Integer door_st;

            public Integer off_alert;
            public Integer on_alert;
            public int id;
            public Long created_at;
            public Long updated_at;
        }

        /**
         * The sensor lists are public and read directly by isShowAlert. Any list missing from the
         * JSON stays null, and isShowAlert checks for that before iterating.
         */
        public static class Extension implements Serializable {
            @SerializedName("temperature_sensor")
            public List<Sensor.TemperatureSensor> temperatureSensors;
            @SerializedName("ruuvi_sensor")
            public List<Sensor.RuuviSensor> ruuviSensors;
            @SerializedName("door_sensor")
            public List<Sensor.DoorSensor> doorSensors;
            @SerializedName("wireless_door_sensor")
            public List<Sensor.WirelessDoorSensor> wirelessDoorSensors;
            @SerializedName("pto_sensor")
            public List<Sensor.PtoSensor> ptoSensors;
            @SerializedName("voltage_sensor")
            public List<Sensor.VoltageSensor> voltageSensors;
            @SerializedName("cargo")
            public List<Cargo> cargoes;
        }

        /**
         * TraceInfo is a plain track point: coordinates, a timestamp and an int type. type and
         * timestamp take their JSON keys from the field names.
         */
        public static class TraceInfo implements Serializable {
            @Expose
            @SerializedName("latitude")
            private long latitude;

            @Expose
            @SerializedName("longitude")
            private long longitude;

            @Expose
            private long timestamp;

            @Expose
            private int type;

            public long getLatitude() {
                return latitude;
            }

            public long getLongitude() {
                return longitude;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public int getType() {
                return type;
            }

            public void setLatitude(long latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(long longitude) {
                this.longitude = longitude;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * All three fields are public and read directly, as getLabelsString does with name.
         */
        public static class Label implements Serializable {
            @Expose
            @SerializedName("name")
            public String name;

            @Expose
            @SerializedName("id")
            public String id;

            @Expose
            @SerializedName("color")
            public String color;
        }

        /**
         * Emergency clone copies its three int fields. As with Poi, the catch branch cannot run
         * because the class implements Cloneable.
         */
        public static class Emergency implements Serializable, Cloneable {
            @Expose
            @SerializedName("enter_time")
            public int enterTime;
            @Expose
            @SerializedName("status")
            public int status;

            @Expose
            @SerializedName("gps_switch")
            public int gpsSwitch;

            @Override
            public Emergency clone() {
                Emergency emergency = null;
                try {
                    emergency = (Emergency) super.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return emergency;
            }
        }

        /**
         * beginTime and endTime are boxed so they can be null. update() writes 0L rather than null
         * into beginTime when it clears a stop.
         */
        public static class StopPoint implements Serializable {
            @Expose
            @SerializedName("begin_time")
            private Long beginTime;
            @Expose
            @SerializedName("end_time")
            private Long endTime;
            @Expose
            @SerializedName("latitude")
            private long latitude;
            @Expose
            @SerializedName("longitude")
            private long longitude;
            @Expose
            @SerializedName("name")
            private String address;

            public String getAddress() {
                return address;
            }

            public Long getBeginTime() {
                return beginTime;
            }

            public Long getEndTime() {
                return endTime;
            }

            public long getLatitude() {
                return latitude;
            }

            public long getLongitude() {
                return longitude;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setBeginTime(Long beginTime) {
                this.beginTime = beginTime;
            }

            public void setEndTime(Long endTime) {
                this.endTime = endTime;
            }

            public void setLatitude(long latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(long longitude) {
                this.longitude = longitude;
            }
        }
    }
}
