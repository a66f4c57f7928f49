/*
 * Holds the time range, terminal id, alert type and paging values for an alerts query, read and
 * written through plain getters and setters. Only the three paging fields carry Gson's Expose
 * mark. A Gson built to exclude unexposed fields therefore writes just pagenum, pagesize and
 * pagecnt, under their field names, and leaves the time range, tid and type out.
 */
package us.quarevel.client.net.request.params;

import com.google.gson.annotations.Expose;

/**
 * A parameter object holding query conditions for alerts.
 */
public class AlertsQueryParams {

    //filtering
    private long fromTime;

    private long toTime;

    @Expose
    private int pagenum;

    /**
     * Starts at 20, so a query built without calling setPagesize still carries a page size of 20.
     */
    @Expose
    private int pagesize = 20;

    @Expose
    private int pagecnt;

    private String tid;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    private int type = -1;

    public long getFromTime() {
        return fromTime;
    }

    public int getPagecnt() {
        return pagecnt;
    }

    public int getPagenum() {
        return pagenum;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getTid() {
        return tid;
    }

    public long getToTime() {
        return toTime;
    }

    public int getType() {
        return type;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setPagecnt(int pagecnt) {
        this.pagecnt = pagecnt;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
