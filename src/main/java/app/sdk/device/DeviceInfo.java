package app.sdk.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;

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
        public static final String deviceType = deviceType();
        public static final String systemPushConsent =
                NotificationManagerCompat.from(AppSdk.getContext()).areNotificationsEnabled() ? "granted" : "denied";
    }

    public static final Info appInfo = new Info();

    private static String deviceType() {
        Context context = AppSdk.getContext();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return "TV";
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "TABLET" : "PHONE";
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppSdk.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = AppSdk.getContext().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** One line describing the device, sent with account requests. */
    public static String getInfo() {
        return Info.os + " " + Info.osVersion + "; " + Info.manufacturer + " " + Info.model + "; SDK " + Info.sdkVersion;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? String.valueOf(info.getLongVersionCode()) : null;
    }

    public static boolean isBackgroundRestricted() {
        ActivityManager manager = (ActivityManager) AppSdk.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager.isBackgroundRestricted();
    }

    private static PackageInfo packageInfo() {
        Context context = AppSdk.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
