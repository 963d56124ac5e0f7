/*
 * Performs one login exchange over TCP and reports the outcome to a Handler as message type 101.
 * run connects to the first server and, if that fails, to the fallback server. It sends one framed
 * request and reads an 8-byte response header whose bytes 4-7 hold the total length. It then reads
 * that length minus 8 as the body and maps the body's first three characters to a result code. The
 * shared HK_PhonePara login flag is cleared on every exit except a "[0]" reply while the flag is
 * still set. Sub-code 1 is sent at the start, and every exit sends sub-code 4 last.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 * 登陆业务线程
 */

public class HK_WF_UserLogThread extends Thread {

	private Socket m_CL_Socket = null;
	private DataInputStream m_DataIn = null;
	private DataOutputStream m_DataOut = null;
	private byte m_ByteHead[] = new byte[8];
	/**
	 * Body buffer; a reply whose body is larger than 2048 bytes is refused before any body read.
	 */
	private byte m_ByteData[] = new byte[1024 * 2];
	private String m_strType;
	private String m_strRec;
	private int m_iRecNum = -1;

	/**
	 * Holds the request frame, built once per run.
	 */
	private ByteArrayOutputStream m_Data = new ByteArrayOutputStream();

	private String Tag = this.getClass().getSimpleName();

	private HK_Handler hk_handler;
	private int msg_type = 101;

	private String msg;
	private String dxserverip;
	private int dxport;
	private String ltserverip;
	private int ltport;

	public HK_WF_UserLogThread(Handler mHandler, String dxserverip, int dxport,
			String ltserverip, int ltport, String msg) {
		this.msg = msg;
		this.dxserverip = dxserverip;
		this.dxport = dxport;
		this.ltserverip = ltserverip;
		this.ltport = ltport;
		hk_handler = new HK_Handler(mHandler);
	}

