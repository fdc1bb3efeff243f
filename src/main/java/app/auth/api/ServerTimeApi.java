/*
 * Retrofit service with one GET that fetches server time as a Single.
 */
package app.auth.api;

import api.model.response.ServerTimeResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface ServerTimeApi {

    @GET("v4/server/time")
    Single<ServerTimeResponse> getServerTime();
}
