/*
 * Implements a swipe-to-reveal row by shifting the surface child's translationX, never its layout.
 * onInterceptTouchEvent sends each whole gesture either to the row itself or to the bottom child;
 * the bottom child gets it only when the row is open and the gesture starts on it. onTouchEvent
 * turns horizontal drags into offsets and settles open or closed through open and close, which
 * fire the swipe listeners. mOpen is the only record of state.
 */
package com.pelderio.smartvideophonev520.zListView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of two children: the first is the part shown at the drag edge (the delete part), the
 * second the surface that covers it. A sideways drag moves the surface to open or close the row;
 * a tap on a closed row is the list's item click.
 */
public class HK_zList_SwipeItem extends FrameLayout {

    private HK_zList_DragEdge mDragEdge = HK_zList_DragEdge.Right;
    private final List<HK_zList_SwipeListener> mSwipeListeners = new ArrayList<HK_zList_SwipeListener>();
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging = false;
    private boolean mOpen = false;
    private boolean mBottomTouch = false;

    public HK_zList_SwipeItem(Context context) {
        this(context, null);
    }

    public HK_zList_SwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(HK_zList_DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    public void addSwipeListener(HK_zList_SwipeListener l) {
        mSwipeListeners.add(l);
    }

    public void removeAllSwipeListener() {
        mSwipeListeners.clear();
    }

    public View getSurfaceView() {
        // This is the last child, so with two children the surface is drawn on top of the bottom
        // view.
        return getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildAt(0);
    }

    public boolean isOpen() {
        return mOpen;
    }

    // 左边缘拖出时表面右移，右边缘拖出时左移
    private int mDirection() {
        return mDragEdge == HK_zList_DragEdge.Left ? 1 : -1;
    }

    public void open() {
        if (!mOpen) {
            for (HK_zList_SwipeListener l : mSwipeListeners) l.onStartOpen(this);
        }
        // Right edge with a 150 px bottom view gives -150, sliding the surface left to uncover it.
        // onOpen fires even when the row is already open.
        getSurfaceView().setTranslationX(mDirection() * getBottomView().getWidth());
        mOpen = true;
        for (HK_zList_SwipeListener l : mSwipeListeners) l.onOpen(this);
    }

    public void close() {
        if (mOpen) {
            for (HK_zList_SwipeListener l : mSwipeListeners) l.onStartClose(this);
        }
        getSurfaceView().setTranslationX(0);
        mOpen = false;
        for (HK_zList_SwipeListener l : mSwipeListeners) l.onClose(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 打开时，落在删除部分上的整个手势交给它自己
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            getBottomView().getHitRect(r);
            // The bottom view never moves, so its laid-out hit rect is where it shows. The choice
            // made on DOWN holds until the next DOWN.
            mBottomTouch = mOpen && r.contains((int) ev.getX(), (int) ev.getY());
        }
        // Every other gesture is taken from the children, so rows react only through this class's
        // own handling.
        return !mBottomTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            // A drag starts once horizontal travel passes the platform touch slop and outweighs
            // vertical travel. Until then the list may still take the gesture to scroll.
            if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mDragging = true;
                ViewParent parent = getParent();
                // Stops the list from taking the gesture once a drag has begun.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                if (!mOpen) {
                    for (HK_zList_SwipeListener l : mSwipeListeners) l.onStartOpen(this);
                } else {
                    for (HK_zList_SwipeListener l : mSwipeListeners) l.onStartClose(this);
                }
            }
            if (mDragging) {
                int max = getBottomView().getWidth();
                float start = mOpen ? mDirection() * max : 0;
                // t is the uncovered width, clamped to 0..max. Example: right edge, max 200, open,
                // dx +50 gives start -200, t 150 and translation -150. When closed, dx -300 gives
                // t 200.
                float t = Math.max(0, Math.min(max, mDirection() * (start + dx)));
                surface.setTranslationX(mDirection() * t);
                for (HK_zList_SwipeListener l : mSwipeListeners) {
                    l.onUpdate(this, surface.getLeft() + (int) surface.getTranslationX(), surface.getTop());
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                for (HK_zList_SwipeListener l : mSwipeListeners) l.onHandRelease(this, 0, 0);
                // More than half the bottom view uncovered opens the row. With a 200 px bottom
                // view, 120 opens and 90 closes.
                if (Math.abs(surface.getTranslationX()) > getBottomView().getWidth() / 2f) {
                    open();
                } else {
                    close();
                }
            } else if (mOpen) {
                close();
            } else {
                performItemClick();
            }
            mDragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) close();
            mDragging = false;
            return true;
        default:
            return true;
        }
    }

    // 关闭状态下的点击即列表的条目点击
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        // Walks up to the AdapterView, keeping the ancestor just below it, because
        // getPositionForView expects the list's direct child. The position counts header rows.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
