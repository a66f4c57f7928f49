/*
 * Asks the app's own server to turn a latitude and longitude into an address. It builds the full
 * reverse-geocode URL from the stored base URL and gets back a GeocodeResult.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;

import java.util.Locale;

import us.quarevel.client.net.result.GeocodeResult;

public class ReverseGeocodeRequest extends ApiRequest<GeocodeResult> {
    private double latitude;
    private double longitude;

    public ReverseGeocodeRequest(Context context) {
        super(context);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    protected Observable<GeocodeResult> createCall() throws Exception {
        String key = AndroidUtils.getMetaData(context, "com.google.android.maps.v2.API_KEY");
        String latlng = String.format(Locale.US, "%1$f,%2$f", latitude, longitude);
        String baseUrl = CacheProvider.getBaseUrl(context);
        // Coordinates are appended with Java's default double text, so 31.5 and 120.25 give
        // lat=31.5&lng=120.25. The whole URL is passed to geocode.
        String url = baseUrl + "/api/v1/geo/reverse-geocode?lat=" + latitude + "&lng=" + longitude;
        return ApiClientProvider.getApiService().geocode(url);
    }
}
