/*
 * Carries a lastinfo request body: a caching flag, a target time and a list of TrackParam entries,
 * each pairing a terminal id with a track time. Gson writes the exposed fields under the
 * snake_case names given by SerializedName. Each TrackParam becomes an object inside the
 * track_list array.
 */
package us.quarevel.client.net.request.params;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastinfoParams {

    /**
     * caching flag, 1 by default
     */
    @Expose
    public int cache = 1;

    /**
     * target time of the lastinfo query, -1 by default
     */
    @Expose
    @SerializedName("lastinfo_time")
    public long lastInfoTime = -1;

    /**
     * list of terminal to be queried
     */
    @Expose
    @SerializedName("track_list")
    public List<TrackParam> trackList;

    public int getCache() {
        return cache;
    }

    public long getLastInfoTime() {
        return lastInfoTime;
    }

    /**
     * Returns the stored list itself, so changes made through it show up the next time the object
     * is serialized.
     */
    public List<TrackParam> getTrackList() {
        return trackList;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }

    public void setLastInfoTime(long lastInfoTime) {
        this.lastInfoTime = lastInfoTime;
    }

    /**
     * A null list leaves track_list out under Gson's default null handling; an empty list is
     * written as an empty array.
     */
    public void setTrackList(List<TrackParam> trackList) {
        this.trackList = trackList;
    }

    /**
     * Its fields are private and reachable only through these accessors; timestamp is a primitive
     * long, so an entry whose time was never set is written with 0.
     */
    public static class TrackParam {

        /**
         * terminal id
         */
        @Expose
        @SerializedName("track_tid")
        private String tid;

        /**
         * track time for the terminal
         */
        @Expose
        @SerializedName("track_time")
        private long timestamp;

        public String getTid() {
            return tid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
