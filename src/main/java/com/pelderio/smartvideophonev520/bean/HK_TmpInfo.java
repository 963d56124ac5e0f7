/*
 * Plain record of four strings with getters and setters and no logic. Every field starts as an
 * empty string, so an unset record reads back empty instead of null. A setter will still store a
 * null it is given.
 */
package com.pelderio.smartvideophonev520.bean;

/**
 * Template record: its level, its parent's id, its name and its own id.
 */
public class HK_TmpInfo {

	private String child_level = "";
	private String parent_id = "";
	private String child_name = "";
	private String child_id = "";

	public String getChild_level() {
		return child_level;
	}

	public void setChild_level(String child_level) {
		this.child_level = child_level;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
}
