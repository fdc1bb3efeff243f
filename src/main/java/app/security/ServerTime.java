/*
 * Keeps the difference between server time and the device clock so dates can be moved onto the
 * server's clock. fetchServerTime blocks on the config source for the server time, stores the
 * offset and marks the instance synced, and adjust then adds that offset. The device-clock flag is
 * static and shared by every instance.
 */
package app.security;

import java.util.Date;

import api.model.response.ServerTimeResponse;
import app.config.repository.CachedConfigRepository;
import app.config.repository.ConfigSource;
import app.sdk.AppSdk;
import app.utils.Logger;

public class ServerTime {

    public final ConfigSource configSource;
    public boolean synced;
    public static ServerTime instance;
    public static boolean deviceClockChanged;
    public long offset;

    public ServerTime() {
        synced = false;
        configSource = CachedConfigRepository.getInstance();
    }

    public static ServerTime getInstance() {
        if (null == instance)
            instance = new ServerTime();

        return instance;
    }

    public static void setDeviceClockChanged(boolean deviceClockChanged) {
        ServerTime.deviceClockChanged = deviceClockChanged;
    }

    public final void setOffset(Date date) {
        long now = System.currentTimeMillis();
        // The offset is server time minus device time in milliseconds. For example, server 10,000
        // and device 9,400 give +600, so adjust adds 600 ms to later dates.
        this.offset = date.getTime() - now;
        synced = true;
    }

    /**
     * Shifts the date by the offset only when the setting is on, the device clock has not changed
     * and the date is not the epoch. Otherwise returns the date unchanged.
     */
    public Date adjust(Date date) {
        if (AppSdk.settings.serverTime.enabled &&
                !deviceClockChanged &&
                !date.equals(new Date(0))) {
            // Before any sync the offset is 0, so the returned date has the same value.
            long moment = date.getTime() + offset;
            return new Date(moment);
        }

        return date;
    }

    public boolean isSynced() {
        return synced;
    }

    public void fetchServerTime() {
        try {
            // blockingGet holds the calling thread until the config source emits a response or
            // fails.
            ServerTimeResponse result = configSource.observeConfig().blockingGet();
            setOffset(result.getServerTime());
        } catch (Exception e) {
            // Any failure leaves the previous offset and synced flag unchanged.
            e.printStackTrace();
            Logger.warn(this,
                    "Failed to get server time: " + e.getMessage());
        }
    }

}
