/*
 * Sends heartbeat packets for imei on the message socket while HK_PhonePara's run flag stays set.
 * Each round fetches the current socket from HK_Message_XS_Util, so a replaced connection is
 * picked up on the next beat, and this thread never closes it.
 */
package com.pelderio.smartvideophonev520.threads;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XS_Util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class HK_MsgBeatThread_V1 extends Thread {
	private int m_beat_time = 10; // 心跳包时间控制
	private Socket m_MsgBeatSocket = null;
	private String TAG = this.getClass().getSimpleName() + ":" + this.getId();
	private String imei = "";

	public HK_MsgBeatThread_V1(String imei) {
		this.imei = imei;
	}

	public HK_MsgBeatThread_V1() {

	}

	public void mSetData(String imei) {
		this.imei = imei;
	}

	// 设定心跳包时间
	public void mSetBeatTime(int time) {
		this.m_beat_time = time;
	}

	public void run() {

		DataOutputStream hdout = null;
		byte[] mData;
		// 发送心跳测试
		HK_LOG.getInstance().mLogInfo(TAG, "start");

		while (HK_PhonePara.isM_bmsgrun_flag()) {
			int times = 0;
			m_MsgBeatSocket = HK_Message_XS_Util.getMsgSocket();
			if (m_MsgBeatSocket != null) {
				try {
					hdout = new DataOutputStream(
							m_MsgBeatSocket.getOutputStream());
					mData = HK_Message_XS_Util.getInstance()
							.mGetMsgBeatPkg(imei);
					hdout.write(mData);
					hdout.flush();

					HK_LOG.getInstance().mLogInfo(TAG, "发送心跳包send beat pkg");
				} catch (IOException e2) {
					// A failed write is only printed; the next round retries on whatever socket is
					// current then.
					e2.printStackTrace();
				}
			}

			// wait m_beat_time * 800 ms before the next beat
			while (HK_PhonePara.isM_bmsgrun_flag()) {
				// times runs 1 to m_beat_time with a sleep after each and breaks at m_beat_time +
				// 1, so the default 10 gives ten sleeps, 8000 ms.
				times++;
				if (times > m_beat_time) {
					times = 0;
					break;
				}
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		HK_LOG.getInstance().mLogInfo(TAG, "finish");

	}

}
