// Stand-in for PersistentCookieJar's cookie store: each lasting cookie as the text of its Set-Cookie
// header, with the address it came for, in the app's SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("cookie_jar", Context.MODE_PRIVATE);
    }

    public Map<String, Cookie> load() {
        Map<String, Cookie> cookies = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] urlAndHeader = String.valueOf(entry.getValue()).split("\n", 2);
            HttpUrl url = HttpUrl.parse(urlAndHeader[0]);
            Cookie cookie = url == null || urlAndHeader.length < 2 ? null : Cookie.parse(url, urlAndHeader[1]);
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
        return cookies;
    }

    public void save(String key, Cookie cookie) {
        String url = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
        // Stored as address, newline and Set-Cookie text here, not in the library's own encoded
        // form; load() splits it back at the first newline.
        prefs.edit().putString(key, url + "\n" + cookie).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
