/*
 * Downloads a package file. run connects, asks for the named version with a type 31 request, and
 * reads a reply whose body gives the file size. It then sends a type 32 request and streams the
 * file into "<version>.apk", created through HK_File_util. Progress goes to the caller's Handler
 * with arg1 15 and a status in arg2: 10 at the start, 12 or 13 on a failure, and 11 on every exit
 * after the start. On the success path, status 4 carries the file path when the written size
 * matches, and status 15 is sent otherwise.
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
import java.net.InetSocketAddress;
import java.net.Socket;

public class HK_GetLastVesionThread extends Thread {
	private Socket m_VesionSocket = null;
	private DataOutputStream m_Vesion_Dataout = null;
	private DataInputStream m_Vesion_DataIn = null;
	private byte[] m_RecData = new byte[5];
	private byte[] m_RecVesion = new byte[4096];
	private int m_RecNum = 0;
	private int m_RecIndex = -1;
	private String m_Last_Vesion = null;
	private int m_InfoPort;
	private int msg_type = 15;
	private HK_Handler m_handler;
	private String m_strServerIP;
	private String Tag = "HK_GetLastVesionThread";
	private String FileName;
	public HK_GetLastVesionThread(String ServerIP,int port,Handler phandler,String Last_Vesion){
		m_Last_Vesion = Last_Vesion;
		m_handler = new HK_Handler(phandler);
		m_InfoPort = port;
		m_strServerIP = ServerIP;
	}
	public void run(){
		m_handler.SendMsg(msg_type, 10);
		try
		{
			HK_LOG.getInstance().mLogInfo(Tag, "Start");
			m_VesionSocket = new Socket();
			InetSocketAddress inet = new InetSocketAddress(m_strServerIP,m_InfoPort);
			// Both connect and each later read give up after 8 seconds, and a read timeout ends
			// the matching loop like end of stream.
			m_VesionSocket.connect(inet,8000);
			m_VesionSocket.setSoTimeout(8000);
			m_Vesion_Dataout = new DataOutputStream(m_VesionSocket.getOutputStream());
			m_Vesion_DataIn = new DataInputStream(m_VesionSocket.getInputStream());
			// As in the info request, the length prefix counts the type byte plus the version
			// bytes.
			m_Vesion_Dataout.write(HK_Tool.getInstance().mIntToByte(m_Last_Vesion.length()+1));
			m_Vesion_Dataout.write(31);
			m_Vesion_Dataout.write(m_Last_Vesion.getBytes());
			m_Vesion_Dataout.flush();
			HK_LOG.getInstance().mLogInfo(Tag, "Send Data");
		}catch(IOException e){
			e.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "return");
			return;
		}
		
		m_RecNum = 0;
		// read may return fewer bytes than asked, so the loop repeats until the full 5-byte header
		// is in; byte 4 must then be 31.
		while(m_RecNum < 5)
		{
			try{
				m_RecIndex = m_Vesion_DataIn.read(m_RecData,m_RecNum,(5-m_RecNum));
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
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}
		if(m_RecData[4] != 31)
		{
			// 恢复错误
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}
		int len = HK_Tool.getInstance().mByteToInt(m_RecData);
		// The header length includes the type byte, and the remaining body must fit the 4096-byte
		// buffer, which the file data reuses later.
		len = len-1;
		if(len <= 0 || len > m_RecVesion.length)
		{
			// 版本信息有问题
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			return;
		}
		
		m_RecNum = 0;
		while(m_RecNum <len )
		{
			try {
				m_RecIndex = m_Vesion_DataIn.read(m_RecVesion,m_RecNum,len-m_RecNum);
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
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}
		// mByteToInt turns the reply body into the announced file size, and zero or a negative
		// size aborts the download.
		len = HK_Tool.getInstance().mByteToInt(m_RecVesion);
		
		HK_LOG.getInstance().mLogInfo(Tag, "File Len:"+len);
		if(len <=0)
		{
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}
		try {
			// Length 1 means this message is just the type byte 32 with no payload, and the file
			// bytes are read only after it has been flushed.
			m_Vesion_Dataout.write(HK_Tool.getInstance().mIntToByte(1));
			m_Vesion_Dataout.write(32);
			m_Vesion_Dataout.flush();
		} catch (IOException e2) {
			e2.printStackTrace();
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			HK_LOG.getInstance().mLogInfo(Tag, "Return");
			return;
		}
		
		// The file is named after the requested version, so "2.0" becomes "2.0.apk". A null path
		// or a file that cannot be opened sends status 13 instead of 12.
		FileName = HK_File_util.getInstance().mCreateFile(m_Last_Vesion+".apk");

		HK_LOG.getInstance().mLogInfo(Tag, "FileName ："+FileName);
		if(FileName == null)
		{
			mFreeSocket();
			m_handler.SendMsg(msg_type, 13);
			m_handler.SendMsg(msg_type, 11);
			return;
		}
		FileOutputStream fos = null; 
		try {
			fos = new FileOutputStream(FileName);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			//文件创建失败，进行退出
			mFreeSocket();
			m_handler.SendMsg(msg_type, 13);
			m_handler.SendMsg(msg_type, 11);
			return;
		}
		
		
		m_RecNum = 0;
		HK_LOG.getInstance().mLogInfo(Tag, "Start Rec Data");
		// Each pass reads up to 4096 bytes and writes them straight to the file, and m_RecNum
		// totals the bytes written against the announced size.
		while(m_RecNum <len )
		{			
			HK_LOG.getInstance().mLogInfo(Tag, "File Len:"+len + "  Rec Num :"+m_RecNum);
			try {
				m_RecIndex = m_Vesion_DataIn.read(m_RecVesion,0,4096);
			} catch (IOException e) {
				e.printStackTrace();
				HK_LOG.getInstance().mLogInfo(Tag, "Rec Data Error");
				m_RecIndex = -1;
				break;
			}
			HK_LOG.getInstance().mLogInfo(Tag, "Rec Data :"+m_RecIndex);
			if(m_RecIndex == -1)
			{
				break;
			}
		
			try {
				fos.write(m_RecVesion,0,m_RecIndex);
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure sends status 14 and leaves the loop with m_RecIndex not -1, so
				// control falls through to the size check below.
				m_handler.SendMsg(msg_type, 14);
				break;
			}
			m_RecNum = m_RecNum+m_RecIndex;
		}
		if(m_RecIndex == -1)
		{
			//接收数据失败，清理连接
			mFreeSocket();
			m_handler.SendMsg(msg_type, 12);
			m_handler.SendMsg(msg_type, 11);
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				HK_LOG.getInstance().mLogInfo(Tag, "file close");
			}
			return;
		}
		mFreeSocket();
		m_handler.SendMsg(msg_type, 11);
		
		HK_LOG.getInstance().mLogInfo(Tag, "Rec Over");
		File fl = new File(FileName);
		// Compares the size on disk with the announced size, so a download that ends with any
		// other byte count gives status 15 instead of 4.
		if(fl.length() == len)
		{
			HK_LOG.getInstance().mLogInfo(Tag, "Start Install");
			m_handler.SendMsg(msg_type, 4, FileName);
		}
		else
		{
			HK_LOG.getInstance().mLogInfo(Tag, "Start Install error");
			m_handler.SendMsg(msg_type, 15);
		}
		
		 
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFreeSocket();
	}
	private void mFreeSocket(){
		if(m_VesionSocket != null)
		{
			try{
				m_VesionSocket.close();
			}catch (IOException e1){
				e1.printStackTrace();
			}
			m_VesionSocket = null;
		}
	}
}
