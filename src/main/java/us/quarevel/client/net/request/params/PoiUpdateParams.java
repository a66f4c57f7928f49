package us.quarevel.client.net.request.params;

import java.util.Set;

import unnamed.os;
import unnamed.ou;

/**
 * Parameters for updating a POI. Unlike PoiAddParams it carries an id and a note, and has no
 * address, coordinates, labels or map flags.
 */
public class PoiUpdateParams {

    private int id;

    /**
     * whether trigger enter-POI alert
     */
    @os
    @ou(a = "enter_alert")
    private Integer enterAlert;

    /**
     * POI name
     */
    @os
    @ou(a = "name")
    private String name;

    /**
     * note for POI
     */
    @os
    @ou(a = "note")
    private String note;

    /**
     * whether trigger out-POI alert
     */
    @os
    @ou(a = "out_alert")
    private Integer outAlert;

    /**
     * POI's radius
     */
    @os
    @ou(a = "radius")
    private Double radius;

    /**
     * ids of the terminals bound to the POI
     */
    @os
    @ou(a = "tids")
    private Set<String> tids;

    public Integer getEnterAlert() {
        return enterAlert;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public Integer getOutAlert() {
        return outAlert;
    }

    /**
     * A Double here, unlike the Float radius in PoiAddParams. It is null when unset.
     */
    public Double getRadius() {
        return radius;
    }

    public Set<String> getTids() {
        return tids;
    }

    public void setEnterAlert(Integer enterAlert) {
        this.enterAlert = enterAlert;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOutAlert(Integer outAlert) {
        this.outAlert = outAlert;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public void setTids(Set<String> tids) {
        this.tids = tids;
    }
}
