/*
 * Connects PullHelper to a ListView, as XGridView does for a grid, and declares the listener both
 * views use. Touch events are filtered through the helper before the list sees them, and the
 * helper's texts are drawn after the rows.
 */
package com.dramevik.app.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A ListView with pull-to-refresh and load-more (see PullHelper). */
public class XListView extends ListView {

    /**
     * onRefresh follows a pull released past the bar, onLoadMore a footer tap or a scroll reaching
     * the last item; the owner ends each with stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Made after the super constructor, so it reads the paddings set from attributes.
     */
    private final PullHelper pull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pull = new PullHelper(this);
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setPullLoadEnable(enable);
    }

    public void setXListViewListener(IXListViewListener listener) {
        pull.listener = listener;
    }

    public void stopRefresh() {
        pull.stopRefresh();
    }

    public void stopLoadMore() {
        pull.stopLoadMore();
    }

    public void setRefreshTime(String time) {
        pull.setRefreshTime(time);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Records the start y even when a row takes the down, so pull and tap checks have it.
            pull.down(ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // PASS hands the event to the list; CONSUME and CANCEL both swallow it, and CANCEL first
        // sends the list a cancelled copy so it stops its own scroll or press.
        int what = pull.onTouch(ev);
        if (what == PullHelper.PASS) {
            return super.onTouchEvent(ev);
        }
        if (what == PullHelper.CANCEL) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            // The obtained copy is returned to the pool after use.
            cancel.recycle();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the texts appear on top.
        pull.draw(canvas);
    }
}
