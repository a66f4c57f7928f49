package unnamed;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import us.quarevel.client.MyApplication;
import us.quarevel.client.net.ApiService;

public class ApiClientProvider {
    private static adw retrofit;

    public static adw getRetrofit() {
        // Built on the first call and kept in a static field. Later calls return the same instance
        // and share its cookie jar.
        if (retrofit == null) {
            ClearableCookieJar cookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.getContext()));
            cookieJar.b();
            cookieJar.a();
            zx.a clientBuilder = new zx.a().a(cookieJar);
            // 请求头使用系统的http.agent作为User-Agent
            clientBuilder.a(new zu() {
                @Override
                public aac a(zu.a chain) throws IOException {
                    final aaa req = chain.a();
                    // Read on every request, so the header follows the property's current value.
                    final String httpUserAgent = System.getProperty("http.agent");
                    return chain.a(req.e()
                            .a("User-Agent", httpUserAgent)
                            .a(req.b(), req.d())
                            .a());
                }
            });
            // Null when the SSL context can't be created. The client is then built without this
            // socket factory.
            SSLSocketFactory socketFactory = createSocketFactory();
            if (socketFactory != null) {
                clientBuilder.a(socketFactory);
            }
            zx client = clientBuilder.a(60L, TimeUnit.SECONDS).
                    b(60L, TimeUnit.SECONDS).a();
            retrofit = new adw.a()
                    .a(CacheProvider.create(MyApplication.getContext()))
                    .a(ApiConverterFactory.create())
                    .a(adz.a(new oa().b()))
                    .a(ux.a())
                    .a(client)
                    .a();
        }
        return retrofit;
    }

    public static SSLSocketFactory createSocketFactory() {

        SSLSocketFactory SSLFactory = null;
        try {
            // 使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults, so
            // certificates are still checked against the system store.
            sslContext.init(null, null, new SecureRandom());
            SSLFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SSLFactory;
    }

    /**
     * 获取ApiService实例
     */
    public static ApiService getApiService() {
        return getRetrofit().a(ApiService.class);
    }

}
