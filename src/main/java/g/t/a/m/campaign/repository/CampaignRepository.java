/*
 * Declares the two campaign fetches, a walkthrough and a banner list, each as an RxJava Single
 * that takes no argument from the caller.
 */
package g.t.a.m.campaign.repository;

import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;

import app.message.model.banner.BannerPayload;

import io.reactivex.Single;

import java.util.List;

public interface CampaignRepository {

    Single<WalkthroughResponse> fetchWalkthrough();

    Single<List<BannerPayload>> fetchBanners();
}
