/*
 * Base activity for a banner or walkthrough modal that routes link clicks from its fragments and
 * sends tracking events. onCreate picks the ModalActionHandler once, and when one is set, its
 * return value decides whether the modal closes. Without a handler, the link is opened directly
 * and only a banner closes afterwards, so a walkthrough stays open. Subclasses supply the modal
 * type and onClose.
 */
package g.t.a.m.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.events.custom.CustomEvent;
import app.message.model.CampaignInfo;
import app.page.holder.ActionHandlerHolder;

import vendor.mobile.sdk.util.links.DeepLinks;
import g.t.a.m.presentation.ModalActionHandler;
import g.t.a.m.presentation.PresentationType;

import tracking.Tracker;

public abstract class BaseModalActivity extends AppCompatActivity implements ModalListener {

    /**
     * Null until onCreate runs, and it stays null if neither the holder nor the Application
     * supplies a handler.
     */
    private ModalActionHandler actionHandler;

    protected abstract PresentationType getModalType();

    @Override
    public void openUrl(String url) {
        final ModalActionHandler actionHandler = this.actionHandler;
        if (actionHandler != null) {
            // The handler gets the url even when it is null; true closes the modal and false
            // leaves it open.
            if (actionHandler.openUrl(getModalType(), url)) {
                this.onClose();
            }
        } else if (url != null) {
            DeepLinks.openUrl(getApplicationContext(), url);
            if (getModalType() != PresentationType.WALKTHROUGH) {
                this.onClose();
            }
        }
    }

    @Override
    public void handleDeepLink(String deepLink) {
        final ModalActionHandler actionHandler = this.actionHandler;
        if (actionHandler != null) {
            // Same rule as openUrl: the handler's true result closes the modal.
            if (actionHandler.handleDeepLink(getModalType(), deepLink)) {
                this.onClose();
            }
        } else if (deepLink != null) {
            DeepLinks.handleDeepLink(getApplicationContext(), deepLink);
            if (getModalType() != PresentationType.WALKTHROUGH) {
                this.onClose();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orientation is locked to portrait only below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // a registered handler wins over the application implementing the interface
        ModalActionHandler handler = ActionHandlerHolder.getHandler();
        if (handler != null) {
            actionHandler = handler;
        } else if (getApplication() instanceof ModalActionHandler) {
            actionHandler = (ModalActionHandler) getApplication();
        }
    }

    public void trackBannerEvent(CampaignInfo campaignInfo, String eventName) {
        // Nothing is tracked unless both the campaign info and its title are present.
        if (campaignInfo == null || campaignInfo.getTitle() == null) return;
        Tracker.track(new CustomEvent(eventName, campaignInfo.getTitle(), campaignInfo.toCampaign()));
    }

    public void trackSlideEvent(CampaignInfo campaignInfo, String eventName, int slideIndex) {
        if (campaignInfo == null || campaignInfo.getTitle() == null) return;
        // The slide index is passed as the slide position of the campaign.
        Tracker.track(new CustomEvent(eventName, campaignInfo.getTitle(), campaignInfo.toCampaignAtSlide(slideIndex)));
    }
}
