/*
 * Carries per-terminal settings for an update request: terminal id, alias, icon id, city and
 * highway fuel figures, power saving and out-of-service values. All fields are exposed under
 * explicit JSON names.
 */
package us.quarevel.client.net.request.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsTerminalParams {

    @Expose
    @SerializedName("alias")
    private String alias;

    @Expose
    @SerializedName("fuel_city")
    private Float fuelCity;

    @Expose
    @SerializedName("fuel_highway")
    private Float fuelHighway;

    /**
     * Icon id
     */
    @Expose
    @SerializedName("icon")
    private Integer icon;

    /**
     * outOfService is the only primitive field, so it is always written, as 0 if never set, while
     * every boxed field left null is omitted under Gson's default settings.
     */
    @Expose
    @SerializedName("out_of_service")
    private int outOfService;

    @Expose
    @SerializedName("power_saving")
    private Integer powerSaving;

    /**
     * terminal id
     */
    @Expose
    @SerializedName("tid")
    private String tid;

    public String getAlias() {
        return alias;
    }

    /**
     * Fuel figures are Float, so null is possible, and a value set here goes into the JSON without
     * rounding or range checks.
     */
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
