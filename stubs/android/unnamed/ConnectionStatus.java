// Stand-in (stubs/android) for Google Play services class ConnectionResult; not the real library.
package unnamed;

/**
 * Stand-in for Google's {@code ConnectionResult}: handed to
 * {@link ApiClient.ConnectionFailedListener} when the client cannot connect (here: the device has
 * no location service).
 */
public class ConnectionStatus {

    /**
     * Carries no error code or resolution, unlike Google's ConnectionResult.
     */
    ConnectionStatus() {
    }
}
