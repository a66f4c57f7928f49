/*
 * Holds one refuel record as public fields, with fuel as a float; toString prints only
 * refuel_time, so a list of records shows each one's time value.
 */
package us.quarevel.client.bean;

public class FuelRecord {

    public String tid;
    public String alias;
    public long refuel_time;
    public String state;
    public String account;
    public int id;
    public String avatar_path;
    public float fuel;

    @Override
    public String toString() {
        return String.valueOf(refuel_time);
    }
}
