/*
 * Hosts a full-screen BridgeWebView that loads "sensor.html" with any plugins from PluginLoader.
 * The sensor's tid, name, code and type come from the intent and are exposed through getTid() and
 * buildSensorJson(). Activity results and the back button are forwarded to the page, and the web
 * view is torn down in onDestroy.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BridgeWebView;
import unnamed.PluginLoader;
import unnamed.TrackedActivity;

public class SensorReportWebViewActivity extends TrackedActivity {
  LinearLayout webContainer;
  private BridgeWebView webController;
  private String tid;
  private String name;
  private String code;
  private String type;

  public String getTid() {
    return tid;
  }

  /**
   * Builds a new object on each call from the name, code and type read in onCreate.
   */
  public JSONObject buildSensorJson() throws JSONException {
    JSONObject obj = new JSONObject();
    obj.put("name", name);
    obj.put("code", code);
    obj.put("type", type);
    return obj;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Passes results to the bridge so its plugins can receive results of activities they started.
    webController.dispatchActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    // Back never finishes the activity directly. The page goes back in its current view's history
    // if it has more than one entry, and otherwise asks the bridge to run pushView with method
    // 'back'. The returned value is ignored.
    webController
        .getWebView()
        .evaluateJavascript(
            "if(window.CHInstance.f7.getCurrentView().history.length>1){window.CHInstance.f7.getCurrentView().back();}else{window.APPBridges.pushView({"
                + " method: 'back' });}",
            new ValueCallback<String>() {
              @Override
              public void onReceiveValue(String s) {}
            });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    webController = new BridgeWebView(this);
    PluginLoader pluginLoader = new PluginLoader(this);
    Intent intent = getIntent();
    // The extras are read before the page starts loading, so they are already set when the page or
    // its plugins call the getters.
    tid = intent.getStringExtra("tid");
    code = intent.getStringExtra("code");
    name = intent.getStringExtra("name");
    type = intent.getStringExtra("type");

    // Plugins are attached only when the loader returns a non-null list, so the page also loads
    // without them.
    if (pluginLoader.getPlugins() != null) {
      webController.setPluginAndExport(pluginLoader.getPlugins());
    }
    webController.loadUrl("sensor.html");

    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    webContainer = new LinearLayout(this);
    webContainer.setLayoutParams(layoutParams);
    webContainer.setOrientation(LinearLayout.VERTICAL);
    webContainer.addView(webController.getWebView(), layoutParams);
    setContentView(webContainer);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The views are detached from the container before the WebView is destroyed.
    webContainer.removeAllViews();
    webController.removeAllViews();
    webController.getWebView().removeAllViews();
    webController.getWebView().destroy();
    webController.destroy();
  }
}
