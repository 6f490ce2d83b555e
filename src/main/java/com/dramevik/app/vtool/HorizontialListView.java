/*
 * Builds one child per adapter item whenever the data changes, measures each at its natural width
 * and lays them end to end. Scrolling moves the view's own scroll offset, not the children. A
 * GestureDetector is fed from onInterceptTouchEvent, where a mostly horizontal drag makes this
 * view take over, and from onTouchEvent, where taps become item clicks. Flings run through a
 * Scroller stepped in computeScroll, and each scroll position is clamped to 0..maxScroll().
 */
package com.dramevik.app.vtool;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * An AdapterView that lays all of its adapter's views in one row, left to right, and scrolls them
 * sideways by drag and fling. A tap on a row that does not take clicks itself goes to the
 * OnItemClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by the data observer; the next onMeasure rebuilds all children from the adapter and
     * clears it.
     */
    private boolean mDirty;
    /**
     * Set once a scroll in the current gesture is mostly horizontal, and reset on each DOWN.
     * onInterceptTouchEvent returns it to take the gesture from the children.
     */
    private boolean mDragging;
    /**
     * True only while events arrive through onTouchEvent; taps are handled only then.
     */
    private boolean mOwnTouch;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDirty = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                mDragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the previous scroll event, positive when the finger
                // moves left, so adding it moves the content with the finger. Once dragging has
                // started, vertical movement no longer stops it.
                if (mDragging || Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    scrollTo(clamp(getScrollX() + (int) dx), 0);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because the scroll offset grows opposite to finger motion;
                // the fling is bounded to 0..maxScroll().
                mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOwnTouch) {
                    int x = (int) e.getX() + getScrollX();
                    int y = (int) e.getY();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                            // The child index doubles as the adapter position because children are
                            // added in adapter order, one per item.
                            performItemClick(child, i, mAdapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            }
        });
        mGesture.setOnDoubleTapListener(null);
        mGesture.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left edge with any fling stopped, and is marked dirty so its
        // views are built on the next measure.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDirty) {
            mDirty = false;
            removeAllViewsInLayout();
            for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                // No convertView is passed, so each rebuild asks the adapter for fresh views for
                // all items.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        int padV = getPaddingTop() + getPaddingBottom();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Width is unspecified, so each child takes its natural or fixed width; height follows
            // this view's height spec minus vertical padding.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, padV, params.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + padV, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Re-clamps the scroll, because the content may now be narrower than the old offset
        // allows.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mOwnTouch = false;
        mGesture.onTouchEvent(ev);
        // Returning true takes the rest of the gesture from the children, which then get a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mOwnTouch = true;
        mGesture.onTouchEvent(ev);
        return true;
    }

    private int maxScroll() {
        int count = getChildCount();
        int end = count == 0 ? 0 : getChildAt(count - 1).getRight() + getPaddingRight();
        // For example, five 200 px children with no padding in a 600 px view end at 1000, so the
        // maximum offset is 400. Content narrower than the view gives 0.
        return Math.max(0, end - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }
}
