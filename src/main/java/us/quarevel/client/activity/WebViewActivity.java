/*
 * Shows a page in a BridgeWebView with the loaded plugins exported to it. Back presses and
 * activity results are routed through that page.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import unnamed.BridgeWebView;
import unnamed.PluginLoader;
import unnamed.TrackedActivity;

public class WebViewActivity extends TrackedActivity {
    private BridgeWebView webView;
    LinearLayout container;

    @Override
    public void onBackPressed() {
        // let the web page handle navigation back
        String script = "if(window.CHInstance.f7.getCurrentView().history.length>1)" +
                "{window.CHInstance.f7.getCurrentView().back();}else{" +
                "window.APPBridges.pushView({ method: 'back' });}";
        // If the page's current view has more than one history entry, the script steps back there;
        // otherwise it asks the bridge for a 'back' pushView. super.onBackPressed is never called,
        // so leaving the screen is up to the page, and the script's return value is ignored.
        webView.getWebView().evaluateJavascript(script,
                new ValueCallback<String>() {
                    public void handleResult(String s) {

                    }
                    @Override
                    public void onReceiveValue(String s) {
                        handleResult(s);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plugins that started an activity from the page receive its result.
        webView.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bridge, plugins and layout are built before setContentView. Plugin export is skipped
        // when PluginLoader returns null.
        webView = new BridgeWebView(this);
        PluginLoader pluginLoader = new PluginLoader(this);
        if (pluginLoader.getPlugins() != null)
            this.webView.setPluginAndExport(pluginLoader.getPlugins());
        webView.setActivity(this);
        webView.loadUrl("userProfile.html");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container = new LinearLayout(this);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(webView.getWebView(), lp);

        setContentView(container);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are detached from the container before the WebView is destroyed, and the
        // bridge itself is destroyed last.
        container.removeAllViews();
        webView.removeAllViews();
        webView.getWebView().removeAllViews();
        webView.getWebView().destroy();
        webView.destroy();
    }
}
