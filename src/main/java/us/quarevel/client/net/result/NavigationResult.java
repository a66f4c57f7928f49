/*
 * Describes a directions reply parsed with Gson: "routes" holds routes, each carrying its overview
 * polyline string and a northeast/southwest bounding box of lat/lng points. The public points and
 * bounds fields use map library types and carry no JSON annotations; they are set through their
 * setters or directly, since both are public.
 */
package us.quarevel.client.net.result;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NavigationResult extends GoogleResult {
	public List<LatLng> points;
	public LatLngBounds bounds;
	@Expose
	@SerializedName("routes")
	private List<Route> routes;

	public LatLngBounds getBounds() {
		return bounds;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public List<Route> getRoutes() {
		return routes;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public void setPoints(List<LatLng> points) {
		this.points = points;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

	public static class Route {

		@Expose
		@SerializedName("overview_polyline")
		private Polyine polyline;

		@Expose
		@SerializedName("bounds")
		private Bounds bounds;

		public Bounds getBounds() {
			return bounds;
		}

		public Polyine getPolyline() {
			return polyline;
		}

		public void setBounds(Bounds bounds) {
			this.bounds = bounds;
		}

		public void setPolyline(Polyine polyline) {
			this.polyline = polyline;
		}

		/**
		 * Bounds and Point are inner, non-static classes, so each instance belongs to an enclosing
		 * Route or Bounds object.
		 */
		public class Bounds {
			@Expose
			@SerializedName("northeast")
			private Point northeast;

			@Expose
			@SerializedName("southwest")
			private Point southwest;

			public Point getNortheast() {
				return northeast;
			}

			public Point getSouthwest() {
				return southwest;
			}

			public void setNortheast(Point northeast) {
				this.northeast = northeast;
			}

			public void setSouthwest(Point southwest) {
				this.southwest = southwest;
			}

			public class Point {
				/**
				 * Plain doubles, unlike the long coordinates used by the alert and replay models
				 * in this package.
				 */
				@Expose
				@SerializedName("lat")
				private double lat;

				@Expose
				@SerializedName("lng")
				private double lng;

				public double getLat() {
					return lat;
				}

				public double getLng() {
					return lng;
				}

				public void setLat(double lat) {
					this.lat = lat;
				}

				public void setLng(double lng) {
					this.lng = lng;
				}
			}
		}

		public class Polyine {

			/**
			 * Kept as the raw string from overview_polyline.points; nothing in this class decodes
			 * it into coordinates.
			 */
			@Expose
			@SerializedName("points")
			private String points;

			public String getPoints() {
				return points;
			}

			public void setPoints(String points) {
				this.points = points;
			}

		}
	}
}
