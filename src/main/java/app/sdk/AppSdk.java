/*
 * Starts the SDK from one SdkConfig and exposes its values afterwards. SdkConfig keeps some
 * settings in static fields shared by the whole process: application, keys, debug, crash
 * reporting, base URL and tracking. It keeps others on the instance: host type, callbacks and
 * channel ids. initialize reads both, hands them to the state, session, tracker, event, promotion
 * and schema services in a fixed order, optionally installs RxJava and crash handlers, marks the
 * SDK initialized and finally runs the ready callback. The static getters here read the static
 * fields directly, so they reflect whichever config was constructed or modified last.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;

import app.account.SessionFacade;
import app.events.EventTracker;
import app.page.api.Promotions;
import app.callbacks.ActionCallback;
import app.callbacks.DoneCallback;
import app.callbacks.ReadyCallback;
import app.crash.CrashHandler;
import app.security.SdkState;
import app.model.types.HostType;
import app.model.types.PlayServicesType;
import app.settings.SettingsHolder;
import app.sdk.util.DebugLogger;
import app.sync.SchemaCache;
import tracking.Tracker;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Objects;

public class AppSdk {

    /**
     * Shared settings; initialize reads its debug mode for EventTracker, and BaseStateStore reads
     * the token expiry threshold from it.
     */
    public static SettingsHolder settings = SettingsHolder.getInstance();
    /**
     * Set only at the end of a successful initialize; if any earlier step throws, it stays false
     * and initialize can be called again.
     */
    public static boolean initialized = false;

    /**
     * Initializes the SDK with the given configuration.
     *
     * @param sdkConfig {@link SdkConfig} object containing necessary configuration.
     */
    public static void init(final SdkConfig sdkConfig) {
        // Same as initialize; SdkConfig.start also routes here.
        initialize(sdkConfig);
    }

    /**
     * Initializes the SDK with the given configuration. May only be called once.
     *
     * @param sdkConfig {@link SdkConfig} object containing necessary configuration.
     */
    public static void initialize(final SdkConfig sdkConfig) {

        // A second call fails with ExceptionInInitializerError, which is an Error rather than an
        // Exception, so catch (Exception) blocks do not stop it.
        if (initialized)
            throw new ExceptionInInitializerError("Nimbra can be built only once!");

        // Host type, push callback, data policy and channel ids come from this config instance,
        // while applicationId, application and the flags below come from static fields written by
        // whichever SdkConfig was touched last.
        SdkState.getInstance().handleConfig(SdkConfig.getHostApplicationType(sdkConfig));
        SessionFacade.init(SdkConfig.getOnRegisterForPush(sdkConfig));

        Tracker.init(SdkConfig.applicationId, SdkConfig.application);
        // Debug mode here comes from the shared settings, not from SdkConfig.debug, so the two can
        // differ.
        EventTracker.init(settings.debugSettings.debugMode, SdkConfig.getDataPolicy(sdkConfig),
                SdkConfig.getDefaultChannelId(sdkConfig), SdkConfig.getChannelId(sdkConfig),
                SdkConfig.getHighChannelId(sdkConfig), SdkConfig.getHighChannelName(sdkConfig));

        Promotions.initService();
        SchemaCache.init();

        // SdkConfig.debug stays false unless setDebug(true) was called before this point.
        DebugLogger.setEnabled(SdkConfig.debug);

        // Known exception types are only printed; any other error is rethrown.
        if(SdkConfig.trackingEnabled)
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // UndeliverableException is how RxJava reports an error that had no subscriber
                    // left to receive it; it is logged instead of crashing.
                    if (throwable instanceof UndeliverableException) {
                        throwable.printStackTrace();
                        return;
                    }

                    // OnErrorNotImplementedException comes from a subscription made without an
                    // error consumer; it is also only logged.
                    if (throwable instanceof OnErrorNotImplementedException) {
                        throwable.printStackTrace();
                        return;
                    }

                    // Any other error is wrapped so the handler can throw it. RxJava then passes
                    // it to the current thread's uncaught exception handler, which can be the
                    // CrashHandler installed below.
                    throw new Exception(throwable);
                }
            });


        // The nested check runs only when crash reporting is on. It skips installing when a
        // CrashHandler is already the default, so repeated setup does not stack handlers;
        // otherwise the existing default handler is replaced.
        if(SdkConfig.crashReporting)
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }

        // Set before onReady runs, so the callback sees the SDK as initialized and a nested
        // initialize call throws.
        initialized = true;

        // onReady defaults to NO_OP, so this call only meets null if the field was set to null.
        SdkConfig.getOnReady(sdkConfig).run();
    }

    public static String getApplicationId() {
        return SdkConfig.applicationId;
    }

    public static Context getContext() {
        // Throws NullPointerException if no SdkConfig has been constructed, since application is
        // still null.
        return SdkConfig.application.getApplicationContext();
    }

    public static String getCustomBaseUrl() {
        // Null unless setCustomBaseUrl was called; DefaultApiConfig then uses its built-in
        // endpoint.
        return SdkConfig.customBaseUrl;
    }

    public static String getApiKey() {
        return SdkConfig.apiKey;
    }

    public static PlayServicesType getPlayServicesType() {
        return SdkConfig.playServicesType;
    }

    public static boolean isDebug() {
        return SdkConfig.debug;
    }

    /**
     * Builder passed to initialize. Setters return this for chaining, but most of them write
     * static fields, so values outlive the instance and are overwritten by later configs.
     */
    public static class SdkConfig {

        public static String apiKey;
        public static String applicationId;
        public static PlayServicesType playServicesType;
        public static boolean debug;
        public static boolean crashReporting;
        public static String customBaseUrl;
        /**
         * Callback fields default to NO_OP objects so initialize can pass them on and run them
         * without null checks.
         */
        public DoneCallback onRegisterForPush = DoneCallback.NO_OP;
        public ActionCallback dataPolicy = ActionCallback.NO_OP;
        public HostType hostApplicationType = HostType.UNKNOWN;
        public static Application application;
        /**
         * Defaults to true, so the RxJava error handler is installed unless this is changed first.
         */
        public static boolean trackingEnabled = true;

        public String defaultChannelId;
        public String channelId;
        public String highChannelId;
        public String highChannelName;
        public ReadyCallback onReady = ReadyCallback.NO_OP;

        /**
         * All three arguments are checked before any static field is written, so a null argument
         * leaves the previous values intact. Channel defaults derive from appId: appId "shop"
         * gives channelId "shop" and highChannelName "shopHigh Priority", with no space added.
         */
        public SdkConfig(final Application application, final String apiKey, final String appId) {
            Objects.requireNonNull(application, "Application may not be null.");
            Objects.requireNonNull(apiKey, "Client Api Key may not be null.");
            Objects.requireNonNull(appId, "Application ID may not be null.");

            SdkConfig.application = application;
            SdkConfig.apiKey = apiKey;
            SdkConfig.applicationId = appId;

            channelId = appId;
            defaultChannelId = "ixlera_default_channel_id";
            highChannelName = appId + "High Priority";
            highChannelId = "ixlera_high_channel_id";
        }

        /**
         * Creates a configuration object, which will be used for the configuration of a new SDK instance.
         *
         * @param application {@link Application} object, defining the Application context to be used.
         * @param apiKey      String containing the API Key for the client application.
         * @param applicationId      String containing the Application ID for the client application.
         * @return {@link SdkConfig} object containing necessary configuration.
         */
        public static SdkConfig create(final Application application, final String apiKey, String
                applicationId) {
            // Same as calling the constructor.
            return new SdkConfig(application, apiKey, applicationId);
        }

        /**
         * Sets the debug flag. Defaults to false.
         *
         * @param debug Boolean containing information about debug level of the client application.
         * @return modified {@link SdkConfig} object.
         */
        public SdkConfig setDebug(final boolean debug) {
            // Static, so it changes isDebug and DebugLogger for every config, not just this one.
            SdkConfig.debug = debug;
            return this;
        }


        /**
         * Sets the custom value which, when set, is used as the API base URL.
         *
         * @param customBaseUrl String containing the custom value.
         * @return modified {@link SdkConfig} object.
         */
        public SdkConfig setCustomBaseUrl(final String customBaseUrl) {
            SdkConfig.customBaseUrl = customBaseUrl;
            return this;
        }


        @SuppressWarnings("unused")
        public void start() {
            // Starts the SDK with this config; throws if initialize has already succeeded.
            AppSdk.init(this);
        }


        public SdkConfig setCrashReporting(boolean crashReporting) {
            SdkConfig.crashReporting = crashReporting;
            return this;
        }


        public SdkConfig setHostApplicationType(final HostType hostApplicationType) {
            this.hostApplicationType = hostApplicationType;
            return this;
        }


        public SdkConfig setOnRegisterForPush(final DoneCallback onRegisterForPush) {
            // Null is replaced with NO_OP so initialize can pass the callback on without checks.
            this.onRegisterForPush = onRegisterForPush == null ? DoneCallback.NO_OP : onRegisterForPush;
            return this;
        }

        /**
         * These static getters take the config explicitly and return its instance fields, unlike
         * the static-field getters on AppSdk.
         */
        public static HostType getHostApplicationType(final SdkConfig sdkConfig) {
            return sdkConfig.hostApplicationType;
        }

        public static DoneCallback getOnRegisterForPush(final SdkConfig sdkConfig) {
            return sdkConfig.onRegisterForPush;
        }

        public static ActionCallback getDataPolicy(final SdkConfig sdkConfig) {
            return sdkConfig.dataPolicy;
        }

        public static String getDefaultChannelId(final SdkConfig sdkConfig) {
            return sdkConfig.defaultChannelId;
        }

        public static String getChannelId(final SdkConfig sdkConfig) {
            return sdkConfig.channelId;
        }

        public static String getHighChannelId(final SdkConfig sdkConfig) {
            return sdkConfig.highChannelId;
        }

        public static String getHighChannelName(final SdkConfig sdkConfig) {
            return sdkConfig.highChannelName;
        }

        public static ReadyCallback getOnReady(final SdkConfig sdkConfig) {
            return sdkConfig.onReady;
        }
    }
}
