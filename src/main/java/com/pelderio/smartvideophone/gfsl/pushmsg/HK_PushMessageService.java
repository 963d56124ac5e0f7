/*
 * Background service that starts a worker thread when it is created and stops it when it is
 * destroyed; the thread pulls push messages from a server and hands them to HK_PushMessageHandler.
 * Before starting, it reads the sequence number of the newest stored message, or 0 if none is
 * stored, so the server can resume from there. The thread reference is static, so every instance
 * of this service shares it.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.utils.HK_SP_Base_Util;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

/**
 * 
 * 消息推送服务端
 * 
 */
public class HK_PushMessageService extends Service
{
	private String Tag = getClass().getSimpleName();

	private static HK_GetPushMessageThread getmsgthread = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		Log.i(Tag, "onCreate");
		mStartMessageThread();
	}

	@Override
	public void onDestroy()
	{
		Log.i(Tag, "onDestroy");
		mStopMessageThread();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(Tag, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	// 启动接收线程
	public  void mStartMessageThread()
	{
		// 得到数据库记录的最后一条消息序列号，后转给服务器,若没有则反0
		HK_PushMessageDB db = new HK_PushMessageDB(getApplicationContext());
		HK_PushMessage msg = db.getLastPushMessage();
		int id = 0;
		// A getId() of -1 marks an empty database, and then 0 is sent as the starting sequence.
		if (msg.getId() != -1)
		{
			id = msg.getSeque();
		}
		Log.i("id", id + "");
		HK_SP_Base_Util sp = new HK_SP_Base_Util(getApplicationContext());
		// The server address and port come from shared preferences, with the HK_PhonePara values
		// as fallbacks.
		String msg_ip = sp.mGetStringValue("SERVICE_IP", HK_PhonePara.msg_ip);
		int msg_port = sp.mGetIntValue("SERVICE_PORT", HK_PhonePara.msg_port);
		String imei = HK_Tool.getInstance().mGetIMEI(getApplicationContext());
		getmsgthread = new HK_GetPushMessageThread(msg_ip, msg_port, imei,
				new HK_PushMessageHandler(getApplicationContext()), id);
		new Thread(getmsgthread).start();
	}

	public void mStopMessageThread()
	{
		if (getmsgthread != null)
		{
			getmsgthread.mStopPushMessageThread();
			// The field is cleared so a later stop call does nothing.
			getmsgthread = null;
		}
	}
}
