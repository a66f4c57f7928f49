/*
 * Sends results from native code back to JavaScript in a WebView, addressed by callback id. Each
 * execJsCallbackFunctionByCallbackId overload posts to the activity's UI thread and builds a call
 * from the invoke template with the id and a status slot. It then appends the value in a form
 * JavaScript reads as a literal, runs the call, and runs the cleanup template for the same id.
 * Subclasses supply setContextAndWebView, and the activity and WebView must both be set before any
 * callback is sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class JsBridge {
    private Activity activity;
    private WebView webView;

    /**
     * Fills the first "%@" of the invoke template with the callback id and every remaining "%@"
     * with the status argument: "null" for OK and "{}" for any other status. The result is left
     * open so each caller can append its value and the closing ");".
     */
    private String baseJavascriptString(String callbackId, ResponseStatus status) {
        String jsonInvokeScript = ScriptTemplates.callbackInvokeScript.replaceFirst("%@", callbackId);
        String statusString = status == ResponseStatus.OK ? "null" : "{}";
        jsonInvokeScript = jsonInvokeScript.replace("%@", statusString);
        return jsonInvokeScript;
    }

    private void deleteCallbackCollectionsFiled(String callbackId) {
        // Every "%@" in the cleanup template becomes the callback id. Each overload issues this
        // cleanup after the invocation script for the same id.
        String jsonCleanCallbackScript = ScriptTemplates.callbackCleanupScript.replace("%@", callbackId);
        execJS(jsonCleanCallbackScript);
    }

    /**
     * Runs the script with no result callback; the overloads call this from the UI thread, as
     * WebView requires.
     */
    private void execJS(String javascriptString) {
        webView.evaluateJavascript(javascriptString, null);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public WebView getWebView() {
        return this.webView;
    }


    abstract public void setContextAndWebView(Activity activity, WebView webView);

    /**
     * Empty hook for subclasses that need activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void execJsCallbackFunctionByCallbackId(String callbackId, final int value, final ResponseStatus status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsonInvokeScript = baseJavascriptString(callbackId, status);
                // The int is appended as a number literal, so a value of 5 ends the call with
                // ",5);".
                jsonInvokeScript += "," + value + ");";
                execJS(jsonInvokeScript);

                deleteCallbackCollectionsFiled(callbackId);
            }
        });

    }

    public void execJsCallbackFunctionByCallbackId(final String callbackId, final ResponseStatus status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsonInvokeScript = baseJavascriptString(callbackId, status);
                // With no value, the call gets only the id and status arguments.
                jsonInvokeScript += ");";
                execJS(jsonInvokeScript);

                deleteCallbackCollectionsFiled(callbackId);
            }
        });
    }

    /**
     * The value reaches JavaScript as a quoted, escaped string. A null value becomes the
     * four-letter string "null" through String.valueOf, not JavaScript null.
     */
    public void execJsCallbackFunctionByCallbackId(final String callbackId, final String value, final ResponseStatus status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String jsonInvokeScript = baseJavascriptString(callbackId, status);
                // quoted and escaped as a JS string literal
                jsonInvokeScript += "," + JSONObject.quote(String.valueOf(value)) + ");";
                execJS(jsonInvokeScript);

                deleteCallbackCollectionsFiled(callbackId);
            }
        });
    }

    public void execJsCallbackFunctionByCallbackId(final String callbackId, final JSONArray value, final ResponseStatus status) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String jsonInvokeScript = baseJavascriptString(callbackId, status);
                // A JSON array's toString() is JSON text, which JavaScript reads as an array
                // literal.
                jsonInvokeScript += "," + value.toString() + ");";
                execJS(jsonInvokeScript);

                deleteCallbackCollectionsFiled(callbackId);
            }
        });
    }


    public void execJsCallbackFunctionByCallbackId(final String callbackId, final JSONObject value, final ResponseStatus status) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String jsonInvokeScript = baseJavascriptString(callbackId, status);
                // A JSON object's toString() is JSON text, which JavaScript reads as an object
                // literal.
                jsonInvokeScript += "," + value.toString() + ");";
                execJS(jsonInvokeScript);

                deleteCallbackCollectionsFiled(callbackId);
            }
        });
    }

    public void execJsCallbackFunctionByCallbackId(final String callbackId, final boolean value, final ResponseStatus status) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String jsonInvokeScript = baseJavascriptString(callbackId, status);
                // true or false is appended unquoted as a JavaScript boolean.
                jsonInvokeScript += "," + value + ");";
                execJS(jsonInvokeScript);

                deleteCallbackCollectionsFiled(callbackId);
            }
        });
    }
}
