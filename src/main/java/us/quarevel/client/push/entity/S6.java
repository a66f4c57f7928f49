package us.quarevel.client.push.entity;

import java.util.List;

import unnamed.ApiField;
import unnamed.FieldName;

import us.quarevel.client.net.result.LastinfoResult;

/**
 * Push payload carrying a list of Action entries under the res key.
 */
public class S6 {

	@ApiField
	@FieldName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public static class Action {
		@ApiField
		@FieldName("tid")
		private String tid;
		@ApiField
		private String sn;
		@ApiField
		@FieldName("pbat")
		private Integer battery;
		@ApiField
		@FieldName("temp")
		private Float temperature;
		@ApiField
		@FieldName("charging_status")
		private Integer chargingStatus;
		/**
		 * Primitive long, so getUpdateTime returns 0 when update_time is never set.
		 */
		@ApiField
		@FieldName("update_time")
		private long updateTime;
		/**
		 * Reuses the emergency type from LastinfoResult, so a change to that class also changes
		 * how this push is read.
		 */
		@ApiField
		@FieldName("emergency")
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
