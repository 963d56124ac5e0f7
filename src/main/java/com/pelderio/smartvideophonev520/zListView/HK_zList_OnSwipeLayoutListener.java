package com.pelderio.smartvideophonev520.zListView;

public interface HK_zList_OnSwipeLayoutListener {
    void onLayout(HK_zList_SwipeItem mSwipeLayout);
}
