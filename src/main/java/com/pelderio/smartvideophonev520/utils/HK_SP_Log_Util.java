package com.pelderio.smartvideophonev520.utils;

import android.content.Context;

/**
 * Login and server settings, kept in the base class's "STORE_INFO" file alongside the
 * HK_StoreSP_Util keys.
 */
public class HK_SP_Log_Util extends HK_SP_Base_Util {
	/**
	 * This static field is separate from the base class's own, so the two singletons are distinct
	 * objects over the same file.
	 */
	private static HK_SP_Log_Util instance = null;

	public HK_SP_Log_Util(Context context) {
		super(context);
	}

	/**
	 * 获取类的实例
	 * 
	 * @return HK_SP_Log_Util的实例
	 */
	public static synchronized HK_SP_Log_Util getinstance_2(Context c) {
		// Only the first Context is kept; later arguments are ignored.
		if (instance == null) {
			instance = new HK_SP_Log_Util(c);
		}
		return instance;
	}

	/**
	 * 功 能: 存储用户名
	 * 
	 * 传入参数: 
	 *     username        
	 */
	public void mStoreUserName(String username) {
		this.mStoreStringValue("LOGIN_USER", username);
	}

	/**
	 * 功 能: 获取用户名
	 */
	public String mGetUserName() {
		return this.mGetStringValue("LOGIN_USER", "");
	}

	/**
	 * 功 能: 获取用户类型
	 */
	public String mGetLoginType() {
		// The login-type and user-type methods all use "LOGIN_TYPE", so each pair reads what the
		// other stored.
		return this.mGetStringValue("LOGIN_TYPE", "");
	}

	/**
	 * 功 能: 保存用户类型
	 * 
	 * 传入参数: 
	 *     type        
	 */
	public void mStoreLoginType(String type) {
		this.mStoreStringValue("LOGIN_TYPE", type);
	}

	/**
	 * 功 能: 存储用户密码
	 * 
	 * 传入参数: 
	 *     psw
	 */
	public void mStorePassword(String psw) {
		this.mStoreStringValue("LOGIN_PSW", psw);
	}

	/**
	 * 功 能: 获取用户密码
	 */
	public String mGetUserPsw() {
		return this.mGetStringValue("LOGIN_PSW", "");
	}

	/**
	 * 功 能: 存储用户类型
	 * 
	 * 传入参数: 
	 *     type        
	 */
	public void mStoreUserType(String type) {
		this.mStoreStringValue("LOGIN_TYPE", type);
	}

	/**
	 * 功 能: 获取用户类型
	 */
	public String mGetUserType() {
		return this.mGetStringValue("LOGIN_TYPE", "");
	}

	/**
	 * 功 能: 存储消息IP
	 * 
	 * 传入参数:
	 *     ip  
	 */
	public void mStoreMsgIP(String ip) {
		this.mStoreStringValue("MSG_IP", ip);
	}

	/**
	 * 功 能: 获取消息IP
	 */
	public String mGetMsgIP() {
		return this.mGetStringValue("MSG_IP", "");
	}

	/**
	 * 功 能: 存储消息端口
	 * 
	 * 传入参数: 
	 *     port
	 */
	public void mStoreMsgPort(int port) {
		this.mStoreIntValue("MSG_PORT", port);
	}

	/**
	 * 功 能: 获取消息端口
	 */
	public int mGetMsgPort() {
		// Ports read as 0 when never stored, the same value as a stored 0.
		return this.mGetIntValue("MSG_PORT", 0);
	}
    /**
     * 功 能:存储媒体转发IP地址
     * 传入参数：
     * ip  
     */
	public void mStoreTransIP(String ip) {
		this.mStoreStringValue("TRANSFER_IP", ip);
	}
	/**
	 * 功 能: 获取媒体转发IP地址
	 */
	public String mGetTransIP() {
		return this.mGetStringValue("TRANSFER_IP", "");
	}

