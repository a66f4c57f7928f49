/*
 * Robolectric tests of the data layer, each starting from StubEnv.setUp(). They cover the JSON
 * field mappings of tracker, POI, route and push classes, and how TerminalStore handles an S3 add
 * without an owner and a POI merge. They also cover stream closing in AndroidUtils.decodeUri, the
 * order of ApiCallback calls, the refusal path of ApiRequest, and cancelling a SyncManager
 * sign-in. Push packets and routes are parsed with a Gson that skips every field lacking @Expose.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import us.quarevel.client.StubEnv;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.GeocodeResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.net.result.NavigationResult;
import us.quarevel.client.net.result.PoiQueryResult;
import us.quarevel.client.push.entity.S3;
import us.quarevel.client.push.entity.S5;

/** JSON field names, a tracker added by push, the store, server calls and the sign-in steps. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        StubEnv.setUp();
    }

    @Test
    public void gsonFieldNamesParseTrackerPoiAndPushPacket() {
        // The JSON keys differ from the getters: id feeds getTid, alias feeds getName, name feeds
        // getAddress and pbat feeds getBattery.
        LastinfoResult.Terminal terminal = new Gson().fromJson("{\"id\":\"t9\",\"alias\":\"Truck\","
                + "\"name\":\"1 Elm St\",\"pbat\":77,\"latitude\":113400000}", LastinfoResult.Terminal.class);
        assertEquals("t9", terminal.getTid());
        assertEquals("Truck", terminal.getName());
        assertEquals("1 Elm St", terminal.getAddress());
        assertEquals(77, terminal.getBattery());

        LastinfoResult.Poi poi = new Gson().fromJson("{\"id\":4,\"name\":\"Depot\",\"avatar\":\"/a.jpg\","
                + "\"is_shared\":1,\"radius\":250.0}", LastinfoResult.Poi.class);
        assertEquals("/a.jpg", poi.getAvatarPath());
        assertEquals(1, poi.getIsShared());

        // Each cargo keeps its own off-alert value; a route's corners keep their longitude.
        LastinfoResult.Terminal cargoes = new Gson().fromJson("{\"exts\":{\"cargo\":[{\"off_alert\":1},{\"off_alert\":0}]}}",
                LastinfoResult.Terminal.class);
        // Reading 1 here, not the second entry's 0, shows that each list element is parsed into
        // its own object.
        assertEquals(1, (int) cargoes.getExtension().cargoes.get(0).off_alert);
        // excludeFieldsWithoutExposeAnnotation skips any field not marked @Expose, so this also
        // checks that the nested route fields down to lng carry the annotation.
        NavigationResult route = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"routes\":[{\"bounds\":{\"northeast\":{\"lat\":32.7,\"lng\":-96.8}}}]}", NavigationResult.class);
        assertEquals(-96.8, route.getRoutes().get(0).getBounds().getNortheast().getLng(), 0.001);

        // Push packets are read the way PushHandler reads them: only exposed fields.
        S5 push = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"packet_type\":\"S5\",\"res\":[{\"tid\":\"t9\",\"name\":\"2 Oak St\",\"latitude\":113400000,"
                        + "\"last_stop\":{\"name\":\"3 Pine St\",\"begin_time\":100}}]}", S5.class);
        S5.Action action = push.getActions().get(0);
        assertEquals("2 Oak St", action.getAddress());
        assertEquals(113400000L, (long) action.getLatitude());
        // The nested last_stop object becomes getStopInfo(), and its name key maps to getAddress()
        // just as it does on the action itself.
        assertEquals("3 Pine St", action.getStopInfo().getAddress());
    }

    @Test
    public void addedTerminalWithoutOwnerFieldIsStoredAsOwn() {
        TerminalStore store = new TerminalStore();
        // loadUser fills the new store from the saved user before the S3 packet is applied.
        store.loadUser(RuntimeEnvironment.getApplication());
        // The S3 entry has optype 1 and no owner key, and the store must give it owner 0.
        store.applyTerminalAddRemove(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"packet_type\":\"S3\",\"res\":[{\"tid\":\"t7\",\"sn\":\"700\",\"optype\":1}]}", S3.class));
        assertEquals(0, store.getTerminal("t7").getOwner());
    }

    @Test
    public void storeFillsAPoiNoteFromItsQueryAndCopiesAnEmergency() {
        TerminalStore store = new TerminalStore();
        store.putPoi(new Gson().fromJson("{\"id\":4,\"name\":\"Depot\",\"address\":\"1 Elm St\"}", LastinfoResult.Poi.class));
        // mergePoiResult updates the POI already stored under id 4 from a query result, so the
        // note that only the query carries ends up on the stored POI.
        store.mergePoiResult(new Gson().fromJson("{\"id\":4,\"name\":\"Depot\",\"address\":\"1 Elm St\",\"note\":\"Gate 2\"}",
                PoiQueryResult.Poi.class));
        assertEquals("Gate 2", store.getPoi(4).getNote());

        LastinfoResult.Terminal.Emergency emergency = new LastinfoResult.Terminal.Emergency();
        emergency.status = 1;
        // The clone must carry over the status value set on the original.
        assertEquals(1, emergency.clone().status);
    }

    @Test
    public void decodeUriClosesTheStream() {
        // A one-element array lets the anonymous stream subclass set the flag from inside close(),
        // since captured locals must be effectively final.
        boolean[] closed = {false};
        Uri uri = Uri.parse("content://media/external/images/1");
        // The stream is empty, so decoding yields no image, yet the assertion requires close() to
        // run on that path too.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[0]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        AndroidUtils.decodeUri(RuntimeEnvironment.getApplication(), uri);
        assertTrue(closed[0]);
    }

    @Test
    public void serverCallsEndAfterTheirResultAndReportARefusalAfterRelogin() {
        Activity activity = StubEnv.signIn();
        // The GPS switch call binds its status into the path (Retrofit checks this when the call is made).
        ApiClientProvider.getApiService().setGps("860001", 1);
        List<String> events = new ArrayList<>();
        // The callback records its events. After both are seen, the list must read exactly success
        // then end, so onSuccess comes before onEnd.
        LocationUtils.geocode(activity, 32.78, -96.8, new ApiCallback<GeocodeResult>(activity, false) {
            @Override
            public void onSuccess(GeocodeResult data) {
                events.add("success");
            }

            @Override
            public void onEnd() {
                events.add("end");
            }
        });
        StubEnv.waitFor(() -> events.contains("success") && events.contains("end"));
        assertEquals("[success, end]", events.toString());

        // The server still answers 401 after the one re-login and retry.
        new ApiRequest<CommonResult>(activity) {
            @Override
            protected Observable<CommonResult> createCall() {
                return Observable.just(new Gson().fromJson("{\"status\":401}", CommonResult.class));
            }
        }.execute(new ApiCallback<CommonResult>(activity, false) {
            @Override
            public void onSuccess(CommonResult data) {
            }

            @Override
            public void onError(String msg) {
                events.add(msg);
            }
        });
        // Waits for a third entry, the message passed to onError, after success and end. Its text
        // is not checked.
        StubEnv.waitFor(() -> events.size() > 2);
    }

    @Test
    public void cancelledSignInStartsNoSteps() throws InterruptedException {
        // A bare Activity, not the main screen, is enough to host the sign-in dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SyncManager(activity, "newbie@example.com", "secret456", null).start();
        // Cancelling the latest dialog right after start() is the action under test.
        ShadowDialog.getLatestDialog().cancel();
        // About 1.5 s of real time in total. Between sleeps, waitFor with an always-true condition
        // gives StubEnv a chance to run pending work.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(500);
            StubEnv.waitFor(() -> true);
        }
        // The store's account must differ from the one passed to SyncManager, so the cancelled
        // sign-in wrote no user.
        assertNotEquals("newbie@example.com", TerminalStoreProvider.getInstance(activity).getUserInfo().getAccount());
    }
}
