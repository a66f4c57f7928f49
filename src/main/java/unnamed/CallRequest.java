/*
 * Value object that BridgeWebView builds for each page call and passes to the plugin method.
 * method may be null when the message had none, but params is never null.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One call from a page: the plugin method's name, its parameters and the callback id the reply goes to.
 */
public class CallRequest {
    private final String callbackId;
    private final String method;
    private final JSONObject params;

    public CallRequest(String callbackId, String method, JSONObject params) {
        this.callbackId = callbackId;
        this.method = method;
        this.params = params == null ? new JSONObject() : params;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getParams() {
        return params;
    }
}