	/**
	 * 功 能: 存储上行视频端口
	 * 
	 * 传入参数: 
	 *     port
	 */
	public void mStoreUploadVideoPort(int port) {
		this.mStoreIntValue("TRANSFER_UP_VIDEO_PORT", port);
	}

	/**
	 * 功 能: 获取上行视频端口
	 */
	public int mGetUploadVideoPort() {
		return this.mGetIntValue("TRANSFER_UP_VIDEO_PORT", 0);
	}
    /**
     * 功 能: 存储上行音频端口
     * 
     * 传入参数:
     *  port
     */
	public void mStoreUploadAudioPort(int port) {
		this.mStoreIntValue("TRANSFER_UP_AUDIO_PORT", port);
	}

	public int mGetUploadAudioPort() {
		return this.mGetIntValue("TRANSFER_UP_AUDIO_PORT", 0);
	}
    /**
	 * 功 能: 存储上行照片端口
	 * 
	 * 传入参数: 
	 *     port
	 */
	public void mStoreUploadPhotoPort(int port) {
		this.mStoreIntValue("TRANSFER_UP_PHOTO_PORT", port);
	}

	/**
	 * 功 能: 获取上行照片端口
	 */
	public int mGetUploadPhotoPort() {
		return this.mGetIntValue("TRANSFER_UP_PHOTO_PORT", 0);
	}
	/**
	 * 存储下行视频端口
	 * @param port
	 */
	public void mStoreDownVideoP(int port) {
		this.mStoreIntValue("DOWN_VIDEO_PORT", port);
	}

	public int mGetDownVideoP() {
		return this.mGetIntValue("DOWN_VIDEO_PORT", 0);
	}
	/**
	 * 存储下行音频端口
	 * @param port
	 */
	public void mStoreDownAudioP(int port) {
		this.mStoreIntValue("DOWN_AUDIO_PORT", port);
	}

	/**
	 * Each store/get pair must use the same key string; the photo pair here is "DOWN_PHOTO_PORT".
	 */
	public int mGetDownPhotoP() {
		return this.mGetIntValue("DOWN_PHOTO_PORT", 0);
	}

	public void mStoreDownPhotoP(int port) {
		this.mStoreIntValue("DOWN_PHOTO_PORT", port);
	}

	public int mGetDownAudioP() {
		return this.mGetIntValue("DOWN_AUDIO_PORT", 0);
	}
    /**
     * 功 能: 存储第一次登录
     * 
     * 传入参数: 
     *     flag
     */
	public void mStoreFirstLogin(boolean flag){
		this.mStoreBooleanValue("FIRST_LOG_IN", flag);
		
	}
	
	public boolean mGetFirstLogin(){
		// Defaults to true, so a fresh install counts as a first login until false is stored.
		return this.mGetBooleanValue("FIRST_LOG_IN", true);
	}
	
	/**
	 * 存储重置密码地址
	 * 
	 * @param url
	 */
	public void mStoreResetUrl(String url) {
		mStoreStringValue("RESET_URL", url);
	}

	/**
	 * 获取重置密码地址
	 * 
	 * @return
	 */
	public String mGetResetUrl() {
		return mGetStringValue("RESET_URL", "");
	}

	/**
	 * 存储查询地址
	 * 
	 * @param url
	 */
	public void mStoreSearchUrl(String url) {
		mStoreStringValue("SEARCH_URL", url);
	}
	
	/**
	 * 获取查询地址
	 * 
	 * @return
	 */
	public String mGetSearchUrl() {
		return mGetStringValue("SEARCH_URL", "");
	}

	// 隐藏父类的同名方法，返回本类的单例
	public static HK_SP_Base_Util getinstance(Context c) {
		// Static methods are hidden, not overridden. HK_SP_Base_Util.getinstance still returns the
		// base singleton, and only calls made through this class reach this instance. The declared
		// return type is the base class, so callers must cast to use the methods here.
		return getinstance_2(c);
	}
}