	public void run() {

		// Set when the first connect fails, which sends control to the fallback server.
		boolean m_breconect = false;
		hk_handler.SendMsg(msg_type, 1);

		try {
			m_CL_Socket = new Socket();

			HK_LOG.getInstance().mLogInfo(Tag,
					"Start Connect " + dxserverip + " - " + dxport);
			InetSocketAddress hdisa = new InetSocketAddress(
					dxserverip, dxport);
			m_CL_Socket.connect(hdisa, 8000);
			m_CL_Socket.setSoTimeout(15000);
			m_DataIn = new DataInputStream(m_CL_Socket.getInputStream());
			m_DataOut = new DataOutputStream(m_CL_Socket.getOutputStream());

		} catch (UnknownHostException e) {
			m_breconect = true;
			mFreeSocket();
			HK_LOG.getInstance()
					.mLogInfo(Tag, "ERROR:" + e.toString());

		} catch (IOException e) {
			m_breconect = true;
			mFreeSocket();
			HK_LOG.getInstance()
					.mLogInfo(Tag, "ERROR:" + e.toString());
		}
		if (m_breconect) {
			try {
				HK_LOG.getInstance().mLogInfo(Tag, "Start Connect " + ltserverip + " Reg Server");
				m_CL_Socket = new Socket();
				InetSocketAddress hdisa = new InetSocketAddress(
						ltserverip, ltport);
				m_CL_Socket.connect(hdisa, 8000);
				m_CL_Socket.setSoTimeout(15000);
				m_DataIn = new DataInputStream(m_CL_Socket.getInputStream());
				m_DataOut = new DataOutputStream(m_CL_Socket.getOutputStream());

			} catch (UnknownHostException e) {

				// The fallback connect failed: sub-code 2 reports an unresolved host and sub-code
				// 3 any other I/O failure, each followed by 4.
				mFreeSocket();
				HK_PhonePara.setM_bLogrun_flag(false);
				hk_handler.SendMsg(msg_type, 2);
				hk_handler.SendMsg(msg_type, 4);
				HK_LOG.getInstance().mLogInfo(Tag, "Start Connect " + ltserverip + " Reg Server Failed");
				return;

			} catch (IOException e) {
				mFreeSocket();
				HK_PhonePara.setM_bLogrun_flag(false);
				hk_handler.SendMsg(msg_type, 3);
				hk_handler.SendMsg(msg_type, 4);
				HK_LOG.getInstance().mLogInfo(Tag, "ERROR:" + e.toString());
				return;
			}
		}

		try {
			// Frame: four bytes of value 1, then a four-byte length that counts the payload plus
			// these 8 header bytes, then the UTF-8 payload. A 3-byte payload gives length 11.
			m_Data.write(1);
			m_Data.write(1);
			m_Data.write(1);
			m_Data.write(1);
			m_Data.write(HK_Tool.getInstance().mIntToByte(msg.getBytes("UTF-8").length + 8));
			m_Data.write(msg.getBytes("UTF-8"));
			m_DataOut.write(m_Data.toByteArray());
			HK_LOG.getInstance().mLogInfo(Tag, "send data " + msg);

			m_DataOut.flush();
			int m_iRecCount = 0;
			// Loops because read may return fewer bytes than asked for; -1 means the peer closed
			// the connection.
			while (m_iRecCount < 8) {
				m_iRecNum = m_DataIn.read(m_ByteHead, m_iRecCount,
						8 - m_iRecCount);
				HK_LOG.getInstance().mLogInfo(Tag, "Read:" + m_iRecNum);
				if (m_iRecNum == -1)
					break;
				m_iRecCount += m_iRecNum;
			}

			// m_iRecNum holds the last read result, so -1 here means the header was cut short.
			if (m_iRecNum == -1) {
				mFreeSocket();
				HK_PhonePara.setM_bLogrun_flag(false);
				hk_handler.SendMsg(msg_type, 3);
				hk_handler.SendMsg(msg_type, 4);
				return;
			}
			// Moves the length field from bytes 4-7 to the front of the array before it is
			// decoded.
			m_ByteHead[0] = m_ByteHead[4];
			m_ByteHead[1] = m_ByteHead[5];
			m_ByteHead[2] = m_ByteHead[6];
			m_ByteHead[3] = m_ByteHead[7];

			// Subtracting 8 leaves the body size, so a length field of 20 gives a 12-byte body.
			int Len = HK_Tool.getInstance().mByteToInt(m_ByteHead) - 8;
			HK_LOG.getInstance().mLogInfo(Tag, "Data Len : " + Len);
			// Negative lengths and lengths over 2048 are refused, which keeps the reads below
			// inside m_ByteData.
			if (Len < 0 || Len > m_ByteData.length) {
				mFreeSocket();
				HK_PhonePara.setM_bLogrun_flag(false);
				hk_handler.SendMsg(msg_type, 3);
				hk_handler.SendMsg(msg_type, 4);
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
				HK_PhonePara.setM_bLogrun_flag(false);
				hk_handler.SendMsg(msg_type, 3);
				hk_handler.SendMsg(msg_type, 4);
				return;
			}

			m_strRec = new String(m_ByteData, 0, Len, "UTF-8");
			HK_LOG.getInstance().mLogInfo(Tag, "Read : Data is " + m_strRec);
			// With fewer than 3 bytes there is no room for the three-character status read below.
			if (Len < 3) {
				HK_PhonePara.setM_bLogrun_flag(false);
				hk_handler.SendMsg(msg_type, 3);
				mFreeSocket();
				hk_handler.SendMsg(msg_type, 4);

				return;
			}

			// The status is the first three characters, e.g. "[0]" from "[0]abc".
			m_strType = m_strRec.substring(0, 3);
			HK_LOG.getInstance().mLogInfo(Tag, "m_strType:" + m_strType);
			if (m_strType.equals("[0]")) {

				mFreeSocket();
				// A "[0]" reply is reported as sub-code 10 with the whole text only while the
				// login flag is still set. If the flag has been cleared, control falls through to
				// the common ending below.
				if (HK_PhonePara.isM_bLogrun_flag()){
					hk_handler.SendMsg(msg_type, 10, m_strRec);
					hk_handler.SendMsg(msg_type, 4);
					return;
				}
			}

			else {
				// Statuses "[1]" to "[9]" map to sub-codes 11 to 19. Any other text sends no
				// result code, only the closing 4.
				if (m_strType.equals("[1]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 11);

				}
				if (m_strType.equals("[2]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 12);
				}
				if (m_strType.equals("[3]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 13);
				}
				if (m_strType.equals("[4]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 14);
				}
				if (m_strType.equals("[5]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 15);
				}
				if (m_strType.equals("[6]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 16);
				}
				if (m_strType.equals("[7]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 17);
				}
				if (m_strType.equals("[8]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 18);
				}
				if (m_strType.equals("[9]")) {
					HK_PhonePara.setM_bLogrun_flag(false);
					hk_handler.SendMsg(msg_type, 19);
				}
				HK_PhonePara.setM_bLogrun_flag(false);
				mFreeSocket();
				hk_handler.SendMsg(msg_type, 4);

				return;
			}

		} catch (IOException e) {
			mFreeSocket();
			HK_PhonePara.setM_bLogrun_flag(false);
			hk_handler.SendMsg(msg_type, 3);
			hk_handler.SendMsg(msg_type, 4);
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo(Tag, "IO error");
			return;
		}
		// Reached only by a "[0]" reply after the login flag has been cleared.
		HK_PhonePara.setM_bLogrun_flag(false);
		hk_handler.SendMsg(msg_type, 4);
		HK_LOG.getInstance().mLogInfo(Tag, "finish");
		mFreeSocket();
	}

	public void mFreeSocket() {
		// Repeated calls only set the streams to null again, because the socket reference is
		// already null.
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
