/*
 * Serves the page's JavaScript requests for account, tracker, sensor, alert and timeline data.
 * Most handlers copy the request params into a network request object, often through jsonToMap,
 * run it, and hand the outcome to the page through callbackWithCommonResult or callbackWithString.
 * A few answer at once from local state: the app version, help strings, the selected tracker id,
 * the POI switch and the sensor description. Failures reach the page with ERROR status and a
 * {"msg": ...} object, or the raw text when that cannot be parsed. On success the page gets the
 * response's "data" field, the whole response, or a bare OK, depending on the handler.
 */
package us.quarevel.client.plugins;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.AlertQueryRequest;
import unnamed.AssetFetchTask;
import unnamed.CallRequest;
import unnamed.ChangePasswordRequest;
import unnamed.FetchContactsRequest;
import unnamed.FetchSensorDataRequest;
import unnamed.FetchSensorReportRequest;
import unnamed.GetProfileRequest;
import unnamed.LocationUtils;
import unnamed.ModifyLoginAccountRequest;
import unnamed.ModifyNotificationsRequest;
import unnamed.ModifyProfileRequest;
import unnamed.JsBridge;
import unnamed.PoiListTask;
import unnamed.ResponseStatus;
import unnamed.SensorUpdateTask;
import unnamed.SettingsStore;
import unnamed.TerminalSettingRequest;
import unnamed.TerminalStoreProvider;
import unnamed.TimelineQueryRequest;
import unnamed.UpdateAssetRequest;

import us.quarevel.client.MyApplication;
import us.quarevel.client.R;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.SensorReportWebViewActivity;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.GeocodeResult;

