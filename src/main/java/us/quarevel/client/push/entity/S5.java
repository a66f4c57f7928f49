/*
 * Holds a list of per-tid status records that Gson reads from the res key. Each record carries
 * position and address, battery, temperature, signal values, motion flags, several timestamps and
 * a nested StopPoint taken from last_stop. Boxed fields stay null when their key is missing, which
 * lets callers tell an absent value from zero. The fields gsm and gps are primitives and read as 0
 * instead.
 */
package us.quarevel.client.push.entity;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S5 {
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
		@SerializedName("name")
		private String address;
		/**
		 * Coordinates are held as Long values, and this class applies no scaling to them.
		 */
		@Expose
		@SerializedName("latitude")
		private Long latitude;
		@Expose
		@SerializedName("longitude")
		private Long longitude;
		@Expose
		@SerializedName("pbat")
		private Integer battery;
		/**
		 * Nested object, which is null when the message has no last_stop key.
		 */
		@Expose
		@SerializedName("last_stop")
		private StopPoint stopInfo;
		/**
		 * pvt_time, timestamp and update_time are three separate keys kept side by side; nothing
		 * here relates or converts them.
		 */
		@Expose
		@SerializedName("pvt_time")
		private Long pvtTime;
		@Expose
		@SerializedName("timestamp")
		private Long timestamp;
		@Expose
		@SerializedName("altitude")
		private Float altitude;
		@Expose
		@SerializedName("speed")
		private Float speed;
		@Expose
		@SerializedName("degree")
		private Float degree;
		/**
		 * Mapped from the pacc key.
		 */
		@Expose
		@SerializedName("pacc")
		private Float accuracy;
		@Expose
		@SerializedName("temp")
		private Float temperature;
		/**
		 * gsm and gps are primitive ints, so they default to 0 when absent, unlike the Integer
		 * fields around them.
		 */
		@Expose
		@SerializedName("gsm")
		private int gsm;
		@Expose
		@SerializedName("gps")
		private int gps;
		/**
		 * is_idle and is_moving are kept as Integer rather than boolean, so getIdle and getMoving
		 * return the raw number, or null when the key is absent.
		 */
		@Expose
		@SerializedName("is_idle")
		private Integer idle;
		@Expose
		@SerializedName("location_type")
		private Integer addressType;
		@Expose
		@SerializedName("update_time")
		private Long updateTime;
		@Expose
		@SerializedName("is_moving")
		private Integer moving;

		public String getAddress() {
			return address;
		}

		public Integer getAddressType() {
			return addressType;
		}

		public Float getAltitude() {
			return altitude;
		}

		public Integer getBattery() {
			return battery;
		}

		public Float getDegree() {
			return degree;
		}

		public int getGps() {
			return gps;
		}

		public int getGsm() {
			return gsm;
		}

		public Integer getIdle() {
			return idle;
		}

		public Long getLatitude() {
			return latitude;
		}

		public Long getLongitude() {
			return longitude;
		}

		public Float getAccuracy() {
			return accuracy;
		}

		public Integer getMoving() {
			return moving;
		}

		public Long getPvtTime() {
			return pvtTime;
		}

		public Float getSpeed() {
			return speed;
		}

		public StopPoint getStopInfo() {
			return stopInfo;
		}

		public Float getTemperature() {
			return temperature;
		}

		public String getTid() {
			return tid;
		}

		public Long getTimestamp() {
			return timestamp;
		}

		public Long getUpdateTime() {
			return updateTime;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setAddressType(Integer addressType) {
			this.addressType = addressType;
		}

		public void setAltitude(Float altitude) {
			this.altitude = altitude;
		}

		public void setBattery(Integer battery) {
			this.battery = battery;
		}

		public void setDegree(Float degree) {
			this.degree = degree;
		}

		public void setGps(int gps) {
			this.gps = gps;
		}

		public void setGsm(int gsm) {
			this.gsm = gsm;
		}

		public void setIdle(Integer idle) {
			this.idle = idle;
		}

		public void setLatitude(Long latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(Long longitude) {
			this.longitude = longitude;
		}

		public void setAccuracy(Float accuracy) {
			this.accuracy = accuracy;
		}

		public void setMoving(Integer moving) {
			this.moving = moving;
		}

		public void setPvtTime(Long pvtTime) {
			this.pvtTime = pvtTime;
		}

		public void setSpeed(Float speed) {
			this.speed = speed;
		}

		public void setStopInfo(StopPoint stopInfo) {
			this.stopInfo = stopInfo;
		}

		public void setTemperature(Float temperature) {
			this.temperature = temperature;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public void setTimestamp(Long timestamp) {
			this.timestamp = timestamp;
		}

		public void setUpdateTime(Long updateTime) {
			this.updateTime = updateTime;
		}

		/**
		 * Last stop taken from last_stop: an address under the name key, coordinates, and
		 * begin_time and end_time, each null when absent.
		 */
		public static class StopPoint {
			@Expose
			@SerializedName("name")
			private String address;
			@Expose
			@SerializedName("latitude")
			private Long latitude;
			@Expose
			@SerializedName("longitude")
			private Long longitude;
			@Expose
			@SerializedName("begin_time")
			private Long beginTime;
			@Expose
			@SerializedName("end_time")
			private Long endTime;

			public String getAddress() {
				return address;
			}

			public Long getBeginTime() {
				return beginTime;
			}

			public Long getEndTime() {
				return endTime;
			}

			public Long getLatitude() {
				return latitude;
			}

			public Long getLongitude() {
				return longitude;
			}

			public void setAddress(String address) {
				this.address = address;
			}

			public void setBeginTime(Long beginTime) {
				this.beginTime = beginTime;
			}

			public void setEndTime(Long endTime) {
				this.endTime = endTime;
			}

			public void setLatitude(Long latitude) {
				this.latitude = latitude;
			}

			public void setLongitude(Long longitude) {
				this.longitude = longitude;
			}
		}
	}
}
