/*
 * Downloads an update package over one socket connection and reports each stage to a UI handler.
 * run connects, sends a request with the phone type and project id taken from
 * HK_GetSoftLastInfosThread's static fields plus the version string, and reads a length-prefixed
 * reply. From that reply it takes the file length, sends an acknowledgement, then streams the
 * following bytes into a file named after the version with an ".apk" suffix. Every exit closes the
 * socket through mFreeSocket and sends codes under msg_type. Only a file whose size equals the
 * announced length is handed on, with code 4 and its path.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_File_util;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class HK_GetSoftLastFilesThread extends Thread {
	private Socket m_VesionSocket = null;
	private DataOutputStream m_Vesion_Dataout = null;
	private DataInputStream m_Vesion_DataIn = null;
	private byte[] m_RecData = new byte[4];
	/**
	 * Shared buffer: it first holds the reply body, then is reused from offset 0 for every chunk
	 * of file data, so the body is overwritten once streaming starts.
	 */
	private byte[] m_RecVesion = new byte[4096];
	private int m_RecNum = 0;
	private int m_RecIndex = -1;
	private String m_Last_Vesion = null;
	private HK_Handler m_handler;
	private int m_InfoPort;
	private String m_strServerIP;
	private String FileName;
	private String Tag = "HK_GetSoftLastFilesThread";
	private int msg_type = 15;
	private byte m_head_type = 0x03;// 文件下载类型标示符

	public HK_GetSoftLastFilesThread(String serverip, int serverinfoport,
			Handler handler, String lastvesion) {
		m_Last_Vesion = lastvesion;
		m_handler = new HK_Handler(handler);
		m_InfoPort = serverinfoport;
		m_strServerIP = serverip;
	}

	@Override
	public void run() {

		// Code 10 is sent before any network work, so the handler sees it even when connecting
		// fails.
		m_handler.SendMsg(msg_type, 10);

		try {
			HK_LOG.getInstance().mLogInfo(Tag, "Start");
			// Both 8000 arguments go straight to HK_Tool.mConnServerIP; a null result ends the
			// thread with codes 12 and 11.
			m_VesionSocket = HK_Tool.getInstance().mConnServerIP(m_strServerIP,
					m_InfoPort, 8000, 8000);

			if (m_VesionSocket == null) {
				m_handler.SendMsg(msg_type, 12);
				m_handler.SendMsg(msg_type, 11);
				HK_LOG.getInstance().mLogInfo(Tag, "return");
				return;
			}

			m_Vesion_Dataout = new DataOutputStream(
					m_VesionSocket.getOutputStream());
			m_Vesion_DataIn = new DataInputStream(
					m_VesionSocket.getInputStream());

			// The prefix counts the bytes after itself: 1 type byte, 1 phone-type byte, 4
			// project-id bytes and the version, so the five-character ASCII version "1.0.3" gives
			// 6 + 5 = 11.
			m_Vesion_Dataout.write(HK_Tool.getInstance().mIntToByte(
					(6 + m_Last_Vesion.length()))); // 发送文件信息请求是头
			// 包长度
			m_Vesion_Dataout.write(m_head_type);
			m_Vesion_Dataout
					.write(HK_GetSoftLastInfosThread.m_phone_type);
			m_Vesion_Dataout.write(HK_Tool.getInstance().mIntToByte(
					HK_GetSoftLastInfosThread.m_pj_id));
			m_Vesion_Dataout.write(m_Last_Vesion.getBytes());
			m_Vesion_Dataout.flush();
			HK_LOG.getInstance().mLogInfo(Tag, "Send Data");
		} catch (IOException e) {
			e.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "return");
			return;
		}

		m_RecNum = 0;
		// read packet length

		while (m_RecNum < 4) {
			// read may return fewer bytes than asked, so each pass requests only the remainder at
			// the current offset until four have arrived; an exception is folded into -1 so the
			// single check below covers both end of stream and I/O failure.
			try {
				m_RecIndex = m_Vesion_DataIn.read(m_RecData, m_RecNum,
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
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}

		// 获取长度
		int len = HK_Tool.getInstance().mByteToInt(m_RecData);

		if (len <= 0) {
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			return;
		}

		m_RecNum = 0;
		while (m_RecNum < len) {
			try {
				m_RecIndex = m_Vesion_DataIn.read(m_RecVesion, m_RecNum, len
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
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}

		try {
			// The body is decoded as GB2312 from offset 6; a reply of exactly "201" ends the
			// download, and a body shorter than six bytes lands in the IndexOutOfBoundsException
			// handler.
			String info = new String(m_RecVesion, 6, len - 6, "GB2312");
			HK_LOG.getInstance().mLogInfo(Tag, "File info:" + info);
			if ("201".equals(info)) {
				mFreeSocket();
				m_handler.SendMsg(msg_type, 12);
				m_handler.SendMsg(msg_type, 11);
				HK_LOG.getInstance().mLogInfo(Tag, "Return");
				return;
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return:" + e2.toString());
			return;
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return:" + e.toString());
			return;
		}catch(NullPointerException e){
			e.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return:" + e.toString());
			return;
		}

		byte[] filelen = new byte[4];

		// Bytes 6 to 9 of the body, the same region that starts the text decoded above, are read
		// as the file length.
		System.arraycopy(m_RecVesion, 6, filelen, 0, 4);

		len = HK_Tool.getInstance().mByteToInt(filelen);
		HK_LOG.getInstance().mLogInfo(Tag, "File Len:" + len);
		if (len <= 0) {
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}
		// 发送确认包
		try {
			// Acknowledgement: a length prefix of 1 followed by the single byte 32, since
			// write(int) sends only the low eight bits; it goes out before any file data is read.
			m_Vesion_Dataout.write(HK_Tool.getInstance().mIntToByte(1));
			m_Vesion_Dataout.write(32);
			m_Vesion_Dataout.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}

		// 创建文件
		FileName = HK_File_util.getInstance().mCreateFile(
				m_Last_Vesion + ".apk");
		HK_LOG.getInstance().mLogInfo(Tag, "FileName ：" + FileName);
		if (FileName == null) {
			mFreeSocket();
			m_handler.SendMsg(msg_type, 13);

			m_handler.SendMsg(msg_type, 11);
			return;
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(FileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 13);
			
			m_handler.SendMsg(msg_type, 11);
			fos = null;
			return;
		}

		m_RecNum = 0;

		HK_LOG.getInstance().mLogInfo(Tag, "Start Rec Data");
		// Each pass reads up to a full 4096-byte buffer and appends exactly the bytes returned;
		// the loop stops at the announced length, at end of stream, or after a file write error
		// reported as code 14.
		while (m_RecNum < len) {
			HK_LOG.getInstance().mLogInfo(Tag,
					"File Len:" + len + "  Rec Num :" + m_RecNum);
			try {
				m_RecIndex = m_Vesion_DataIn.read(m_RecVesion, 0,
						4096);
			} catch (IOException e) {
				e.printStackTrace();

				HK_LOG.getInstance().mLogInfo(Tag, "Rec Data Error");
				m_RecIndex = -1;
				break;
			}
			HK_LOG.getInstance().mLogInfo(Tag, "Rec Data :" + m_RecIndex);
			if (m_RecIndex == -1) {
				break;
			}

			try {
				fos.write(m_RecVesion, 0, m_RecIndex);
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				m_handler.SendMsg(msg_type, 14);
				break;
			}
			m_RecNum += m_RecIndex;
		}

		if (m_RecIndex == -1) {
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			try {
				fos.close();
				fos = null;
			} catch (IOException e) {
				e.printStackTrace();
				HK_LOG.getInstance().mLogInfo(Tag, "file close");
			}
			return;
		}

		if (fos != null) {
			try {
				fos.close();
				fos = null;
			} catch (IOException e) {
				e.printStackTrace();
				HK_LOG.getInstance().mLogInfo(Tag, "file close");
			}
		}

		// 关闭socket
		mFreeSocket();

		m_handler.SendMsg(msg_type, 11);
		HK_LOG.getInstance().mLogInfo(Tag, "Rec Over");
		File fl = new File(FileName);
		// Completeness is judged by size on disk: with an announced length of 1048576, a file of
		// exactly that size yields code 4 with the path, any other size yields code 15.
		if (fl.length() == len) {
			HK_LOG.getInstance().mLogInfo(Tag, "Start Install");
			m_handler.SendMsg(msg_type, 4, FileName);
		} else {
			HK_LOG.getInstance().mLogInfo(Tag, "Start Install error");
			m_handler.SendMsg(msg_type,
					15);
		}
		mFreeSocket();
	}

	/**
	 * Closing and nulling the field makes repeated calls do nothing; the streams wrap this socket
	 * and are not closed separately.
	 */
	private void mFreeSocket() {
		if (m_VesionSocket != null) {

			try {
				m_VesionSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_VesionSocket = null;
		}

	}

}
