/*
 * Shows the help page in the web view: onCreateView inflates the plain web page layout, and
 * onActivityCreated sets the help title, hides the panel and tool button, then loads help.html.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class HelpFragment extends WebPageFragment {
	
	private void loadHelpPage() {	
		webView.loadUrl("help.html");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menu_help);
		hidePanel();
		hideToolButton();
		loadHelpPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (LinearLayout) inflater.inflate(R.layout.fragment_web_page, container, false);
		return contentView;
	}
	
}
