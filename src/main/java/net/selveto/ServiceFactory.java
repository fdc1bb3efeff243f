/*
 * Contract for building a Retrofit instance from an ApiConfig, implemented by HttpClientFactory.
 */
package net.selveto;

import app.sdk.config.ApiConfig;

import retrofit2.Retrofit;

public interface ServiceFactory {

    Retrofit createRetrofit(ApiConfig apiConfig);
}
