/*
 * Carries the changeable fields of an existing point of interest for an update request. Every
 * field except id is exposed under an explicit JSON name. All of those fields are boxed values or
 * references, so any left null is omitted under Gson's default settings. As a result, only the
 * non-null fields appear in the body.
 */
package us.quarevel.client.net.request.params;

import java.util.Set;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PoiUpdateParams {

    /**
     * id has no Expose mark, so a Gson that excludes unexposed fields leaves it out of the body.
     */
    private int id;

    /**
     * whether trigger enter-POI alert
     */
    @Expose
    @SerializedName("enter_alert")
    private Integer enterAlert;

    /**
     * POI name
     */
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * note for POI
     */
    @Expose
    @SerializedName("note")
    private String note;

    /**
     * whether trigger out-POI alert
     */
    @Expose
    @SerializedName("out_alert")
    private Integer outAlert;

    /**
     * POI's radius
     */
    @Expose
    @SerializedName("radius")
    private Double radius;

    /**
     * ids of the terminals bound to the POI
     */
    @Expose
    @SerializedName("tids")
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
     * Radius is a Double here, while the add parameters hold it as a Float.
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
