/*
 * Builds one lazily created Retrofit instance that all API calls share, backed by an OkHttp client
 * with a cookie jar persisted in shared preferences, a User-Agent interceptor, an explicit TLS
 * socket factory and 60-second connect and read timeouts. getRetrofit does the setup on its first
 * call and returns the cached instance afterwards, so the base URL and client settings stay fixed
 * once built. getApiService creates service proxies on top of it, and createSocketFactory with
 * defaultTrustManager supply the TLS pieces the client builder takes.
 */
package unnamed;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.google.gson.GsonBuilder;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import us.quarevel.client.MyApplication;
import us.quarevel.client.net.ApiService;

public class ApiClientProvider {
    /**
     * Null until the first getRetrofit call; every later call returns this same instance.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            ClearableCookieJar cookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.getContext()));
            // Both session and persisted cookies are wiped before the client is built, so a newly
            // built client starts without cookies from an earlier run; cookies received afterwards
            // are persisted again.
            cookieJar.clearSession();
            cookieJar.clear();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().cookieJar(cookieJar);
            // 请求头使用系统的http.agent作为User-Agent
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    final Request req = chain.request();
                    final String httpUserAgent = System.getProperty("http.agent");
                    // A plain JVM has no http.agent; the header is then sent empty.
                    return chain.proceed(req.newBuilder()
                            .header("User-Agent", httpUserAgent == null ? "" : httpUserAgent)
                            .method(req.method(), req.body())
                            .build());
                }
            });
            // A null factory means the SSL context could not be set up; the builder then keeps
            // OkHttp's own default TLS settings.
            SSLSocketFactory socketFactory = createSocketFactory();
            if (socketFactory != null) {
                // OkHttp takes a trust manager alongside the factory to check certificate chains.
                clientBuilder.sslSocketFactory(socketFactory, defaultTrustManager());
            }
            OkHttpClient client = clientBuilder.connectTimeout(60L, TimeUnit.SECONDS).
                    readTimeout(60L, TimeUnit.SECONDS).build();
            // The base URL is read from CacheProvider only here, so a later change to it does not
            // reach this cached instance.
            retrofit = new Retrofit.Builder()
                    .baseUrl(CacheProvider.getApiBaseUrl(MyApplication.getContext()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    public static SSLSocketFactory createSocketFactory() {

        SSLSocketFactory SSLFactory = null;
        try {
            // 使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the provider's defaults; a failure
            // is printed and the method returns null.
            sslContext.init(null, null, new SecureRandom());
            SSLFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SSLFactory;
    }

    // The platform's default trust manager, the one the default SSL context checks against.
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Only the first trust manager is taken and cast to X509TrustManager; any failure
            // becomes an IllegalStateException that escapes getRetrofit.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 获取ApiService实例
     */
    public static ApiService getApiService() {
        // Builds a new proxy on each call, though all of them share the one Retrofit and OkHttp
        // client.
        return getRetrofit().create(ApiService.class);
    }

}
