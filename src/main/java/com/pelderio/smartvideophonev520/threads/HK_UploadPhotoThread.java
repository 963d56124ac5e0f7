/*
 * Uploads a block of bytes to a server in a two-step exchange and reports each outcome to a
 * handler under what 125. It connects, sends HeadData and waits for an 8-byte reply whose state
 * must be 2. It then sends data and waits for a second 8-byte reply whose state must be 7. Connect
 * and I/O errors post 3 with data, a rejected reply posts 4 with data, and success posts 5 with
 * data. Every path after the initial 1 also posts 2.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XP_Util;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HK_UploadPhotoThread extends Thread {
	private HK_Handler hk_handler;
	private String ip, TAG;
	private int port, type = 125;
	/**
	 * msg_head receives each 8-byte server reply; HeadData is the opening request and data is the
	 * payload, passed back in results so the receiver knows which upload they concern.
	 */
	private byte[] data, HeadData, msg_head;
	private Socket m_UploadSocket = null;
	private DataOutputStream m_UploadDos = null;
	private DataInputStream m_DownloadDis = null;

	public HK_UploadPhotoThread(String ip, int port, byte[] data, byte[] HeadData, Handler h) {
		this.msg_head = new byte[8];
		this.TAG = getClass().getSimpleName() + ":" + getId();
		this.ip = ip;
		this.port = port;
		this.data = data;
		this.hk_handler = new HK_Handler(h);
		this.HeadData = HeadData;
	}

	@Override
	public void run() {
		int msg_num, msg_state;
		hk_handler.SendMsg(type, 1);

		HK_LOG.getInstance().mLogInfo(TAG, "start connect server " + ip + "-" + port);
		m_UploadSocket = mConnServerIP(ip, port, 8000, 8000);

		// On connect failure the order is 2 then 3, the same as after an I/O error below.
		if (m_UploadSocket == null) {
			// connect server failed. inform to upload
			hk_handler.SendMsg(type, 2);
			hk_handler.SendMsg(type, 3, data);
			HK_LOG.getInstance().mLogInfo(TAG, "connect server " + ip + "-" + port + "failed return ");
			return;
		}

		HK_LOG.getInstance().mLogInfo(TAG, "socket info : " + m_UploadSocket.toString());
		try {
			HK_LOG.getInstance().mLogInfo(TAG, "send data : " + mByteToString(HeadData));
			m_UploadDos = new DataOutputStream(m_UploadSocket.getOutputStream());
			m_DownloadDis = new DataInputStream(m_UploadSocket.getInputStream());
			// first send simple msg to server
			m_UploadDos.write(HeadData);
			m_UploadDos.flush();
			// server send feed back open cha
			msg_num = m_DownloadDis.read(msg_head);
			msg_state = HK_Message_XP_Util.getInstance().mGetMessageState(msg_head);
			// when receive the message, send file to server; or inform to thread
			if (msg_num != 8 || msg_state != 2) {
				hk_handler.SendMsg(type, 4, data);
				hk_handler.SendMsg(type, 2);
				HK_LOG.getInstance().mLogInfo(TAG, "upload data failed - "
						+ msg_num + " state - " + msg_state);
				return;
			}

			m_UploadDos.write(data);
			m_UploadDos.flush();
			HK_LOG.getInstance().mLogInfo(TAG, "send data len: " + data.length);
			// A reply that does not come within the 8000 ms socket timeout throws
			// SocketTimeoutException, which takes the I/O error path and posts 2 then 3.
			msg_num = m_DownloadDis.read(msg_head);
			msg_state = HK_Message_XP_Util.getInstance().mGetMessageState(msg_head);
			// when receive the message, inform to thread ; or inform to
			// thread
			if (msg_num != 8 || msg_state != 7) {
				hk_handler.SendMsg(type, 4, data);
				hk_handler.SendMsg(type, 2);
				HK_LOG.getInstance().mLogInfo(TAG, "upload data failed recv len - "
						+ msg_num + " state - " + msg_state + "msg:" + msg_head[7]);
				return;
			} else {
				hk_handler.SendMsg(type, 5, data);
			}

		} catch (IOException e) {
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo(TAG, "send data error  " + e.toString());
			// 2 then 3, as after a failed connect
			hk_handler.SendMsg(type, 2);
			hk_handler.SendMsg(type, 3, data);
			return;
		} finally {
			// The socket is released on every path once the connect has succeeded, including the
			// early returns and the I/O error.
			HK_Tool.getInstance().mReleaseSocket(m_UploadSocket);
		}
		HK_LOG.getInstance().mLogInfo(TAG, "finish");
		hk_handler.SendMsg(type, 2);
	}

	/**
	 * Connects with a connect timeout of ConTime ms and sets a read timeout of TimeOut ms. It
	 * returns null when the connect fails or when InetSocketAddress rejects the host or port, e.g.
	 * a port outside 0–65535.
	 */
	public Socket mConnServerIP(String IP, int Port, int ConTime, int TimeOut) {
		Socket socket = new Socket();
		try {
			InetSocketAddress Risa = new InetSocketAddress(IP, Port);
			socket.connect(Risa, ConTime);
			socket.setSoTimeout(TimeOut);
			return socket;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes bytes as GB2312 for logging only; null data returns the fixed error text instead of
	 * throwing.
	 */
	public String mByteToString(byte[] data) {
		try {
			return new String(data, 0, data.length, "GB2312");

		} catch (NullPointerException | IndexOutOfBoundsException | UnsupportedEncodingException e) {
			return "ByteToString error";
		}
	}

}
