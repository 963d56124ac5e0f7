package com.pelderio.smartvideophonev520.zListView;

public class HK_zList_SimpleSwipeListener implements HK_zList_SwipeListener {
    @Override
    public void onStartOpen(HK_zList_SwipeItem layout) {

    }

    @Override
    public void onOpen(HK_zList_SwipeItem layout) {

    }

    @Override
    public void onStartClose(HK_zList_SwipeItem layout) {

    }

    @Override
    public void onClose(HK_zList_SwipeItem layout) {
    }

    @Override
    public void onUpdate(HK_zList_SwipeItem layout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(HK_zList_SwipeItem layout, float xvel, float yvel) {
    }
}
