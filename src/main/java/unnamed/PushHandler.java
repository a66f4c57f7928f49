/*
 * Routes server push messages, keyed by a mode string such as "S5", to the terminal store,
 * settings, broadcasts and notifications. dispatch parses the content with a Gson that reads only
 * @Expose fields and calls one handler per mode; unknown modes are dropped. S3, S4, S6 and S7
 * update the store on the calling thread. S5, S10 and S11 each start a new thread that first
 * formats addresses or fills them by reverse lookup in the local PointDao, then writes to the
 * store or shows a notification. S8 can trigger a re-login broadcast, S13 writes settings, and S14
 * refreshes one known terminal over the network.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import us.quarevel.client.R;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.db.entity.PointEntity;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.entity.S10;
import us.quarevel.client.push.entity.S11;
import us.quarevel.client.push.entity.S3;
import us.quarevel.client.push.entity.S4;
import us.quarevel.client.push.entity.S5;
import us.quarevel.client.push.entity.S6;
import us.quarevel.client.push.entity.S7;
import us.quarevel.client.push.entity.S8;

public class PushHandler {
    private final Context context;
    private final TerminalStore store;
    private final Gson gson;
    private final PointDao locationResolver;

    public PushHandler(Context context) {
        this.context = context;
        store = TerminalStoreProvider.getInstance(context);
        // excludeFieldsWithoutExposeAnnotation means only fields marked @Expose in the push
        // classes are filled; all other fields keep their defaults.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        locationResolver = new PointDao(context);
    }

    /**
     * Handles S8. A message containing "relogin" anywhere is broadcast whole as the action_exit
     * extra on the us.quarevel.client.main action. Anything else is parsed as S8 settings and
     * applied to the store.
     */
    private void dispatchMessage(String message) {
        if (message.contains("relogin")) {
            Intent intent = new Intent("us.quarevel.client.main");
            intent.putExtra("action_exit", message);
            context.sendBroadcast(intent);
        } else {
            S8 profile = gson.fromJson(message, S8.class);
            store.applySettings(context, profile);
        }
    }

    /**
     * Handles S10 POI actions on a fresh thread, so dispatch returns before the store is updated.
     * Unlike S11 and S5, it does not check that the terminal is known.
     */
    private void processS10(final S10 push) {
        new Thread() {
            @Override
            public void run() {
                for (S10.Action action : push.getActions()) {
                    if (action.getLatitude() != null && action.getLongitude() != null) {
                        // Addresses of two or more characters are formatted, and shorter or
                        // missing ones fall back to a reverse lookup. S11 and S5 instead format
                        // any non-empty address.
                        if (action.getAddress() != null && action.getAddress().length() >= 2) {
                            String addr = AddressFormatter.format(action.getAddress());
                            action.setAddress(addr);
                        } else {
                            // Coordinates of exactly 0,0 skip the lookup. If the lookup finds
                            // nothing, the address stays as it was.
                            if (action.getLatitude() != 0 || action.getLongitude() != 0) {
                                // Raw values are divided by 3600000.0 before the lookup; for
                                // example, 108000000 gives 30.0.
                                double lat = action.getLatitude() / 3600000.0;
                                double lng = action.getLongitude() / 3600000.0;
                                PointEntity location = locationResolver.findByLocation(lat, lng);
                                if (location != null) {
                                    action.setAddress(location.getAddress());
                                }
                            }
                        }
                        store.applyPoiAction(context, action);
                    } else {
                        // 位置为空时，删除
                        if (action.getOptype() == 0) {
                            // An action that lacks either coordinate removes its POI only when
                            // optype is 0. Other optypes are ignored.
                            store.removePoi(action.getId());
                        }
                    }

                }

                // One broadcast is sent after the whole batch, even if every action was skipped,
                // and it carries action_update_poi_image with the value 0.
                Intent intent = new Intent("us.quarevel.client.main");
                intent.putExtra("action_update_poi_image", 0);
                context.sendBroadcast(intent);
            }
        }.start();
    }

    /**
     * Builds a notification for an S11 action. A categoryIndex of 0 suppresses it, and so does an
     * action whose location fields are all null.
     */
    private void showActionNotification(S11.Action action) {
        int category = AlertMapFragment.categoryIndex(action.getCategory());
        if (category != 0
                && (action.getLatitude() != null
                || action.getLongitude() != null
                || action.getAddress() != null
                || action.getAddressType() != null
                || action.getTimestamp() != null
                || action.getSpeed() != null
                || action.getDegree() != null)) {
            LastinfoResult.Terminal terminal = store.getTerminal(action.getTid());
            // The request code is the timestamp times 100 plus a random 0–99, so timestamp 1234
            // gives 123400 to 123499, and a null timestamp gives 0 to 99. Distinct codes keep
            // FLAG_UPDATE_CURRENT from replacing the extras in another alert's PendingIntent.
            int id = (action.getTimestamp() == null ? 0 : action.getTimestamp().intValue()) * 100 + (int) (Math.random() * 100.0);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("data", action);
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper notifier = new NotificationHelper(context);
            String title = terminal.getName();
            // The body is the category's label from statusLabelIds, then " @", then the address as
            // processS11 left it.
            String content = String.format("%1s @%2s", context.getString(AlertMapFragment.statusLabelIds[category]), action.getAddress());
            notifier.show(title, content, contentIntent, R.drawable.ic_device_alert);
        }
    }

    /**
     * Handles S11 alert actions on a fresh thread. It resolves or formats each address, then
     * passes the action to showActionNotification, which is called even when coordinates are
     * missing.
     */
    private void processS11(final S11 list) {
        new Thread() {
            @Override
            public void run() {
                for (S11.Action action : list.getActions()) {
                    // An action whose terminal is unknown is skipped; later actions are still processed.
                    if (!store.hasTerminal(action.getTid())) {
                        continue;
                    }

                    if (action.getLatitude() != null && action.getLongitude() != null) {
                        // An empty address with non-zero coordinates takes both the address and
                        // the address type from the local lookup. A non-empty address is only
                        // reformatted and keeps its type.
                        if (action.getAddress() == null || action.getAddress().length() == 0) {
                            if (action.getLatitude() != 0 || action.getLongitude() != 0) {
                                double lat = action.getLatitude() / 3600000.0;
                                double lng = action.getLongitude() / 3600000.0;
                                PointEntity location = locationResolver.findByLocation(lat, lng);
                                if (location != null) {
                                    action.setAddress(location.getAddress());
                                    action.setAddressType(location.getAddressType());
                                }
                            }

                        } else {
                            String addr = AddressFormatter.format(action.getAddress());
                            action.setAddress(addr);
                        }
                    }

                    showActionNotification(action);
                }
            }
        }.start();
    }

    private void saveS3(S3 data) {
        store.applyTerminalAddRemove(data);
    }

    private void saveS4(S4 data) {
        store.applyLoginStatus(data);
    }

    /**
     * Handles S5 location actions on a fresh thread. It fills each action's address the same way
     * as S11, then its stop point's address, and stores the result with applyLocation.
     */
    private void processS5(final S5 list) {
        new Thread() {
            @Override
            public void run() {
                for (S5.Action action : list.getActions()) {
                    // As in S11, an unknown terminal's action is skipped.
                    if (!store.hasTerminal(action.getTid())) {
                        continue;
                    }
                    if (action.getLatitude() != null && action.getLongitude() != null) {
                        if (action.getAddress() == null || action.getAddress().length() == 0) {
                            if (action.getLatitude() != 0 || action.getLongitude() != 0) {
                                double lat = action.getLatitude() / 3600000.0;
                                double lng = action.getLongitude() / 3600000.0;
                                PointEntity location = locationResolver.findByLocation(lat, lng);
                                if (location != null) {
                                    action.setAddress(location.getAddress());
                                    action.setAddressType(location.getAddressType());
                                }
                            }
                        } else {
                            String addr = AddressFormatter.format(action.getAddress());
                            action.setAddress(addr);
                        }
                    }

                    S5.Action.StopPoint stopPoint =action.getStopInfo();
                    // The stop point gets only an address from the lookup, not an address type. An
                    // existing stop address is left unformatted.
                    if(stopPoint != null && stopPoint.getLatitude() != null && stopPoint.getLongitude() != null){
                        if (stopPoint.getAddress() == null || stopPoint.getAddress().length() == 0){
                            if (stopPoint.getLatitude() != 0 || stopPoint.getLongitude() != 0){
                                double lat = stopPoint.getLatitude() / 3600000.0;
                                double lng = stopPoint.getLongitude() / 3600000.0;
                                PointEntity location = locationResolver.findByLocation(lat, lng);
                                if (location != null){
                                    stopPoint.setAddress(location.getAddress());
                                }
                            }
                        }
                    }
                    // Runs for every known terminal's action, whether or not any address was
                    // found.
                    store.applyLocation(action);
                }
            }
        }.start();
    }

    private void saveS6(S6 data) {
        store.applyTerminalStatus(data);
    }

    private void saveS7(S7 data) {
        store.applyTerminalUpdates(context, data);
    }

    /**
     * Handles S13 and expects content shaped like
     * {"res":{"profile_enable":1,"show_elog":0,"show_state_mileage":1}}. Gson's get returns null
     * for a missing key, so getAsInt then throws a NullPointerException.
     */
    private void applySettings(String content) {
        JsonParser parser = new JsonParser();
        JsonObject json = (JsonObject) parser.parse(content);
        JsonObject res = json.get("res").getAsJsonObject();
        int profile = res.get("profile_enable").getAsInt();
        SettingsStore.setUserProfile(profile);
        int elogEnabled = res.get("show_elog").getAsInt();
        SettingsStore.setElogPermission(elogEnabled);
        int stateMileage = res.get("show_state_mileage").getAsInt();
        SettingsStore.setShowStateMileage(stateMileage);
    }

    /**
     * Handles S14. It reads res[0].ref.tid and, only if the store already has that terminal,
     * fetches it again with TrackerRequest and replaces the stored copy.
     */
    private void fetchTerminalForRef(String content) {
        JsonParser parser = new JsonParser();
        JsonObject json = (JsonObject) parser.parse(content);
        JsonObject obj = (JsonObject) json.get("res").getAsJsonArray().get(0);
        String ref = obj.get("ref").getAsJsonObject().get("tid").getAsString();
        if (store.hasTerminal(ref)) {
            ApiCallback callback = new ApiCallback(context, false) {
                @Override
                public void onSuccess(Object result) {
                    onTerminalResult((CommonResult) result);
                }

                public void onTerminalResult(CommonResult result) {
                    // Uses a plain Gson here, so every field of Terminal is filled, not just the
                    // ones marked @Expose.
                    LastinfoResult.Terminal terminal = new Gson().fromJson(result.getJsonObject().toString(), LastinfoResult.Terminal.class);
                    store.putTerminal(terminal);
                }
            };
            TrackerRequest request = new TrackerRequest(context);
            request.setTrackerId(ref);
            request.execute(callback);
        }
    }

    /**
     * Calls mode.equals, so a null mode throws. Each branch picks the class that Gson parses into,
     * except S8, S13 and S14, which take the raw string.
     */
    public void dispatch(String mode, String content) {
        if (mode.equals("S3")) {
            saveS3(gson.fromJson(content, S3.class));
        } else if (mode.equals("S4")) {
            saveS4(gson.fromJson(content, S4.class));
        } else if (mode.equals("S5")) {
            processS5(gson.fromJson(content, S5.class));
        } else if (mode.equals("S6")) {
            saveS6(gson.fromJson(content, S6.class));
        } else if (mode.equals("S7")) {
            saveS7(gson.fromJson(content, S7.class));
        } else if (mode.equals("S8")) {
            dispatchMessage(content);
        } else if (mode.equals("S10")) {
            processS10(gson.fromJson(content, S10.class));
        } else if (mode.equals("S11")) {
            processS11(gson.fromJson(content, S11.class));
        } else if (mode.equals("S13")) {
            applySettings(content);
        } else if (mode.equals("S14")) {
            fetchTerminalForRef(content);
        }
    }
}
