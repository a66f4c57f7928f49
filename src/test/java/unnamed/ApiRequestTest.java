package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import us.quarevel.client.StubEnv;
import us.quarevel.client.net.result.CommonResult;

/** The rules every server call rests on: success, a refused call, and a lost session. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private StubServer server;
    private Activity activity;
    private final List<Object> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubEnv.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T> ApiCallback<T> recorder() {
        return new ApiCallback<T>(activity, false) {
            @Override
            public void onSuccess(T data) {
                results.add(data);
            }

            @Override
            public void onError(String msg) {
                errors.add(msg);
            }
        };
    }

    private void login(String password) {
        LoginRequest login = new LoginRequest(activity);
        login.setUsername("driver@example.com");
        login.setPassword(password);
        login.execute(recorder());
        StubEnv.waitFor(() -> results.size() + errors.size() > 0);
    }

    @Test
    public void successfulRequestDeliversParsedDataAndStoresTrackers() {
        login("secret123");
        results.clear();
        new TrackersRequest(activity).execute(this.<JSONObject>recorder());
        StubEnv.waitFor(() -> results.size() + errors.size() > 0);

        assertEquals(0, errors.size());
        assertEquals("Truck 1", TerminalStoreProvider.getInstance(activity).getTerminal("860001").getName());
    }

    @Test
    public void refusedCallReportsTheServersMessage() {
        login("wrong-password");

        assertEquals(0, results.size());
        assertEquals("Wrong account or password", errors.get(0));
    }

    @Test
    public void lostSessionLogsInAgainWithStoredAccountAndRepeatsOnce() {
        TerminalStore store = TerminalStoreProvider.getInstance(activity);
        UserInfo info = store.getUserInfo();
        info.setAccount("driver@example.com");
        info.setPassword("secret123");
        store.updateUserInfo(info);
        server.dropSessions();

        new GetProfileRequest(activity).execute(this.<CommonResult>recorder());
        StubEnv.waitFor(() -> results.size() + errors.size() > 0);

        assertEquals(0, errors.size());
        assertEquals(1, results.size());
        assertEquals("Dana", ((CommonResult) results.get(0)).getJsonObject().get("first_name").getAsString());
    }
}
