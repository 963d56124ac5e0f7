/*
 * Builds, sends and parses message-server packets. mGetByteFromPara builds every outgoing packet;
 * the login and beat helpers only choose its type. mSendMsgData writes a packet to the socket
 * stored by setMsgSocket, and the mGetMsg readers pick fields out of a received 7-byte head. The
 * length bytes come from HK_Tool, which passes through to HK_PushMessageUtil.
 */
package com.pelderio.smartvideophonev520.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Message-server packets: a 7-byte head (type, function, status, then the body length as 4 bytes
 * big-endian) and a GB2312 body. Holds the socket that the receive, beat and talk threads share.
 */
public class HK_Message_XS_Util {
	private static HK_Message_XS_Util instance = null;

	// 共享的消息服务器连接
	private static Socket m_MsgSocket = null;

	// 消息类型：心跳包、注册登录
	public static final byte MSG_TYPE_BEAT = 9;
	public static final byte MSG_TYPE_LOGIN = 11;

	public static synchronized HK_Message_XS_Util getInstance() {
		if (instance == null) {
			instance = new HK_Message_XS_Util();
		}
		return instance;
	}

	public static synchronized Socket getMsgSocket() {
		return m_MsgSocket;
	}

	public static synchronized void setMsgSocket(Socket socket) {
		m_MsgSocket = socket;
	}

	/**
	 * Head: type, function 1, status 0, body length; then the GB2312 body of para, none for null.
	 */
	public byte[] mGetByteFromPara(byte type, String para) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Example: type 9 with a two-character ASCII body gives 9 bytes: head 9, 1, 0, 0, 0,
			// 0, 2, then the body. An encoding failure throws before anything is written and
			// yields an empty array.
			byte[] body = para == null ? new byte[0] : para.getBytes("GB2312");
			baos.write(type);
			baos.write(1);
			baos.write(0);
			baos.write(mIntToByte(body.length));
			baos.write(body);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	// 注册登录包
	public byte[] mGetMsgLoginData(String imei) {
		return mGetByteFromPara(MSG_TYPE_LOGIN, imei);
	}

	// 心跳包
	public byte[] mGetMsgBeatPkg(String imei) {
		return mGetByteFromPara(MSG_TYPE_BEAT, imei);
	}

	/**
	 * Writes data to the shared socket; false when there is none or the write fails.
	 */
	public boolean mSendMsgData(byte[] data) {
		Socket socket = getMsgSocket();
		if (socket == null || data == null) {
			return false;
		}
		try {
			DataOutputStream dout = new DataOutputStream(socket.getOutputStream());
			// Locking the socket keeps packets written by different threads from interleaving on
			// the stream.
			synchronized (socket) {
				dout.write(data);
				dout.flush();
			}
			return true;
		} catch (IOException e) {
			HK_LOG.getInstance().mLogInfo("HK_Message_XS_Util", e.toString());
			return false;
		}
	}

	public int mGetMsgType(byte[] head) {
		// head must hold at least 7 bytes. The type is a signed byte, so values above 127 come
		// back negative.
		return head[0];
	}

	public byte mGetMsgStatus(byte[] head) {
		return head[2];
	}

	public int mGetMsgLen(byte[] head) {
		byte[] len = new byte[4];
		System.arraycopy(head, 3, len, 0, 4);
		return mByteToInt(len);
	}

	public byte[] mIntToByte(int number) {
		return HK_Tool.getInstance().mIntToByte(number);
	}

	public int mByteToInt(byte[] b) {
		return HK_Tool.getInstance().mByteToInt(b);
	}
}
