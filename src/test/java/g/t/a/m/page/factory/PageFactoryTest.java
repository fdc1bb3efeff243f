/*
 * Parses page JSON built by the Campaigns helpers into typed pages, chosen by template name, and
 * checks the validation that refuses broken fields with a ValidationException. The walkthrough
 * test sends a response through a Parcel and reads its page items back. check() breaks one field
 * of an otherwise valid page and returns the error message, or "valid". The banner tests cover
 * messages whose header fields must match, and banners rebuilt from flat push data.
 */
package g.t.a.m.page.factory;

import static app.events.Campaigns.banner;
import static app.events.Campaigns.message;
import static app.events.Campaigns.page;
import static app.events.Campaigns.parse;
import static app.events.Campaigns.walkthrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ColorAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextAtopPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextBelowPage;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.events.Campaigns;
import app.message.error.ValidationException;
import app.message.model.banner.BannerMessage;
import app.message.model.option.Alignment;

/** Page JSON parsed and checked into typed pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageFactoryTest {

    @Test
    public void aWalkthroughsPagesAreTypedByTemplateAndSurviveAParcel() {
        // With its alignment removed, the close button defaults to RIGHT, as asserted below.
        JsonObject noAlignment = page("image_as_background", 1);
        noAlignment.getAsJsonObject("close_button").remove("alignment");
        // "video" is not a known page template, so its page is skipped and the four items that
        // remain shift the later indexes down.
        WalkthroughResponse response = parse(walkthrough("tour", true, page("color_as_background", 0), noAlignment,
                page("image_with_text_atop", 2), page("video", 3), page("image_with_text_below", 4)), WalkthroughResponse.class);

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // The read must start at the beginning; without rewinding to position 0 the read would
        // begin at the end of the written data.
        parcel.setDataPosition(0);
        List<PageItem> items = WalkthroughResponse.CREATOR.createFromParcel(parcel).getPageItems();

        assertEquals("the unknown type is skipped", 4, items.size());
        assertTrue(items.get(0).getPage() instanceof ColorAsBackgroundPage);
        assertTrue(items.get(1).getPage() instanceof ImageAsBackgroundPage);
        assertTrue(items.get(2).getPage() instanceof ImageTextAtopPage);
        assertTrue(items.get(3).getPage() instanceof ImageTextBelowPage);
        assertEquals("Page 0", ((ColorAsBackgroundPage) items.get(0).getPage()).getHeader().getText());
        // Item 3 is the page with index 4, because the video page was dropped.
        assertEquals("About page 4", ((ImageTextBelowPage) items.get(3).getPage()).getDescription().getText());
        assertEquals(Alignment.RIGHT, items.get(1).getPage().getCloseButton().getAlignment());
        assertEquals("renrevel://page/2", items.get(2).getPage().getAction().getItem());
    }

    /** The message each broken page gives, or "valid". */
    static String check(String type, String element, String field, Object value) {
        JsonObject page = page(type, 0);
        if (value instanceof Number) page.getAsJsonObject(element).addProperty(field, (Number) value);
        else if (value instanceof Boolean) page.getAsJsonObject(element).addProperty(field, (Boolean) value);
        else page.getAsJsonObject(element).addProperty(field, (String) value);
        try {
            // An anonymous subclass gives a PageFactory instance to call createPage on.
            new PageFactory() {}.createPage(parse(page, NetGenericPageData.class));
            return "valid";
        } catch (ValidationException e) {
            return e.getMessage();
        }
    }

    @Test
    public void brokenElementsAreRefusedNamingTheField() {
        // Messages name the model field, not the JSON key: the background's "color" is reported as
        // backgroundColor. A short "#FFF", alpha 1.5 and a text colour with alpha "#80FFFFFF" are
        // refused, and a size of 0 fails with the "cannot be negative" message.
        assertEquals("Field \"backgroundColor\" has invalid value.", check("color_as_background", "background", "color", "#FFF"));
        assertEquals("Field \"backgroundAlpha\" has invalid value.", check("color_as_background", "background", "alpha", 1.5));
        assertEquals("Field \"textColor\" has invalid value.", check("image_with_text_atop", "header", "color", "#80FFFFFF"));
        assertEquals("Field \"textSize\" cannot be negative.", check("image_with_text_below", "description", "size", 0));
        assertEquals("Field \"cornerRadius\" cannot be negative.", check("color_as_background", "button", "corner_radius", -1));
        // Switching the action type to OPEN_URL makes the page's existing link item fail
        // validation.
        assertEquals("Field \"item\" has invalid value.", check("color_as_background", "action", "type", "OPEN_URL"));
        assertEquals("Field \"url\" cannot be null or empty.", check("image_as_background", "image", "url", null));
        // A disabled button skips the colour checks.
        assertEquals("a disabled button needs no colours", "valid", check("color_as_background", "button", "is_enabled", false));
        try {
            // Image data passed to the colour page's own create is refused, and the message names
            // the type in upper case.
            ColorAsBackgroundPage.create(parse(page("image_as_background", 0), NetGenericPageData.class));
            fail();
        } catch (ValidationException e) {
            assertEquals("Unexpected type \"IMAGE_AS_BACKGROUND\", for element color_as_background.", e.getMessage());
        }
    }

    @Test
    public void aBannerMessageIsTheSdksTemplateBannerWithAKnownPage() throws Exception {
        JsonObject banner = banner("b1", "Play", 5, page("color_as_background", 0));
        BannerMessage valid = parse(message("ixlera", banner), BannerMessage.class);
        valid.validate();
        assertTrue(valid.getContent().toPageItem().getPage() instanceof ColorAsBackgroundPage);
        // The header's issuer must be "ixlera"; any other issuer makes the message invalid.
        assertFalse(parse(message("other", banner), BannerMessage.class).isValid());
        // contentType and messageType are given each other's values, and the message is refused.
        JsonObject crossed = message("ixlera", banner);
        crossed.addProperty("contentType", "template-banner");
        crossed.addProperty("messageType", "static-content");
        assertFalse("each header field is read under its own name", parse(crossed, BannerMessage.class).isValid());

        // A banner whose page has an unknown template yields no page item.
        TemplateBanner unknown = parse(banner("b2", "Play", 5, page("video", 0)), TemplateBanner.class);
        assertNull(unknown.toPageItem());
    }

    @Test
    public void aBannerFromPushDataCarriesItsHeaderAndIsNullWhenInvalid() {
        Map<String, String> data = new HashMap<>();
        // Push data is a flat string map: primitives keep their string value, and objects and
        // arrays become JSON text that create() parses back.
        for (Map.Entry<String, JsonElement> entry : message("ixlera", banner("b1", "Play", 5, page("color_as_background", 0))).entrySet()) {
            data.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
        }
        assertEquals("b1", BannerMessage.create(data, Campaigns.GSON).getContent().getCampaign().getHashId());
        data.put("issuer", "other");
        // An invalid issuer makes create() return null instead of throwing.
        assertNull(BannerMessage.create(data, Campaigns.GSON));
        assertNull(TemplateBanner.fromJson(banner("b2", "Play", 5, page("video", 0)).toString(), Campaigns.GSON));
    }}
