/*
 * Checks for a newer version. run connects over TCP, sends the current version string in a
 * length-prefixed request of type 30, reads back a 5-byte header and a text body, and posts the
 * reply to the caller's Handler when it differs from the current version. The socket, streams and
 * buffers are fields used only by run. Every exit closes the socket through mFreeSocket, and a
 * failure ends with at most a log line and no message.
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
import java.net.InetSocketAddress;
import java.net.Socket;

public class HK_GetLastInfoThread extends Thread {
	private Socket m_InfoSocket = null;
	private DataOutputStream m_Info_Dataout = null;
	private DataInputStream m_Info_DataIn = null;
	private byte[] m_RecData = new byte[5];
	private byte[] m_RecVesion = new byte[1024];
	private int m_RecNum = 0;
	private int m_RecIndex = -1;
	private String m_strLastVersion;
	private String m_strServerIP;
	private int m_InfoPort;
	private String Tag = "HK_GetLastInfoThread";
	private HK_Handler m_handler;
	private String m_strcurrentVersion;
	public HK_GetLastInfoThread(String ServerIP,int port,Handler phandler,String strcurrentVersion){
		this.m_strcurrentVersion = strcurrentVersion;
		m_handler = new HK_Handler(phandler);
		m_InfoPort = port;
		m_strServerIP = ServerIP;
	}
	public void run(){
		try
		{
			HK_LOG.getInstance().mLogInfo(Tag, "Start "+m_strServerIP+":"+m_InfoPort);
			m_InfoSocket = new Socket();
			InetSocketAddress inet = new InetSocketAddress(m_strServerIP,m_InfoPort);
			m_InfoSocket.connect(inet);
			// A read that stalls for more than 8 seconds throws, and the read loops below treat
			// that like end of stream.
			m_InfoSocket.setSoTimeout(8000);
			m_Info_Dataout = new DataOutputStream(m_InfoSocket.getOutputStream());
			m_Info_DataIn = new DataInputStream(m_InfoSocket.getInputStream());
			// The length prefix counts the type byte plus the version bytes, so "1.2" goes out as
			// length 4, then 30, then its three characters.
			m_Info_Dataout.write(HK_Tool.getInstance().mIntToByte(m_strcurrentVersion.length()+1));
			m_Info_Dataout.write(30);
			m_Info_Dataout.write(m_strcurrentVersion.getBytes());
			m_Info_Dataout.flush();
			HK_LOG.getInstance().mLogInfo(Tag, "SenData:"+m_strcurrentVersion);
		}catch(IOException e){
			e.printStackTrace();
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "Conect Server Failed return");
			return;
		}
		
		m_RecNum = 0;
		// read may return fewer bytes than asked, so the loop keeps filling from offset m_RecNum
		// until all 5 header bytes are in; -1 or an IOException aborts it.
		while(m_RecNum < 5)
		{
			try{
				m_RecIndex = m_Info_DataIn.read(m_RecData,m_RecNum,(5-m_RecNum));
			}catch (IOException e)
			{
				e.printStackTrace();
				m_RecIndex = -1;
			}
			if(m_RecIndex == -1)
			{
				break;
			}
			m_RecNum = m_RecNum + m_RecIndex;
		}
		if(m_RecIndex == -1)
		{
			// 读取错误
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "return -1");
			return;
		}
		// Byte 4 of the header is the reply type, and only 30 and 40 are accepted.
		if((m_RecData[4] != 30)&&(m_RecData[4] != 40))
		{
			// 恢复错误
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "status is not 30 or 40 return");
			return;
		}
		int status = m_RecData[4];
		int len = HK_Tool.getInstance().mByteToInt(m_RecData);
		// The header length includes the type byte, so subtracting 1 leaves the body size, which
		// must fit the 1024-byte buffer.
		len = len-1;
		if(len <= 0 || len > m_RecVesion.length)
		{
			// 版本信息有问题
			mFreeSocket();
			return;
		}
		HK_LOG.getInstance().mLogInfo(Tag, "len :"+len);
		m_RecNum = 0;
		while(m_RecNum <len )
		{
			try {
				m_RecIndex = m_Info_DataIn.read(m_RecVesion,m_RecNum,len-m_RecNum);
			} catch (IOException e) {
				e.printStackTrace();
				m_RecIndex = -1;
			}
			if(m_RecIndex == -1)
			{
				break;
			}
			m_RecNum = m_RecNum+m_RecIndex;
		}
		if(m_RecIndex == -1)
		{
			//接收数据失败，清理连接
			mFreeSocket();
			HK_LOG.getInstance().mLogInfo(Tag, "return");
			return;
		}

		try {
			// For example, reply type 30 with body "1.3" gives "30#1.3".
			m_strLastVersion = status+"#"+new String(m_RecVesion,0,len,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HK_LOG.getInstance().mLogInfo(Tag, "m_Last_Vesion:"+m_strLastVersion);
		// Wrapping the current version in the same prefix lets one equals call compare both the
		// type and the text; on a match nothing is posted.
		if((status+"#"+m_strcurrentVersion).equals(m_strLastVersion))
		{
			mFreeSocket();
			return;
		}
		
		HK_LOG.getInstance().mLogInfo(Tag, "Start Dialog");
		// The receiver gets the whole status#version string in obj and has to split it at #
		// itself.
		m_handler.SendMsg(15, 1, m_strLastVersion);
		mFreeSocket();
		return;
		
	}
	private void mFreeSocket(){
		if(m_InfoSocket != null)
		{
			try{
				m_InfoSocket.close();
			}catch (IOException e1){
				e1.printStackTrace();
			}
			m_InfoSocket = null;
		}
	}
}
