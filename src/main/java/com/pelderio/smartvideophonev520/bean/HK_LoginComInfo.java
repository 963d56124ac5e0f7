/*
 * Final holder for a company name with its server IP and port.
 */
package com.pelderio.smartvideophonev520.bean;

public final class HK_LoginComInfo {
	// 公司名称
	protected String m_com_name;
	// 服务器IP
	protected String m_com_ip;
	// 服务器端口
	protected int m_com_port;

	/**
	 * Leaves the name and IP null and the port 0 until the setters run.
	 */
	public HK_LoginComInfo() {
	}

	/**
	 * Arguments come in IP, name, port order, not the order the fields are declared.
	 */
	public HK_LoginComInfo(String strip, String strname, int iport) {
		m_com_ip = strip;
		m_com_name = strname;
		m_com_port = iport;
	}

	public String getComIP() {
		return m_com_ip;
	}

	public void setComIP(String strip) {
		m_com_ip = strip;
	}

	public String getComName() {
		return m_com_name;
	}

	public void setComName(String strname) {
		m_com_name = strname;
	}

	public int getComPort() {
		return m_com_port;
	}

	public void setComPort(int iport) {
		m_com_port = iport;
	}
}
