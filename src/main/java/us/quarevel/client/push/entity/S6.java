/*
 * Holds a list of per-tid device status records that Gson reads from the res key. Each record has
 * sn, battery, temperature, charging status, update time and an emergency object. Every field
 * except the primitive update time stays null when its key is missing.
 */
package us.quarevel.client.push.entity;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.quarevel.client.net.result.LastinfoResult;

public class S6 {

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
		private String sn;
		@Expose
		@SerializedName("pbat")
		private Integer battery;
		@Expose
		@SerializedName("temp")
		private Float temperature;
		@Expose
		@SerializedName("charging_status")
		private Integer chargingStatus;
		/**
		 * Primitive long, so a record without update_time reports 0 rather than null.
		 */
		@Expose
		@SerializedName("update_time")
		private long updateTime;
		/**
		 * Reuses the terminal emergency type from LastinfoResult, so any change to that class also
		 * changes how this key is parsed.
		 */
		@Expose
		@SerializedName("emergency")
		private LastinfoResult.Terminal.Emergency emergency;

		public Integer getBattery() {
			return battery;
		}

		public Integer getChargingStatus() {
			return chargingStatus;
		}

		public LastinfoResult.Terminal.Emergency getEmergency() {
			return emergency;
		}

		public String getSn() {
			return sn;
		}

		public Float getTemperature() {
			return temperature;
		}

		public String getTid() {
			return tid;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public void setBattery(Integer battery) {
			this.battery = battery;
		}

		public void setChargingStatus(Integer chargingStatus) {
			this.chargingStatus = chargingStatus;
		}

		public void setEmergency(LastinfoResult.Terminal.Emergency emergency) {
			this.emergency = emergency;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public void setTemperature(Float temperature) {
			this.temperature = temperature;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}
	}
}
