package us.quarevel.client.push.entity;

import unnamed.ApiField;
import unnamed.FieldName;

/**
 * Unlike the other push entities, res here maps to a single Action, not a list.
 */
public class S8 {
	@ApiField
	@FieldName("res")
	private Action action;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Every field is boxed or a String, so any value never set leaves its getter returning null.
	 */
	public static class Action {
		@ApiField
		@FieldName("last_name")
		private String lastName;
		@ApiField
		@FieldName("name")
		private String name;
		/**
		 * The key is camel-case isLock, unlike the snake_case keys around it.
		 */
		@ApiField
		@FieldName("isLock")
		private Integer isLock;
		@ApiField
		@FieldName("avatar_path")
		private String avatarPath;
		@ApiField
		@FieldName("avatar_time")
		private Long avatarTime;
		@ApiField
		@FieldName("time_format")
		private Integer timeFormat;
		@ApiField
		@FieldName("date_format")
		private Integer dateFormat;
		@ApiField
		@FieldName("units")
		private Integer units;
		@ApiField
		@FieldName("timezone_city")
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
