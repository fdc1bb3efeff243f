/*
 * Base fragment that styles a page's background, close button and action button and sends taps to
 * its host. The context given in onAttach receives openUrl, handleDeepLink and onClose; before
 * attach and after detach, the NONE listener only logs a warning. bindPage applies the styles
 * first and then attaches the page action to either the action button or the whole root.
 * Subclasses call bindText for their own text views.
 */
package g.t.a.m.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixlera.sdk.injector.net.model.inject.page.BasePage;

import app.message.model.Action;
import app.message.model.ActionType;
import app.message.model.element.AlignmentSettings;
import app.message.model.element.BackgroundStyle;
import app.message.model.element.ButtonStyle;
import app.message.model.element.TextStyle;
import app.message.model.option.Alignment;

import lib.engage.sdk.R;
import lib.engage.sdk.core.util.ViewUtils;

/**
 * Binds a BasePage to a layout that must contain views with the ids root, close_button and
 * button.
 */
public abstract class BaseModalFragment extends Fragment {

    /**
     * Click listeners read this field when tapped, so a tap after detach reaches NONE instead of a
     * detached host.
     */
    private ModalListener listener = ModalListener.NONE;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ModalListener, or this cast throws ClassCastException during
        // attach.
        listener = (ModalListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = ModalListener.NONE;
    }

    private void bindClickAction(@NonNull View view, final Action action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only DEEP_LINK and OPEN_URL act, using the action's item as the link; any other
                // type makes the tap a no-op.
                if(action.getActionType() == ActionType.DEEP_LINK) {
                    listener.handleDeepLink(action.getItem());
                } else if(action.getActionType() == ActionType.OPEN_URL) {
                    listener.openUrl(action.getItem());
                }
            }
        });
    }

    protected void bindPage(@NonNull View contentView, @NonNull BasePage page) {
        ViewGroup root = contentView.findViewById(R.id.root);
        ImageView closeBtn = contentView.findViewById(R.id.close_button);
        Button actionBtn = contentView.findViewById(R.id.button);

        bindBackground(root, page.getBackground());
        bindCloseButton(closeBtn, page.getCloseButton());
        bindButton(actionBtn, page.getButton());

        // if button is enabled, link click action on it instead of whole page
        bindClickAction(page.getButton().isEnabled() ? actionBtn : root, page.getAction());
    }

    private void bindBackground(@NonNull ViewGroup view, @NonNull BackgroundStyle backgroundStyle) {
        // withAlpha merges the color and alpha into one string, and Color.parseColor throws
        // IllegalArgumentException if it cannot parse that string.
        view.setBackgroundColor(Color.parseColor(ViewUtils.withAlpha(backgroundStyle.getColor(), backgroundStyle.getAlpha())));
    }

    private void bindButton(@NonNull Button button, @NonNull ButtonStyle buttonStyle) {
        if (buttonStyle.isEnabled()) {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonStyle.getText());
            button.setTextColor(Color.parseColor(buttonStyle.getTextColor()));
            GradientDrawable background = new GradientDrawable();
            // The corner radius is given in dp and converted to pixels for the drawable.
            background.setCornerRadius(ViewUtils.dpToPx(buttonStyle.getCornerRadius(), getContext()));
            background.setColor(Color.parseColor(buttonStyle.getColor()));
            button.setBackground(background);
        } else {
            // GONE rather than INVISIBLE, so a disabled button takes no layout space.
            button.setVisibility(View.GONE);
        }
    }

    private void bindCloseButton(@NonNull ImageView closeBtn, @NonNull AlignmentSettings closeSettings) {
        if(closeSettings.isEnabled()) {
            closeBtn.setVisibility(View.VISIBLE);

            // The dimension comes back in pixels and is divided by density to get dp, which dpToPx
            // below turns back into pixels; for example, 32px at density 2 gives 16dp.
            float spaceMedium = getResources().getDimension(R.dimen.ixlera_space_medium) / getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only LEFT maps to START; RIGHT and any other alignment map to END, and no vertical
            // gravity is set.
            if(closeSettings.getAlignment() == Alignment.LEFT) {
                layoutParams.gravity = Gravity.START;
            } else {
                layoutParams.gravity = Gravity.END;
            }
            // The same margin is used on all four sides.
            layoutParams.setMargins(
                    (int) ViewUtils.dpToPx(spaceMedium, getContext()),
                    (int) ViewUtils.dpToPx(spaceMedium, getContext()),
                    (int) ViewUtils.dpToPx(spaceMedium, getContext()),
                    (int) ViewUtils.dpToPx(spaceMedium, getContext()));
            closeBtn.setLayoutParams(layoutParams);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing goes to the host through the listener; the fragment does not remove
                    // itself.
                    listener.onClose();
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }
    }

    protected void bindText(@NonNull TextView textView, @NonNull TextStyle textStyle) {
        textView.setText(textStyle.getText());
        // The size is applied in sp, so it scales with the user's font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());
        textView.setTextColor(Color.parseColor(textStyle.getColor()));
        // Alpha fades the whole view, not only the text color.
        textView.setAlpha(textStyle.getAlpha());
    }
}
