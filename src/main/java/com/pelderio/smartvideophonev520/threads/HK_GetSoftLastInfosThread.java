/*
 * Asks the version server for the newest release and passes it to the UI handler when it differs
 * from the running one. run connects, sends a length prefix, type byte 0x01, phone type, project
 * id and the current version string, then reads a length-prefixed reply and decodes its text from
 * offset 6. The static m_pj_id and m_phone_type are also read by HK_GetSoftLastFilesThread, so
 * changing them changes both requests. Failures only log and close the socket; no message reaches
 * the handler.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class HK_GetSoftLastInfosThread extends Thread {
	private Socket m_InfoSocket = null;
	private DataOutputStream m_Info_Dataout = null;
	private DataInputStream m_Info_DataIn = null;
	private byte[] m_RecData = new byte[4];
	private byte[] m_RecVesion = new byte[4096];
	private int m_RecNum = 0;
	private int m_RecIndex = -1;
	private String m_strcurrentVersion;
	private String m_strLastVersion;
	private HK_Handler m_handler;
	private int m_InfoPort;// 消息服务器的端口
	private String m_strServerIP;
	private String Tag = "HK_GetSoftLastInfosThread";

	public static int m_pj_id = 2;
	private byte m_head_type = 0x01;// 版本请求头类型

	public static byte m_phone_type = 1;// 手机类型

	public HK_GetSoftLastInfosThread(String ServerIP, int port,
			Handler mainHandler, String currentversion) {
		m_strcurrentVersion = currentversion;
		m_handler = new HK_Handler(mainHandler);
		m_InfoPort = port;
		m_strServerIP = ServerIP;
	}

	public void run() {
		try {
			HK_LOG.getInstance().mLogInfo(Tag,
					"Start " + m_strServerIP + ":" + m_InfoPort);
			m_InfoSocket = HK_Tool.getInstance().mConnServerIP(m_strServerIP,
					m_InfoPort, 8000, 8000);

			if (m_InfoSocket == null) {
				HK_LOG.getInstance().mLogInfo(Tag, "Conect Server Failed return");
				return;
			}

			// trans data

			m_Info_Dataout = new DataOutputStream(
					m_InfoSocket.getOutputStream());
			m_Info_DataIn = new DataInputStream(m_InfoSocket.getInputStream());

			// The length counts everything after the prefix, 1 + 1 + 4 header bytes plus the
			// version, so a current version of "2#1.0" gives 6 + 5 = 11.
			m_Info_Dataout.write(HK_Tool.getInstance().mIntToByte(
					(m_strcurrentVersion.length() + 6))); // 发送文件消息请求是头
			// 包长度
			m_Info_Dataout.write(m_head_type);
			m_Info_Dataout.write(m_phone_type);
			m_Info_Dataout.write(HK_Tool.getInstance().mIntToByte(m_pj_id));
			m_Info_Dataout.write(m_strcurrentVersion.getBytes());
			m_Info_Dataout.flush();

			HK_LOG.getInstance().mLogInfo(Tag,
					"SenData:" + m_strcurrentVersion);
		} catch (IOException e) {
			e.printStackTrace();
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "Conect Server Failed return");
			return;
		}

		// recive data
		m_RecNum = 0;
		while (m_RecNum < 4) {
			try {
				m_RecIndex = m_Info_DataIn.read(m_RecData, m_RecNum,
						4 - m_RecNum);
			} catch (IOException e) {
				e.printStackTrace();
				m_RecIndex = -1;
			}

			if (m_RecIndex == -1)
				break;
			m_RecNum += m_RecIndex;
		}

		if (m_RecIndex == -1) {
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "return -1");
			return;
		}
		// 获取长度
		int len = HK_Tool.getInstance().mByteToInt(m_RecData);
		HK_LOG.getInstance().mLogInfo(Tag, "len :" + len);
		if (len <= 0) {
			mFreeSocket();
			return;
		}

		m_RecNum = 0;
		while (m_RecNum < len) {
			try {
				m_RecIndex = m_Info_DataIn.read(m_RecVesion, m_RecNum, len
						- m_RecNum);
			} catch (IOException e) {
				e.printStackTrace();
				m_RecIndex = -1;
			}
			if (m_RecIndex == -1)
				break;
			m_RecNum += m_RecIndex;
		}

		if (m_RecIndex == -1) {
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "return");
			return;
		}
		String info = "";
		try {
			// Any decoding failure leaves info empty, which the check below treats the same as a
			// "201" reply.
			info = new String(m_RecVesion, 6, len - 6, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		if ("201".equals(info) || "".equals(info)) {
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "return:" + info);
			return;
		}
		// The byte at body offset 0 is concatenated as a signed decimal number, so byte 2 with
		// text "1.0" becomes "2#1.0"; the caller's current version must use this same form for the
		// equality test to match.
		m_strLastVersion = m_RecVesion[0] + "#" + info;
		HK_LOG.getInstance().mLogInfo(Tag, "m_Last_Vesion:" + m_strLastVersion);

		if (m_strcurrentVersion.equals(m_strLastVersion)) {
			mFreeSocket();
			return;
		}

		HK_LOG.getInstance().mLogInfo(Tag, "Start Dialog");
		// Reached only when the reply is non-empty, not "201" and differs from the current
		// version; code 15 with argument 1 carries the new version string.
		m_handler.SendMsg(15, 1,
				m_strLastVersion);

		mFreeSocket();

	}

	/**
	 * Closing and clearing the field makes repeated calls harmless.
	 */
	private void mFreeSocket() {
		if (m_InfoSocket != null) {

			try {
				m_InfoSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_InfoSocket = null;
		}
	}
}
