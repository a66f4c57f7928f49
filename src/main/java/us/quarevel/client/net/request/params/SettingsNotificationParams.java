/*
 * Gathers notification preferences and alert settings into one request body. At the top level it
 * holds hours-of-service driving and idle times, a speed limit and SOS email addresses. A nested
 * Notification holds email, push and SMS switches, and a nested Setting holds one value per alert
 * kind. Every field is exposed under an explicit JSON name, so Gson writes Notification and
 * Setting as nested objects under notification and setting. All values are boxed or references,
 * and only sms has a default. A body built by calling just some setters therefore carries only
 * those keys under Gson's default null handling.
 */
package us.quarevel.client.net.request.params;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsNotificationParams {

    /**
     * HOS(Hours Of Service) settings
     */
    @Expose
    @SerializedName("hos_driving_time")
    private Integer drivingTime;

    /**
     * Pairs with drivingTime; both sit under hos_ names and are boxed, so either can be left out
     * on its own.
     */
    @Expose
    @SerializedName("hos_idle_time")
    private Integer idleTime;

    /**
     * user's notification settings
     */
    @Expose
    @SerializedName("notification")
    private Notification notification;

    /**
     * terminal's alert settings
     */
    @Expose
    @SerializedName("setting")
    private Setting setting;

    /**
     * SOS's emails
     */
    @Expose
    @SerializedName("sos_emails")
    private ArrayList<String> sos;

    /**
     * Boxed like the other top-level values, so a null speed limit is omitted rather than sent as
     * 0.
     */
    @Expose
    @SerializedName("speed_limit")
    private Integer speedLimit;

    public Integer getDrivingTime() {
        return drivingTime;
    }

    public Integer getIdleTime() {
        return idleTime;
    }

    public Notification getNotification() {
        return notification;
    }

    public Setting getSetting() {
        return setting;
    }

    /**
     * Returns the stored list itself; the field is typed as ArrayList, so setSos needs an
     * ArrayList rather than any List.
     */
    public ArrayList<String> getSos() {
        return sos;
    }

    public Integer getSpeedLimit() {
        return speedLimit;
    }

    public void setDrivingTime(Integer drivingTime) {
        this.drivingTime = drivingTime;
    }

    public void setIdleTime(Integer idleTime) {
        this.idleTime = idleTime;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public void setSos(ArrayList<String> sos) {
        this.sos = sos;
    }

    public void setSpeedLimit(Integer speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * Offers only setters, so values placed here cannot be read back through this class. sms
     * starts at 0, so the sms key is always written unless setSms is given null, while email and
     * push appear only once set to a non-null value.
     */
    public static class Notification {

        @Expose
        @SerializedName("email")
        private Integer email;

        @Expose
        @SerializedName("push")
        private Integer push;

        @Expose
        @SerializedName("sms")
        private Integer sms = 0;

        public void setEmail(Integer email) {
            this.email = email;
        }

        public void setPush(Integer push) {
            this.push = push;
        }

        public void setSms(Integer sms) {
            this.sms = sms;
        }
    }

    /**
     * Holds one boxed value per alert kind, each written under its own JSON key. Several keys
     * differ from the field names, for example communication is sent as heartbeat_lost and
     * overDriving as hos_driving, so the names here do not match the wire format one to one.
     */
    public static class Setting {

        /**
         * Communication Lost 通信中断
         */
        @Expose
        @SerializedName("heartbeat_lost")
        private Integer communication;

        /**
         * Idle 怠速
         */
        @Expose
        @SerializedName("hos_idle")
        private Integer idle;

        /**
         * Illegal Move 非法移动
         */
        @Expose
        @SerializedName("illegalmove")
        private Integer illegalmove;

        /**
         * Illegal Shake 非法震动
         */
        @Expose
        @SerializedName("illegalshake")
        private Integer illegalshake;

        /**
         * over driving 超时驾驶
         */
        @Expose
        @SerializedName("hos_driving")
        private Integer overDriving;

        /**
         * over speed 超速
         */
        @Expose
        @SerializedName("overspeed")
        private Integer overspeed;

        /**
         * external power on 外电上电
         */
        @Expose
        @SerializedName("powerfull")
        private Integer powerfull;

        /**
         * external power off 外电断电
         */
        @Expose
        @SerializedName("powerlow")
        private Integer powerlow;

        /**
         * region alert
         */
        @Expose
        @SerializedName("region")
        private Integer region;

        /**
         * SOS
         */
        @Expose
        @SerializedName("sos")
        private Integer sos;

        /**
         * stopping too long 停车过久
         */
        @Expose
        @SerializedName("stopping")
        private Integer stopping;

        /**
         * usb disconnect USB断电
         */
        @Expose
        @SerializedName("usb_disconnect")
        private Integer usbDisconnect;

        public Integer getCommunication() {
            return communication;
        }

        public Integer getIdle() {
            return idle;
        }

        public Integer getIllegalmove() {
            return illegalmove;
        }

        public Integer getIllegalshake() {
            return illegalshake;
        }

        public Integer getOverDriving() {
            return overDriving;
        }

        public Integer getOverspeed() {
            return overspeed;
        }

        public Integer getPowerfull() {
            return powerfull;
        }

        public Integer getPowerlow() {
            return powerlow;
        }

        public Integer getRegion() {
            return region;
        }

        public Integer getSos() {
            return sos;
        }

        public Integer getStopping() {
            return stopping;
        }

        public Integer getUsbDisconnect() {
            return usbDisconnect;
        }

        /**
         * Sets the value sent as heartbeat_lost.
         */
        public void setCommunication(Integer communication) {
            this.communication = communication;
        }

        /**
         * Sent as hos_idle, separate from the top-level hos_idle_time value.
         */
        public void setIdle(Integer idle) {
            this.idle = idle;
        }

        public void setIllegalmove(Integer illegalmove) {
            this.illegalmove = illegalmove;
        }

        public void setIllegalshake(Integer illegalshake) {
            this.illegalshake = illegalshake;
        }

        /**
         * Sent as hos_driving, alongside the top-level hos_driving_time value.
         */
        public void setOverDriving(Integer overDriving) {
            this.overDriving = overDriving;
        }

        public void setOverspeed(Integer overspeed) {
            this.overspeed = overspeed;
        }

        /**
         * powerfull and powerlow are sent under those exact spellings, which match the field
         * names.
         */
        public void setPowerfull(Integer powerfull) {
            this.powerfull = powerfull;
        }

        public void setPowerlow(Integer powerlow) {
            this.powerlow = powerlow;
        }

        public void setRegion(Integer region) {
            this.region = region;
        }

        public void setSos(Integer sos) {
            this.sos = sos;
        }

        public void setStopping(Integer stopping) {
            this.stopping = stopping;
        }

        public void setUsbDisconnect(Integer usbDisconnect) {
            this.usbDisconnect = usbDisconnect;
        }
    }
}
