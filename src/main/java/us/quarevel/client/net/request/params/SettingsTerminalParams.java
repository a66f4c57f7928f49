package us.quarevel.client.net.request.params;

import unnamed.os;
import unnamed.ou;

/**
 * Per-terminal settings, keyed by tid. Every field except outOfService is an object type and reads
 * null until set.
 */
public class SettingsTerminalParams {

    @os
    @ou(a = "alias")
    private String alias;

    /**
     * The city and highway fuel values are Floats with no default.
     */
    @os
    @ou(a = "fuel_city")
    private Float fuelCity;

    @os
    @ou(a = "fuel_highway")
    private Float fuelHighway;

    /**
     * Icon id
     */
    @os
    @ou(a = "icon")
    private Integer icon;

    /**
     * outOfService is a primitive int, so unlike the other fields it can never be null and reads 0
     * until set.
     */
    @os
    @ou(a = "out_of_service")
    private int outOfService;

    @os
    @ou(a = "power_saving")
    private Integer powerSaving;

    /**
     * terminal id
     */
    @os
    @ou(a = "tid")
    private String tid;

    public String getAlias() {
        return alias;
    }

    public Float getFuelCity() {
        return fuelCity;
    }

    public Float getFuelHighway() {
        return fuelHighway;
    }

    public Integer getIcon() {
        return icon;
    }

    public int getOutOfService() {
        return outOfService;
    }

    public Integer getPowerSaving() {
        return powerSaving;
    }

    /**
     * Stays null until setTid is called.
     */
    public String getTid() {
        return tid;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFuelCity(Float fuelCity) {
        this.fuelCity = fuelCity;
    }

    public void setFuelHighway(Float fuelHighway) {
        this.fuelHighway = fuelHighway;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setOutOfService(int outOfService) {
        this.outOfService = outOfService;
    }

    public void setPowerSaving(Integer powerSaving) {
        this.powerSaving = powerSaving;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
