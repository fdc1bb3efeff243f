/*
 * Stand-in for react-native-splash-screen's SplashScreen (minified in the code as o.d.a.a.c_2, whose
 * f(activity) runs before the React activity's onCreate and d(activity) on pause: show and hide).
 * It shows a plain full-screen dialog over the activity until hidden.
 */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class SplashScreen {
    private static Dialog splash;

    public static void show(Activity activity) {
        hide(activity);
        View view = new View(activity);
        // A plain gray view stands in for the library's splash, which inflates the app's
        // launch_screen layout.
        view.setBackgroundColor(Color.DKGRAY);
        splash = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        splash.setContentView(view);
        splash.setCancelable(false);
        splash.show();
    }

    public static void hide(Activity activity) {
        if (splash != null && splash.isShowing()) splash.dismiss();
        splash = null;
    }
}
