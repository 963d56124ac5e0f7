/*
 * Performs one registration exchange over TCP and reports to a Handler as message type 151. run
 * tries the first server and then the fallback server through mConnectServer. It sends a frame
 * carrying the m_type byte and the UTF-8 text, then reads an 8-byte header whose bytes 4-7 give
 * the total length. It reads the body and takes out the leading bracketed status. A "[9]" status
 * is reported as sub-code 10 with the full reply, and any other status as sub-code 5 with the
 * brackets removed. Failures send 3 (no server reachable) or 4 (stream or read failure), and every
 * exit after the opening 1 ends with sub-code 2.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XS_Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/*
 * 用户注册
 */
public class HK_WF_UserRegThread extends Thread {

	private Socket m_CL_Socket = null;
	private DataInputStream m_DataIn = null;
	private DataOutputStream m_DataOut = null;
	private byte m_ByteHead[] = new byte[8];
	private byte m_ByteData[] = new byte[1024 * 2];
	private String m_strType = "";
	private String m_strRec;
	private int m_iRecNum = -1;

	private ByteArrayOutputStream m_Data = new ByteArrayOutputStream();

	private String Tag = "HK_WF_UserRegThread";

	private String dxserverip;
	private int dxport;
	private String ltserverip;
	private int ltport;

	private String msg;
	/**
	 * Written as the third byte of the request header.
	 */
	private byte m_type;

	private HK_Handler mHandler = null;

	private int msg_type = 151;

	public HK_WF_UserRegThread(Handler mHandler, String dxserverip, int dxport,
			String ltserverip, int ltport, byte type, String msg) {
		this.mHandler = new HK_Handler(mHandler);
		this.dxserverip = dxserverip;
		this.dxport = dxport;
		this.ltserverip = ltserverip;
		this.ltport = ltport;

		this.msg = msg;
		m_type = type;

	}

