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

import app.sdk.core.DrawableIds;
import lib.engage.sdk.core.util.ViewUtils;

public class DotIndicator extends FrameLayout {

    public final int startColor;
    public final int endColor;

    public DotIndicator(Context context, int startColor, int endColor, int size) {
        super(context);

        this.startColor = startColor;
        this.endColor = endColor;

        // size is divided by the screen density before dpToPx. For example, size 48 at density 2
        // gives u = 24.
        float u = size / getResources().getDisplayMetrics().density;
        int s = (int) ViewUtils.dpToPx(u, getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(s, s);

        // margin of a quarter of the dot size on every side
        int p = s / 4;
        // Integer division, so s = 10 gives a margin of 2 on each side.
        params.setMargins(p, p,p, p);

        setLayoutParams(params);

        // A new dot plays the forward animation at once, so it settles at endColor and half size.
        playAnimation(false);
    }

    public static DotIndicator create(Context context, int startColor, int endColor, int size) {
        return new DotIndicator(context, startColor, endColor, size);
    }

    public void playAnimation(boolean reverse) {
        // color
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator()
                , reverse ? endColor : startColor
                , reverse ? startColor : endColor);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The drawable is fetched and tinted again on every frame with the current blended
                // color.
                Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.ixlera_indicator);
                DrawableCompat.setTint(drawable, (int) valueAnimator.getAnimatedValue());
                setBackground(drawable);
            }
        });
        animation.setDuration(250);

        // Scales around the centre. Forward shrinks from 1 to 0.5, and reverse grows from 0.5 back
        // to 1.
        Animation scale = new ScaleAnimation(
                reverse ? 0.5f : 1, reverse ? 1 : 0.5f
                , reverse ? 0.5f : 1, reverse ? 1 : 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        // This matches the color animation's 250 ms, so color and size change together.
        scale.setDuration(250);
        // Keeps the final scale after the animation ends. Without it the dot returns to full size.
        scale.setFillAfter(true);

        animation.start();
        startAnimation(scale);
    }
}
