package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.quarevel.client.StubEnv;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.entity.S3;
import us.quarevel.client.push.entity.S5;

/** JSON field names, and a tracker added by push. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        StubEnv.setUp();
    }

    @Test
    public void gsonFieldNamesParseTrackerPoiAndPushPacket() {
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

        // Push packets are read the way PushHandler reads them: only exposed fields.
        S5 push = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"packet_type\":\"S5\",\"res\":[{\"tid\":\"t9\",\"name\":\"2 Oak St\",\"latitude\":113400000,"
                        + "\"last_stop\":{\"name\":\"3 Pine St\",\"begin_time\":100}}]}", S5.class);
        S5.Action action = push.getActions().get(0);
        assertEquals("2 Oak St", action.getAddress());
        assertEquals(113400000L, (long) action.getLatitude());
        assertEquals("3 Pine St", action.getStopInfo().getAddress());
    }

    @Test
    public void addedTerminalWithoutOwnerFieldIsStoredAsOwn() {
        TerminalStore store = new TerminalStore();
        store.loadUser(RuntimeEnvironment.getApplication());
        store.applyTerminalAddRemove(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"packet_type\":\"S3\",\"res\":[{\"tid\":\"t7\",\"sn\":\"700\",\"optype\":1}]}", S3.class));
        assertEquals(0, store.getTerminal("t7").getOwner());
    }
}
