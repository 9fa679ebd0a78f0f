package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Mojang's profile service, which can't be had here. It answers the POST of a JSON
 * array of names with a profile for each name of 3 to 16 letters, digits or underscores, under the
 * offline-mode UUID that the stand-in proxy gives a player who joins under that name.
 */
public class ProfileService {

    /** Serves /profiles/minecraft on this machine's loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/profiles/minecraft", exchange -> {
            JsonArray profiles = new JsonArray();
            try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                for (JsonElement name : new Gson().fromJson(in, JsonArray.class)) {
                    // Any name of this pattern is answered; Mojang's service answers only names of
                    // existing accounts, with their real UUIDs.
                    if (!name.getAsString().matches("\\w{3,16}")) continue;
                    JsonObject profile = new JsonObject();
                    profile.addProperty("id", StandInProxy.offlineUUID(name.getAsString()).toString().replace("-", ""));
                    profile.addProperty("name", name.getAsString());
                    profiles.add(profile);
                }
            }
            byte[] body = profiles.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Profile service stand-in at http://localhost:" + server.getAddress().getPort() + "/profiles/minecraft");
    }
}