public class HiNetworkBridgeHandler extends JsBridge {
    /**
     * Unlike callbackWithString, the success path here forwards the whole response object rather
     * than its "data" field. A body that is not JSON ends in a bare OK.
     */
    private void fetchAlerts(final CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        AlertQueryRequest alertQueryRequest = new AlertQueryRequest(getActivity());
        alertQueryRequest.setParams(jsonToMap(params));
        alertQueryRequest.execute(new ApiCallback<String>(getActivity(), true) {
            @Override
            public void onError(String message) {
                super.onError(message);
                // Builds the same error shape as callbackWithCommonResult; see the example there.
                String error = "{'msg':'" + message + "'}";
                try {
                    execJsCallbackFunctionByCallbackId(request.getCallbackId(), new JSONObject(error), ResponseStatus.ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    execJsCallbackFunctionByCallbackId(request.getCallbackId(), error, ResponseStatus.ERROR);
                }
            }

            @Override
            public void onSuccess(String jsonString) {
                JSONObject data;
                try {
                    data = new JSONObject(jsonString);
                    execJsCallbackFunctionByCallbackId(request.getCallbackId(), data, ResponseStatus.OK);
                } catch (JSONException e) {
                    e.printStackTrace();
                    execJsCallbackFunctionByCallbackId(request.getCallbackId(), ResponseStatus.OK);
                }
            }
        });
    }

    /**
     * Reports the versionName of this app's own package as a plain string.
     */
    private void fetchAppVersion(CallRequest request) throws PackageManager.NameNotFoundException {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        String version = info.versionName;
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), version, ResponseStatus.OK);
    }

    /**
     * Fetches one asset by the "trackerTid" param and answers through callbackWithCommonResult.
     */
    private void fetchAssetData(final CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        AssetFetchTask task = new AssetFetchTask(getActivity());
        task.setAssetId(params.getString("trackerTid"));
        task.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    private void fetchContacts(final CallRequest request) {
        FetchContactsRequest task = new FetchContactsRequest(getActivity());
        task.execute(callbackWithString(request.getCallbackId(), true));
    }

    /**
     * The array order is fixed as help service, terms of service, privacy policy, so the page must
     * read the entries by position.
     */
    private void fetchHelpTabUrl(final CallRequest request) {
        JSONArray params = new JSONArray();
        params.put(getActivity().getString(R.string.help_service));
        params.put(getActivity().getString(R.string.terms_of_service));
        params.put(getActivity().getString(R.string.privacy_policy));
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), params, ResponseStatus.OK);
    }

    private void fetchNotifications(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        TerminalSettingRequest task = new TerminalSettingRequest(getActivity());
        task.setParams(jsonToMap(params));
        task.execute(callbackWithString(request.getCallbackId(), true));
    }

    /**
     * The success path sends only the response's "data" object. If the body is not JSON, or "data"
     * is missing or not an object, it sends an empty object {} with OK instead of a bare OK.
     */
    private void fetchSensorData(final CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        final FetchSensorReportRequest fetchSensorReportRequest = new FetchSensorReportRequest(getActivity());
        fetchSensorReportRequest.setParams(jsonToMap(params));
        fetchSensorReportRequest.execute(new ApiCallback<String>(getActivity(), true) {
            @Override
            public void onError(String message) {
                super.onError(message);
                String error = "{'msg':'" + message + "'}";
                try {
                    execJsCallbackFunctionByCallbackId(request.getCallbackId(), new JSONObject(error), ResponseStatus.ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    execJsCallbackFunctionByCallbackId(request.getCallbackId(), error, ResponseStatus.ERROR);
                }
            }

            @Override
            public void onSuccess(String jsonString) {
                JSONObject data;
                try {
                    data = new JSONObject(jsonString).getJSONObject("data");
                } catch (JSONException e) {
                    data = new JSONObject();
                }
                execJsCallbackFunctionByCallbackId(request.getCallbackId(), data, ResponseStatus.OK);
            }
        });
    }

    /**
     * Works only inside SensorReportWebViewActivity; any other host gives a ClassCastException
     * from the cast.
     */
    private void fetchSensorNameAndType(final CallRequest request) throws JSONException {
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), ((SensorReportWebViewActivity) getActivity()).buildSensorJson(), ResponseStatus.OK);
    }

    private void fetchSensorSettings(final CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        FetchSensorDataRequest fetchSensorDataRequest = new FetchSensorDataRequest(getActivity());
        fetchSensorDataRequest.setDeviceId(params.getString("trackerTid"));
        fetchSensorDataRequest.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    private void fetchTimeLine(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        TimelineQueryRequest task = new TimelineQueryRequest(getActivity());
        task.setParams(jsonToMap(params));
        task.execute(callbackWithString(request.getCallbackId(), true));
    }

    /**
     * Inside MainActivity the tid comes from the selected terminal; any other host is cast to
     * SensorReportWebViewActivity.
     */
    private void fetchTrackerId(final CallRequest request) {
        if (getActivity() instanceof MainActivity){
            execJsCallbackFunctionByCallbackId(request.getCallbackId(), ((MainActivity)getActivity()).getSelectedTerminal().getTid(), ResponseStatus.OK);
        }else{
            execJsCallbackFunctionByCallbackId(request.getCallbackId(), ((SensorReportWebViewActivity) getActivity()).getTid(), ResponseStatus.OK);
        }
    }

    private void fetchUserProfile(CallRequest request) throws JSONException {
        GetProfileRequest task = new GetProfileRequest(getActivity());
        task.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    private void getAlertAddress(final CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        // Coordinates arrive in thousandths of an arcsecond; convert to degrees
        double latitude = params.getDouble("latitude") / 3.6E06;
        // Example: a raw latitude of 111600000 gives 111600000 / 3600000 = 31.0 degrees.
        double longitude = params.getDouble("longitude") / 3.6E06;
        // Errors are sent as the bare message string, not wrapped in a msg object, and success
        // sends only the address string.
        LocationUtils.geocode(getActivity(), latitude, longitude, new ApiCallback<GeocodeResult>(getActivity(), false) {
            @Override
            public void onError(String message) {
                execJsCallbackFunctionByCallbackId(request.getCallbackId(), message, ResponseStatus.ERROR);
            }

            @Override
            public void onSuccess(GeocodeResult result) {
                execJsCallbackFunctionByCallbackId(request.getCallbackId(), result.getAddress(), ResponseStatus.OK);
            }
        });

    }

    /**
     * Answers at once with the locally stored POI switch as a boolean.
     */
    private void getPOIStatus(CallRequest request) {
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), SettingsStore.isPoiSwitchOn(), ResponseStatus.OK);
    }

    /**
     * Converts each value by trying an object first, then an array, then the raw value, relying on
     * getJSONObject and getJSONArray throwing on a type mismatch. Array elements that are objects
     * become maps and all others, including nested arrays, are kept as they are. Example:
     * {"a":{"b":1},"c":[{"d":2},3],"e":"x"} becomes {a={b=1}, c=[{d=2}, 3], e=x}. An empty object
     * gives an empty map.
     */
    private HashMap<String, Object> jsonToMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                map.put(key, jsonToMap(object.getJSONObject(key)));
            } catch (JSONException e) {
                try {
                    JSONArray arr = object.getJSONArray(key);
                    ArrayList<Object> list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            list.add(jsonToMap(arr.getJSONObject(i)));
                        } catch (JSONException e2) {
                            list.add(arr.get(i));
                        }
                    }
                    map.put(key, list);
                } catch (JSONException e1) {
                    try {
                        map.put(key, object.get(key));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return map;
    }

    /**
     * "data" must be a JSON object; otherwise getJSONObject throws before the request is built.
     */
    private void updateAssetData(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        UpdateAssetRequest updateAssetRequest = new UpdateAssetRequest(getActivity());
        updateAssetRequest.setAssetId(params.getString("trackerTid"));
        updateAssetRequest.setParams(jsonToMap(params.getJSONObject("data")));
        updateAssetRequest.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    /**
     * Sends the new email together with the password; the outcome goes through
     * callbackWithCommonResult.
     */
    private void updateEmail(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        ModifyLoginAccountRequest task = new ModifyLoginAccountRequest(getActivity());
        task.setEmail(params.getString("email"));
        task.setPassword(params.getString("password"));
        task.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    private void updateNotifications(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        ModifyNotificationsRequest task = new ModifyNotificationsRequest(getActivity());
        task.setParams(jsonToMap(params));
        task.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    /**
     * Saves the switch first. Only when it is turned on and the POIs are not loaded yet does it
     * start a PoiListTask with the application context. It replies OK at once, without waiting for
     * that task.
     */
    private void updatePOIStatus(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        boolean on = params.getBoolean("poiStatus");
        SettingsStore.setPoiSwitch(on);
        if (on && !TerminalStoreProvider.getInstance(MyApplication.getContext()).isPoisLoaded()) {
            new PoiListTask(MyApplication.getContext()).execute();
        }
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), ResponseStatus.OK);
    }

    /**
     * The request takes the new and the old password from the "password" and "old_password"
     * params.
     */
    private void updatePassword(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        ChangePasswordRequest task = new ChangePasswordRequest(getActivity());
        task.setNewPassword(params.getString("password"));
        task.setOldPassword(params.getString("old_password"));
        task.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    private void updateUserProfile(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        ModifyProfileRequest task = new ModifyProfileRequest(getActivity());
        task.setParams(jsonToMap(params));
        task.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    /**
     * Like updateAssetData, it needs a "trackerTid" string and a "data" object, or it throws
     * before the task runs.
     */
    private void updatedSensorSettings(final CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        SensorUpdateTask sensorUpdateTask = new SensorUpdateTask(getActivity());
        sensorUpdateTask.setDeviceId(params.getString("trackerTid"));
        sensorUpdateTask.setSensorData(jsonToMap(params.getJSONObject("data")));
        sensorUpdateTask.execute(callbackWithCommonResult(request.getCallbackId(), true));
    }

    /**
     * Shared callback for requests that yield a CommonResult. On success it sends getAsJSONObject
     * when a JSON object is present, and a bare OK otherwise.
     */
    private ApiCallback<CommonResult> callbackWithCommonResult(final String callbackId, final Boolean isCallback) {
        return new ApiCallback<CommonResult>(getActivity(), isCallback) {
            @Override
            public void onError(String message) {
                super.onError(message);
                // The single quotes still parse, since org.json accepts them: "timeout" becomes
                // {"msg":"timeout"}. A message whose quotes break the parse falls to the catch,
                // which sends the raw text instead.
                String error = "{'msg':'" + message + "'}";
                try {
                    execJsCallbackFunctionByCallbackId(callbackId, new JSONObject(error), ResponseStatus.ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    execJsCallbackFunctionByCallbackId(callbackId, error, ResponseStatus.ERROR);
                }
            }

            @Override
            public void onSuccess(CommonResult commonResult) {
                if (commonResult.getJsonObject() != null) {
                    execJsCallbackFunctionByCallbackId(callbackId, commonResult.getAsJSONObject(), ResponseStatus.OK);
                } else {
                    execJsCallbackFunctionByCallbackId(callbackId, ResponseStatus.OK);
                }
            }
        };
    }

    /**
     * Shared callback for requests that yield a JSON body as a string. It sends the "data" field
     * as an object, or as an array when it is not an object.
     */
    private ApiCallback<String> callbackWithString(final String callbackId, final Boolean isCallback) {
        return new ApiCallback<String>(getActivity(), isCallback) {
            @Override
            public void onError(String message) {
                super.onError(message);
                String error = "{'msg':'" + message + "'}";
                try {
                    execJsCallbackFunctionByCallbackId(callbackId, new JSONObject(error), ResponseStatus.ERROR);
                } catch (JSONException e) {
                    e.printStackTrace();
                    execJsCallbackFunctionByCallbackId(callbackId, error, ResponseStatus.ERROR);
                }
            }

            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject result = new JSONObject(jsonString);

                    try {
                        JSONObject data = result.getJSONObject("data");
                        execJsCallbackFunctionByCallbackId(callbackId, data, ResponseStatus.OK);
                    }
                    catch (JSONException e) {
                        // If "data" is neither an object nor an array, this throws into the outer
                        // catch, and the page gets a bare OK with no data, just as for a body that
                        // is not JSON.
                        JSONArray data = result.getJSONArray("data");
                        execJsCallbackFunctionByCallbackId(callbackId, data, ResponseStatus.OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    execJsCallbackFunctionByCallbackId(callbackId, ResponseStatus.OK);
                }
            }
        };
    }

    /**
     * Stores the host activity and web view that every handler and callback here reaches through
     * getActivity.
     */
    @Override
    public void setContextAndWebView(Activity context, WebView webView) {
        setActivity(context);
        setWebView(webView);
    }
}
