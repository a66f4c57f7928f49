/*
 * Holds a list of location records that Gson reads from the res key, each record implementing
 * Parcelable so it can travel in an Intent or Bundle. Writing replaces every null field with an
 * empty string or zero, and the Parcel constructor reads the same ten values back in the same
 * order. A record that passes through a Parcel therefore comes back with no nulls.
 */
package us.quarevel.client.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S11 {

	@Expose
	@SerializedName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public static class Action implements Parcelable {
		@Expose
		@SerializedName("tid")
		private String tid;
		@Expose
		private int category;
		@Expose
		@SerializedName("latitude")
		private Long latitude;
		@Expose
		@SerializedName("longitude")
		private Long longitude;
		/**
		 * Like category, mapped by Gson from the field name itself.
		 */
		@Expose
		private Long timestamp;
		@Expose
		@SerializedName("location_type")
		private Integer addressType;
		@Expose
		@SerializedName("name")
		private String address;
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
		 * Required by Parcelable so the system can rebuild single records and arrays of them from
		 * a Parcel.
		 */
		public static final Creator<Action> CREATOR = new Creator<Action>() {
			@Override
			public Action createFromParcel(Parcel source) {
				return new Action(source);
			}

			@Override
			public Action[] newArray(int size) {
				return new Action[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the reads in the Parcel constructor one for one; adding
			// or reordering a field in only one place shifts every later value.
			dest.writeString(tid == null ? "" : tid);
			dest.writeInt(category);
			dest.writeLong(latitude == null ? 0L : latitude);
			dest.writeLong(longitude == null ? 0L : longitude);
			dest.writeLong(timestamp == null ? 0L : timestamp);
			// Because of the null-to-default swap, a null address type, coordinate or timestamp
			// reads back as 0 and cannot be told apart from a sent 0.
			dest.writeInt(addressType == null ? 0 : addressType);
			dest.writeString(address == null ? "" : address);
			dest.writeFloat(altitude == null ? 0.0F : altitude);
			dest.writeFloat(speed == null ? 0.0F : speed);
			dest.writeFloat(degree == null ? 0.0F : degree);
		}

		/**
		 * Each boxed field is filled from a primitive, so after this constructor no getter returns
		 * null.
		 */
		public Action (Parcel parcel) {
			tid = parcel.readString();
			category = parcel.readInt();
			latitude = parcel.readLong();
			longitude = parcel.readLong();
			timestamp = parcel.readLong();
			addressType = parcel.readInt();
			address = parcel.readString();
			altitude = parcel.readFloat();
			speed = parcel.readFloat();
			degree = parcel.readFloat();
		}

		public String getAddress() {
			return address;
		}

		public Integer getAddressType() {
			return addressType;
		}

		public Float getAltitude() {
			return altitude;
		}

		/**
		 * Boxes the primitive field, so the result is never null.
		 */
		public Integer getCategory() {
			return category;
		}

		public Float getDegree() {
			return degree;
		}

		public Long getLatitude() {
			return latitude;
		}

		public Long getLongitude() {
			return longitude;
		}

		public Float getSpeed() {
			return speed;
		}

		public String getTid() {
			return tid;
		}

		public Long getTimestamp() {
			return timestamp;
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

		/**
		 * Overloads for the primitive and the boxed value; the boxed one unboxes and throws
		 * NullPointerException when given null.
		 */
		public void setCategory(int category) {
			this.category = category;
		}

		public void setCategory(Integer category) {
			this.category = category;
		}

		public void setDegree(Float degree) {
			this.degree = degree;
		}

		public void setLatitude(Long latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(Long longitude) {
			this.longitude = longitude;
		}

		public void setSpeed(Float speed) {
			this.speed = speed;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public void setTimestamp(Long timestamp) {
			this.timestamp = timestamp;
		}
	}
}
