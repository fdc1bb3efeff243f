/*
 * Retrofit interface for two GET requests that return RxJava Singles: the uuid fills the path of
 * both, and the walkthrough request also sends the app version as the app-version query parameter.
 */
package g.t.a.m.campaign.api;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;

import app.message.model.banner.BannerPayload;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CampaignApi {

    @GET("campaign-backend/campaign/ANDROID/get-banners/{uuid}")
    Single<List<BannerPayload>> getBanners(@Path("uuid") String uuid);

    @GET("campaign-backend/campaign/get-walkthrough/{uuid}")
    Single<WalkthroughResponse> getWalkthrough(@Path("uuid") String uuid,
                                               @Query("app-version") String appVersion);
}
