/*
 * Holds a group title and its child rows as handed in. The rows' type is left open, so readers
 * cast each element to what they stored.
 */
package com.pelderio.smartvideophonev520.bean;

import java.util.List;

/**
 * One group of the expandable list: the parent's name and its child rows.
 */
public class HK_ListInfo {

	private String parentname;
	private List<?> childlist;

	public HK_ListInfo(String parentname, List<?> childlist) {
		this.parentname = parentname;
		this.childlist = childlist;
	}

	public String getParentname() {
		return parentname;
	}

	public List<?> getChildlist() {
		return childlist;
	}
}
