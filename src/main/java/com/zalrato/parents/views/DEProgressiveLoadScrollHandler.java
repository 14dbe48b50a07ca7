/*
 * Turns list scroll events into top and bottom notifications for progressive loading. onScroll
 * records which edge the list has just moved onto, and onScrollStateChanged calls onReachTop or
 * onReachBottom once scrolling goes idle. Subclasses supply those two callbacks and may override
 * onTouchScroll.
 */
package com.zalrato.parents.views;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public abstract class DEProgressiveLoadScrollHandler implements OnScrollListener
{
    private static final int LIMIT_NONE = 0, LIMIT_TOP = 1, LIMIT_BOTTOM = 2;

    /**
     * Both flags start true, so the list's starting position does not count as reaching an edge; a
     * limit is recorded only when the list moves onto an edge from away from it.
     */
    private boolean isTop = true, isBottom = true;

    int reachLimit = LIMIT_NONE;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            case OnScrollListener.SCROLL_STATE_FLING:
                break;

            case OnScrollListener.SCROLL_STATE_IDLE:
                // reachLimit stays set after firing; it returns to LIMIT_NONE only when onScroll
                // sees the list away from both edges.
                switch (reachLimit)
                {
                    case LIMIT_TOP:
                        onReachTop();
                        break;
                    case LIMIT_BOTTOM:
                        onReachBottom();
                        break;
                }
                break;

            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                onTouchScroll();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (firstVisibleItem == 0)
        {
            if (!isTop)
                reachLimit = LIMIT_TOP;

            isTop = true;
            isBottom = false;
        }
        else
        {
            isTop = false;

            // The bottom counts as reached when the last item is visible: with 20 items, first
            // item 15 and 5 visible gives 15 + 5 = 20. A list that fits entirely starts at 0 and
            // takes the top branch instead.
            if (firstVisibleItem + visibleItemCount == totalItemCount)
            {
                if (!isBottom)
                    reachLimit = LIMIT_BOTTOM;

                isBottom = true;
            }
            else
            {
                reachLimit = LIMIT_NONE;
                isBottom = false;
            }
        }
    }

    protected void onTouchScroll()
    {
    }

    protected abstract void onReachBottom();

    protected abstract void onReachTop();
};
