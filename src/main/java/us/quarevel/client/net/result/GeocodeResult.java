/*
 * Holds a reverse geocoding reply: a lazily read address string, an address type, and an optional
 * list of candidate addresses, each with a formatted description and a location type.
 */
package us.quarevel.client.net.result;

import java.util.List;

public class GeocodeResult extends CommonResult {
	private String address;
	private int addressType;
	private List<Address> results;

	public String getAddress() {
        // Reads "name" from the inherited JSON object only on the first call and caches it; if the
        // key is absent, get returns null and getAsString throws.
        if (address == null){
            address = getJsonObject().get("name").getAsString();
        }
        return address;
    }

	public int getAddressType() {
		return addressType;
	}

	public List<Address> getResults() {
		return results;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public void setResults(List<Address> results) {
		this.results = results;
	}

	public static class Address {
		private String formatted_address;
		private Geometry geometry;

		/**
		 * Returns the value Gson filled from the formatted_address key.
		 */
		public String getDescription() {
			return formatted_address;
		}

		public Geometry getGeometry() {
			return geometry;
		}

		public void setDescription(String description) {
			this.formatted_address = description;
		}

		public void setGeometry(Geometry geometry) {
			this.geometry = geometry;
		}

		public static class Geometry {
			private String location_type;

			public String getLocationType() {
				return location_type;
			}

			public void setLocationType(String locationType) {
				this.location_type = locationType;
			}
		}
	}
}
