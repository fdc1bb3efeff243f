/*
 * OkHttp interceptor that adds a Mobile-Info header describing the device and SDK to every
 * request. The value is computed once per instance and reused.
 */
package net.landevex;

import app.sdk.device.DeviceInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MobileInfoInterceptor implements Interceptor {

    public final String mobileInfo;

    public MobileInfoInterceptor() {
        // Seven semicolon-separated fields in fixed order: platform, API level, incremental build,
        // release, model, manufacturer and SDK version, e.g.
        // android;30;<build>;11;<model>;<maker>;<sdk>.
        mobileInfo =
                "android"
                        + ";"
                        + android.os.Build.VERSION.SDK_INT
                        + ";"
                        + android.os.Build.VERSION.INCREMENTAL
                        + ";"
                        + android.os.Build.VERSION.RELEASE
                        + ";"
                        + android.os.Build.MODEL
                        + ";"
                        + android.os.Build.MANUFACTURER
                        + ";"
                        + DeviceInfo.Info.sdkVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(addMobileInfoHeader(chain.request()));
    }

    public final Request addMobileInfoHeader(Request request) {
        // header() replaces any Mobile-Info value already on the request rather than adding a
        // second one.
        return request.newBuilder().header("Mobile-Info", mobileInfo).build();
    }
}
