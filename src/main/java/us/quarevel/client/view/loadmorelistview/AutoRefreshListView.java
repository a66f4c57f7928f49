/*
 * A ListView that adds a centred text footer and keeps a three-state paging flag. A scroll that
 * stops on the last row and a tap on the footer both go through loadMore(). That method fires the
 * callback only from the "more" state and then switches to "loading", so the owner must call
 * showLoadMore() or showNoMore() after each page to reopen or close the cycle.
 */
package us.quarevel.client.view.loadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import us.quarevel.client.R;

/**
 * List with a footer. When the user scrolls to the end while the footer reads "load more", the
 * callback is asked for the next page once and the footer reads "loading" until the owner calls
 * showLoadMore() (more pages may follow) or showNoMore() (the end; no further callbacks).
 * Tapping the footer asks too, for a first page too short to scroll.
 */
public class AutoRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int STATE_MORE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    private OnLoadMoreListener callBack;
    private TextView footer;
    private int state = STATE_MORE;

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels: at density 2.0 this is 24 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setText(R.string.list_load_more);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                loadMore();
            }
        });
        // The footer is added with no data and as not selectable, so it counts in getCount() but
        // list item clicks skip it. Its own click listener handles taps.
        addFooterView(footer, null, false);
        // The list listens to its own scrolling. AbsListView keeps a single scroll listener, so an
        // owner that sets another one would replace this and stop automatic paging.
        setOnScrollListener(this);
    }

    public void setCallBack(OnLoadMoreListener callBack) {
        this.callBack = callBack;
    }

    public void showLoadMore() {
        state = STATE_MORE;
        footer.setText(R.string.list_load_more);
    }

    public void showNoMore() {
        state = STATE_NO_MORE;
        footer.setText(R.string.list_no_more);
    }

    private void loadMore() {
        // This guard blocks repeat requests while loading, after the end, and before a callback is
        // set. In the last case state stays MORE, so a later trigger still works.
        if (state != STATE_MORE || callBack == null) {
            return;
        }
        state = STATE_LOADING;
        footer.setText(R.string.list_loading);
        callBack.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() includes the footer. With 10 rows the count is 11, so this fires once
        // position 10 (the footer) is visible and scrolling has come to rest.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
