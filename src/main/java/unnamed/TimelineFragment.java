/*
 * Shows a timeline web page in the web view that WebPageFragment sets up, loading timeLine.html
 * once the parent has added the web view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TimelineFragment extends WebPageFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.timeline_fragment);
        hidePanel();
        showToolButton();
        loadTimeline();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before onActivityCreated, which it does in the fragment lifecycle, because the
        // parent adds its web view to this contentView there.
        contentView = (LinearLayout) inflater.inflate(R.layout.fragment_web_page, container, false);
        return contentView;
    }

    private void loadTimeline() {
        webView.loadUrl("timeLine.html");
    }
}
