package com.pelderio.smartvideophonev520.zListView;

public enum HK_zList_Mode {
    Single,

    Multiple
}
