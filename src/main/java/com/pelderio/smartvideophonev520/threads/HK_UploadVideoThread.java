/*
 * Streams video bytes that other threads hand in to a TCP server, and reconnects until it is
 * stopped. mSetPara must run before start. run then loops: connect, send the MsgHead bytes, read
 * an 8-byte reply header and, if the header is accepted, send the shared m_RealVideo buffer to the
 * socket every 80 ms until mStopThread clears the run flag or a write fails. Producers fill
 * m_RealVideo through mWriteVideoData under m_videoLock. Progress goes to hk_handler as message
 * type 317 with sub-codes 1 (run begins), 3 (streaming begins), 4 (streaming ends), 5 (header
 * refused, with its state) and 2 (run ends).
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XP_Util;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class HK_UploadVideoThread extends Thread {

	/**
	 * Includes the thread id so that log lines from separate instances can be told apart.
	 */
	private String TAG = getClass().getSimpleName() + ":" + this.getId();

	private Socket m_socket = null;

	private DataOutputStream dos = null;
	protected DataInputStream m_din = null;
	private byte buff[] = null;
	private String ip;
	private int port;

	private byte[] MsgHead;

	/**
	 * Filled across several reads, since one read may return fewer than 8 bytes.
	 */
	private byte m_RecHead[] = new byte[8];

	private HK_Handler hk_handler = null;
	private final int type = 317;

	public ByteArrayOutputStream m_RealVideo = new ByteArrayOutputStream();
	public Object m_videoLock = new Object();

	private boolean m_bRunFlag = false;
	/**
	 * Starts true, turns false while run executes and turns true again once run returns, so
	 * mIsCanStart is false only during run.
	 */
	private boolean m_bFinishFlag = true;

	public HK_UploadVideoThread() {

	}

	/**
	 * 参数的设置，必须要在线程启动之前
	 * 
	 * @param paraip
	 * @param msgPort
	 * @param headbyte
	 * @param hh
	 */
	public void mSetPara(String paraip, int msgPort, byte[] headbyte,
			Handler hh) {
		ip = paraip;
		port = msgPort;
		MsgHead = headbyte;
		// run sends its first message through hk_handler at once, so this must be set before
		// start.
		hk_handler = new HK_Handler(hh);
	}

	/**
	 * 写入采集的数据
	 * 
	 * @param bVideo
	 */
	public boolean mWriteVideoData(byte[] bVideo) {

		int m_ByteSize;

		if (bVideo == null)
			return false;

		try {
			synchronized (m_videoLock) {
				m_ByteSize = m_RealVideo.size();
				// The size is checked before writing, so the buffer can pass the 10000-byte cap
				// once. At 9000 bytes a 4000-byte frame is accepted and the buffer reaches 13000.
				// After that every call returns false and drops its frame until run empties the
				// buffer.
				if (m_ByteSize < 10 * 1000) {
					m_RealVideo.write(bVideo);
				} else {
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	public void mStopThread() {
		m_bRunFlag = false;

		// Closing the socket unblocks a read or write in run, so run notices the cleared flag.
		if (m_socket != null) {
			try {
				m_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_socket = null;
		}
	}

	public boolean mIsCanStart() {
		return m_bFinishFlag;
	}

	public boolean mIsRun() {
		return m_bRunFlag;
	}

	@Override
	public void run() {

		int m_ByteSize;
		int irecv = -1;
		int irecvcount = 0;

		m_bRunFlag = true;
		m_bFinishFlag = false;

		hk_handler.SendMsg(type, 1);

		while (true) {

			if (!m_bRunFlag)
				break;

			HK_LOG.getInstance().mLogInfo(TAG, "start Connet ip:" + ip + "-" + port);

			m_socket = HK_Tool.getInstance().mConnServerIP(ip, port, 10000,
					8000);
			// A failed connect is retried every 200 ms for as long as the run flag stays set.
			if (m_socket == null) {

				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				HK_LOG.getInstance().mLogInfo(TAG, "Connet ip:" + ip + "-" + port + " failed");

				continue;
			}

			HK_LOG.getInstance().mLogInfo(TAG, "socket info : " + m_socket);
			synchronized (m_videoLock) {
				// Frames buffered while there was no connection are dropped, so each session
				// starts fresh.
				m_RealVideo.reset();
			}

			try {

				HK_LOG.getInstance().mLogInfo(TAG,
						"send data : " + HK_Tool.getInstance().mByteToString(MsgHead));

				// A 5 s read timeout shows up as an IOException in the header read, which is
				// treated like end of stream.
				m_socket.setSoTimeout(5000);

				dos = new DataOutputStream(m_socket.getOutputStream());
				m_din = new DataInputStream(m_socket.getInputStream());

				dos.write(MsgHead);
				dos.flush();
				irecv = -1;
				irecvcount = 0;

			} catch (IOException | NullPointerException e2) {
				// NullPointerException: mStopThread cleared m_socket right after the connect.
				e2.printStackTrace();
				HK_Tool.getInstance().mReleaseSocket(m_socket);

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				HK_LOG.getInstance().mLogInfo(TAG, "send data failed :" + e2.toString());

				continue;

			}

			// Exits when 8 bytes are collected, on end of stream or a read error, or when the
			// thread is stopped.
			while (m_bRunFlag) {
				if (irecvcount >= 8)
					break;

				try {
					irecv = m_din.read(m_RecHead, irecvcount,
							8 - irecvcount);
				} catch (IOException e) {
					e.printStackTrace();
					irecv = -1;
					HK_LOG.getInstance().mLogInfo(TAG, "Rec Head data error : " + irecv);
				}
				if (irecv == -1)
					break;

				irecvcount += irecv;
			}

			// Anything short of a full header whose first byte is 64 releases the socket and
			// reconnects. A full header whose state is not 2 ends the whole run.
			if (irecvcount == 8 && m_RecHead[0] == 64) {

				if (HK_Message_XP_Util.getInstance().mGetMessageState(
						m_RecHead) != 2) {

					HK_LOG.getInstance().mLogInfo(TAG, "Head State :" + m_RecHead[7]);

					hk_handler.SendMsg(type, 5,
							String.valueOf(HK_Message_XP_Util.getInstance().mGetMessageState(m_RecHead)));

					m_bRunFlag = false;
					HK_Tool.getInstance().mReleaseSocket(m_socket);
					break;
				}

			} else {

				HK_LOG.getInstance().mLogInfo(TAG,
						"Rec Head data Break: error ID -1   Head Type :" + m_RecHead[0]);
				HK_Tool.getInstance().mReleaseSocket(m_socket);
				continue;
			}

			HK_LOG.getInstance().mLogInfo(TAG, "start send video data");

			hk_handler.SendMsg(type, 3);

			while (m_bRunFlag) {

				try {
					Thread.sleep(80);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// The buffer is taken out under the lock and written afterwards, so producers are
				// not held up by network I/O. The continue inside the lock goes back to the while
				// loop.
				synchronized (m_videoLock) {
					m_ByteSize = m_RealVideo.size();
					if (m_ByteSize <= 0)
						continue;
					buff = m_RealVideo.toByteArray();
					m_RealVideo.reset();
				}

				try {
					dos.write(buff, 0, buff.length);
					dos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					HK_LOG.getInstance().mLogInfo(TAG,
							"Send video data error");
					// A write failure ends this session, and the outer loop reconnects unless the
					// flag has been cleared.
					break;
				}
			}
			hk_handler.SendMsg(type, 4);

			// Data not yet sent is discarded when a session ends.
			synchronized (m_videoLock) {
				m_RealVideo.reset();
			}

			HK_Tool.getInstance().mReleaseSocket(m_socket);
		}
		hk_handler.SendMsg(type, 2);
		m_bFinishFlag = true;

		HK_LOG.getInstance().mLogInfo(TAG, "finish");
	}

}
