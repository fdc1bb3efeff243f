/* Stand-in for androidx.mediarouter's MediaRouteButton: the Cast button, showing its indicator drawable. */
package androidx.mediarouter.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton here; androidx's class extends View.
 */
public class MediaRouteButton extends ImageButton {
    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemoteIndicatorDrawable(Drawable remoteIndicatorDrawable) {
        setImageDrawable(remoteIndicatorDrawable);
    }
}
