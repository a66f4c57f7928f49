// Stand-in for PersistentCookieJar's cookie cache: the jar's cookies in memory, one per name, domain
// and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {
    /**
     * A bare public map here, unlike the library's CookieCache methods.
     */
    public final Map<String, Cookie> cookies = new LinkedHashMap<>();
}