	/**
	 * Returns a connected socket with the given read timeout, or null if connecting fails. The
	 * SocketException catch has to come before the IOException catch because SocketException is
	 * its subclass.
	 */
	public Socket mConnectServer(String ip, int port, int cnt_time,
			int timeout) {
		Socket socket = new Socket();
		InetSocketAddress isa = new InetSocketAddress(ip, port);

		try {
			socket.connect(isa, cnt_time);
			socket.setSoTimeout(timeout);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (SocketException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return socket;

	}

	public void run() {

		mHandler.SendMsg(msg_type, 1);

		HK_LOG.getInstance().mLogInfo(Tag, "Start Connect " + dxserverip + ":" + dxport);

		// 8 s connect limit and 15 s read timeout; a null result moves on to the fallback server.
		m_CL_Socket = mConnectServer(dxserverip, dxport, 8000, 15000);

		if (m_CL_Socket == null) {
			HK_LOG.getInstance().mLogInfo(Tag, "Connect " + dxserverip + "  Failed");

			HK_LOG.getInstance().mLogInfo(Tag, "Start Connect " + ltserverip + ":" + ltport);
			m_CL_Socket = mConnectServer(ltserverip, ltport, 8000, 15000);

			if (m_CL_Socket == null) {
				HK_LOG.getInstance().mLogInfo(Tag, "Connect " + ltserverip + "  Failed");

				mHandler.SendMsg(msg_type, 3);
				mHandler.SendMsg(msg_type, 2);
				return;
			}
		}

		try {
			m_DataIn = new DataInputStream(m_CL_Socket.getInputStream());
			m_DataOut = new DataOutputStream(m_CL_Socket.getOutputStream());
		} catch (IOException e1) {
			mFreeSocket();
			mHandler.SendMsg(msg_type, 4);
			mHandler.SendMsg(msg_type, 2);
			HK_LOG.getInstance().mLogInfo(Tag, "Start Connect " + dxserverip + "  Failed");
			return;
		}

		try {

			// Frame: bytes 1, 1, m_type and 1, then a four-byte length of the payload plus 8, then
			// the payload. A 10-byte payload gives length 18.
			m_Data.write(1);
			m_Data.write(1);
			m_Data.write(m_type);
			m_Data.write(1);
			m_Data.write(HK_Message_XS_Util.getInstance().mIntToByte(
					msg.getBytes("UTF-8").length + 8));
			m_Data.write(msg.getBytes("UTF-8"));
			m_DataOut.write(m_Data.toByteArray());
			HK_LOG.getInstance().mLogInfo(Tag, "send data " + msg);

			m_DataOut.flush();

			int m_iRecCount = 0;
			while (m_iRecCount < 8) {
				m_iRecNum = m_DataIn.read(m_ByteHead, m_iRecCount, 8
						- m_iRecCount);
				HK_LOG.getInstance().mLogInfo(Tag, "Read:" + m_iRecNum);
				if (m_iRecNum == -1)
					break;
				m_iRecCount += m_iRecNum;
			}

			// m_iRecNum holds the last read result, so -1 means the peer closed before 8 header
			// bytes arrived.
			if (m_iRecNum == -1) {
				mFreeSocket();
				mHandler.SendMsg(msg_type, 4);
				mHandler.SendMsg(msg_type, 2);
				return;
			}

			// Moves the length field from bytes 4-7 to the front before decoding; subtracting 8
			// then leaves the body size.
			m_ByteHead[0] = m_ByteHead[4];
			m_ByteHead[1] = m_ByteHead[5];
			m_ByteHead[2] = m_ByteHead[6];
			m_ByteHead[3] = m_ByteHead[7];

			int Len = HK_Message_XS_Util.getInstance().mByteToInt(m_ByteHead) - 8;
			HK_LOG.getInstance().mLogInfo(Tag, "Data Len : " + Len);
			// Keeps the reads below inside the 2048-byte m_ByteData.
			if (Len < 0 || Len > m_ByteData.length) {
				mFreeSocket();
				mHandler.SendMsg(msg_type, 4);
				mHandler.SendMsg(msg_type, 2);
				return;
			}
			m_iRecCount = 0;
			m_iRecNum = 0;
			while (m_iRecCount < Len) {
				m_iRecNum = m_DataIn.read(m_ByteData, m_iRecCount, Len
						- m_iRecCount);
				HK_LOG.getInstance().mLogInfo(Tag, "Read : " + m_iRecNum);
				if (m_iRecNum == -1)
					break;
				m_iRecCount += m_iRecNum;
			}
			if (m_iRecNum == -1) {
				mFreeSocket();
				mHandler.SendMsg(msg_type, 4);
				mHandler.SendMsg(msg_type, 2);
				return;
			}

			m_strRec = new String(m_ByteData, 0, Len, "UTF-8");
			HK_LOG.getInstance().mLogInfo(Tag, " Read : Data is " + m_strRec);

			if (Len < 3) {
				mHandler.SendMsg(msg_type, 4);
				mFreeSocket();
				mHandler.SendMsg(msg_type, 2);

				return;
			}

			try {
				// Takes the text up to and including the first "]", so "[3]abc" gives "[3]". With
				// no "]", indexOf returns -1 and the result is the empty string.
				int index01 = m_strRec.indexOf("]");
				m_strType = m_strRec.substring(0, index01 + 1);		
			} catch (NullPointerException e) {
			} catch (IndexOutOfBoundsException ee) {
			}

			HK_LOG.getInstance().mLogInfo(Tag, "m_strType:" + m_strType);
			if (m_strType.equals("[9]")) {
				// This path continues to the common ending, which sends 2; the second mFreeSocket
				// there finds the socket already null.
				mFreeSocket();
				mHandler.SendMsg(msg_type, 10, m_strRec);
			} else {
				// Strips the brackets, so "[3]" is reported as "3" and an empty status as an empty
				// string.
				m_strType = m_strType.replace("[", "");
				m_strType = m_strType.replace("]", "");

				mHandler.SendMsg(msg_type, 5, m_strType);
				mFreeSocket();
				mHandler.SendMsg(msg_type, 2);
				return;
			}

		} catch (IOException e) {
			mFreeSocket();
			mHandler.SendMsg(msg_type, 4);
			mHandler.SendMsg(msg_type, 2);
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo(Tag, "IO error");
			return;
		}

		mHandler.SendMsg(msg_type, 2);
		HK_LOG.getInstance().mLogInfo(Tag, "finish");
		mFreeSocket();
	}

	public void mFreeSocket() {
		if (m_CL_Socket != null) {
			try {
				m_CL_Socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_CL_Socket = null;
		}
		m_DataIn = null;
		m_DataOut = null;
	}

}
