package com.pelderio.smartvideophonev520.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;

/**
 * Shares the "STORE_INFO" file with HK_SP_Base_Util and HK_SP_Log_Util, so its keys must not reuse
 * theirs. Each setter commits synchronously.
 */
public class HK_StoreSP_Util {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public HK_StoreSP_Util(Context context) {
		sp = context.getSharedPreferences("STORE_INFO",Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 功 能: 存储日志IP
	 * 
	 * 传入参数: 
	 *     log       
	 */
	public void setLogServerIP(String log) {
		editor.putString("LOG_IP", log).commit();
	}

	/**
	 * 功 能: 获取日志IP
	 * 
	 * @return 日志IP
	 */
	public String getLogServerIP() {
		return sp.getString("LOG_IP", "");
	}

	/**
	 * 功 能: 存储日志端口
	 * 
	 * 传入参数: 
	 *     port        
	 */
	public void setLogServerPort(int port) {
		editor.putInt("LOG_PORT", port).commit();
	}

	/**
	 * 功 能: 获取日志端口
	 * 
	 * @return 日志端口
	 */
	public int getLogServerPort() {
		return sp.getInt("LOG_PORT", 0);
	}

	/**
	 * 功 能: 存储内置web服务器端口
	 * 
	 * 传入参数: 
	 *     port
	 */
	public void setWebServerPort(int port) {
		editor.putInt("WEB_PORT", port).commit();
	}

	/**
	 * 功 能: 获取内置web服务器端口
	 * 
	 * @return web服务器端口
	 */
	public int getWebServerPort() {
		// When no port was stored, the default comes from HK_PhonePara.m_webPort.
		return sp.getInt("WEB_PORT", HK_PhonePara.m_webPort);
	}

	/**
	 * 功 能: 存储是否使用方式
	 * 
	 * 传入参数: 
	 *    flag
	 */
	public void setUseFlag(boolean flag) {
		editor.putBoolean("USE_FLAG", flag).commit();
	}

	/**
	 * 功 能: 获取是否使用方式
	 * 
	 * @return boolean
	 */
	public boolean getUseFlag() {
		// Reads false when never stored.
		return sp.getBoolean("USE_FLAG", false);
	}
}
