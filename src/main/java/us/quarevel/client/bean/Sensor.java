/*
 * Models sensors as a base class of shared fields (name, code, creation and update times, wire,
 * isShowDerail) plus nested subclasses that add each kind's readings and alert settings. Every
 * class is Serializable, so whole sensor objects can be written out by Java serialization. Most
 * fields are boxed types that stay null when never set, while a few primitives default to zero or
 * false.
 */
package us.quarevel.client.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Sensor implements Serializable {

    public static class TemperatureSensor extends Sensor implements Serializable {

        public Float temp_upper;
        public Float temp_lower;
        public Integer temp_alert;

        /**
         * Starts at 0 rather than null, so an object whose temp is never assigned reads zero.
         */
        public Float temp = 0f;
    }


    public static class WirelessDoorSensor extends Sensor implements Serializable {

        public Integer status;
        public String mac;
        public Integer open_alert;
        public Integer rssi;
        public Integer bat;
    }

    public static class VoltageSensor extends Sensor implements Serializable {

        public Float voltage;

    }

    public static class DoorSensor extends Sensor implements Serializable {

        public Integer open;
        public Integer open_alert;
        public Integer close_alert;
        /**
         * Primitive fields, so they hold 0 and false unless assigned, unlike the nullable alert
         * flags above.
         */
        public int doorType;
        public boolean isRangeDoorSensor;
    }

    public static class PtoSensor extends Sensor implements Serializable {

        public Integer off_alert;
        public Integer on_alert;
        public Integer on;
    }

    /**
     * Inherits the temperature reading and its bounds and alert flag from TemperatureSensor, and
     * adds humidity with its own bounds and alert flag.
     */
    public static class RuuviSensor extends TemperatureSensor implements Serializable {

        public Float hum_lower;
        public Float hum_upper;
        public Integer hum_alert;

        /**
         * Like temp, starts at 0 so an unset humidity reads zero instead of null.
         */
        public Float hum = 0f;
        public Integer rssi;
        public Integer bat;
        public String id;
    }

    public static class RangeSensor extends Sensor implements Serializable {
        public Integer id;
        public String tid;
        /**
         * Gson fills and writes this field under the JSON key alias, not name.
         */
        @SerializedName("alias")
        public String name;
        public String mac;
        public Integer dis_2_door;
        public Float height;
        public Integer rssi;
        public Integer battery;
        public Integer asset_id;
        public Integer cargo_id;
        public Integer num;
    }

    public String name;
    public String code;
    public Long created_at;
    public Long updated_at;
    public String wire;
    /**
     * True for each new sensor object unless set otherwise.
     */
    public boolean isShowDerail = true;

}
