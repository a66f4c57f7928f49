/*
 * Turns JavaScript bridge requests into native navigation: showing an alert on the map fragment,
 * closing the activity, opening a URL, showing menus or a toast, and opening a time selector. Most
 * handlers post their UI work with runOnUiThread and then answer the request's callback with OK
 * right away. showTimeSelectPage does not answer at once. It stores the callback id and the
 * isInAlert flag, and onActivityResult reads them later to build the reply. Every handler reaches
 * the activity through getActivity, which setContextAndWebView sets.
 */
package us.quarevel.client.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertMapFragment;
import unnamed.ControlFragment;
import unnamed.JsBridge;
import unnamed.CallRequest;
import unnamed.ResponseStatus;

import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.TimeSelectorActivity;
import us.quarevel.client.net.result.AlertsQueryResult;

public class HiNavigationBridgeHandler extends JsBridge {
    /**
     * Set by each showTimeSelectPage call; onActivityResult adds the selected category to its
     * reply only while this is true.
     */
    private boolean isInAlert = false;
    /**
     * Callback id of the time selection still waiting for an answer; null when none is pending.
     */
    private String callbackId;

    /**
     * Builds an Alert from the request params, where JSON key "alias" feeds the name and "name"
     * feeds the address. Any missing key makes a getter throw before the callback is sent.
     */
    private void goToMapViewController(CallRequest callRequest) throws JSONException {
        JSONObject params = callRequest.getParams();

        final AlertsQueryResult.Alert alert = new AlertsQueryResult.Alert();
        alert.setName(params.getString("alias"));
        alert.setTid(params.getString("tid"));
        alert.setAddress(params.getString("name"));
        alert.setCategory(params.getInt("category"));
        alert.setLatitude(params.getLong("latitude"));
        alert.setLongitude(params.getLong("longitude"));
        alert.setSpeed((float) params.getDouble("speed"));
        alert.setTimestamp(params.getLong("update_time"));

        // Casts the host to MainActivity; when the current fragment is not an AlertMapFragment,
        // nothing is shown but the callback still reports OK.
        ControlFragment fragment = ((MainActivity )getActivity()).getCurrentFragment();
        if (fragment instanceof AlertMapFragment) {
            final AlertMapFragment alertFragment = (AlertMapFragment)fragment;
            // showAlert is only posted here, so the OK callback below can reach the page before
            // the alert is drawn.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertFragment.showAlert(alert);
                }
            });
        }

        execJsCallbackFunctionByCallbackId(callRequest.getCallbackId(), ResponseStatus.OK);
    }

    /**
     * The finish call is only posted, so the page receives OK while the activity is still closing.
     */
    public void back(CallRequest callRequest) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
        execJsCallbackFunctionByCallbackId(callRequest.getCallbackId(), ResponseStatus.OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a pending showTimeSelectPage is answered, once; a cancelled selector brings no data.
        if (callbackId == null || data == null) return;
        // -1 stands in for any extra the selector did not return.
        long startTime = data.getLongExtra("start_time", -1);
        long endTime = data.getLongExtra("end_time", -1);
        int type = data.getIntExtra("category", -1);
        JSONObject time = new JSONObject();
        try {
            time.put("start_time", startTime);
            time.put("end_time", endTime);
            // Example: with isInAlert false the reply is just {"start_time":s,"end_time":e}; with
            // true it also carries "category".
            if (isInAlert) {
                time.put("category", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execJsCallbackFunctionByCallbackId(callbackId, time, ResponseStatus.OK);
        // Clearing the id makes the null check above ignore any later result until
        // showTimeSelectPage runs again.
        callbackId = null;
    }

    /**
     * Opens the url with an ACTION_VIEW intent. If no app can handle it, startActivity throws
     * ActivityNotFoundException and no callback is sent.
     */
    public void openBrowser(CallRequest request) throws JSONException {
        JSONObject params = request.getParams();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(params.getString("url")));
        getActivity().startActivity(intent);
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), ResponseStatus.OK);
    }

    @Override
    public void setContextAndWebView(Activity context, WebView webView) {
        setActivity(context);
        setWebView(webView);
    }

    /**
     * Opens the main menu of the host, which must be a MainActivity.
     */
    public void showMenuPage(CallRequest request) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)getActivity()).showMenu();
            }
        });
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), ResponseStatus.OK);
    }

    /**
     * Sends no callback itself; the answer comes from onActivityResult once TimeSelectorActivity
     * returns.
     */
    public void showTimeSelectPage(CallRequest request) throws JSONException {
        callbackId = request.getCallbackId();
        Intent intent = new Intent(getActivity(), TimeSelectorActivity.class);
        isInAlert = request.getParams().getBoolean("isInAlert");

        long startTime = request.getParams().getLong("start_time");
        // A start_time of -1 means no preset range, and end_time is then not read at all.
        if (startTime != -1 ) {
            intent.putExtra("start_time", startTime);
            intent.putExtra("end_time", request.getParams().getLong("end_time"));
        }

        if (isInAlert) {
            intent.putExtra("type", request.getParams().getInt("category"));
        }
        // onActivityResult does not check the request code 1, so any result with data answers the
        // pending callback, once.
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * The label is read before anything is posted, so a missing "label" throws with no toast and
     * no callback.
     */
    public void showToast(CallRequest request) throws JSONException {
        final String label = request.getParams().getString("label");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), label, Toast.LENGTH_SHORT).show();
            }
        });
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), ResponseStatus.OK);
    }

    /**
     * Opens the secondary menu of the host MainActivity and reports OK without waiting for it.
     */
    public void showTrackerListPage(CallRequest request) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)getActivity()).showSecondaryMenu();
            }
        });
        execJsCallbackFunctionByCallbackId(request.getCallbackId(), ResponseStatus.OK);
    }
}
