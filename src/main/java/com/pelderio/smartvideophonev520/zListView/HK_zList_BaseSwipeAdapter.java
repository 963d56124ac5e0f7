/*
 * Splits getView into making a row and filling it. generateView runs only when ListView offers no
 * recycled row, while fillValues runs for every shown position. fillValues must therefore set
 * every field a recycled row might carry over.
 */
package com.pelderio.smartvideophonev520.zListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for rows holding a HK_zList_SwipeItem: a row is made once with generateView and filled
 * with fillValues each time it is shown.
 */
public abstract class HK_zList_BaseSwipeAdapter extends BaseAdapter {

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
