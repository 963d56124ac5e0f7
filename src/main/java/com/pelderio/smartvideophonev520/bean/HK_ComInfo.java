/*
 * Holds one company record: a numeric id plus name, domain code, login user and password.
 */
package com.pelderio.smartvideophonev520.bean;

public class HK_ComInfo {
	
	/**
	 * Neither constructor sets it, so it stays 0 until setM_id is called.
	 */
	private int m_id;
	//字段：id，name,code,username,password
	// 公司名称
	private String m_ComName = "";  
	// 公司域名代码
	private String m_ComCode = "";  
	// 公司登录用户名
	private String m_ComUser = "";  
	// 公司登录用户密码
	private String m_ComPass = "";  
	
	public HK_ComInfo(String name,String code,String user,String pass){		
		this.m_ComName = name;
        this.m_ComCode = code;
        this.m_ComUser = user;
        this.m_ComPass = pass;
	}
	
	/**
	 * Leaves all four strings as empty strings rather than null and the id at 0.
	 */
	public HK_ComInfo(){
		
	}

	public int getM_id() {
		return m_id;
	}

	public void setM_id(int m_id) {
		this.m_id = m_id;
	}

	public String getM_ComName() {
		return m_ComName;
	}

	public void setM_ComName(String m_ComName) {
		this.m_ComName = m_ComName;
	}

	public String getM_ComCode() {
		return m_ComCode;
	}

	public void setM_ComCode(String m_ComCode) {
		this.m_ComCode = m_ComCode;
	}

	public String getM_ComUser() {
		return m_ComUser;
	}

	public void setM_ComUser(String m_ComUser) {
		this.m_ComUser = m_ComUser;
	}

	public String getM_ComPass() {
		return m_ComPass;
	}

	public void setM_ComPass(String m_ComPass) {
		this.m_ComPass = m_ComPass;
	}	
}
