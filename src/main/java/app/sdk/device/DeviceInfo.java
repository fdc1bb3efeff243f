/*
 * Reports device and host-app facts from the SDK's context. The Info constants are read once, when
 * Info is first initialised, so values such as language and notification consent keep their values
 * from that moment. The methods read live values on each call.
 */
package app.sdk.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;

import app.device.android.AndroidDeviceInfo;
import app.sdk.AppSdk;

/**
 * Facts about this device and the host app, read from the SDK's application context.
 */
public final class DeviceInfo {

    /** Device facts; also reached as {@code appInfo}. */
    public static final class Info {
        public static final String brand = Build.BRAND;
        public static final String model = Build.MODEL;
        public static final String manufacturer = Build.MANUFACTURER;
        public static final String os = "Android";
        public static final String osVersion = Build.VERSION.RELEASE;
        public static final String sdkVersion = "4.6.2";
        public static final String osLanguage = Locale.getDefault().getLanguage();
        /**
         * Info's class initializer runs this line, so AppSdk.getContext must already return a
         * context when Info first loads.
         */
        public static final String deviceType = new AndroidDeviceInfo(AppSdk.getContext()).getDeviceType();
        public static final String systemPushConsent =
                NotificationManagerCompat.from(AppSdk.getContext()).areNotificationsEnabled() ? "granted" : "denied";
    }

    /**
     * Info has only static fields, so this instance reads the same values as Info itself.
     */
    public static final Info appInfo = new Info();

    public static String getDeviceId() {
        return new AndroidDeviceInfo(AppSdk.getContext()).getDeviceId();
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = AppSdk.getContext().getResources().getDisplayMetrics();
        // Width and height in pixels, taken from the resources' display metrics at call time.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** One line describing the device, sent with account requests. */
    public static String getInfo() {
        // For example, OS version 14, maker M and model X give "Android 14; M X; SDK 4.6.2".
        return Info.os + " " + Info.osVersion + "; " + Info.manufacturer + " " + Info.model + "; SDK " + Info.sdkVersion;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        // Null when the package manager cannot find this package; versionName itself may also be
        // null.
        return info != null ? info.versionName : null;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        // PackageInfoCompat gives the long version code, which on newer platforms combines the
        // major and base codes, as a decimal string.
        return info != null ? String.valueOf(PackageInfoCompat.getLongVersionCode(info)) : null;
    }

    public static boolean isBackgroundRestricted() {
        ActivityManager manager = (ActivityManager) AppSdk.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Before API 28 (P) the check short-circuits to false without calling
        // isBackgroundRestricted, which exists only from that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager.isBackgroundRestricted();
    }

    private static PackageInfo packageInfo() {
        Context context = AppSdk.getContext();
        try {
            // Flags 0 request no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
