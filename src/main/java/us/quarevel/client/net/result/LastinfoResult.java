package us.quarevel.client.net.result;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import us.quarevel.client.bean.Sensor;
import us.quarevel.client.push.entity.S5;

/**
 * Response with account-level settings plus the POI and terminal lists. Terminals are read from
 * the "cars_info" key.
 */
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
            // Shallow copy. Every field is a primitive or a String, so the copy shares no mutable
            // state with the original.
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
         * One row per status from getStatus, with statuses 0 and 1 sharing the first row. Within a
         * row, the entry at index icon - 1 is used. The row order must stay in step with
         * getStatus.
         */
        public static final int[][] MARKER_RES = new int[][]{
                {
                        2130903342, 2130903353, 2130903364, 2130903373, 2130903374,
                        2130903375, 2130903376, 2130903377, 2130903378, 2130903343, 2130903344, 2130903345, 2130903346,
                        2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903352, 2130903354, 2130903355,
                        2130903356, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363,
                        2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372
                },
                {
                        2130903089, 2130903100, 2130903111, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124,
                        2130903125, 2130903090, 2130903091, 2130903092, 2130903093, 2130903094, 2130903095, 2130903096,
                        2130903097, 2130903098, 2130903099, 2130903101, 2130903102, 2130903103, 2130903104, 2130903105,
                        2130903106, 2130903107, 2130903108, 2130903109, 2130903110, 2130903112, 2130903113, 2130903114,
                        2130903115, 2130903116, 2130903117, 2130903118, 2130903119
                },
                {
                        2130903139, 2130903150, 2130903161, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174,
                        2130903175, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146,
                        2130903147, 2130903148, 2130903149, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155,
                        2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903162, 2130903163, 2130903164,
                        2130903165, 2130903166, 2130903167, 2130903168, 2130903169
                },
                {
                        2130903400, 2130903411, 2130903422, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435,
                        2130903436, 2130903401, 2130903402, 2130903403, 2130903404, 2130903405, 2130903406, 2130903407,
                        2130903408, 2130903409, 2130903410, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416,
                        2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903423, 2130903424, 2130903425,
                        2130903426, 2130903427, 2130903428, 2130903429, 2130903430
                },
                {
                        2130903305, 2130903316, 2130903327, 2130903336, 2130903337, 2130903338, 2130903339, 2130903340,
                        2130903341, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903311, 2130903312,
                        2130903313, 2130903314, 2130903315, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321,
                        2130903322, 2130903323, 2130903324, 2130903325, 2130903326, 2130903328, 2130903329, 2130903330,
                        2130903331, 2130903332, 2130903333, 2130903334, 2130903335
                }
        };

        /**
         * Same 37-entry length as each MARKER_RES row, so any icon accepted by getIcon indexes
         * either table.
         */
        public static final int[] LIST_AVATAR_RES = {
                2130903045, 2130903056, 2130903067, 2130903076, 2130903077,
                2130903078, 2130903079, 2130903080, 2130903081, 2130903046, 2130903047, 2130903048, 2130903049,
                2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903057, 2130903058,
                2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066,
                2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075
        };

        /**
         * Computes a remaining-battery figure. The percentage becomes a fraction, and 4800 is
         * divided by a draw of 20, plus 45 when isAccPlus is set and 75 when hasGsm is set. The
         * result is then multiplied by 3600 and truncated. The divisor is at least 20, so it never
         * divides by zero. Example: battery 50, isAccPlus true, hasGsm false gives 0.5 * 4800 / 65
         * * 3600 = 132923. Battery 100 with both flags false gives 864000.
         */
        public static int calRestBattery(int battery, boolean isAccPlus, boolean hasGsm) {
            float charge = (float) battery / 100;
            float draw = 20 + (isAccPlus ? 45 : 0) + (hasGsm ? 75 : 0);
            return (int) (charge * 4800 / draw * 3600);
        }

        @Expose
        @SerializedName("pacc")
        private float accuracy;
        /**
         * The JSON "name" key fills address. The terminal's display name comes from "alias", and
         * tid comes from "id".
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

        @Expose
        @SerializedName("labels")
        public List<Label> labels;
        /**
         * Cache for getLabelsString, with no JSON key of its own.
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
         * Filled from "is_shared", and isOwner treats 0 as the user's own terminal.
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
         * Starts as an empty StopPoint because update writes into it without a null check, so it
         * must stay non-null.
         */
        @Expose
        @SerializedName("last_stop")
        private StopPoint stopInfo = new StopPoint();

        @Expose
        @SerializedName("temp")
        private Float temperature;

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

        /**
         * Client-side selection state with no JSON key, set only through setSelected.
         */
        private boolean isSelected = false;

        /**
         * Shallow copy: lists, extension, emergency and stopInfo are shared with the original, so
         * mutating them through the copy changes both. Returns null only if super.clone() throws,
         * which implementing Cloneable rules out.
         */
        @Override
        public Terminal clone() {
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
            // isZJ300() returns false, so this returns the stored emergency as is, which may be
            // null.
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

        /**
         * Values above 37 fall back to 1 because each MARKER_RES row and LIST_AVATAR_RES hold
         * exactly 37 entries, indexed by icon - 1. Zero or negative values pass through unchanged.
         */
        public int getIcon() {
            return this.icon > 37 ? 1 : this.icon;
        }

        /**
         * 获取对应图标的资源ID
         */
        public int getIconRes(int live) {
            int status = getStatus();
            if (status == 0) {
                status = 1;
            }
            // The row is status - 1, so status 0 is folded into 1 to keep the index at 0 or above.
            // getStatus yields 0 to 5, which matches the five rows. The column is getIcon() - 1,
            // so icon must be at least 1. Each row holds 37 entries.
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

        /**
         * Built once and cached. Later changes to labels, through setLabels or the public field,
         * do not refresh it. Null labels return "" without caching, so a list set later is still
         * picked up. Every name is followed by a comma, so names "A" and "B" give "A,B,".
         */
        public String getLabelsString() {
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
                // Precedence is eco mode, then idle, then moving, so a terminal flagged both idle
                // and moving reports 3.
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
            // sn must be non-null, since the prefix check is called on it directly.
            return this.sn.startsWith("0000");
        }

        public boolean isMoving() {
            return moving == 1;
        }

        /**
         * 判断台车是否处于低速移动
         */
        public boolean isMovingSlow(final int units) {
            // With units 0, speed is compared with 30 directly. Any other value converts with the
            // kilometre-to-mile factor 0.621 and compares with 20. Example: speed 32 gives 19.87
            // and counts as slow, while 33 gives 20.49 and does not.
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
            // Returns true at the first sensor outside its alert range. With no extension there is
            // nothing to alert on.
            if (this.extension == null) {
                return false;
            }
            if (this.extension.temperatureSensors != null) {
                for (Sensor.TemperatureSensor temperatureSensor : this.extension.temperatureSensors) {
                    // Only sensors with a reading and temp_alert equal to 1 count. temp_alert must
                    // be non-null once temp is set, since it is unboxed. The range is inclusive at
                    // both ends, so a reading equal to temp_lower or temp_upper does not alert.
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
                    // A sensor lacking either reading is skipped entirely, so one with temperature
                    // but no humidity never alerts. Temperature and humidity each have their own
                    // switch and inclusive range, and either one alone can trigger.
                    if (ruuviSensor.temp == null || ruuviSensor.hum == null) {
                        continue;
                    }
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
                    // A door alerts only when it is open and its alert switch is on. Both values
                    // are unboxed, so both must be non-null.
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
            // Builds a sort key. "0" when an alert is showing puts alerting terminals first. Then
            // 5 - status orders moving, stopped, idle, eco, offline with low battery, and offline.
            // The name comes last. Example: an alerting moving terminal named "Van" gives "00Van",
            // and a quiet offline one with battery 80 gives "15Van". A null name appends "null".
            return (isShowAlert() ? "0" : "1") + (5 - getStatus()) + this.name;
        }

        public void update(final S5.Action action) {
            // Stale or incomplete actions are dropped whole. A null or older updateTime, or a null
            // or older timestamp, leaves the terminal untouched. Equal values are accepted, so
            // replaying the same action applies it again.
            if (action.getUpdateTime() == null || action.getUpdateTime() < this.updateTime) {
                return;
            }
            if (action.getTimestamp() == null || action.getTimestamp() < this.timestamp) {
                return;
            }
            // Past the checks, each field is overwritten only when the action carries it. gps and
            // gsm are always copied.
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
            if (action.getMisc() != null) {
                // Rounds half up for non-negative values: 3.5 becomes 4 and 3.4 becomes 3. The
                // result is stored back into the float field.
                this.accuracy = (int) (action.getMisc() + 0.5f);
            }
            this.gps = action.getGps();
            this.gsm = action.getGsm();

            if (action.getIdle() != null) {
                this.idle = action.getIdle();
            }

            // The position is taken only when coordinates, address and address type all arrive
            // together, so the four stay consistent with one another.
            if (action.getLatitude() != null &&
                    action.getLongitude() != null &&
                    action.getAddress() != null &&
                    action.getAddressType() != null) {
                long myLat = action.getLatitude();
                long myLng = action.getLongitude();
                // Without a prior address even 0,0 is accepted, so a first position is never
                // skipped.
                if (this.address != null && myLat == 0 && myLng == 0) {
                    // keep the last known position when a 0,0 coordinate arrives
                } else {
                    this.latitude = myLat;
                    this.longitude = myLng;
                    // timestamp only advances here. The staleness check above therefore compares
                    // later actions against the last accepted position, not the last status
                    // update.
                    this.timestamp = action.getTimestamp();
                    this.addressType = action.getAddressType();
                    this.address = action.getAddress();
                }
            }

            // 停车信息

            S5.Action.StopPoint stopPoint = action.getStopInfo();

            // Missing or partial stop data clears the stop to begin time 0 and a null address. The
            // existing stopInfo object is changed in place, so it must be non-null, and copies
            // made by clone() share it and see the change.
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
         * Sensor groups from "exts". isShowAlert null-checks each list it reads and looks only at
         * the temperature, ruuvi and door lists.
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

        public static class StopPoint implements Serializable {
            /**
             * Nullable, but update stores 0 rather than null when no stop is reported.
             */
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
