/*
 * Keeps a TCP connection to a push server and reconnects until runflag is cleared. Each connection
 * sends one request built from the current sequence number and msg. It then reads frames made of a
 * 9-byte head followed by a body of the length the head gives. Bodies collect in baos until a head
 * carries sign 1; the text is then decoded and posted to the handler. Any connect, write or read
 * failure frees the socket, waits, and starts over with the last sequence number received.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class HK_GetPushMessageThread extends Thread {

	private String Tag = this.getClass().getSimpleName();
	private String msg = null;
	private String ip = null;
	private int port;
	private Handler m_handler;
	private final int sotimeout = 1000 * 3 * 2;
	private int seque = 0;
	/**
	 * Volatile so that mSetRunFlag, called from another thread, is seen by the loops in run and by
	 * the waits in mFreeSocket.
	 */
	private volatile boolean runflag = true; // 循环读消息标志
	
    public HK_GetPushMessageThread(String ip, int port, String msg, Handler m_handler,int seque) {

		this.msg = msg;
		this.ip = ip;
		this.port = port;
		this.m_handler = m_handler;
		this.seque=seque;

	}

	public void run() {
		
		HK_LOG.getInstance().mLogInfo(Tag, "start");
		
		while (runflag) {
 

			msgSocket = HK_PushMessageUtil.getInstance().mConnetSocket(ip, port, sotimeout * 3, sotimeout);
			if (msgSocket == null) {
				mFreeSocket();
				continue;
			}

			try {
				dis = new DataInputStream(msgSocket.getInputStream());
				dos = new DataOutputStream(msgSocket.getOutputStream());

				
			} catch (IOException e1) {
				e1.printStackTrace();				
				mFreeSocket();
				HK_LOG.getInstance().mLogInfo(Tag, "get i/o error");			
				continue;
				}
			
			// seque starts as the constructor value and later holds the last sequence read from a
			// head, so a reconnect resumes from that number.
			byte[] senddata = HK_PushMessageUtil.getInstance().mGetBytePushMessage(seque, msg);
						
			
			HK_LOG.getInstance().mLogInfo(Tag, this.ip+"-"+this.port+"-send head seque-" + seque+"  msg-" +this.msg);
			
			try {
				dos.write(senddata);
				dos.flush();

			} catch (IOException e1) {
				e1.printStackTrace();
				
				mFreeSocket();
				HK_LOG.getInstance().mLogInfo(Tag, "send head error");
				
				continue;
			}
			
			// 接收处理应答
			while (runflag) {
				// 读取指令应答
				 
				try {	
					
					HK_LOG.getInstance().mLogInfo(Tag, "recv head data");										
					// The 9 head bytes may come over several reads. End of stream drops the
					// connection.
					dis.readFully( Head);

				} catch (IOException e) 
				{
					
					e.printStackTrace();	
					 
					// 重新连接
					mFreeSocket();
					HK_LOG.getInstance().mLogInfo(Tag, "recv head error");
					
					break;
				}
				
			
				seque= HK_PushMessageUtil.getInstance().mGetMessageSequ(Head);
				len=HK_PushMessageUtil.getInstance().mGetMessageLen(Head);
				int sign=HK_PushMessageUtil.getInstance().mGetMessageSign(Head);
				
				HK_LOG.getInstance().mLogInfo(Tag, "head - "+ seque+" len- " +len+"  sign-"+sign);
				
				for(int i=0;i<9;i++)
				{
					HK_LOG.getInstance().mLogInfo(Tag, "head["+i+"]- "+Head[i]);		
				}
                	
      
				int num = 0;
				// A head with len 0 or below reads no body and posts nothing, even with sign 1;
				// the loop goes on to the next head.
				if (len > 0) {  
					while (runflag &&len > 0) {
						
						// Asks for at most the remaining len while it fits in data, otherwise for
						// a full buffer. A len of 2500 asks for 1024, 1024, then 452. read may
						// return fewer bytes, so the loop repeats until len reaches 0.
						if (len <= 1024)
						{
							try {			
								
								HK_LOG.getInstance().mLogInfo(Tag, "recv data ");										
								 num = dis.read( data, 0,len );
								
							}
							catch (IOException e)
							{
								e.printStackTrace();	
								HK_LOG.getInstance().mLogInfo(Tag, "rev  data error ");
								
								num = -1;
								
							}
							if(num==-1 )
							{
								// 网络断开
								break;								
							}
							len=len-num;
														
							
							baos.write(data, 0, num);
							
						}
						else
	
						{
							
							try {
								
								HK_LOG.getInstance().mLogInfo(Tag, "recv data");	
								
								num = dis.read( data);
								
							}catch (IOException e) 
							{
								e.printStackTrace();	
								
								num = -1;
							}
							if(num==-1 )
							{
								// 网络断开
								break;								
							}
							len=len-num;
							
							baos.write(data, 0, num);
							
						}
						
						
						HK_LOG.getInstance().mLogInfo(Tag,"read date num -" + num);
						
					}
					// 接收完毕
					if (num == -1)
					{ // 网络断开
						mFreeSocket();
						HK_LOG.getInstance().mLogInfo(Tag, "recv data error");	
						
						break;
					}

					// Bodies collect in baos across heads until one has sign 1. Only then is the
					// whole text decoded and the buffer cleared (mFreeSocket also clears it).
					if(sign==1)
					{
						String msg="";
						// data接收完毕
						try {
							msg=new String(baos.toByteArray(),0,baos.size(),"GB2312");
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						baos.reset();
						
						// Two messages with arg1 200 follow: arg2 1 carries "seque#text", and arg2
						// 2 carries seque as an Integer.
						HK_LOG.getInstance().mLogInfo(Tag,"recv data:" + msg);	
						
						// 发送数据
                        mSendMsg(200,1,seque+"#"+msg);
                        mSendMsg(200,2,seque);
                        
					}	
					
					
				}
				
			}
			// 重新连接前等待
			 int i=0;
			 
			 HK_LOG.getInstance().mLogInfo(Tag,"start sleep");	
			 
			 // After a dropped connection the thread waits 10 × 800 ms = 8 s on top of the wait in
			 // mFreeSocket before it reconnects; clearing runflag ends this wait early.
			 while(runflag)
			 {
				 i++;
				 if(i<=10)
				 {
					 try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
											
						e.printStackTrace();
						HK_LOG.getInstance().mLogInfo(Tag,"InterruptedException");	
					}
				 }
				 else
				 {
					 break;
				 }
				 
				 
			 }
			 HK_LOG.getInstance().mLogInfo(Tag,"stop sleep");	
			
		}
		
		HK_LOG.getInstance().mLogInfo(Tag, "finish");
		
	}
	
	
	
	//释放socket连接
	public void  mFreeSocket()
	{
		// Called from run, so the 30 × 500 ms = 15 s wait below blocks the reader thread itself
		// unless runflag is cleared.
		if(msgSocket!=null)				
		{
			try {
				msgSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			msgSocket=null;
		}
		
		msgSocket = null;
		// A dropped connection's body fragments are never completed.
		baos.reset();
		
		// 等待 15 s
		
		int i=0;
		
		while(runflag)
		{
			i++;
			if(i<=30)
			{
				//0.5s 等待	
				try {
					// An interrupt only ends the current 0.5 s step and the wait goes on, so
					// runflag is what stops it.
					Thread.sleep(500);
				} catch (InterruptedException e) {
										
					e.printStackTrace();
				}
				
			}
			else
			{
				break;
			}
			
		}
				

	}
	
	
	// 封装消息
	public void mSendMsg(int arg1, int arg2, Object obj)
	{  		
		// Without a handler the message is dropped silently.
		if(m_handler!=null)
		{
			Message msg = new Message();
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;				
			m_handler.sendMessage(msg);
		}		
		
	}
	
	public void mSetRunFlag(boolean flag)
	{
		runflag=flag;
	}
	
	/**
	 * Clearing runflag ends the loops. Closing the socket makes a read that is blocked in run
	 * throw IOException, so the thread reaches its exit check.
	 */
	public void mStopPushMessageThread()
	{
		mSetRunFlag(false);
		
		if(msgSocket!=null)
		{
			try {
				msgSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			msgSocket=null;
		}
		
		msgSocket=null;
	}
	  
	 
	/**
	 * Scratch buffers reused for every frame: Head takes the 9 head bytes, and data takes body
	 * reads of up to 1024 bytes.
	 */
	private byte[] Head = new byte[9];
	private byte[] data = new byte[1024];
	private Socket msgSocket = null;

	private DataInputStream dis = null;
	
	private DataOutputStream dos = null;
	private int len = 0;
		
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	

}
