/*
 * Push part of the tracking server stand-in (test code only). A Socket.IO server (netty-socketio)
 * at /push/2.0/socket.io accepts only the push_id/psd pairs that GET /api/v1/wspush handed out and
 * sends "api/resp" packets {"packet_type", "res"} to the clients of the accounts a change concerns.
 * It also holds the stand-in calls for what the real server learns elsewhere (tracker devices,
 * its admin pages), which change the state and push what the real server would:
 *   POST /stub/report  {tid, [latitude, longitude, altitude, speed, degree], [login], [pbat, temp,
 *                       charging_status], [alias, icon], [exts], [category]} - a device report
 *                       (S5, S4, S6, S7, S14; a category is an alert, S11)
 *   POST /stub/tracker {username, tid, optype: 1 added / 0 removed} - S3
 *   POST /stub/account {username, [features{profile_enable, show_elog, show_state_mileage}],
 *                       [relogin: 1]} - the account's feature switches changed (S13), or it must
 *                       sign in again (S8 relogin; its sessions end)
 * Socket.IO listens on its own loopback port (the REST server holds the other one): the next one
 * up when the REST port is given, else a free one.
 */
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class StubPush {
    private static final String[] S5_KEYS = {"name", "latitude", "longitude", "pbat", "last_stop", "pvt_time", "timestamp",
            "altitude", "speed", "degree", "pacc", "temp", "gsm", "gps", "is_idle", "location_type", "update_time", "is_moving"};
    private final StubServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> clientPackets = new CopyOnWriteArrayList<>();
    private SocketIOServer io;

    StubPush(StubServer server) {
        this.server = server;
    }

    /** Listens on the loopback address; port 0 takes a free port. */
    void start(int port) {
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        try (ServerSocket free = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            config.setPort(free.getLocalPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config.setContext("/push/2.0/socket.io");
        config.setAuthorizationListener(data -> {
            String key = server.wsPushKey(data.getSingleUrlParam("push_id"));
            return key != null && key.equals(data.getSingleUrlParam("psd"));
        });
        io = new SocketIOServer(config);
        io.addEventListener("message", Map.class, (client, data, ack) -> clientPackets.add(String.valueOf(data.get("packet_type"))));
        io.start();
    }

    void stop() {
        io.stop();
    }

    public String getUrl() {
        return "http://" + io.getConfiguration().getHostname() + ":" + io.getConfiguration().getPort();
    }

    /** packet_type of each "message" the clients sent (C0 heartbeats), oldest first. */
    public List<String> clientPackets() {
        return clientPackets;
    }

    /** Pushes what the real server pushes for a change reported to StubServer's change listener. */
    void changed(String what, JsonObject item) {
        switch (what) {
            case "poi_added":
            case "poi_updated":
            case "poi_deleted": {
                JsonObject poi = pick(item, what.equals("poi_deleted") ? new String[0]
                        : new String[]{"name", "note", "tids", "radius", "latitude", "longitude", "address"});
                poi.add("id", item.get("id"));
                poi.remove("tid");
                poi.addProperty("optype", what.equals("poi_deleted") ? 0 : what.equals("poi_added") ? 1 : 2);
                if (!what.equals("poi_deleted")) {
                    poi.add("avatar_path", item.get("avatar"));
                }
                send(account -> true, "S10", list(poi));
                break;
            }
            case "profile": {
                JsonObject res = pick(item, new String[]{"last_name", "time_format", "date_format", "units", "timezone_city"});
                res.remove("tid");
                res.add("name", item.get("first_name"));
                res.add("avatar_path", item.get("avatar"));
                send(account -> account.get("profile") == item, "S8", res);
                break;
            }
            case "emergency":
            case "status":
                send(owners(item), "S6", list(pick(item, new String[]{"sn", "pbat", "temp", "charging_status", "update_time", "emergency"})));
                break;
            case "sensors":
            case "asset": {
                JsonObject ref = new JsonObject();
                ref.add("id", item.get("id"));
                ref.add("tid", item.get("id"));
                JsonObject change = new JsonObject();
                change.addProperty("type", what);
                change.addProperty("op", "update");
                change.addProperty("ts", StubServer.now());
                change.add("ref", ref);
                send(owners(item), "S14", list(change));
                break;
            }
        }
    }

    /** POST /stub/report: a tracker device reports; see the top of this file. */
    JsonObject report(JsonObject body) {
        JsonObject tracker = server.tracker(StubServer.text(body, "tid"));
        if (tracker == null) {
            return StubServer.fail(404, "Tracker not found");
        }
        long now = StubServer.now();
        // Taken first, so the S5 below already carries the reported battery and temperature.
        boolean status = copy(body, tracker, "pbat", "temp", "charging_status");
        if (body.has("latitude") && body.has("longitude")) {
            copy(body, tracker, "latitude", "longitude", "altitude", "speed", "degree");
            JsonObject place = server.place(tracker.get("latitude").getAsLong(), tracker.get("longitude").getAsLong());
            tracker.add("name", place.get("name"));
            tracker.addProperty("location_type", place.has("location_type") ? place.get("location_type").getAsInt() : 0);
            tracker.addProperty("is_moving", tracker.get("speed").getAsDouble() > 0 ? 1 : 0);
            tracker.addProperty("pvt_time", now);
            tracker.addProperty("timestamp", now);
            tracker.addProperty("update_time", now);
            send(owners(tracker), "S5", list(pick(tracker, S5_KEYS)));
        }
        if (copy(body, tracker, "login")) {
            send(owners(tracker), "S4", list(pick(tracker, new String[]{"login"})));
        }
        if (status) {
            tracker.addProperty("update_time", now);
            server.changed("status", tracker);
        }
        if (copy(body, tracker, "alias", "icon")) {
            send(owners(tracker), "S7", list(pick(tracker, new String[]{"alias", "icon", "out_of_service", "avatar_path", "avatar_time"})));
        }
        if (body.has("exts")) {
            copy(body.getAsJsonObject("exts"), tracker.getAsJsonObject("exts"), body.getAsJsonObject("exts").keySet().toArray(new String[0]));
            server.changed("sensors", tracker);
        }
        if (body.has("category")) {
            JsonObject alert = pick(tracker, new String[]{"latitude", "longitude", "altitude", "degree", "speed", "name", "location_type"});
            alert.add("category", body.get("category"));
            alert.addProperty("timestamp", now);
            JsonObject stored = alert.deepCopy();
            stored.remove("timestamp");
            stored.remove("location_type");
            stored.addProperty("event_time", now);
            server.state().getAsJsonArray("alerts").add(stored);
            send(owners(tracker), "S11", list(alert));
        }
        return StubServer.ok(null);
    }

    /** POST /stub/tracker: a tracker added to (optype 1) or removed from (0) an account. */
    JsonObject tracker(JsonObject body) {
        JsonObject account = server.account(StubServer.text(body, "username"));
        JsonObject tracker = server.tracker(StubServer.text(body, "tid"));
        if (account == null || tracker == null) {
            return StubServer.fail(404, "Account or tracker not found");
        }
        int optype = body.get("optype").getAsInt();
        account.getAsJsonArray("trackers").remove(tracker.get("id"));
        if (optype == 1) {
            account.getAsJsonArray("trackers").add(tracker.get("id"));
        }
        JsonObject item = pick(tracker, new String[]{"sn"});
        item.addProperty("t_type", "");
        item.addProperty("optype", optype);
        if (optype == 1) {
            // As the app reads it: the flag it keeps from is_shared everywhere else (0 = own tracker).
            item.add("is_owner", tracker.get("is_shared"));
        }
        send(a -> a == account, "S3", list(item));
        return StubServer.ok(null);
    }

    /** POST /stub/account: the account's feature switches changed, or it must sign in again. */
    JsonObject account(JsonObject body) {
        JsonObject account = server.account(StubServer.text(body, "username"));
        if (account == null) {
            return StubServer.fail(404, "Account not found");
        }
        if (body.has("features")) {
            JsonObject features = account.has("features") ? account.getAsJsonObject("features")
                    : JsonParser.parseString("{\"profile_enable\":1,\"show_elog\":1,\"show_state_mileage\":1}").getAsJsonObject();
            account.add("features", features);
            copy(body.getAsJsonObject("features"), features, "profile_enable", "show_elog", "show_state_mileage");
            send(a -> a == account, "S13", features);
        }
        if (body.has("relogin")) {
            server.sessions.values().removeIf(a -> a == account);
            JsonObject res = new JsonObject();
            res.addProperty("relogin", 1);
            send(a -> a == account, "S8", res);
        }
        return StubServer.ok(null);
    }

    private void send(Predicate<JsonObject> to, String type, JsonElement res) {
        JsonObject packet = new JsonObject();
        packet.addProperty("packet_type", type);
        packet.add("res", res);
        try {
            Object payload = mapper.readTree(packet.toString());
            for (SocketIOClient client : io.getAllClients()) {
                JsonObject account = server.wsPushAccounts.get(client.getHandshakeData().getSingleUrlParam("push_id"));
                if (account != null && to.test(account)) {
                    client.sendEvent("api/resp", payload);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Predicate<JsonObject> owners(JsonObject tracker) {
        return account -> account.getAsJsonArray("trackers").contains(tracker.get("id"));
    }

    /** {"tid": the tracker's id, and each of keys that object holds}. */
    private static JsonObject pick(JsonObject object, String[] keys) {
        JsonObject result = new JsonObject();
        result.add("tid", object.get("id"));
        for (String key : keys) {
            if (object.has(key)) {
                result.add(key, object.get(key));
            }
        }
        return result;
    }

    /** Copies each of keys that from holds into to; true when any was there. */
    private static boolean copy(JsonObject from, JsonObject to, String... keys) {
        boolean any = false;
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
                any = true;
            }
        }
        return any;
    }

    private static JsonArray list(JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }
}
