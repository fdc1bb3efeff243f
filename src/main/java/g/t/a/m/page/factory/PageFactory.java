/*
 * Turns one generic page record into a typed page wrapped in a PageItem, choosing the page class
 * from the record's page type. Each of the four supported types has its own create method, which
 * may throw ValidationException to the caller. Any other type returns null, so callers must skip
 * null items.
 */
package g.t.a.m.page.factory;

import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ColorAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextAtopPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextBelowPage;

import app.message.error.ValidationException;

import app.sdk.util.DebugLogger;

public abstract class PageFactory {

    public PageItem createPage(NetGenericPageData pageData) throws ValidationException {
        // Switching on a null page type throws NullPointerException, so every record must carry a
        // page type.
        switch (pageData.getPageType()) {
            case COLOR_AS_BACKGROUND: {
                // If create throws ValidationException, the whole call ends and no PageItem is
                // built.
                ColorAsBackgroundPage page = ColorAsBackgroundPage.create(pageData);
                return new PageItem<ColorAsBackgroundPage>(page);
            }
            case IMAGE_AS_BACKGROUND: {
                ImageAsBackgroundPage page = ImageAsBackgroundPage.create(pageData);
                return new PageItem<ImageAsBackgroundPage>(page);
            }
            case IMAGE_TEXT_ATOP: {
                ImageTextAtopPage page = ImageTextAtopPage.create(pageData);
                return new PageItem<ImageTextAtopPage>(page);
            }
            case IMAGE_TEXT_BELOW: {
                ImageTextBelowPage page = ImageTextBelowPage.create(pageData);
                return new PageItem<ImageTextBelowPage>(page);
            }
            default: {
                // unsupported page types are logged and skipped
                DebugLogger.log("Unknown page type: " + pageData.getType());
                return null;
            }
        }
    }
}
