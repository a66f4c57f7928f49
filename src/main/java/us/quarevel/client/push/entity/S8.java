/*
 * Holds a single account settings record under res, unlike the lists in the sibling classes:
 * names, a lock flag, avatar path and time, time and date format numbers, units and a time zone
 * city. Every field is a boxed number or a string, so each getter returns null for a key the
 * message leaves out.
 */
package us.quarevel.client.push.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S8 {
	/**
	 * Declared as one Action, so the res value must be a JSON object; Gson fails if it finds an
	 * array there.
	 */
	@Expose
	@SerializedName("res")
	private Action action;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public static class Action {
		@Expose
		@SerializedName("last_name")
		private String lastName;
		@Expose
		@SerializedName("name")
		private String name;
		/**
		 * The key is spelled isLock in camel case, unlike the snake_case keys around it, and is
		 * kept as an Integer rather than a boolean.
		 */
		@Expose
		@SerializedName("isLock")
		private Integer isLock;
		@Expose
		@SerializedName("avatar_path")
		private String avatarPath;
		@Expose
		@SerializedName("avatar_time")
		private Long avatarTime;
		/**
		 * time_format, date_format and units are held as raw numbers, and this class gives no
		 * meaning to any particular value.
		 */
		@Expose
		@SerializedName("time_format")
		private Integer timeFormat;
		@Expose
		@SerializedName("date_format")
		private Integer dateFormat;
		@Expose
		@SerializedName("units")
		private Integer units;
		@Expose
		@SerializedName("timezone_city")
		private String timezoneCity;

		public String getAvatarPath() {
			return avatarPath;
		}

		public Long getAvatarTime() {
			return avatarTime;
		}

		public Integer getDateFormat() {
			return dateFormat;
		}

		public Integer getIsLock() {
			return isLock;
		}

		public String getLastName() {
			return lastName;
		}

		public String getName() {
			return name;
		}

		public Integer getTimeFormat() {
			return timeFormat;
		}

		public String getTimezoneCity() {
			return timezoneCity;
		}

		public Integer getUnits() {
			return units;
		}

		public void setAvatarPath(String avatarPath) {
			this.avatarPath = avatarPath;
		}

		public void setAvatarTime(Long avatarTime) {
			this.avatarTime = avatarTime;
		}

		public void setDateFormat(Integer dateFormat) {
			this.dateFormat = dateFormat;
		}

		public void setIsLock(Integer isLock) {
			this.isLock = isLock;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTimeFormat(Integer timeFormat) {
			this.timeFormat = timeFormat;
		}

		public void setTimezoneCity(String timezoneCity) {
			this.timezoneCity = timezoneCity;
		}

		public void setUnits(Integer units) {
			this.units = units;
		}
	}
}
