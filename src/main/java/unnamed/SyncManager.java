/*
 * Runs the sign-in sequence behind a cancellable loading dialog. start logs in and, on success,
 * launches the profile, device-list and POI-list requests together. Each of these three calls
 * onStepDone when it succeeds, and when the shared completedCount reaches 3 the dialog is
 * dismissed and Callback.onFinished is called. Every failure goes through showError, which cancels
 * all tracked callbacks and clears the saved password, and the failed step never counts. The
 * dialog's cancel listener shares the tasks list and the cancelled flag.
 */
package unnamed;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import us.quarevel.client.R;
import us.quarevel.client.net.result.CommonResult;

public class SyncManager {
    public interface Callback {
        void onFinished();
    }

    private Context context;
    private String account;
    private String password;
    private LoadingDialog loadingDialog;
    private Callback callback;
    /**
     * Counts finished steps out of three and is reset only in start.
     */
    private int completedCount;
    /**
     * Holds every ApiCallback in flight, the login one included, so that a cancel or an error can
     * cancel them all. It is cleared in start and in finish.
     */
    private List<ApiCallback> tasks = new ArrayList<ApiCallback>();
    /**
     * Set by the dialog's cancel listener. onStepDone keeps counting steps after it is set but no
     * longer calls finish.
     */
    private boolean cancelled;
    private TerminalStore store;

    public SyncManager(Context context, String account, String password, Callback callback) {
        this.context = context;
        this.store = TerminalStoreProvider.getInstance(context);
        this.account = account;
        this.password = password;
        this.callback = callback;
        this.loadingDialog = new LoadingDialog(this.context);
        // Cancelling the dialog cancels the login and step callbacks and sets the flag that stops
        // onStepDone from finishing. Late results can then arrive but never reach onFinished.
        this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                for (ApiCallback task : tasks) {
                    task.onCancel();
                }
                cancelled = true;
            }
        });
    }

    /**
     * A null message is replaced by the generic last-info failure string. After showing the
     * dialog, it cancels every tracked callback and saves the stored user info with an empty
     * password.
     */
    private void showError(String message) {
        if (message == null) {
            message = context.getString(R.string.get_terminal_last_info_failed);
        }
        loadingDialog.dismiss();
        new MessageDialog.Builder(context).setMessage(message).build().show();

        for (ApiCallback task : tasks) {
            task.onCancel();
        }
        UserInfo userInfo = store.getUserInfo();
        userInfo.setPassword("");
        store.updateUserInfo(userInfo);
    }

    /**
     * Loads the user profile, copies its fields into the stored UserInfo and the settings, then
     * counts one step.
     */
    private void fetchProfile() {
        ApiCallback callback = new ApiCallback(context, false) {
            public void onProfile(CommonResult result) {
                UserInfo info = store.getUserInfo();
                // Compares with the stored account before it is overwritten below. A different
                // account clears the history and turns the POI switch back on.
                boolean sameUser = account.equals(info.getAccount());
                if (!sameUser) {
                    HistoryDao historyDao = new HistoryDao(mContext);
                    historyDao.clearHistory();
                    SettingsStore.setPoiSwitch(true);
                }

                JsonObject json = result.getJsonObject();
                info.setAccount(account);
                info.setPassword(password);
                info.setName(json.get("first_name").getAsString());
                info.setLastName(json.get("last_name").getAsString());
                info.setAvatarPath(json.get("avatar").getAsString());
                // is_admin sets a static flag on UserInfo, so every instance shares it; 1 means
                // admin, and any other value means not.
                UserInfo.isAdmin = json.get("is_admin").getAsInt() == 1;
                store.updateUserInfo(info);

                store.setUnits(json.get("units").getAsInt());
                store.setTimezoneCity(json.get("timezone_city").getAsString());
                store.setTimeFormat(json.get("time_format").getAsInt());
                SettingsStore.setDateFormat(json.get("date_format").getAsInt());
                onStepDone();
            }

            @Override
            public void onSuccess(Object result) {
                onProfile((CommonResult) result);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                showError(null);
            }
        };
        GetProfileRequest request = new GetProfileRequest(context);
        request.execute(callback);
        tasks.add(callback);
    }

    /**
     * Loads the tracker list. The step counts only if data holds at least one entry.
     */
    private void fetchDevices() {
        ApiCallback callback = new ApiCallback(context, false) {
            public void onDevices(JSONObject json) {
                if (json.optJSONArray("data").length() > 0) {
                    onStepDone();
                } else {
                    // An empty list is treated as an error, so completedCount stays below 3 and
                    // the sign-in stops here.
                    showError(mContext.getString(R.string.not_found_any_tracker));
                }
            }

            @Override
            public void onSuccess(Object result) {
                onDevices((JSONObject) result);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                showError(null);
            }
        };
        TrackersRequest request = new TrackersRequest(context);
        request.execute(callback);
        tasks.add(callback);
    }

    /**
     * Fetches POIs only while the POI switch is on. Otherwise the step counts as done at once, on
     * the calling thread.
     */
    private void fetchPoiList() {
        if (SettingsStore.isPoiSwitchOn()) {
            ApiCallback callback = new ApiCallback(context, false) {
                public void onPoiList(JSONObject json) {
                    // More than 200 POIs, say 201, turns the switch off, so later syncs skip this
                    // request; the current step still counts.
                    if (json.optJSONArray("data").length() > 200) {
                        SettingsStore.setPoiSwitch(false);
                    }
                    onStepDone();
                }

                @Override
                public void onSuccess(Object result) {
                    onPoiList((JSONObject) result);
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    showError(null);
                }
            };
            PoiListTask task = new PoiListTask(context);
            task.execute(callback);
            tasks.add(callback);
        } else {
            onStepDone();
        }
    }

    /**
     * finish runs only when the count reaches exactly 3, so each step must call this once. After a
     * cancel the count still rises, but nothing else happens.
     */
    private void onStepDone() {
        completedCount += 1;
        if (completedCount == 3 && !cancelled) {
            finish();
        }
    }

    private void finish() {
        loadingDialog.dismiss();
        tasks.clear();
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Does nothing while the dialog is already showing, so a second call during a sync cannot
     * start another login.
     */
    public void start() {
        if (!loadingDialog.isShowing()) {
            completedCount = 0;
            loadingDialog.show();
            tasks.clear();
            cancelled = false;
            ApiCallback callback = new ApiCallback(context, false) {
                public void onLogin(CommonResult result) {
                    fetchProfile();
                    fetchDevices();
                    fetchPoiList();
                }

                @Override
                public void onSuccess(Object result) {
                    onLogin((CommonResult) result);
                }

                @Override
                public void onError(String message) {
                    // Unlike the step callbacks, a login error skips super.onError and passes the
                    // server's message straight to showError.
                    showError(message);
                }
            };
            LoginRequest request = new LoginRequest(context);
            request.setUsername(account);
            request.setPassword(password);
            request.execute(callback);
            // The login callback is tracked too, so cancelling the dialog before login returns
            // cancels it as well.
            tasks.add(callback);
        }
    }
}
