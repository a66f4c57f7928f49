package us.quarevel.client.net.result;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import unnamed.Exposed;
import unnamed.SerializedKey;

public class NavigationResult extends GoogleResult {
	/**
	 * points and bounds carry no serialization key, so they stay null unless assigned directly or
	 * through the setters.
	 */
	public List<LatLng> points;
	public LatLngBounds bounds;
	@Exposed
	@SerializedKey("routes")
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

		@Exposed
		@SerializedKey("overview_polyline")
		private Polyine polyline;

		@Exposed
		@SerializedKey("bounds")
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
		 * Bounds, Point and Polyine are inner, not static, classes. Each instance needs an
		 * enclosing instance and holds a reference to it.
		 */
		public class Bounds {
			@Exposed
			@SerializedKey("northeast")
			private Point northeast;

			@Exposed
			@SerializedKey("southwest")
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
				@Exposed
				@SerializedKey("lat")
				private double lat;

				@SerializedKey("lng")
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
			 * The "points" string of "overview_polyline" is kept exactly as received.
			 */
			@Exposed
			@SerializedKey("points")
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
