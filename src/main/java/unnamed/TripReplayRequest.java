/*
 * Queries the trace of one terminal between a start time and an end time, and reshapes the result
 * for map display before the callback sees it. onData merges the segments into one list of trace
 * points, each with a running distance, and builds one LatLng line per segment plus bounds
 * covering all points. It also formats the addresses of trace points and stop points. The segment
 * data is then cleared, so the merged lists are the only copy left.
 */
package unnamed;

import io.reactivex.Observable;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quarevel.client.net.result.TripReplayQueryResult;

public class TripReplayRequest extends ApiRequest<TripReplayQueryResult> {
    private long startTime;
    private long endTime;
    private String terminalId;

    public TripReplayRequest(Context context) {
        super(context);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    protected void onData(TripReplayQueryResult result) throws Throwable {
        super.onData(result);
        // Parse trip data
        List<TripReplayQueryResult.TracePoint> tracePoints = new ArrayList<>();
        List<List<LatLng>> segmentPoints = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Not reset between segments, so the gap from the end of one segment to the start of the
        // next counts toward the distance.
        LatLng lastPoint = null;
        LatLng currentPoint;
        float travelled = 0.f;
        float[] distance = new float[1];
        List<TripReplayQueryResult.Segment> segments = result.trackData.getSegments();

        for (TripReplayQueryResult.Segment segment : segments) {
            // use segmented point list
            List<LatLng> points = new ArrayList<>();
            segmentPoints.add(points);

            List<TripReplayQueryResult.TracePoint> segmentTracePoints = segment.getTracePoints();
            for (TripReplayQueryResult.TracePoint tracePoint : segmentTracePoints) {
                // Points at exactly 0,0 are left out of the lists, the bounds and the distance.
                // The next kept point is measured from the last kept one.
                if ((tracePoint.getLatitude() == 0) && (tracePoint.getLongitude() == 0)) {
                    continue;
                }
                // Raw coordinates are divided by 3,600,000 to give degrees for LatLng; for
                // example, a raw 113400000 becomes 31.5.
                currentPoint = new LatLng(tracePoint.getLatitude() / 3600000.0,
                        tracePoint.getLongitude() / 3600000.0);

                // Null addresses become empty strings, so no kept trace point holds a null
                // address.
                if (tracePoint.getAddress() == null) {
                    tracePoint.setAddress("");
                } else {
                    tracePoint.setAddress(AddressFormatter.format(tracePoint.getAddress()));
                }

                if (lastPoint != null) {
                    Location.distanceBetween(currentPoint.latitude, currentPoint.longitude,
                            lastPoint.latitude, lastPoint.longitude, distance);
                    travelled += distance[0];
                }
                // distanceBetween reports meters, so dividing by 1000 gives kilometers. The first
                // kept point gets 0; legs of 600 m and then 900 m give 0.6 and 1.5.
                tracePoint.setDistance(travelled / 1000);

                lastPoint = currentPoint;
                tracePoints.add(tracePoint);
                points.add(currentPoint);
                boundsBuilder.include(currentPoint);
            }
            // The bounds are rebuilt after each segment that kept a point, from every point so far,
            // so the last build covers the whole trip.
            if (points.size() > 0) {
                // Builder.build throws if no point was included, and the size check prevents that.
                // If no segment keeps a point, the bounds are never set.
                result.trackData.setBounds(boundsBuilder.build());
            }
            // Empties this segment's point list and sets trackData's segments to null. The loop
            // carries on over the local reference.
            segmentTracePoints.clear();
            result.trackData.setSegments(null);
        }

        segments.clear();
        result.trackData.setTracePoints(tracePoints);
        result.trackData.setTraceLines(segmentPoints);

        // parse stop point
        List<TripReplayQueryResult.StopPoint> stopPoints = result.trackData.getStopPoints();
        for (TripReplayQueryResult.StopPoint stopPoint : stopPoints) {
            // Stop points at 0,0 are skipped, so their address is left as it came, which may be
            // null.
            if ((stopPoint.getLatitude() == 0) && (stopPoint.getLongitude() == 0)) {
                continue;
            }
            if (stopPoint.getAddress() == null) {
                stopPoint.setAddress("");
            } else {
                stopPoint.setAddress(AddressFormatter.format(stopPoint.getAddress()));
            }
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    protected Observable<TripReplayQueryResult> createCall() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("id", terminalId);
        return ApiClientProvider.getApiService().traceQuery(params);
    }
}
