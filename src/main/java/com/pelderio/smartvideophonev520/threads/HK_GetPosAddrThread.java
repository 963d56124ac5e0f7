/*
 * Fetches the text at a URL on a background thread and reports to the caller's Handler with arg1
 * 131: status 1 before the request, then status 2 with the result string in obj.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.xml.HK_XmlUtils;

public class HK_GetPosAddrThread extends Thread {
	private HK_Handler m_handler;
	private String url="";
	private int msg_type = 131;
	private boolean m_runFlag = true;
	public HK_GetPosAddrThread(String url,Handler phandler){
		this.url = url;
		m_handler = new HK_Handler(phandler);
	}
	public void mStopThread(){
		m_runFlag = false;
	}
	public void run(){
		// The stop flag is read only here, so mStopThread has an effect only if it is called
		// before run starts.
		if(m_runFlag)
		{
			HK_LOG.getInstance().mLogInfo("HK_GetPosAddrThread", "URL:"+url);
			m_handler.SendMsg(msg_type, 1);
			String result = HK_XmlUtils.getInstance().mGetUrlData(url,"UTF-8");
			HK_LOG.getInstance().mLogInfo("HK_GetPosAddrThread", "result:"+result);
			m_handler.SendMsg(msg_type, 2, result);
		}
	}
}
