/*
 * Drives the account screens under Robolectric the way a user would. Small helpers type into
 * fields, tap only visible views, read a field's error text by reflection and read the message of
 * the latest showing dialog. Before each test, StubEnv.setUp returns the stub server, which is
 * kept in server so a test can read the requests it recorded or drop its sessions. The login tests
 * check what login leaves in the terminal store and which service and activity it starts. The
 * other tests cover validation errors, the reset mail, registration and a session renewed behind
 * the states list.
 */
package us.quarevel.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;
import unnamed.StateDao;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.UserInfo;
import us.quarevel.client.R;
import us.quarevel.client.StubEnv;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.SocketIoService;

/** Account jobs as a user runs them: log in, wrong input, forgotten password, register, session renewal. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Replaced before every test; tests read its recorded reset requests and registrations, or
     * drop its sessions.
     */
    private StubServer server;
    /**
     * The Robolectric application context, used to build intents and to reach the terminal store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StubEnv.setUp();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and clickable when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        // Focus is requested first so the field holds focus when its text changes, as it does when
        // a user types.
        screen.findViewById(field).requestFocus();
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        // Fails the test when the view is not shown, because performClick alone would also click a
        // view the user could not see.
        assertTrue(screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
    }

    private static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        // Validation, the request and any dialog all follow from this click.
        tap(login, R.id.btn_login);
    }

    private static Object error(Activity screen, int field) {
        // Reads the view's private errorText field by reflection; ReflectionHelpers throws if the
        // view's class has no such field.
        return ReflectionHelpers.getField(screen.findViewById(field), "errorText");
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when the latest one is dismissed, or when it has no
        // dialog_message view, so callers can poll until the wanted text appears.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void logInLoadsTheAccountThenStartsPushAndMainScreen() {
        // Left by an account signed in before in this process: 860009 is not the new account's.
        TerminalStore store = TerminalStoreProvider.getInstance(app);
        // Seeds two terminals, a trace for 860009 and an empty POI list. After login, 860009 must
        // be gone from both terminals and traces, and 860001 must carry the server's name instead
        // of "old".
        store.replaceTerminals(app, Arrays.asList(new Gson().fromJson("[{\"id\":\"860001\",\"alias\":\"old\"},"
                + "{\"id\":\"860009\",\"alias\":\"Other\"}]", LastinfoResult.Terminal[].class)));
        store.startTrace("860009");
        store.replacePois(app, new ArrayList<>());
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));

        logIn(login, "driver@example.com", "secret123");
        // Waits until the login screen finishes, so the service and activity starts below have
        // been recorded.
        StubEnv.waitFor(login::isFinishing);

        // getNextStartedService and getNextStartedActivity each take the oldest recorded start, so
        // the push service is checked and then the main screen.
        assertEquals(SocketIoService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("data"));
        assertEquals("Truck 1", store.getTerminal("860001").getName());
        assertEquals("Shared Trailer", store.getTerminal("860003").getName());
        assertFalse(store.hasTerminal("860009") || store.hasTrace("860009"));
        assertEquals("Depot", store.getPoi(1).getName());
        assertEquals("Dana", store.getUserInfo().getName());
    }

    @Test
    public void restartedAppFillsTheAccountFromTheDatabase() {
        // Makes the Google packages appear installed before the main screen is built from the
        // login's intent below.
        StubEnv.installGooglePackages();
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        logIn(login, "driver@example.com", "secret123");
        StubEnv.waitFor(login::isFinishing);
        // The account, with the units the user chose, reaches the database when the main screen
        // pauses (MainActivity.onPause).
        TerminalStoreProvider.getInstance(app).setUnits(1);
        // The units are set just before this pause, so the value the restarted store must return
        // is 1.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().pause();

        // The app restarts: a new process has no in-memory store and loads the stored user.
        ReflectionHelpers.setStaticField(TerminalStoreProvider.class, "store", null);
        // With the provider's static store cleared, this screen starts without the in-memory
        // account, so the account field and the store must be filled from what the pause wrote.
        LoginActivity restarted = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertEquals("driver@example.com", ((TextView) restarted.findViewById(R.id.et_account)).getText().toString());
        TerminalStore store = TerminalStoreProvider.getInstance(restarted);
        assertEquals("Dana", store.getUserInfo().getName());
        assertEquals(1, store.getUnits());
    }

    @Test
    public void wrongInputShowsWhyAndStaysOnLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // An account without '@' is refused with the account-format error; a five-character
        // password is then refused with the password-format error, and no dialog appears for
        // either.
        logIn(login, "driver", "secret123");
        assertEquals(login.getText(R.string.invalid_account_format), error(login, R.id.et_account));
        logIn(login, "driver@example.com", "12345");
        assertEquals(login.getText(R.string.invalid_password_format), error(login, R.id.et_password));
        assertNull(ShadowDialog.getLatestDialog());

        // A well-formed login with the wrong password shows its refusal as literal dialog text;
        // confirming dismisses the dialog before the next try.
        logIn(login, "driver@example.com", "wrong-password");
        StubEnv.waitFor(() -> "Wrong account or password".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // This account logs in but has no trackers, so it gets the no-tracker dialog, and login
        // neither finishes nor starts another activity.
        logIn(login, "newbie@example.com", "secret456");
        StubEnv.waitFor(() -> login.getString(R.string.not_found_any_tracker).equals(dialogText()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        tap(login, R.id.tv_forget_password);
        // The forgotten-password screen is built from the intent the login screen recorded, as the
        // system would start it.
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());

        // The address without a top-level part is refused with the email-format error; the full
        // address then sends the request and closes the screen.
        type(forget, R.id.et_email, "driver@example");
        tap(forget, R.id.btn_reset);
        assertEquals(forget.getText(R.string.invalid_email_address_format), error(forget, R.id.et_email));
        type(forget, R.id.et_email, "driver@example.com");
        tap(forget, R.id.btn_reset);
        StubEnv.waitFor(forget::isFinishing);

        assertEquals(forget.getString(R.string.account_reset_password_prompt), ShadowToast.getTextOfLatestToast());
        // The stub server's record of reset requests must include the full address.
        assertTrue(server.resetPasswordRequests().contains("driver@example.com"));
    }

    @Test
    public void registerSendsTheAddressAndReturnsToLogin() {
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        tap(register, R.id.view_terms);
        // The terms link opens an ACTION_VIEW intent for a web page rather than a screen of the
        // app.
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://mobile.vendor.example/Home/Terms", terms.getDataString());

        type(register, R.id.email, "new.driver");
        // Tapping error_panel submits the address here; an address without '@' is refused with
        // invalid_email_address.
        tap(register, R.id.error_panel);
        assertEquals(register.getText(R.string.invalid_email_address), error(register, R.id.email));
        type(register, R.id.email, "new.driver@example.com");
        tap(register, R.id.error_panel);
        StubEnv.waitFor(register::isFinishing);

        assertTrue(server.registrations().contains("new.driver@example.com"));
        assertEquals(register.getString(R.string.registered_successfully, "new.driver@example.com"),
                ShadowToast.getTextOfLatestToast());
        // After a successful registration the screen starts the login screen and finishes.
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostSessionIsRenewedAndTheStatesListShows() {
        TerminalStore store = TerminalStoreProvider.getInstance(app);
        UserInfo info = store.getUserInfo();
        info.setAccount("driver@example.com");
        info.setPassword("secret123");
        // The stored user gets credentials, the stored states are emptied and every server session
        // is dropped. The list can therefore fill only after the session is renewed with these
        // credentials.
        store.updateUserInfo(info);
        new StateDao(app).saveStates(new ArrayList<>());
        server.dropSessions();

        // With flag 2 the search screen lists states, as the assertions below show.
        SearchActivity search = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("flag", 2));
        ListView list = search.findViewById(R.id.list);
        // Polls until all six states are in the adapter; "Alabama" is expected first.
        StubEnv.waitFor(() -> list.getAdapter().getCount() == 6);

        assertEquals("Alabama", list.getAdapter().getItem(0).toString());
        // No dialog is showing, so the lost session never surfaced to the user.
        assertNull(dialogText());
    }
}
