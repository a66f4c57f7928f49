// Stand-in for the PersistentCookieJar library's ClearableCookieJar (JitPack only, not on Maven Central):
// an OkHttp cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops the session cookies; the stored (persistent) ones stay. */
    void clearSession();

    /** Drops every cookie, the stored ones included. */
    void clear();
}
