/*
 * Hosts a BridgeWebView: onActivityCreated builds it, hands it any loaded plugins and adds it to
 * contentView, which a subclass must set in onCreateView. The fragment forwards activity results
 * and back presses to the page and asks the page to refetch the tracker when a terminal update
 * needs a request. It relays push broadcasts with packet type S8 to onSettingsChanged. onDestroy
 * releases the web view and unregisters the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import us.quarevel.client.net.result.LastinfoResult;

public class WebPageFragment extends ControlFragment {

    //通知推送
    private BroadcastReceiver pushReceiver;

    protected ViewGroup contentView;
    protected BridgeWebView webView;
    /**
     * Generated once when the class loads, so every instance's web view gets the same id.
     */
    public static final int webViewId = View.generateViewId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webView = new BridgeWebView(getMainActivity());
        //获取并向webview引用插件
        PluginLoader pluginLoader = new PluginLoader(getMainActivity());
        if (pluginLoader.getPlugins() != null) {
            webView.setPluginAndExport(pluginLoader.getPlugins());
        }
        //设置webview的id
        webView.getWebView().setId(webViewId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.getWebView().setLayoutParams(layoutParams);
        contentView.addView(webView.getWebView());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("us.quarevel.client.push");
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataJson = intent.getStringExtra("us.quarevel.client.push_data");
                try {
                    JSONObject dataObj = new JSONObject(dataJson);
                    if (dataObj.has("packet_type")) {
                        String packetType = dataObj.getString("packet_type");
                        // Only an "S8" packet type (any case) calls the onSettingsChanged
                        // hook. Bad JSON is logged and ignored.
                        if (packetType.equalsIgnoreCase("S8")) {
                            onSettingsChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Registered with a permission, so only broadcasts from holders of that permission are
        // delivered; the payload is a JSON string extra.
        getActivity().registerReceiver(pushReceiver, intentFilter, "us.quarevel.client.permission.BROADCAST", null);
    }

    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal terminal, boolean requestNeeded) {
        super.onTerminalUpdate(terminal, requestNeeded);
        // The page's store refetches the current tracker id; the script's result is ignored.
        if (requestNeeded) {
            webView.getWebView().evaluateJavascript("window.CHInstance.$store.dispatch('fetchCurrentTrackerId');", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web bridge gets results for activities it started.
        this.webView.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.getWebView().destroy();
        webView.destroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(pushReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Navigates back in the page's current view only if its history has more than one entry;
        // the method returns true whatever the page does.
        webView.getWebView().evaluateJavascript("if(window.CHInstance.f7.getCurrentView().history.length>1){window.CHInstance.f7.getCurrentView().back();}", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        return true;
    }

    /**
     * Called for S8 pushes; empty here, so only a subclass override does anything.
     */
    public void onSettingsChanged() {

    }
}
