package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.quarevel.client.db.entity.PointEntity;
import us.quarevel.client.net.result.GeocodeResult;

public class LocationUtils {
    /**
     * Checks which Google packages are installed on the device.
     *
     * @return 0 - all packages are installed;
     * 1 - Google Play services is missing;
     * 2 - Google Play Store is missing;
     * 3 - Google Maps is missing.
     */
    public static final int getGoogleServicesState(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        Set<String> packageNames = new HashSet<>();
        // A null list leaves the set empty, so the result is 1.
        if (packageInfos != null) {
            for (int i = 0, size = packageInfos.size(); i < size; i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }

        // The checks run in a fixed order. When several packages are missing, only the first one
        // is reported, so 1 wins over 2 and 2 wins over 3.
        if (!packageNames.contains("com.google.android.gms"))
            return 1;

        if (!packageNames.contains("com.android.vending"))
            return 2;

        if (!packageNames.contains("com.google.android.apps.maps"))
            return 3;

        return 0;
    }

    // use the locally stored address for the coordinates, else ask the server
    public static void geocode(Context context, double latitude, double longitude, ApiCallback<GeocodeResult> apiCallback) {
        PointDao pointDao = new PointDao(context);
        PointEntity pointEntity = pointDao.findByLocation(latitude, longitude);
        // When a stored point exists, onSuccess and onEnd run synchronously with the stored address
        // and type. Otherwise the result and onEnd arrive later through the request's callback.
        if (pointEntity != null) {
            GeocodeResult geocodeResult = new GeocodeResult();
            geocodeResult.setAddress(pointEntity.getAddress());
            geocodeResult.setAddressType(pointEntity.getAddressType());
            apiCallback.onSuccess(geocodeResult);
            apiCallback.onEnd();
        } else {
            ReverseGeocodeRequest request = new ReverseGeocodeRequest(context);
            request.setLatitude(latitude);
            request.setLongitude(longitude);
            request.execute(apiCallback);
        }
    }
}
