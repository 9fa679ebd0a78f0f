/*
 * Resolves a player name to a UUID without blocking the proxy's own thread. lookupUUIDs posts the
 * name held by a UUIDCallback, as a one-element JSON array, to the configured lookup URL. It reads
 * back a JSON array of profiles and hands the first profile's id, with dashes put in, to
 * onRetrieved. When the answer is empty or any step fails, a warning is logged and the callback is
 * not called.
 */
package com.galmerio.controller.utils;

import com.galmerio.controller.GalmeRio;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.logging.Level;

import net.md_5.bungee.api.ProxyServer;

/**
 * Looks up the UUID of a player who is not online through the profile service at uuid-lookup-url.
 */
public class UUIDLookup {
    private static final Gson gson = new Gson();

    /**
     * Asks asynchronously; the callback is called only when the service knows the name, otherwise a
     * warning is logged.
     */
    public static void lookupUUIDs(UUIDCallback callback) {
        // The callback runs on the scheduler's async thread, not on the caller's thread, so
        // onRetrieved must not depend on running on the caller's thread.
        ProxyServer.getInstance().getScheduler().runAsync(GalmeRio.getPlugin(), () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(GalmeRio.getConfiguration().getUuidLookupUrl()).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(Collections.singletonList(callback.name)).getBytes(StandardCharsets.UTF_8));
                }
                JsonArray profiles;
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    profiles = gson.fromJson(in, JsonArray.class);
                }
                // An empty array means the service knows no such name. Only the first element is
                // read after this, so any further profiles are ignored.
                if (profiles.size() == 0) {
                    GalmeRio.getPlugin().getLogger().warning("No UUID found for player " + callback.name + ".");
                    return;
                }
                // The service writes the UUID as 32 hex digits without dashes.
                String id = profiles.get(0).getAsJsonObject().get("id").getAsString();
                // Example: 0123456789abcdef0123456789abcdef becomes
                // 01234567-89ab-cdef-0123-456789abcdef. If the parse fails, the exception ends up
                // in the catch below.
                callback.onRetrieved(UUID.fromString(id.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")));
            } catch (Exception e) {
                // This also catches exceptions thrown by onRetrieved itself, which are then logged
                // as a failed lookup.
                GalmeRio.getPlugin().getLogger().log(Level.WARNING, "Failed to look up the UUID of player " + callback.name + ".", e);
            }
        });
    }

    /**
     * Pairs the name to look up with the action to take on its UUID. lookupUUIDs reads the name
     * both for the request body and for the log messages.
     */
    public abstract static class UUIDCallback {
        private final String name;

        public UUIDCallback(String name) {
            this.name = name;
        }

        public abstract void onRetrieved(UUID uuid);
    }
}
