/*
 * Sends one registration frame over TCP on a background thread and reports the server's answer to
 * a Handler as msg_type 20 codes. run sends code 1, connects with an 8 s connect timeout and a 15
 * s read timeout, and writes the frame built by HK_Message_XP_Util.mEnMsgData. It then reads only
 * an 8-byte header and judges its first and last bytes. Each handled outcome ends with code 2, and
 * the finally block releases the socket through HK_Tool on every such exit, returns included.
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class HK_XP_UserRegThread extends Thread {

	private String IP;
	private int port;
	private String senddata;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private byte[] Head = new byte[8];
	private InetSocketAddress isa = null;
	private Socket socket;
	private HK_Handler m_handler;
	private int msg_type = 20;
	
	public HK_XP_UserRegThread(String IP, int port, String senddata,Handler m_handler) {
		this.IP = IP;
		this.port = port;
		this.senddata = senddata;
		this.m_handler = new HK_Handler(m_handler);
	}
	private String Tag = "HK_XP_UserRegThread";
	@Override
	public void run() {

		m_handler.SendMsg(msg_type, 1);
		HK_LOG.getInstance().mLogInfo(Tag, IP + ":" + port + "-" + senddata);
		
		socket = new Socket();
		int irecv = -1;
		int irecvcount = 0;
		try {
			isa = new InetSocketAddress(IP, port);
			socket.connect(isa, 8000);
			socket.setSoTimeout(15 * 1000);
			dos = new DataOutputStream(socket.getOutputStream());
			dis = new DataInputStream(socket.getInputStream());
			dos.write(HK_Message_XP_Util.getInstance().mEnMsgData((byte) 105,
					(byte) 8, (byte) 1, senddata, 1));

			while (irecvcount < 8) {
				try {
					// A read error, including the 15 s timeout, is caught here and treated like
					// end of stream, so the loop stops with fewer than 8 bytes and code 4 follows.
					irecv = dis.read(Head, irecvcount, 8 - irecvcount);
					HK_LOG.getInstance().mLogInfo(Tag, "Rec Head data Num : " + irecv);
				} catch (IOException e) {
					irecv = -1;
					HK_LOG.getInstance().mLogInfo(Tag, "Rec Head data error : " + irecv);
					e.printStackTrace();
				}
				if (irecv == -1)// 长度不对
				{
					break;
				} else {
					irecvcount += irecv;
				}
			}
			HK_LOG.getInstance().mLogInfo(Tag, "Head State :" + Head[7]);
			// A reply counts only if all 8 bytes arrived and it starts with '@'. Byte 7 then holds
			// the state: 2 gives code 5, and anything else gives code 6 with "11" prefixed, so a
			// state byte of 3 sends "113".
			if (irecvcount == 8 && Head[0] == '@') {
				if (Head[7] == 2) {
					m_handler.SendMsg(msg_type, 5);
				} else {
					m_handler.SendMsg(msg_type, 6, "11" + Head[7]);
				}
				m_handler.SendMsg(msg_type, 2);
			} else {
				m_handler.SendMsg(msg_type, 4);
				m_handler.SendMsg(msg_type, 2);
				HK_LOG.getInstance().mLogInfo(Tag, "Rec Head data Break: error ID -1   Head Type :" + Head[0]);
				return;
			}
			
		} catch (IllegalArgumentException e1) {
			// InetSocketAddress throws this for a port outside 0 to 65535, and it is reported as
			// code 3.
			e1.printStackTrace();
			HK_LOG.getInstance().mLogInfo(Tag, "IllegalArgumentException:" + e1.getMessage());
			m_handler.SendMsg(msg_type, 3);
			m_handler.SendMsg(msg_type, 2);
			return;
		} catch (SocketException e) {
			// SocketException, which includes a refused connect, is a subclass of IOException and
			// so is caught first, reporting code 3. Other I/O failures, such as a connect timeout
			// or an unknown host, report code 4.
			HK_LOG.getInstance().mLogInfo(Tag, "SocketException:" + e.getMessage());
			m_handler.SendMsg(msg_type, 3);
			m_handler.SendMsg(msg_type, 2);
		    return;
		} catch (IOException e) {
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo(Tag, "IOException:" + e.getMessage());
			m_handler.SendMsg(msg_type, 4);
			m_handler.SendMsg(msg_type, 2);
			return;
		} finally {
			HK_Tool.getInstance().mReleaseSocket(socket);
		}

	}

}
