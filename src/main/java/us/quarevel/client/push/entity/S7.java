/*
 * Holds a list of per-tid profile records that Gson reads from the res key: alias, icon number,
 * out-of-service value, and avatar path and time.
 */
package us.quarevel.client.push.entity;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S7 {

	@Expose
	@SerializedName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public static class Action {
		@Expose
		@SerializedName("tid")
		private String tid;
		@Expose
		@SerializedName("alias")
		private String name;
		@Expose
		@SerializedName("icon")
		private Integer icon;
		/**
		 * Starts at -1, and Gson builds Action through its no-argument constructor, so the value
		 * stays -1 when out_of_service is missing and a sent 0 can still be told apart from no
		 * value.
		 */
		@Expose
		@SerializedName("out_of_service")
		private int outOfService = -1;
		@Expose
		@SerializedName("avatar_path")
		private String avatarPath;
		@Expose
		@SerializedName("avatar_time")
		private Long avatarTime;

		public String getAvatarPath() {
			return avatarPath;
		}

		public Long getAvatarTime() {
			return avatarTime;
		}

		public Integer getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public int getOutOfService() {
			return outOfService;
		}

		public String getTid() {
			return tid;
		}

		public void setAvatarPath(String avatarPath) {
			this.avatarPath = avatarPath;
		}

		public void setAvatarTime(Long avatarTime) {
			this.avatarTime = avatarTime;
		}

		public void setIcon(Integer icon) {
			this.icon = icon;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOutOfService(int outOfService) {
			this.outOfService = outOfService;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}
}
