/*
 * Adds pull-to-refresh and load-more to an AbsListView without extra child views. The owning
 * list's onTouchEvent asks onTouch what to do with each event, and its dispatchDraw calls draw to
 * paint the texts into the padding. onTouch grows and shrinks the header through setHeader, while
 * onScroll starts a load when a scroll reaches the last item. refreshing and loading stay set
 * until the owner calls stopRefresh or stopLoadMore, and meanwhile block a new pull or a second
 * load.
 */
package com.dramevik.app.xlistview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Pull-to-refresh and load-more for XListView and XGridView. The header is a text drawn in extra
 * top padding that grows while the list, at its top, is dragged down; a release past BAR height
 * refreshes. The footer is a text drawn in bottom padding under the last row; a tap on it, or a
 * scroll that reaches the last row, loads more.
 */
class PullHelper implements AbsListView.OnScrollListener {

    /**
     * Answers from onTouch: PASS lets the list handle the event as usual, CONSUME swallows it, and
     * CANCEL swallows it and has the list sent a cancel so it drops its own scroll or press.
     */
    static final int PASS = 0, CONSUME = 1, CANCEL = 2;

    private final AbsListView list;
    /**
     * The paddings at construction, kept so applyPadding adds header and footer space without
     * piling up; bar is 50 dp, the height of the footer and of a refreshing header, and the pull
     * needed to refresh.
     */
    private final int padTop, padBottom, bar, touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set directly by the owning view; may be null, and every call checks it.
     */
    XListView.IXListViewListener listener;
    private boolean loadEnabled, refreshing, loading, pulling, scrolling;
    /**
     * downY is where the gesture began, lastY the previous event's y, and pulled the header height
     * as a float so small halved moves add up.
     */
    private float downY, lastY, pulled;
    private int header;
    private String time = "";

    PullHelper(AbsListView list) {
        this.list = list;
        padTop = list.getPaddingTop();
        padBottom = list.getPaddingBottom();
        bar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, list.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, list.getResources().getDisplayMetrics()));
        paint.setColor(0xFF777777);
        paint.setTextAlign(Paint.Align.CENTER);
        // With clipping off, rows pushed down by the header and the texts drawn in the padding
        // stay visible.
        list.setClipToPadding(false);
        // This takes the list's only scroll-listener slot; another setOnScrollListener on the list
        // would stop load-on-scroll.
        list.setOnScrollListener(this);
    }

    void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        // The bottom padding gains or loses the bar height for the footer.
        applyPadding();
    }

    void stopRefresh() {
        refreshing = false;
        // Collapsing the header to 0 also moves the rows back up.
        setHeader(0);
    }

    void stopLoadMore() {
        loading = false;
        list.invalidate();
    }

    void setRefreshTime(String time) {
        this.time = time;
        list.invalidate();
    }

    /**
     * The owner also calls this from onInterceptTouchEvent, because a down taken by a child may
     * never reach onTouchEvent.
     */
    void down(float y) {
        downY = lastY = y;
        pulling = false;
    }

    /** Says what the list's own touch handling should do with this event. */
    int onTouch(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(y);
                return PASS;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                lastY = y;
                if (pulling) {
                    // The header grows at half the finger's speed and never below 0: a 120 px drag
                    // adds 60 px.
                    pulled = Math.max(0, pulled + dy / 2);
                    setHeader((int) pulled);
                    return CONSUME;
                }
                // A pull starts only on a downward move while the first row is at its top; this
                // move itself leaves the header as it is.
                if (!refreshing && dy > 0 && atTop()) {
                    pulling = true;
                    pulled = header;
                    return CANCEL;
                }
                return PASS;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    // A release at bar height or more starts a refresh and holds the header at bar
                    // height; anything less springs back to 0.
                    if (header >= bar) {
                        refreshing = true;
                        setHeader(bar);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeader(0);
                    }
                    return CONSUME;
                }
                int footer = footerTop();
                // A tap, moving less than the touch slop, that lifts inside the footer band starts
                // a load.
                if (loadEnabled && !loading && footer != Integer.MIN_VALUE && Math.abs(y - downY) < touchSlop
                        && y >= footer && y < footer + bar) {
                    loadMore();
                    return CANCEL;
                }
                return PASS;
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A cancelled pull puts the header back at its resting height.
                    setHeader(refreshing ? bar : 0);
                    return CONSUME;
                }
                return PASS;
            default:
                return PASS;
        }
    }

    void draw(Canvas canvas) {
        float mid = list.getWidth() / 2f;
        // Half of ascent plus descent is negative; subtracting it centres the text vertically on
        // the given y.
        float shift = (paint.ascent() + paint.descent()) / 2;
        if (header > 0 && list.getFirstVisiblePosition() == 0) {
            // The header band ends at the first row's top; with no rows it begins at the original
            // top padding.
            int top = list.getChildCount() > 0 ? list.getChildAt(0).getTop() - header : padTop;
            String text = refreshing ? "Refreshing..." : header >= bar ? "Release to refresh" : "Pull down to refresh";
            if (time != null && time.length() > 0) {
                text += "  " + time;
            }
            canvas.drawText(text, mid, top + header / 2f - shift, paint);
        }
        int footer = footerTop();
        // The footer text is drawn only while its band is on screen.
        if (loadEnabled && footer != Integer.MIN_VALUE) {
            canvas.drawText(loading ? "Loading..." : "Load more", mid, footer + bar / 2f - shift, paint);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // onScroll also fires outside user scrolls, for example after layout, and those calls must
        // not start a load.
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty list from loading on scroll.
        if (scrolling && loadEnabled && !loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    private void loadMore() {
        loading = true;
        list.invalidate();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean atTop() {
        // A list with no children counts as being at its top.
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /** Top of the footer when the last row (or the empty list's top) is on screen, else MIN_VALUE. */
    private int footerTop() {
        int count = list.getChildCount();
        if (list.getCount() == 0 || count == 0) {
            // An empty list shows its footer at the top padding.
            return list.getPaddingTop();
        }
        if (list.getLastVisiblePosition() != list.getCount() - 1) {
            return Integer.MIN_VALUE;
        }
        int bottom = 0;
        // The greatest child bottom is used, since in a grid several cells of different heights
        // can share the last row.
        for (int i = 0; i < count; i++) {
            bottom = Math.max(bottom, list.getChildAt(i).getBottom());
        }
        return bottom;
    }

    /** Shows the header this high, moving the rows with it while the first row is on screen. */
    private void setHeader(int height) {
        // Rows are shifted by the change instead of relaid out, so they follow the header at once;
        // with the first row scrolled away only the padding changes.
        int delta = height - header;
        header = height;
        if (list.getFirstVisiblePosition() == 0) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                child.offsetTopAndBottom(delta);
            }
        }
        applyPadding();
        list.invalidate();
    }

    private void applyPadding() {
        // Top padding carries the header and bottom padding the footer band, each added to the
        // original value.
        list.setPadding(list.getPaddingLeft(), padTop + header, list.getPaddingRight(),
                padBottom + (loadEnabled ? bar : 0));
    }
}
