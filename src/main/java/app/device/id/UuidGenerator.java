/*
 * Builds name-based MD5 UUIDs from a seed joined with the device id, so the same seed on the same
 * device always yields the same UUID.
 */
package app.device.id;

import app.sdk.device.DeviceInfo;

import java.util.UUID;

public class UuidGenerator {

    public static String newTimestampUuid() {
        // The seed uses whole seconds, so two calls within one second on one device return the
        // same UUID.
        long timestamp = System.currentTimeMillis() / 1000;
        String seed = Long.toString(timestamp) + DeviceInfo.getDeviceId();
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static String nameUuid(String value) {
        String seed = value + DeviceInfo.getDeviceId();
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }
}
