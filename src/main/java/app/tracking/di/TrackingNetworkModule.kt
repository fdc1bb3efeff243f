/*
 * Builds the tracking network stack in Koin: a named OkHttpClient feeds a named Retrofit instance
 * with RxJava2 call adapters, which creates the RemoteService implementation. The qualifiers must
 * match exactly between definition and lookup.
 */
package app.tracking.di

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import tracking.remote.RemoteService
import java.util.concurrent.TimeUnit

val trackingModule = module {
    single(named("Tracking_okHTTP")) {
        // Keeps at most one idle connection, dropped after 48 idle seconds; connect, read and
        // write each time out after 30 seconds.
        OkHttpClient.Builder()
            .connectionPool(ConnectionPool(1, 48L, TimeUnit.SECONDS))
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    // The base URL is a placeholder; the service methods supply full URLs.
    single(named("Tracking_Retrofit")) {
        Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("http://base_url_not_used/")
            .client(get<OkHttpClient>(named("Tracking_okHTTP")))
            .build()
    }

    single {
        // Registered unqualified, so RemoteService is injected by type alone.
        get<Retrofit>(named("Tracking_Retrofit")).create(RemoteService::class.java)
    }
}
