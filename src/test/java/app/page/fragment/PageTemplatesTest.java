/*
 * Shows each of the four page templates in a banner activity and checks both its views and the
 * pixels actually drawn. Native graphics mode makes that drawing real. setUp serves a small solid
 * red PNG from a local MockWebServer, which each image template loads asynchronously. pixel
 * renders a laid-out view into a bitmap to read one color. Which checks apply depends on the
 * template: image color near the top, background color at the bottom, header and description only
 * where the template has texts.
 */
package app.page.fragment;

import static app.events.Campaigns.banner;
import static app.events.Campaigns.page;
import static app.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.push.BannerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import app.sdk.SdkTestSupport;
import lib.engage.sdk.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The four page templates as a banner shows them: their views and pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTemplatesTest extends SdkTestSupport.Started {

    /**
     * A fresh server for each test, started in setUp and shut down in stop.
     */
    final MockWebServer images = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // A 4x4 bitmap filled red and compressed losslessly to PNG, so the loaded image reads back
        // exactly Color.RED.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Three responses, one for each template that loads an image.
        for (int i = 0; i < 3; i++) images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        images.start();
    }

    @After
    public void stop() throws Exception {
        images.shutdown();
    }

    /**
     * Draws the view into a bitmap of its own size, so the view must already be laid out with a
     * non-zero width and height.
     */
    static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void eachTemplateShowsItsBackgroundTextsButtonCloseButtonAndImage() throws Exception {
        for (String type : new String[] {"color_as_background", "image_as_background", "image_with_text_atop", "image_with_text_below"}) {
            JsonObject page = page(type, 0);
            // Each template's image URL points at the local server, with one path per template.
            page.getAsJsonObject("image").addProperty("url", images.url("/" + type + ".png").toString());
            // Only image_with_text_atop asks for the close button on the right, which must become
            // END gravity; the others ask for LEFT, which must become START.
            page.getAsJsonObject("close_button").addProperty("alignment", type.contains("atop") ? "RIGHT" : "LEFT");
            BannerActivity activity = BannerActivityTest.show(banner("b", "Play", 0, page));
            View root = activity.findViewById(R.id.root);

            if (!type.equals("color_as_background")) {
                ImageView image = activity.findViewById(R.id.image);
                // The image arrives asynchronously, so pixels are read only once its
                // BitmapDrawable is set.
                await(() -> image.getDrawable() instanceof BitmapDrawable);
                // One pixel in from the left, a quarter of the way down, must show the red image.
                assertEquals(type, Color.RED, pixel(root, 1, root.getHeight() / 4));
            }
            if (type.equals("color_as_background") || type.equals("image_with_text_below"))
                assertEquals(type, Color.BLUE, pixel(root, 1, root.getHeight() - 2));
            ImageView close = activity.findViewById(R.id.close_button);
            assertEquals(type, type.contains("atop") ? Gravity.END : Gravity.START, ((FrameLayout.LayoutParams) close.getLayoutParams()).gravity);
            Button button = activity.findViewById(R.id.button);
            assertEquals("Go", button.getText().toString());
            assertEquals(Color.BLACK, button.getCurrentTextColor());
            // Reads the button's own drawing rather than the root's, so green here is the button
            // background at mid height.
            assertEquals(type, Color.GREEN, pixel(button, 2, button.getHeight() / 2));
            if (!type.equals("image_as_background")) {
                TextView header = activity.findViewById(R.id.header);
                TextView description = activity.findViewById(R.id.description);
                assertEquals("Page 0", header.getText().toString());
                assertEquals(Color.WHITE, header.getCurrentTextColor());
                // The expected header size is 20sp converted to pixels with the activity's display
                // metrics.
                assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()), header.getTextSize(), 0.01);
                assertEquals(0.5f, description.getAlpha(), 0.001);
            }
            assertTrue(type, activity.findViewById(R.id.close_button).isShown());
        }
    }
}
