/*
 * Shows the settings web page: onCreateView inflates the layout into contentView,
 * onActivityCreated sets the title and loads setting.html, and onTerminalUpdate shows a dialog
 * when the current terminal's isOwner() is false.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import us.quarevel.client.net.result.LastinfoResult;

public class SettingsFragment extends WebPageFragment {

    private void loadSettingsPage() {
        webView.loadUrl("setting.html");
    }

    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal currTerminal, boolean changed) {
        super.onTerminalUpdate(currTerminal, changed);
        // The dialog needs changed to be true, so updates with changed false never show it, even
        // for a terminal that is not owned.
        if(changed && !currTerminal.isOwner()) {
            new MessageDialog.Builder(getActivity())
                    .setMessage(getString(R.string.setting_disable, currTerminal.getName()))
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.menu_settings);
        loadSettingsPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (LinearLayout)inflater.inflate(R.layout.fragment_settings, container, false);
        return contentView;
    }
}
