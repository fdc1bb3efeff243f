/*
 * Wraps a Retrofit service; each construction builds a fresh Retrofit and OkHttp client from
 * apiConfig through the shared factory.
 */
package api.service;

import app.sdk.config.ApiConfig;
import net.selveto.HttpClientFactory;

public class ServiceCall<T> {

    public T service;

    public ServiceCall(ApiConfig apiConfig, Class<T> service) {
        this.service =
                HttpClientFactory.getInstance().createRetrofit(apiConfig).create(service);
    }
}
