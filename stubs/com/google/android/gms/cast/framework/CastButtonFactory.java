/*
 * Stand-in for the Google Cast framework's CastButtonFactory: readies a MediaRouteButton for casting
 * (it needs the CastContext); with no Cast device here the button only ever shows its idle state.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // Only the CastContext is built; the framework also gives the button its route selector.
        CastContext.getSharedInstance(context);
    }
}
