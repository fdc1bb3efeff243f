/*
 * The start: runs the app under Robolectric, its host, with a scenario file (README, "Start"):
 *     mvn -q -o test -Dtest=Start -Dscenario=start/scenarios/boot.json
 * It starts the stand-in server, boots com.renrevel.MainApplication, launches MainActivity and plays
 * the other side of each step of the scenario, printing what comes back after each one. It sits in
 * a test source folder of its own (start/) and its name is not a test's, so the test run leaves it out.
 *
 * To add a step kind, put it in STEPS; to show more of what comes back, add a list to REPORTS; to
 * serve more routes, name their class in ROUTES.
 */

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.gemius.sdk.Config;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInServer;
import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * One Robolectric test method plays the whole scenario. serve is static, so all shared state is
 * static. Native graphics mode lets the shot step draw real pixels into its bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** One kind of step: plays the other side of it. */
    interface Step {
        /**
         * May throw anything. start catches it, counts one failure and goes on with the next step.
         */
        void play(JsonObject step) throws Exception;
    }

    /** The step kinds, by the name a scenario gives in "step". */
    static final Map<String, Step> STEPS = new LinkedHashMap<>();
    /** Route classes in stubs/standin registered on the server: static register(StandInServer, String seedJson). */
    static final List<String> ROUTES = new ArrayList<>();
    /** What is printed after each step: each new entry of these lists, under its label. */
    static final Map<String, Supplier<List<?>>> REPORTS = new LinkedHashMap<>();

    static final Gson GSON = new Gson();
    /**
     * Set once by serve before the test method runs; start reads "log", "qualifiers" and "steps"
     * from it.
     */
    static JsonObject scenario;
    static StandInServer server;
    /**
     * Stack of activity controllers, with the activity on top first: launch pushes, and settle
     * pops those that are finishing.
     */
    static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Per report label, how many entries were already printed; a label that is missing counts as
     * zero.
     */
    static final Map<String, Integer> reported = new HashMap<>();
    /**
     * The last activity name printed, so settle prints a new line only when the top activity
     * changes.
     */
    static String shownOnTop;
    /**
     * Every notification seen so far, kept even after it is cancelled, so the notification
     * report's list never shrinks.
     */
    static final List<Notification> posted = new ArrayList<>();
    /**
     * Counted across all steps and only checked after the last one, so one bad step does not stop
     * the rest.
     */
    static int failures;

    static {
        STEPS.put("call", Start::callNativeModule);
        STEPS.put("sdk", Start::callSdk);
        STEPS.put("mount", Start::mount);
        STEPS.put("props", Start::props);
        STEPS.put("tap", Start::tap);
        STEPS.put("swipe", Start::swipe);
        // Only presses back. If the activity finishes, the settle that follows pops and destroys
        // it.
        STEPS.put("back", step -> top().onBackPressed());
        // Seconds may be fractional: 1.5 becomes 1500 ms, which pass runs in 100 ms slices.
        STEPS.put("wait", step -> pass(Duration.ofMillis((long) (step.get("seconds").getAsDouble() * 1000))));
        STEPS.put("shot", Start::shot);
        STEPS.put("track", Start::track);
        STEPS.put("setting", Start::setting);
        STEPS.put("push", Start::push);
        STEPS.put("open", Start::open);
        STEPS.put("dismiss", Start::dismiss);
        STEPS.put("crash", Start::crash);
        // Pauses and stops the top controller, as leaving for the launcher does; "return" restarts
        // and resumes the same controller.
        STEPS.put("home", step -> activities.peek().pause().stop());
        STEPS.put("return", step -> activities.peek().restart().resume());
        ROUTES.add("BackendRoutes");
        ROUTES.add("QosRoutes");
        ROUTES.add("PromotionRoutes");

        // Empty until the React context exists. Each recorded call is a list of module, method,
        // then arguments: ["M","f","x",2] prints as M.f("x", 2).
        REPORTS.put("to JS", () -> reactContext() == null ? List.of() : new ArrayList<>(reactContext().sentToJS()).stream()
                .map(call -> call.get(0) + "." + call.get(1) + "(" + call.subList(2, call.size()).stream()
                        .map(Start::show).collect(Collectors.joining(", ")) + ")").collect(Collectors.toList()));
        // Goes through posted(), so notifications that were cancelled later still hold their place
        // in the count.
        REPORTS.put("notification", () -> posted().stream().map(Start::describe).collect(Collectors.toList()));
        REPORTS.put("server got", () -> server.received());
        REPORTS.put("Gemius hit", () -> new ArrayList<>(Config.sentHits()));
        REPORTS.put("Crashlytics", () -> new ArrayList<>(FirebaseCrashlytics.getInstance().reports));
    }

    @BeforeClass
    public static void serve() throws Exception {
        // Android's runtime always has a default handler, which ends the process; Robolectric has none: this stands for it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("  runtime: " + e + " uncaught on " + thread.getName() + "; the process would end here"));
        // Relative paths resolve against the working directory of the test run.
        Path file = Paths.get(System.getProperty("scenario", "start/scenarios/boot.json"));
        scenario = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Uses the port written in the app's string resources, so the base URL the app is built
        // with reaches this server.
        server = new StandInServer(loopbackPort());
        System.out.println("scenario " + file + "; stand-in server at " + server.baseUrl());
        // Any key under "server" that is not in ROUTES is taken as one more route class in the
        // standin package, so a scenario can add routes without a code change.
        JsonObject seeds = scenario.has("server") ? scenario.getAsJsonObject("server") : new JsonObject();
        List<String> routes = new ArrayList<>(ROUTES);
        for (String named : seeds.keySet()) if (!routes.contains(named)) routes.add(named);
        // Each route class gets its own seed as JSON text, or null when the scenario gives none
        // for it.
        for (String route : routes)
            Class.forName("standin." + route).getMethod("register", StandInServer.class, String.class)
                    .invoke(null, server, seeds.has(route) ? seeds.get(route).toString() : null);
    }

    @AfterClass
    public static void stopServer() {
        // server stays null when serve fails before it is assigned.
        if (server != null) server.stop();
    }

    @Test
    public void start() throws Exception {
        // With "log" set, Android log calls and Timber output both go to standard output, next to
        // the step lines.
        if (scenario.has("log") && scenario.get("log").getAsBoolean()) {
            ShadowLog.stream = System.out;
            Timber.plant(new Timber.DebugTree());
        }
        // Set before MainActivity launches, so it starts with the resources of that configuration.
        if (scenario.has("qualifiers")) RuntimeEnvironment.setQualifiers(scenario.get("qualifiers").getAsString());
        // Reads the preference with a default of false, so a missing flag prints as not cleared.
        System.out.println("booted " + app().getClass().getName() + ": Koin " + (GlobalContext.INSTANCE.getOrNull() != null ? "up" : "down")
                + ", legacy data cleared " + app().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getBoolean("LEGACY_APP_DATA_CLEARED", false)
                + ", Remote Config minimum fetch interval "
                + FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds() + " s");
        // The settle after the launch runs the work posted during boot and prints its reports
        // before the first step.
        launch(new Intent(app(), com.renrevel.MainActivity.class));
        settle();
        JsonArray steps = scenario.has("steps") ? scenario.getAsJsonArray("steps") : new JsonArray();
        for (JsonElement element : steps) {
            JsonObject step = element.getAsJsonObject();
            System.out.println("> " + step);
            // An unknown kind leaves this null. The check inside the try turns it into a counted
            // failure, not an abort.
            Step kind = STEPS.get(step.get("step").getAsString());
            try {
                if (kind == null) throw new IllegalArgumentException("no step kind " + step.get("step") + "; kinds: " + STEPS.keySet());
                kind.play(step);
            } catch (Exception e) {
                // Steps that go through reflection get the real exception wrapped once; only that
                // one level is unwrapped, for a readable message.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("  step failed: " + cause);
                failures++;
            }
            // Runs after failed steps too, so whatever a failed step did still shows.
            settle();
        }
        // Fails the test only after every step has played and printed.
        if (failures > 0) throw new AssertionError(failures + " step(s) failed");
    }

    // --- the JS side ---------------------------------------------------------------------------

    /** {"step":"call","module":"Gemius","method":"getPlayerVersion","args":[]}: a @ReactMethod, as JS calls it. */
    static void callNativeModule(JsonObject step) throws Exception {
        // Looks the module up by the name it is exposed under, as JS does.
        Object module = reactContext().getNativeModule(step.get("module").getAsString());
        if (module == null) throw new IllegalArgumentException("no native module " + step.get("module"));
        // Only methods annotated @ReactMethod count, so public Java-only methods of the same name
        // are never picked.
        Method method = find(module.getClass(), step.get("method").getAsString(), args(step), true);
        invoke(module, method, args(step));
    }

    /** {"step":"sdk","class":"app.sdk.AppSdk","method":"...","args":[]}: a static facade method, as the app's JS calls it. */
    static void callSdk(JsonObject step) throws Exception {
        Class<?> facade = Class.forName(step.get("class").getAsString());
        // Static methods only: invoke is given no target.
        Method method = find(facade, step.get("method").getAsString(), args(step), false);
        Object result = invoke(null, method, args(step));
        if (method.getReturnType() != void.class) System.out.println("  returned " + show(result));
        // A call object (the SDK's AuthCall, ValueAuthCall) is executed, as the app's JS does, with printing callbacks.
        if (result != null) for (Method execute : result.getClass().getMethods())
            if (execute.getName().equals("execute") && Stream.of(execute.getParameterTypes()).allMatch(Start::answered)) {
                invoke(result, execute, new JsonArray());
                // Gives the call's background work a second to answer before the step's settle
                // prints the reports.
                pass(Duration.ofSeconds(1));
                break;
            }
    }

    /** {"step":"mount","view":"RCTVideoPlayerView","tag":11,"props":{...}}: JS renders a native view. */
    static void mount(JsonObject step) throws Exception {
        // A native view may lay itself out on every frame (the player view does, as React Native's
        // fragment-in-a-view pattern wants): frames then come 16 ms apart as time passes, not at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        com.ixdador.player.lib.PlayerTestSupport.installDecoders(false);
        // The scenario's tag becomes the view's tag under the root view tag. Later props steps
        // must use the same tag and view name.
        uiManager().createView(step.get("tag").getAsInt(), step.get("view").getAsString(), ReactActivity.ROOT_VIEW_TAG, propsOf(step));
    }

    /** {"step":"props","view":"RCTVideoPlayerView","tag":11,"props":{...}}: JS changes a mounted view's props. */
    static void props(JsonObject step) throws Exception {
        // Only works for a tag that an earlier mount step created.
        uiManager().updateView(step.get("tag").getAsInt(), step.get("view").getAsString(), propsOf(step));
    }

    /** {"step":"track","action":"video.play","label":"Play","params":{...}}: the app tracks a custom SDK event. */
    @SuppressWarnings("unchecked")
    static void track(JsonObject step) {
        tracking.EventParams.Builder params = new tracking.EventParams.Builder();
        // Gson reads JSON numbers into a Map as Double, so "position": 12 reaches putObject as
        // 12.0.
        if (step.has("params")) ((Map<String, Object>) GSON.fromJson(step.get("params"), Map.class)).forEach(params::putObject);
        // label is optional and becomes null when it is left out.
        tracking.Tracker.track(new app.events.custom.CustomEvent(step.get("action").getAsString(),
                step.has("label") ? step.get("label").getAsString() : null, params.build()));
    }

    /** {"step":"setting","group":"notifications","name":"encryptionEnabled","value":true}: the app sets an SDK setting (AppSdk.settings). */
    static void setting(JsonObject step) throws Exception {
        // group and name must be public fields. The group object is changed in place, and nothing
        // is replaced on settings.
        Object group = app.sdk.AppSdk.settings.getClass().getField(step.get("group").getAsString()).get(app.sdk.AppSdk.settings);
        java.lang.reflect.Field field = group.getClass().getField(step.get("name").getAsString());
        // Gson converts the JSON value to the field's declared type, so true fits a boolean field
        // and 30 fits an int field.
        field.set(group, GSON.fromJson(step.get("value"), field.getType()));
    }

    /** {"step":"crash","message":"..."}: a RuntimeException with that message goes uncaught on the main thread. */
    static void crash(JsonObject step) {
        RuntimeException crash = new RuntimeException(step.get("message").getAsString());
        // Nothing is thrown. This calls whichever default handler is installed at this moment,
        // which may be one the app set during boot instead of the printing one from serve. The
        // step itself then goes on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
    }

    // --- the push service -----------------------------------------------------------------------

    /**
     * {"step":"push","message":{...},"data":{...},"encrypt":true}: the push service hands a message to the SDK
     * (PushMessage.handleRemoteMessage, with the channels of the app's SDK config); with "encrypt", the message is
     * encrypted with the public key that the device last registered with the backend stand-in.
     */
    static void push(JsonObject step) throws Exception {
        // The message object is passed on as its JSON text.
        String message = step.get("message").toString();
        if (step.has("encrypt") && step.get("encrypt").getAsBoolean()) {
            // Takes the last account, in the registry's iteration order, whose pushToken has a
            // publicKey. The step fails when none has one.
            String key = standin.BackendRoutes.registered.accounts.values().stream().map(account -> account.profile.getAsJsonObject("pushToken"))
                    .filter(token -> token != null && token.has("publicKey")).reduce((first, last) -> last)
                    .orElseThrow(() -> new IllegalStateException("no public key registered with the backend")).get("publicKey").getAsString();
            // The MIME decoder tolerates line breaks inside the Base64 key text.
            message = app.push.PushMessageTest.seal(java.util.Base64.getMimeDecoder().decode(key), message);
            System.out.println("  encrypted: " + message.substring(0, 24) + "...");
        }
        Map<String, String> data = new HashMap<>();
        // Values are read with getAsString, so 3 is passed as "3". An object or array value makes
        // the step fail.
        if (step.has("data")) for (Map.Entry<String, JsonElement> entry : step.getAsJsonObject("data").entrySet()) data.put(entry.getKey(), entry.getValue().getAsString());
        app.push.PushMessage.handleRemoteMessage(message, data, GSON, app(), app.events.EventTracker.defaultChannelId,
                app.events.EventTracker.channelId, app.events.EventTracker.highChannelId, app.events.EventTracker.highChannelName);
    }

    /** {"step":"open","title":"Spring","button":"Watch"}: the user taps the posted notification of that title, or its button; prints what it opens. */
    static void open(JsonObject step) throws Exception {
        Notification notification = notification(step);
        // A body tap uses the content intent. With "button", the action whose title matches
        // replaces it; when no title matches, the content intent is sent.
        android.app.PendingIntent tap = notification.contentIntent;
        if (step.has("button")) {
            for (Notification.Action action : notification.actions)
                if (action.title.toString().equals(step.get("button").getAsString())) tap = action.actionIntent;
        } else if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) remove(notification);
        tap.send();
        // Starts the activities that the sent intent asked for and prints each target's short
        // class name. An intent without a component is printed whole and opens nothing.
        for (Intent next : launchStarted())
            System.out.println("  opens " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next));
    }

    /** {"step":"dismiss","title":"Spring"}: the user swipes the notification of that title away. */
    static void dismiss(JsonObject step) throws Exception {
        Notification notification = notification(step);
        remove(notification);
        // Removal comes first, and then the delete intent is sent only when the notification set
        // one.
        if (notification.deleteIntent != null) notification.deleteIntent.send();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications posted so far, in the order the start first saw them (the shade itself has none). */
    static List<Notification> posted() {
        // Appends notifications not seen before, so earlier ones keep their index even after they
        // are cancelled.
        for (Notification shown : shadowOf(notificationManager()).getAllNotifications()) if (!posted.contains(shown)) posted.add(shown);
        return posted;
    }

    /**
     * Matches the first active notification by title text. A notification without a title compares
     * as "null".
     */
    static Notification notification(JsonObject step) {
        String title = step.get("title").getAsString();
        for (Notification shown : shadowOf(notificationManager()).getAllNotifications())
            if (title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) return shown;
        throw new IllegalArgumentException("no notification titled " + title + " is posted");
    }

    /**
     * Finds the active entry holding this same Notification object and cancels it by that entry's
     * tag and id.
     */
    static void remove(Notification notification) {
        for (android.service.notification.StatusBarNotification shown : notificationManager().getActiveNotifications())
            if (shown.getNotification() == notification) notificationManager().cancel(shown.getTag(), shown.getId());
    }

    // --- the user, time and the screen ---------------------------------------------------------

    /** {"step":"tap","id":"some_view_id"}: taps the view of that id in the activity on top. */
    static void tap(JsonObject step) {
        // Runs the click listener directly, without touch events, so a view that reacts only to
        // touches does nothing.
        view(step).performClick();
    }

    /** {"step":"swipe","id":"pager","to":"left"}: drags a finger across that view, to the left (the next page) or right. */
    static void swipe(JsonObject step) throws InterruptedException {
        View view = view(step);
        // Left is the default when "to" is missing.
        boolean left = !step.has("to") || step.get("to").getAsString().equals("left");
        // For a 1000 px wide view going left, the finger moves from x 900 to x 100 along the
        // vertical middle.
        float from = view.getWidth() * (left ? 0.9f : 0.1f), to = view.getWidth() * (left ? 0.1f : 0.9f), y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart; in that example, move 5 is at x 500 at down + 50 ms.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Lets a pager finish its settling animation before the step's settle runs.
        pass(Duration.ofSeconds(1));
    }

    /** The view of the step's id name in the activity on top. */
    static View view(JsonObject step) {
        String name = step.get("id").getAsString();
        // An unknown id name gives 0. That is checked first, so the lookup never runs with id 0.
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view with id " + name + " in " + top().getClass().getName());
        return view;
    }

    /** {"step":"shot","file":"target/start/boot.png"}: saves the activity on top as a PNG. */
    static void shot(JsonObject step) throws Exception {
        View root = top().getWindow().getDecorView();
        // The decor view may not be laid out yet, at width 0, so the display size is used as a
        // fallback.
        int width = root.getWidth() > 0 ? root.getWidth() : app().getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : app().getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The default file is reused, so unnamed shots overwrite each other.
        File file = new File(step.has("file") ? step.get("file").getAsString() : "target/start/screen.png");
        // Going through the absolute file gives a parent even for a bare name like "x.png", whose
        // relative parent would be null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to " + file + " (" + width + "x" + height + ")");
    }

    /** Lets the time pass on the main looper, in small slices so that background work can answer. */
    static void pass(Duration time) throws InterruptedException {
        // 250 ms runs as idles of 100, 100 and 50 ms. Each idle is followed by 10 ms of real
        // sleep, so background threads can post their answers onto the looper.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, time.toMillis() - ms)));
            Thread.sleep(10);
        }
    }

    // --- helpers ------------------------------------------------------------------------------

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ReactContext reactContext() {
        // Null until React Native has created its context, as in the first moments after boot.
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    static UIManagerModule uiManager() {
        return reactContext().getNativeModule(UIManagerModule.class);
    }

    static Activity top() {
        // Throws once every activity has finished and the stack is empty.
        return activities.peek().get();
    }

    static void launch(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here: the component's class name is what gets loaded.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start and resume before it goes on top.
        activities.push(Robolectric.buildActivity(activity, intent).setup());
    }

    /** Launches the activities asked for since the last look, oldest first; returns their intents (one without a class opens none). */
    static List<Intent> launchStarted() throws ClassNotFoundException {
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands intents back newest first. Inserting each at index 0 leaves
        // the list oldest first, so the newest one is launched last and ends on top.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(0, next);
        for (Intent next : started) if (next.getComponent() != null) launch(next);
        return started;
    }

    /** Runs what is due on the main looper, starts the activities asked for, drops finished ones, prints what came back. */
    static void settle() throws Exception {
        // Work done in one round can post jobs or start activities that need another round. Five
        // rounds cap this, so endless reposting cannot hang the run.
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            app.sdk.ShadowJobs.runPending();
            launchStarted();
            while (!activities.isEmpty() && top().isFinishing()) activities.pop().pause().stop().destroy();
            Thread.sleep(20);
        }
        String onTop = activities.isEmpty() ? "none (the app's last activity finished)" : top().getClass().getName();
        if (!onTop.equals(shownOnTop)) System.out.println("  activity on top: " + (shownOnTop = onTop));
        for (Map.Entry<String, Supplier<List<?>>> report : REPORTS.entrySet()) {
            List<?> entries = report.getValue().get();
            // Starts at the count printed last time. If 3 were printed and the list now has 5,
            // only entries 3 and 4 are printed.
            for (int i = reported.getOrDefault(report.getKey(), 0); i < entries.size(); i++)
                System.out.println("  " + report.getKey() + ": " + show(entries.get(i)));
            reported.put(report.getKey(), entries.size());
        }
    }

    static JsonArray args(JsonObject step) {
        return step.has("args") ? step.getAsJsonArray("args") : new JsonArray();
    }

    @SuppressWarnings("unchecked")
    static ReadableMap propsOf(JsonObject step) {
        // Goes through a Gson Map, so JSON numbers reach the view as doubles.
        return Arguments.makeNativeMap(GSON.fromJson(step.get("props"), Map.class));
    }

    /** The method of that name whose parameters taking JSON arguments match the count given. */
    static Method find(Class<?> owner, String name, JsonArray args, boolean reactMethod) {
        // Remembers the last method with the matching name. When none has the right argument
        // count, that one is still returned, and invoke pads the missing arguments or drops the
        // extra ones.
        Method named = null;
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name) || (reactMethod && !method.isAnnotationPresent(ReactMethod.class))) continue;
            named = method;
            // Only parameters filled from JSON count: f(String, Promise) matches args ["x"].
            if (Stream.of(method.getParameterTypes()).filter(type -> !answered(type)).count() == args.size()) return method;
        }
        if (named == null) throw new IllegalArgumentException("no method " + name + " in " + owner.getName());
        return named;
    }

    /** Parameters that JSON does not give: callbacks and promises (answered by printing proxies), contexts. */
    static boolean answered(Class<?> type) {
        // Interfaces come from the harness, except ReadableMap, ReadableArray and java.*
        // interfaces such as List or Map, which JSON fills. Any Context is filled in as well.
        return (type.isInterface() && type != ReadableMap.class && type != ReadableArray.class && !type.getName().startsWith("java."))
                || Context.class.isAssignableFrom(type);
    }

    @SuppressWarnings("unchecked")
    static Object invoke(Object target, Method method, JsonArray args) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (answered(type)) {
                // An Activity parameter gets the top activity, any other Context gets the
                // application, and an interface gets a printing proxy.
                values[i] = Activity.class.isAssignableFrom(type) ? top() : Context.class.isAssignableFrom(type) ? app() : answer(type);
                continue;
            }
            // JSON arguments are used in order, skipping answered parameters. Missing ones count
            // as JSON null, and extra ones are never read.
            JsonElement arg = next < args.size() ? args.get(next++) : JsonNull.INSTANCE;
            values[i] = arg.isJsonNull() ? Arguments.fromJS(null, type)
                    : type == ReadableMap.class ? Arguments.makeNativeMap(GSON.fromJson(arg, Map.class))
                    : type == ReadableArray.class ? Arguments.makeNativeArray(GSON.fromJson(arg, List.class))
                    : GSON.fromJson(arg, method.getGenericParameterTypes()[i]);
        }
        // An exception from the method comes back wrapped in InvocationTargetException, which
        // start unwraps.
        return method.invoke(target, values);
    }

    /** A callback interface answered by a proxy that prints each call made to it. */
    static Object answer(Class<?> callback) {
        return Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] {callback}, (proxy, method, args) -> {
            // toString, hashCode and equals are answered here, so printing the proxy or putting it
            // in a collection does not show up as a callback call.
            switch (method.getName()) {
                case "toString": return callback.getSimpleName() + " of the start";
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
            }
            System.out.println("  " + callback.getSimpleName() + "." + method.getName() + "(" + (args == null ? ""
                    : Stream.of(args).map(Start::show).collect(Collectors.joining(", "))) + ")");
            // A void method is asked for an Object value, so every call returns through the same
            // conversion.
            return Arguments.fromJS(null, method.getReturnType() == void.class ? Object.class : method.getReturnType());
        });
    }

    static String describe(Notification notification) {
        // Gives "title | text", one bracketed label per action, then the channel id.
        StringBuilder text = new StringBuilder(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (notification.actions != null) for (Notification.Action action : notification.actions) text.append(" [").append(action.title).append("]");
        return text.append(" on ").append(notification.getChannelId()).toString();
    }

    /** A string quoted, a model (a class of a .model package without its own toString) as its JSON, else its toString. */
    static String show(Object value) {
        // Newlines are escaped so each report entry stays on one printed line.
        if (value instanceof String) return '"' + ((String) value).replace("\n", "\\n") + '"';
        String text = String.valueOf(value);
        // Object's own toString is class name then "@", which is how a model without its own
        // toString is recognised.
        return value != null && value.getClass().getName().contains(".model.") && text.startsWith(value.getClass().getName() + "@")
                ? value.getClass().getSimpleName() + GSON.toJson(value) : text;
    }

    /** The loopback port that the app's settings name (http://127.0.0.1:PORT/ in a string resource), or 0 for any. */
    static int loopbackPort() throws Exception {
        Pattern url = Pattern.compile(">\\s*http://127\\.0\\.0\\.1:(\\d+)/");
        List<Path> values = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/res"))) {
            // Only XML files directly inside folders whose names begin with "values" are read;
            // paths resolve against the working directory.
            files.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).forEach(values::add);
        }
        // Sorting makes the first match in path order win on every run, whatever order the walk
        // returns.
        Collections.sort(values);
        for (Path file : values) {
            Matcher port = url.matcher(Files.readString(file));
            if (port.find()) return Integer.parseInt(port.group(1));
        }
        return 0;
    }
}
