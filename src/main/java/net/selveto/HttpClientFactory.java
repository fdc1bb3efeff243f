/*
 * Builds the OkHttp clients and Retrofit instances that ServiceCall uses. A lazily created shared
 * factory holds one interceptor list, built once from the session store. createRetrofit wraps a
 * new pinned OkHttpClient around that same list on every call, converting bodies with
 * DefaultApiConfig's Gson and adapting calls to RxJava 2 types.
 */
package net.selveto;

import app.account.session.SessionStore;
import app.account.SessionStoreProvider;
import app.sdk.AppSdk;
import app.sdk.config.ApiConfig;
import app.sdk.config.DefaultApiConfig;
import net.landevex.AuthInterceptor;
import net.landevex.MobileInfoInterceptor;
import vendor.mobile.sdk.util.links.DeepLinks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClientFactory implements ServiceFactory {

    /**
     * Created on the first getInstance call and reused by later ones; a value assigned here
     * directly replaces the factory every later ServiceCall gets.
     */
    public static ServiceFactory instance;

    public final List<Interceptor> interceptors;

    public HttpClientFactory(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Order matters: OkHttp runs application interceptors in insertion order. Auth headers are
     * added first, then Mobile-Info, and in debug builds the BODY-level logger runs last and sees
     * the request with both already set.
     */
    public static List<Interceptor> createInterceptors(SessionStore sessionStore) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(
                new AuthInterceptor(
                        sessionStore,
                        DefaultApiConfig.getInstance().getApiVersion(),
                        AppSdk.getApplicationId()));
        interceptors.add(new MobileInfoInterceptor());

        if (AppSdk.isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptors.add(loggingInterceptor);
        }
        return interceptors;
    }

    /**
     * The SessionStore is fetched only on first use; later calls return the cached factory even if
     * the provider's store changes.
     */
    public static ServiceFactory getInstance() {
        if (instance == null) {
            instance =
                    new HttpClientFactory(
                            HttpClientFactory.createInterceptors(SessionStoreProvider.getSessionStore()));
        }
        return instance;
    }

    @Override
    public Retrofit createRetrofit(ApiConfig apiConfig) {
        OkHttpClient client = createOkHttpClient(apiConfig);
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(apiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(DefaultApiConfig.getInstance().getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public final CertificatePinner createCertificatePinner() {
        List<String> shaList = AppSdk.settings.pinning.getPins();
        CertificatePinner.Builder pinBuilder = new CertificatePinner.Builder();

        // The choice follows DefaultApiConfig's base URL, not the apiConfig passed to
        // createOkHttpClient. When the URL is exactly one of these two strings, including the
        // trailing slash, the built-in pins are used and the settings list is ignored.
        if (DefaultApiConfig.getInstance()
                        .getBaseUrl()
                        .equals("https://api.vendor.example/")
                || DefaultApiConfig.getInstance()
                        .getBaseUrl()
                        .equals("https://api.vendor-alt.example/")) {

            // Several pins per host are accepted, and OkHttp passes the handshake if any one of
            // them matches a certificate in the chain. Pins for the second host are added as well,
            // so one pinner serves either base URL.
            pinBuilder.add("api.vendor.example", "sha256/MyerC+GCAGg/R7Fi9zpAItZ/JI9ZDHWH2IZvxnZGS1Y=");
            pinBuilder.add("api.vendor.example", "sha256/T0nc5C6ln/VeABpATkq5Kem7+6oUP6z7/vzBV2L9nHs=");
            pinBuilder.add("api.vendor.example", "sha256/poB6UDJ96dQZPltRFqcJPwbMmNXHWUQok7ems6bv20A=");
            pinBuilder.add("api.vendor.example", "sha256/07oiLyivM7OtcJ+h0Bln7AvCLVSTUK6TnImv4U+/7MI=");
            pinBuilder.add(
                    "api.vendor.example", "sha256/nWD1NnlRezS0Aqu4QIjblBYaxhtYS+SucQrZD7O97B0=");
            pinBuilder.add(
                    "api.vendor.example", "sha256/lriOyu9WY2pZOhiv3ShAIGJDigKdS+nKI6f/1clsAec=");
            pinBuilder.add("api.vendor-alt.example", "sha256/T0nc5C6ln/VeABpATkq5Kem7+6oUP6z7/vzBV2L9nHs=");
            pinBuilder.add(
                    "api.vendor-alt.example", "sha256/nWD1NnlRezS0Aqu4QIjblBYaxhtYS+SucQrZD7O97B0=");
            pinBuilder.add(
                    "api.vendor-alt.example", "sha256/lriOyu9WY2pZOhiv3ShAIGJDigKdS+nKI6f/1clsAec=");

        } else {
            // Every configured pin is bound to the host parsed from the base URL. An empty list
            // adds no pins, and OkHttp then pins nothing for that host.
            for (String sha : shaList) {
                pinBuilder.add(
                        DeepLinks.getHost(DefaultApiConfig.getInstance().getBaseUrl()),
                        sha);
            }
        }
        return pinBuilder.build();
    }

    public final OkHttpClient createOkHttpClient(ApiConfig apiConfig) {
        // A new pinner and client are built on each call; only the interceptor list is shared
        // between clients.
        CertificatePinner certificatePinner = createCertificatePinner();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.connectTimeout(apiConfig.getConnectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(apiConfig.getWriteTimeout(), TimeUnit.SECONDS)
                .connectTimeout(apiConfig.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(apiConfig.getCacheDuration(), TimeUnit.SECONDS)
                .certificatePinner(certificatePinner)
                .build();
    }
}
