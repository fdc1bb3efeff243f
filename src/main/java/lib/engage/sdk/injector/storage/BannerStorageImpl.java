/*
 * Keeps banner state in the inherited preferences under three separate keys: the banner list and
 * the displayed ids as Gson JSON arrays, and the walkthrough id as a plain string. Each list
 * change reads the stored JSON, edits it in memory and writes it back with apply. Clearing one key
 * leaves the others in place, so displayed marks outlive clearBanners.
 */
package lib.engage.sdk.injector.storage;

import app.cache.settings.SettingsHolder;

import com.google.gson.reflect.TypeToken;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerStorageImpl extends SettingsHolder implements BannerStorage {

    private static BannerStorage instance;

    public static BannerStorage getInstance() {
        if (instance == null) {
            instance = new BannerStorageImpl();
        }
        return instance;
    }

    @Override
    public List<TemplateBanner> getBanners() {
        // The TypeToken keeps the generic element type, so Gson builds TemplateBanner objects
        // rather than maps.
        Type listType = new TypeToken<ArrayList<TemplateBanner>>() {}.getType();
        List<TemplateBanner> result = gson.fromJson(prefs.getString("ixlera_banners", ""), listType);
        // A null parse result becomes a new empty list, so the caller and addBanner can always
        // append to it.
        return result != null ? result : new ArrayList<TemplateBanner>();
    }

    @Override
    public void saveBanners(List<TemplateBanner> banners) {
        prefs.edit().putString("ixlera_banners", gson.toJson(banners)).apply();
    }

    @Override
    public void addBanner(TemplateBanner banner) {
        List<TemplateBanner> banners = getBanners();
        // There is no duplicate check, so adding the same banner twice stores it twice.
        banners.add(banner);
        saveBanners(banners);
    }

    @Override
    public void clearBanners() {
        prefs.edit().remove("ixlera_banners").apply();
    }

    @Override
    public void markDisplayed(String uuid) {
        List<String> displayed = getDisplayedIds();
        // Each id is stored once; marking the same uuid again writes nothing.
        if (!displayed.contains(uuid)) {
            displayed.add(uuid);
            prefs.edit().putString("displayed_ixlera_banners", gson.toJson(displayed)).apply();
        }
    }

    private List<String> getDisplayedIds() {
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        List<String> result = gson.fromJson(prefs.getString("displayed_ixlera_banners", "[]"), listType);
        return result != null ? result : new ArrayList<String>();
    }

    @Override
    public boolean isDisplayed(String uuid) {
        return getDisplayedIds().contains(uuid);
    }

    @Override
    public void clearDisplayedBanners() {
        prefs.edit().remove("displayed_ixlera_banners").apply();
    }

    @Override
    public String getWalkthroughId() {
        // Returns null when no id has been set or after clearWalkthroughId.
        return prefs.getString("walkthrough_id", null);
    }

    @Override
    public void setWalkthroughId(String id) {
        prefs.edit().putString("walkthrough_id", id).apply();
    }

    @Override
    public void clearWalkthroughId() {
        prefs.edit().remove("walkthrough_id").apply();
    }
}
