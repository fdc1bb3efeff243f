/*
 * Broadcast receiver that forwards walkthrough presented and closed broadcasts to a single
 * WalkthroughListener. The static factories build intents carrying the matching action, and
 * onReceive compares that action to call onPresented or onClosed. Any other action is ignored, and
 * this receiver never calls onLoaded or onError.
 */
package g.t.a.m.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WalkthroughReceiver extends BroadcastReceiver {

    public static final String PRESENTED_ACTION = WalkthroughReceiver.class.getPackage() + ".ACTION_WALKTHROUGH_PRESENTED";
    public static final String CLOSED_ACTION = WalkthroughReceiver.class.getPackage() + ".ACTION_WALKTHROUGH_CLOSED";

    private WalkthroughListener listener = WalkthroughListener.NONE;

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

    public void setListener(WalkthroughListener listener) {
        // Null resets the field to NONE, so onReceive never has to check for a missing listener.
        this.listener = listener == null ? WalkthroughListener.NONE : listener;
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
