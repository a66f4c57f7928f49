// Stand-in for PersistentCookieJar (JitPack only, not on Maven Central): an OkHttp cookie jar. Every
// cookie is held in memory (SetCookieCache); those with an expiry date are also written to
// SharedPreferences (SharedPrefsCookiePersistor), so they outlive the process.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements ClearableCookieJar {

    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.cookies.putAll(persistor.load());
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            cache.cookies.put(key(cookie), cookie);
            if (cookie.persistent()) {
                persistor.save(key(cookie), cookie);
            } else {
                persistor.remove(key(cookie));
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> sent = new ArrayList<>();
        for (Cookie cookie : cache.cookies.values()) {
            // Expired cookies are skipped but left in the cache and in SharedPreferences here,
            // whereas the library's jar deletes them from both when it meets them.
            if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                sent.add(cookie);
            }
        }
        return sent;
    }

    /** Forgets the cookies that live only as long as the session. */
    @Override
    public synchronized void clearSession() {
        cache.cookies.clear();
        cache.cookies.putAll(persistor.load());
    }

    @Override
    public synchronized void clear() {
        cache.cookies.clear();
        persistor.clear();
    }
}
