/*
 * Runs a background thread that logs into an audio server over TCP and streams captured audio to
 * it, reconnecting until HK_Audio_Para.m_bAudioRunFlag goes false. run() connects, sends the
 * caller's header bytes and waits for an 8-byte reply whose last byte must be 2; any other value
 * clears the run flag and ends the thread. Once logged in, it drains HK_Audio_Para.m_UploadData,
 * which other code fills, under the m_voice_enc_obj lock and writes those bytes out. When voice
 * state is 1, or no data arrives for over 500 ms, it sends a blank packet instead: a 4-byte marker
 * plus 38 zero bytes. A "200#" message naming the voice device is retried after login and after
 * each send until mSendMsgData reports success.
 */
package com.pelderio.smartvideophone05.ilbc;

import com.pelderio.smartvideophone05.audio.HK_Audio_Para;
import com.pelderio.smartvideophone05.audio.HK_Audio_Tool;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Message_XS_Util;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HK_ILBC_UploadThread extends Thread{
	/**
	 * Copy of the bytes taken from the shared upload buffer, written to the socket after the lock
	 * is released.
	 */
	protected byte[] m_Last_bytes;//上次编码的数据
	protected int m_MinSize=320;
	protected byte[] m_Blank_Bytes=new  byte[38];
	protected byte[] m_voiceHead=new byte[4];
	
	private DataInputStream dis=null;
	private byte[] Head=new byte[8];
	protected DataOutputStream dout;
	
	/**
	 * Stays true until the "200#" device message is sent with success; the login path and both
	 * send paths check it, so the message stops once it has gone through.
	 */
	private  boolean flag=true;
	private String strAudioTag="AudioUpload:"+getId();
	
	private String ip;
	private int port;
	private byte[] m_HeadData;
	
	/**
	 * Start of the current run of empty buffer checks in milliseconds; 0 means no silence is being
	 * timed.
	 */
	private long m_silence_time=0;
	
	private String m_VoiceDev=null;
	
	protected byte[] m_Encode_bytes = new byte[320];
	protected byte[] m_Encode_temp = new byte[320];

	public  HK_ILBC_UploadThread(String strip,int iport,byte[] bytes,String voice_dev){
		ip=strip;
		port=iport;
		m_HeadData=bytes;
		
		m_VoiceDev=voice_dev;
		
	}
	
	public void run(){
		// 空白语音包
		for (int j = 0; j < 38; j++) {
			m_Blank_Bytes[j] = 0;
		}	
		m_voiceHead[0] = 'H';
		m_voiceHead[1] = 'D';
		m_voiceHead[2] = 'T';
		m_voiceHead[3] = 'K';
		
		 HK_LOG.getInstance().mLogInfo(strAudioTag, "start");
		// Outer loop: each pass makes one connection, and a failed connect, bad reply or write
		// error comes back here to reconnect after mSleep.
		while(HK_Audio_Para.m_bAudioRunFlag){			
			try {				
				HK_Audio_Para.m_sendSocket = HK_Tool.getInstance().mConnServerIP(ip, port,8000,15000);
				if (HK_Audio_Para.m_sendSocket == null) {
					mSleep();
					HK_LOG.getInstance().mLogInfo(strAudioTag, "connect server failed");
					continue;
				}
				dout =new DataOutputStream(HK_Audio_Para.m_sendSocket.getOutputStream()); 
				dis = new DataInputStream(HK_Audio_Para.m_sendSocket.getInputStream());

				dout.write(m_HeadData);//发送头部数据	
				dout.flush();

				// A single read that returns fewer than 8 bytes counts as a failed reply and leads
				// to a reconnect.
				int in_Head = dis.read(Head);//接收头部成功返回
				
				if (in_Head != 8) {
					HK_LOG.getInstance().mLogInfo(strAudioTag, "Recv Head data -1");
					HK_Audio_Tool.getInstance().mfreeSendSocket();
					mSleep();
					continue;
				} else if (Head[7] != 2) {// login error
					HK_LOG.getInstance().mLogInfo(strAudioTag, "Head return error Head[7] = "+ Head[7]);
					HK_Audio_Tool.getInstance().mfreeSendSocket();
					mSleep();
					HK_Audio_Para.m_bAudioRunFlag=false;
					break;
				}else if (flag) {
					boolean l_bret = HK_Message_XS_Util
							.getInstance()
							.mSendMsgData(HK_Message_XS_Util.getInstance().mGetByteFromPara(
									(byte) 2, "200#"+m_VoiceDev));
					if (l_bret) {
						flag=false;
					}
				}
			}catch (IOException e) {
				// login error
				e.printStackTrace();
				HK_Audio_Tool.getInstance().mfreeSendSocket();
				mSleep();
				HK_LOG.getInstance().mLogInfo(strAudioTag, "Connect Server Failed:"+ ip+ " Port :"+ port+"-"+e.toString());
				continue;
				
			}catch (NullPointerException e) {
				// login error
				e.printStackTrace();
				HK_Audio_Tool.getInstance().mfreeSendSocket();
				mSleep();
				HK_LOG.getInstance().mLogInfo(strAudioTag, "error:"+e.toString());
				continue;
				
			}
			
			// Audio buffered before this connection was ready is dropped, so the server gets only
			// data captured after login.
			synchronized (HK_Audio_Para.m_voice_enc_obj) {
				HK_Audio_Para.m_UploadData.reset();
			}
			HK_LOG.getInstance().mLogInfo(strAudioTag, "Start Send  data");
			while (HK_Audio_Para.m_bAudioRunFlag) {
				
				try {
					// The 1 ms pause keeps the poll loop from spinning at full speed while the
					// buffer is empty.
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// Voice state 1 sends a blank packet about every 100 ms instead of audio, and the
				// upload buffer is not read meanwhile.
				if(HK_Audio_Para.m_iVoiceState==1){
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					try {
						HK_LOG.getInstance().mLogInfo(strAudioTag,"Send Blank  data");					
						dout.write(m_voiceHead, 0, 4);
						dout.write(m_Blank_Bytes, 0, 38);
						dout.flush();	
						if (flag) {
							boolean l_bret = HK_Message_XS_Util
									.getInstance()
									.mSendMsgData(HK_Message_XS_Util.getInstance().mGetByteFromPara(
													(byte) 2, "200#"+m_VoiceDev));
							if (l_bret) {
								flag=false;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						HK_Audio_Tool.getInstance().mfreeSendSocket();
						mSleep();
						HK_LOG.getInstance().mLogInfo(strAudioTag,"Send Blank  data --Error");
						break;
					}
				}else{
					try {							
						synchronized(HK_Audio_Para.m_voice_enc_obj){
							if(HK_Audio_Para.m_UploadData.size()>0){
								m_silence_time=0;
								// Bytes are copied and the buffer reset inside the lock, so a
								// chunk is taken and cleared as one step; the socket write happens
								// after the lock is released.
								m_Last_bytes = HK_Audio_Para.m_UploadData.toByteArray().clone();
								HK_Audio_Para.m_UploadData.reset();
							}else{
								// 超过500毫秒无数据时发送空白语音包
								if (m_silence_time==0){
									m_silence_time=System.currentTimeMillis();
								}else if((System.currentTimeMillis()-m_silence_time)>500){
									HK_LOG.getInstance().mLogInfo(strAudioTag, "send blank data");
									m_silence_time=System.currentTimeMillis();
									dout.write(m_voiceHead, 0, 4);
									dout.write(m_Blank_Bytes, 0, 38);
									dout.flush();
								}
								// continue skips the audio write below, since m_Last_bytes still
								// holds data that was already sent.
								continue;
							}							
						}
						
						dout.write(m_Last_bytes);//发送音频数据
						dout.flush();
						HK_LOG.getInstance().mLogInfo(strAudioTag,"Send  data --" + m_Last_bytes.length);
						if (flag) {
							boolean l_bret = HK_Message_XS_Util
									.getInstance()
									.mSendMsgData(HK_Message_XS_Util.getInstance().mGetByteFromPara(
													(byte) 2, "200#"+m_VoiceDev));
							if (l_bret) {
								flag=false;
							}
						}
					}catch (IOException e) {
						// break drops to the outer loop, which reconnects while the run flag
						// holds.
						e.printStackTrace();
						HK_Audio_Tool.getInstance().mfreeSendSocket();
						mSleep();
						HK_LOG.getInstance().mLogInfo(strAudioTag, "Send  data --Error");
						break;
					}
				}
			}			
		}
		HK_LOG.getInstance().mLogInfo(strAudioTag, "audio upload normal Finish");
		// Releases the socket once the run flag is cleared or login is refused.
		HK_Audio_Tool.getInstance().mfreeSendSocket();		

	}	
	
	/**
	 * Pauses 100 ms before a retry, but skips the pause once the run flag is cleared so shutdown
	 * isn't delayed.
	 */
	public  void mSleep(){
		if (HK_Audio_Para.m_bAudioRunFlag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}	
		}
		
	}
}
