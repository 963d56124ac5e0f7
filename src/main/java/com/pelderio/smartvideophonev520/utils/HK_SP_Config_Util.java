/*
 * Reads and writes app settings in the private "Video_XML" preferences file: server addresses and
 * ports, frame rates, video and photo resolution and quality, a log switch, the flash light state
 * and per-user login entries. Each setter commits at once through one shared editor. Each getter
 * returns the stored value or a default. Per-user entries are keyed by adding the user index to a
 * fixed prefix, while the user count is held separately under "USER_NUM".
 */
package com.pelderio.smartvideophonev520.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类 描 述：配置文件参数
 */
public class HK_SP_Config_Util {
	private SharedPreferences sp;
	/**
	 * One editor is kept for the object's life, and commit() writes each change synchronously
	 * before the setter returns.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HK_SP_Config_Util(Context context, String name) {
		// Opens "Video_XML" in private mode, so every instance reads the values the others commit.
		sp = context.getSharedPreferences("Video_XML", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public HK_SP_Config_Util(Context context) {
		sp = context.getSharedPreferences("Video_XML", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	private static HK_SP_Config_Util instance = null;

	/**
	 * 获取类的实例
	 * 
	 * @return HK_SP_Config_Util的实例
	 */
	public static synchronized HK_SP_Config_Util getinstance(Context c) {
		if (instance == null) {
			// getinstance passes an empty name; instances made directly with new use the same
			// file.
			instance = new HK_SP_Config_Util(c, "");
		}
		return instance;
	}

	/**
	 * 设置日志开关
	 * 
	 * @param flag
	 */
	public void setLogFlag(boolean flag) {
		editor.putBoolean("LOG_FLAG", flag).commit();
	}

	/**
	 * 获取日志开关
	 * 
	 * @return
	 */
	public boolean getLogFlag() {
		// Logging reads as off until setLogFlag(true) has been committed.
		return sp.getBoolean("LOG_FLAG", false);
	}

	/**
	 * 设置服务器IP
	 * 
	 * @param ip
	 */
	public void setServerIP(String ip) {
		editor.putString("SERVER_IP", ip).commit();
	}

	/**
	 * 获取服务器ip
	 * 
	 * @return
	 */
	public String getServerIP(String defaultvalue) {
		// The fallback comes from the caller, so a key never stored returns that caller's default.
		return sp.getString("SERVER_IP", defaultvalue);
	}

	/**
	 * 设置服务器端口
	 * 
	 * @param port
	 */
	public void setServerPort(int port) {
		editor.putInt("SERVER_PORT", port).commit();
	}

	/**
	 * 获取服务器端口
	 * 
	 * @return
	 */
	public int getServerPort(int defaultvalue) {
		return sp.getInt("SERVER_PORT", defaultvalue);
	}

	/**
	 * 设置软压的帧率
	 * 
	 * @param frame
	 */
	public void setSoftFrame(int frame) {
		editor.putInt("SOFT_FRAME", frame).commit();
	}

	/**
	 * 获取软压压的帧率
	 * 
	 * @return
	 */
	public int getSoftFrame(int defaultvalue) {
		return sp.getInt("SOFT_FRAME", defaultvalue);
	}

	/**
	 * 设置硬压的帧率
	 * 
	 * @param frame
	 */
	public void setHardFrame(int frame) {
		editor.putInt("HARD_FRAME", frame).commit();
	}

	/**
	 * 获取硬压压的帧率
	 * 
	 * @return
	 */
	public int getHardFrame(int defaultvalue) {
		return sp.getInt("HARD_FRAME", defaultvalue);
	}

	/**
	 * 设置视频分辨率
	 * 
	 * @param frame
	 */
	public void setVideoPixel(int frame) {
		editor.putInt("VIDEO_PIXEL", frame).commit();
	}

	/**
	 * 获取视频分辨率
	 * 
	 * @return
	 */
	public int getVideoPixel(int defaultvalue) {
		return sp.getInt("VIDEO_PIXEL", defaultvalue);
	}

	/**
	 * 设置视频质量
	 * 
	 * @param frame
	 */
	public void setVideoQuality(int frame) {
		editor.putInt("VIDEO_QUALITY", frame).commit();
	}

	/**
	 * 获取视频质量
	 * 
	 * @return
	 */
	public int getVideoQuality(int defaultvalue) {
		return sp.getInt("VIDEO_QUALITY", defaultvalue);
	}

	public void setTServerIP(String ip) {
		// Kept under "T_SERVER", apart from the "SERVER_IP" and "M_SERVER" keys.
		editor.putString("T_SERVER", ip).commit();
	}

	/**
	 * 获取服务器ip
	 * 
	 * @return
	 */
	public String getTServerIP(String defaultvalue) {
		return sp.getString("T_SERVER", defaultvalue);
	}

	public void setMServerIP(String ip) {
		editor.putString("M_SERVER", ip).commit();
	}

	/**
	 * 获取服务器ip
	 * 
	 * @return
	 */
	public String getMServerIP(String defaultvalue) {
		return sp.getString("M_SERVER", defaultvalue);
	}

	public void setMServerPort(int port) {
		editor.putInt("M_PORT", port).commit();
	}

	/**
	 * 获取服务器端口
	 * 
	 * @return
	 */
	public int getMServerPort(int defaultvalue) {
		return sp.getInt("M_PORT", defaultvalue);
	}

	/**
	 * The count is stored on its own; the per-user setters below never change it.
	 */
	public void setUserNum(int num) {
		editor.putInt("USER_NUM", num).commit();
	}

	/**
	 * 获取用户数量
	 * 
	 * @return
	 */
	public int getUserNum() {
		return sp.getInt("USER_NUM", 0);
	}

	public void setUserName(String username, int mNum) {
		// The key is the prefix plus the decimal index, so user 2 is stored under "USER_NAME2" and
		// user 12 under "USER_NAME12".
		editor.putString("USER_NAME" + mNum, username).commit();
	}

	public String getUserName(int mNum) {
		// An index with nothing stored returns an empty string, and the password getter below does
		// the same.
		return sp.getString("USER_NAME" + mNum, "");
	}

	public void setUserPassword(String psw, int mNum) {
		editor.putString("USER_PSW" + mNum, psw).commit();
	}

	public String getUserPassword(int mNum) {
		return sp.getString("USER_PSW" + mNum, "");
	}

	public void setKeepPswFlag(boolean flag, int mNum) {
		editor.putBoolean("KEEP_PSW" + mNum, flag).commit();
	}

	public boolean getKeepPswFlag(int mNum) {
		// Both per-user flags read as false for an index with nothing stored.
		return sp.getBoolean("KEEP_PSW" + mNum, false);

	}

	public void setShowPswFlag(boolean flag, int mNum) {
		editor.putBoolean("SHOW_PSW" + mNum, flag).commit();
	}

	public boolean getShowPswFlag(int mNum) {
		return sp.getBoolean("SHOW_PSW" + mNum, false);

	}

	public void setFlashLight(boolean flag) {
		editor.putBoolean("FLASH_LIGHT", flag).commit();
	}

	public boolean getFlashLight() {
		// Reads as off until setFlashLight(true) has been committed.
		return sp.getBoolean("FLASH_LIGHT", false);

	}

	public void setPhotoPixel(int value) {
		editor.putInt("PHOTO_PIXEL", value).commit();
	}

	public int getPhotoPixel(int defaultvalue) {
		return sp.getInt("PHOTO_PIXEL", defaultvalue);

	}

}
