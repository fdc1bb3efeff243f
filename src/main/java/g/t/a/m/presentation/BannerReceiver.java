/*
 * Broadcast receiver that forwards banner presented and closed broadcasts to a single
 * BannerListener. The static factories build intents carrying the matching action, and onReceive
 * compares that action to call onPresented or onClosed. Any other action is ignored.
 */
package g.t.a.m.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BannerReceiver extends BroadcastReceiver {

    public static final String PRESENTED_ACTION = BannerReceiver.class.getPackage() + ".ACTION_BANNER_PRESENTED";
    public static final String CLOSED_ACTION = BannerReceiver.class.getPackage() + ".ACTION_BANNER_CLOSED";

    private BannerListener listener = BannerListener.NONE;

    public static Intent createClosedIntent() {
        Intent intent = new Intent();
        intent.setAction(CLOSED_ACTION);
        return intent;
    }

    public static Intent createPresentedIntent() {
        Intent intent = new Intent();
        intent.setAction(PRESENTED_ACTION);
        return intent;
    }

    public void setListener(BannerListener listener) {
        // Null resets the field to NONE, so onReceive never has to check for a missing listener.
        this.listener = listener == null ? BannerListener.NONE : listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PRESENTED_ACTION.equals(intent.getAction())) {
            listener.onPresented();
        } else if (CLOSED_ACTION.equals(intent.getAction())) {
            listener.onClosed();
        }
    }
}
