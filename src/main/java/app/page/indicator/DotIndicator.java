package app.page.indicator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import lib.engage.sdk.R;
import lib.engage.sdk.core.util.ViewUtils;

public class DotIndicator extends FrameLayout {

    public final int activeColor;
    public final int inactiveColor;

    public DotIndicator(Context context, int activeColor, int inactiveColor, int size) {
        super(context);

        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;

        // size is divided by the screen density before dpToPx. For example, size 48 at density 2
        // gives sizeDp = 24.
        float sizeDp = size / getResources().getDisplayMetrics().density;
        int sizePx = (int) ViewUtils.dpToPx(sizeDp, getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx);

        // margin of a quarter of the dot size on every side
        int margin = sizePx / 4;
        // Integer division, so sizePx = 10 gives a margin of 2 on each side.
        params.setMargins(margin, margin,margin, margin);

        setLayoutParams(params);

        // A new dot plays the deselect animation at once, so it settles at inactiveColor and half size.
        playAnimation(false);
    }

    public static DotIndicator create(Context context, int activeColor, int inactiveColor, int size) {
        return new DotIndicator(context, activeColor, inactiveColor, size);
    }

    public void playAnimation(boolean selected) {
        // color
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator()
                , selected ? inactiveColor : activeColor
                , selected ? activeColor : inactiveColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The drawable is fetched and tinted again on every frame with the current blended
                // color.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ixlera_indicator);
                DrawableCompat.setTint(drawable, (int) valueAnimator.getAnimatedValue());
                setBackground(drawable);
            }
        });
        colorAnimation.setDuration(250);

        // Scales around the centre. Deselecting shrinks from 1 to 0.5, and selecting grows from 0.5
        // back to 1.
        Animation scale = new ScaleAnimation(
                selected ? 0.5f : 1, selected ? 1 : 0.5f
                , selected ? 0.5f : 1, selected ? 1 : 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        // This matches the color animation's 250 ms, so color and size change together.
        scale.setDuration(250);
        // Keeps the final scale after the animation ends. Without it the dot returns to full size.
        scale.setFillAfter(true);

        colorAnimation.start();
        startAnimation(scale);
    }
}
