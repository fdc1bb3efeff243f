/*
 * Persistent store for the banner list, the ids of banners already shown and one walkthrough id,
 * each kept and cleared separately.
 */
package lib.engage.sdk.injector.storage;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import java.util.List;

public interface BannerStorage {

    List<TemplateBanner> getBanners();

    void saveBanners(List<TemplateBanner> banners);

    void addBanner(TemplateBanner banner);

    void clearBanners();

    void markDisplayed(String uuid);

    boolean isDisplayed(String uuid);

    void clearDisplayedBanners();

    String getWalkthroughId();

    void setWalkthroughId(String id);

    void clearWalkthroughId();
}
