/*
 * Raw-typed ArrayAdapter subclass that only passes the context, layout resource and item list to
 * ArrayAdapter.
 */
package com.pelderio.smartvideophonev520.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class mTextAdapter extends ArrayAdapter {

	public mTextAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}
}
