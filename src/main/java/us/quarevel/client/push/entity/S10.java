/*
 * Holds one batch of POI change actions from a push, each carrying the POI's id, name, note, tids,
 * radius, coordinates, address and avatar path.
 */
package us.quarevel.client.push.entity;

import java.util.List;
import java.util.Set;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push payload for POI changes: a list of Action entries under the res key. Optype 0 deletes the
 * POI; any other optype adds or updates it.
 */
public class S10 {

	/**
	 * Gson leaves this list null when the res key is absent, so callers get null rather than an
	 * empty list.
	 */
	@Expose
	@SerializedName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public static class Action {
		@Expose
		private int id;
		@Expose
		private int optype;
		@Expose
		private String name;
		@Expose
		private String note;
		/**
		 * Because this is a set, tids repeated in the payload collapse into a single entry.
		 */
		@Expose
		private Set<String> tids;
		/**
		 * The boxed types let a missing radius or coordinate stay null instead of reading as 0.
		 */
		@Expose
		private Double radius;
		@Expose
		private Long latitude;
		@Expose
		private Long longitude;
		@Expose
		private String address;
		@Expose
		@SerializedName("avatar_path")
		private String avatarPath;

		public int getId() {
			return id;
		}

		public int getOptype() {
			return optype;
		}

		public String getName() {
			return name;
		}

		public String getNote() {
			return note;
		}

		public Set<String> getTids() {
			return tids;
		}

		public Double getRadius() {
			return radius;
		}

		public Long getLatitude() {
			return latitude;
		}

		public Long getLongitude() {
			return longitude;
		}

		public String getAddress() {
			return address;
		}

		/**
		 * This is the only setter, so the address can be filled in after parsing while every other
		 * field stays as received.
		 */
		public void setAddress(String address) {
			this.address = address;
		}

		public String getAvatarPath() {
			return avatarPath;
		}
	}
}
