/*
 * Plain bean for a company name, server IP and port, each set only through its setter; until then
 * the strings are null and the port 0.
 */
package com.pelderio.smartvideophonev520.bean;

public class HK_Reg_Com_Info {
	private String comname;
	private String comip;
	private int comport;

	public String getComname() {
		return comname;
	}

	public void setComname(String comname) {
		this.comname = comname;
	}

	public String getComip() {
		return comip;
	}

	public void setComip(String comip) {
		this.comip = comip;
	}

	public int getComport() {
		return comport;
	}

	public void setComport(int comport) {
		this.comport = comport;
	}

}
