/*
 * Callback that decides whether a banner may be shown and hears when it is presented or closed.
 * Only canShow must be implemented, and NONE allows every banner.
 */
package g.t.a.m.presentation;

import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

public abstract class BannerListener {

    public static BannerListener NONE = new BannerListener() {
        @Override
        public boolean canShow(TemplateBanner banner) {
            return true;
        }

        @Override
        public void onClosed() {}

        @Override
        public void onPresented() {}
    };

    public abstract boolean canShow(TemplateBanner banner);

    public void onClosed() {}

    public void onPresented() {}
}
