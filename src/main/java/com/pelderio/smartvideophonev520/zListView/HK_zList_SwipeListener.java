package com.pelderio.smartvideophonev520.zListView;

public interface HK_zList_SwipeListener {

    void onStartOpen(HK_zList_SwipeItem layout);

    void onOpen(HK_zList_SwipeItem layout);

    void onStartClose(HK_zList_SwipeItem layout);

    void onClose(HK_zList_SwipeItem layout);

    void onUpdate(HK_zList_SwipeItem layout, int leftOffset, int topOffset);

    void onHandRelease(HK_zList_SwipeItem layout, float xvel, float yvel);
}
