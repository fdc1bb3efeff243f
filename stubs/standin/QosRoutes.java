/*
 * Stand-in for the player's outside hosts, routed on StandInServer: the QoS tracking server
 * (GET qos/init.gif and qos/events.gif answer a 1x1 GIF and keep each hit) and the media hosts
 * (GET files/<path> serves the files of a folder: manifests, segments, subtitles, sprite images).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class QosRoutes {

    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAAAAACwAAAAAAQABAAA=");

    /** The QoS hits received, in order. */
    public final List<StandInServer.Request> hits = Collections.synchronizedList(new ArrayList<>());
    private final Path folder;

    /** The start's hook; seed: {"files": folder served under files/}, default src/test/resources/media. */
    public static QosRoutes register(StandInServer server, String seedJson) {
        JsonObject seed = seedJson == null ? new JsonObject() : JsonParser.parseString(seedJson).getAsJsonObject();
        String files = seed.has("files") ? seed.get("files").getAsString() : "src/test/resources/media";
        return new QosRoutes(server, Paths.get(files));
    }

    public QosRoutes(StandInServer server, Path folder) {
        this.folder = folder;
        server.route("GET", "/qos/", this::qos).route("GET", "/files/", this::file);
    }

    private StandInServer.Response qos(StandInServer.Request request) {
        if (!request.path.endsWith("/init.gif") && !request.path.endsWith("/events.gif")) return null;
        hits.add(request);
        return new StandInServer.Response(200, "image/gif", GIF);
    }

    private StandInServer.Response file(StandInServer.Request request) throws IOException {
        Path file = folder.resolve(request.path.substring("/files/".length()));
        if (!Files.isRegularFile(file)) return null;
        return new StandInServer.Response(200, contentType(file.toString()), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        if (name.endsWith(".mpd")) return "application/dash+xml";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".vtt")) return "text/vtt";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "video/mp4";
    }
}
