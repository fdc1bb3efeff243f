/*
 * Takes one snapshot of the device's network: Info's static initializer queries TelephonyManager
 * and ConnectivityManager, and the results stay fixed for the life of the process. Reading any
 * Info field first requires AppSdk.getContext() to return a context, because both queries go
 * through it. networkType is computed before the static block, because static initializers run in
 * textual order.
 */
package app.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.sdk.AppSdk;

/**
 * The device's network at the time this class is first used; cell fields stay null without a SIM.
 */
public final class NetworkInfo {

    public static final class Info {
        public static final String networkType = networkType();
        public static final String networkCountry;
        public static final String cellType;
        public static final String cellCarrier;
        public static final String cellCountry;
        public static final Boolean cellRoaming;

        static {
            TelephonyManager phone = (TelephonyManager) AppSdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Only a SIM in the READY state counts. Any other state, or no telephony service,
            // leaves every cell field null, while networkCountry may still be set.
            boolean sim = phone != null && phone.getSimState() == TelephonyManager.SIM_STATE_READY;
            networkCountry = phone != null ? emptyToNull(phone.getNetworkCountryIso()) : null;
            // Any phone type other than CDMA, including none, reports GSM.
            cellType = sim ? (phone.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? "CDMA" : "GSM") : null;
            cellCarrier = sim ? emptyToNull(phone.getNetworkOperatorName()) : null;
            cellCountry = sim ? emptyToNull(phone.getSimCountryIso()) : null;
            cellRoaming = sim ? phone.isNetworkRoaming() : null;
        }
    }

    private static String networkType() {
        // The active network is only told from API 23; before it the kind stays untold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "OTHER";
        ConnectivityManager manager = (ConnectivityManager) AppSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (caps == null) return "NONE";
        // The checks run in order, so a network with both Wi-Fi and cellular transports reports
        // WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "CELLULAR";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
        return "OTHER";
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
