/*
 * Gates all logging behind one static flag that stays off until mOpenLog or mSetLogFlag(true) is
 * called; when it is on, each message goes to logcat and, through HK_File_util, to the daily log
 * file.
 */
package com.pelderio.smartvideophonev520.utils;

import android.util.Log;

public class HK_LOG {
	private static boolean m_log_flag = false;
	private static HK_LOG instance = null;
	
	public static synchronized HK_LOG getInstance() {
		if (instance == null)
		{
			instance = new HK_LOG();
			Log.i("HK_LOG", "getInstance");
		}
		return instance;
	}
	
	public void mOpenLog(){
		m_log_flag = true;
	}
	
	public boolean mGetLogFlag(){
		return m_log_flag;
	}
	
	public void mSetLogFlag(boolean flag){
		m_log_flag = flag;
	}
	
	public void mCloseLog(){
		m_log_flag = false;
	}
	
	public void mLogInfo(String Tag,String Msg){
		if(!m_log_flag){
			return;
		}
		
		Log.i(Tag, Msg);
		HK_File_util.getInstance().mLogInfo(Tag+"--"+Msg);
	}
	
	public void mLogError(String Tag,String Msg){
		if(!m_log_flag){
			return;
		}
		
		Log.e(Tag, Msg);
		HK_File_util.getInstance().mLogInfo(Tag+"--Error:"+Msg);
	}
	
	/**
	 * With flag false the message reaches logcat only.
	 */
	public void mLogInfo(String Tag,String Msg,boolean flag){
		if(!m_log_flag){
			return;
		}
		
		Log.i(Tag, Msg);
		if(flag){
			HK_File_util.getInstance().mLogInfo(Tag+"--"+Msg);
		}
	}

}
