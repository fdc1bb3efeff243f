/*
 * Checks that the factory's colour list gives the first colour to the activated state and the
 * second otherwise, and that the app's own string resources load under Robolectric.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorStateListFactoryTest {
    @Test
    public void activatedStateTakesActiveColourAndTheResourcePackageLoads() {
        ColorStateList list = ColorStateListFactory.INSTANCE.createStateColorList(Color.RED, Color.GRAY);
        assertEquals(Color.RED, list.getColorForState(new int[] {android.R.attr.state_activated}, 0));
        // A pressed state alone is not activated, so it gets the grey entry.
        assertEquals(Color.GRAY, list.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
        assertEquals("Renrevel", RuntimeEnvironment.getApplication().getString(com.renrevel.R.string.app_name));
    }
}
