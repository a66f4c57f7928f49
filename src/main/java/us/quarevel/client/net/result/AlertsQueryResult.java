/*
 * Models a paged alert query reply parsed with Gson: the "data" array becomes the alert list and
 * the "meta" object becomes page info, of which only the page count is exposed. Each Alert holds a
 * tracker's position, heading, speed, event time, id, alias, address and category, and implements
 * Parcelable so it can travel in Android bundles and intents. Its parcel constructor and
 * writeToParcel must keep the same field order. The local geocode flag is outside both the JSON
 * mapping annotations and the parcel.
 */
package us.quarevel.client.net.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlertsQueryResult extends BaseResult {

	@Expose
	@SerializedName("data")
	private List<Alert> Alerts;

	@SerializedName("meta")
	private PageInfo pageInfo;

	public List<Alert> getAlerts() {
		return Alerts;
	}

	public int getPagecnt() {
		// Throws NullPointerException when the reply had no "meta" object, since pageInfo is then
		// still null.
		return pageInfo.pageCount;
	}

	public void setAlerts(List<Alert> alerts) {
		this.Alerts = alerts;
	}
	
	/**
	 * Gson fills these public fields from "meta"; three keys differ from the field names and are
	 * mapped by the annotations.
	 */
	static class PageInfo {
		public int count;
		public int page;
		@SerializedName("page_size")
		public int pageSize;
		@SerializedName("pagecount")
		public int pageCount;
		@SerializedName("alert_cnt")
		public int alertCount;

		private PageInfo() {
		}
	}

	public static class Alert implements Parcelable {

		@Expose
		@SerializedName("latitude")
		private long latitude;

		@Expose
		@SerializedName("longitude")
		private long longitude;

		@Expose
		@SerializedName("altitude")
		private float altitude;

		@Expose
		@SerializedName("degree")
		private float degree; // 朝向角

		@Expose
		@SerializedName("speed")
		private float speed; // 速度

		@Expose
		@SerializedName("event_time")
		private long timestamp;

		@Expose
		private String tid;

		@Expose
		@SerializedName("alias")
		private String name; // 跟踪器别名

		/**
		 * The JSON key "name" lands in address, while the tracker alias arrives under "alias" and
		 * lands in name; keep the two mappings distinct.
		 */
		@Expose
		@SerializedName("name")
		private String address;
		public boolean isGeocode(){return geocode;}

		/**
		 * Not parceled, so an Alert rebuilt from a Parcel always starts with geocode false.
		 */
		private boolean geocode = false;
		public void setGeocode(boolean geocode1)
		{
			geocode = geocode1;
		}
		@Expose
		private int category;

		public Alert() {
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them: tid, name, latitude,
		 * longitude, timestamp, address, altitude, speed, degree, category.
		 */
		private Alert(Parcel src) {
			tid = src.readString();
			name = src.readString();
			latitude = src.readLong();
			longitude = src.readLong();
			timestamp = src.readLong();
			address = src.readString();
			altitude = src.readFloat();
			speed = src.readFloat();
			degree = src.readFloat();
			category = src.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getAddress() {
			// Replaces a null address with an empty string and keeps it, so callers never get null
			// here.
			if(address ==null) address = "";
			return address;
		}

		public float getAltitude() {
			return altitude;
		}

		public int getCategory() {

			return category;
		}

		public float getDegree() {
			return degree;
		}

		public long getLatitude() {
			return latitude;
		}

		public long getLongitude() {
			return longitude;
		}

		public String getName() {
			return name;
		}

		public float getSpeed() {
			return speed;
		}

		public String getTid() {
			return tid;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setAltitude(float altitude) {
			this.altitude = altitude;
		}

		public void setCategory(int category) {
			this.category = category;
		}

		public void setDegree(float degree) {
			this.degree = degree;
		}

		public void setLatitude(long latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(long longitude) {
			this.longitude = longitude;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(tid);
			dest.writeString(name);
			dest.writeLong(latitude);
			dest.writeLong(longitude);
			dest.writeLong(timestamp);
			dest.writeString(address);
			dest.writeFloat(altitude);
			dest.writeFloat(speed);
			dest.writeFloat(degree);
			dest.writeInt(category);
		}

		public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
			@Override
			public Alert createFromParcel(Parcel source) {
				return new Alert(source);
			}

			@Override
			public Alert[] newArray(int size) {
				return new Alert[size];
			}
		};
	}
}
