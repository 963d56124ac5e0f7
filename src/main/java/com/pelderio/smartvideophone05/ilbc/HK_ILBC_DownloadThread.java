/*
 * Receives the far end's audio over TCP, finds frame boundaries, and appends 38-byte iLBC payloads
 * to the shared decode buffer that the play thread drains. For each connection it connects, sends
 * the header bytes, and scans one read of up to 42 bytes for the "HDTK" marker. It then reads the
 * rest of that first frame and continues with blocks of 420 bytes, each holding ten 42-byte
 * packets (a 4-byte marker plus a 38-byte payload). A read error or end of stream drops the
 * connection and reconnects. After 60 attempts without a stored frame, it clears the shared run
 * flag, which stops every talk thread. All access to the decode buffer is guarded by
 * m_voice_play_obj.
 */
package com.pelderio.smartvideophone05.ilbc;

import com.pelderio.smartvideophone05.audio.HK_Audio_Para;
import com.pelderio.smartvideophone05.audio.HK_Audio_Tool;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.pelderio.smartvideophonev520.utils.HK_Tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HK_ILBC_DownloadThread extends Thread{

	/**
	 * Last read count. After the inner loops, -1 means end of stream or a read error and leads to
	 * a reconnect.
	 */
	protected int m_Rec_Num = -1;
	//缓冲索引
	protected int m_Rec_Index = 0;
	//搜索头余数
	protected int m_Left_Num = 0;
	/**
	 * Bytes of the first payload still to read once the marker and the bytes after it are taken
	 * from the search read.
	 */
	protected int m_Right_Num = 0;
	/**
	 * Offset in m_searchData where the first payload starts.
	 */
	protected int m_i_num = 0;
	protected byte[] m_voiceHead = new byte[4];
	/**
	 * One packet fits in the search buffer, and ten packets fit in the block buffer.
	 */
	protected byte[] m_searchData = new byte[42]; 
	protected byte[] m_Rec_data = new byte[420];
	protected DataInputStream m_data_in;
	protected boolean m_headFoundFlag = false;
	private String ip;
	private int port;
	private byte[] m_HeadData;
	private String strAudiodownTag = "AudioDownLoad:"+this.getId();
	private int cnum = 0;
	private int m_voiceConnectNum = 0;
	/**
	 * Pause after a failed connect. It is skipped once the run flag is down.
	 */
	private static final long SLEEPTIME = 800;
	public HK_ILBC_DownloadThread(String ip,int port,byte[] mHeadData){
		
		this.ip = ip;
		this.port = port;
		m_HeadData = mHeadData;
	}
	@Override
	public void run() {
		//连接服务器
		m_voiceHead[0] = (byte)'H';
		m_voiceHead[1] = (byte)'D';
		m_voiceHead[2] = (byte)'T';
		m_voiceHead[3] = (byte)'K';
		m_voiceConnectNum = 0;
		synchronized(HK_Audio_Para.m_voice_play_obj)
		{
		    // Clears decoded data left over from an earlier session.
		    HK_Audio_Para.m_DecodeData.reset();
		}
		HK_LOG.getInstance().mLogInfo(strAudiodownTag, "Init");
		//语音服务器接入数目
		m_voiceConnectNum = 0;
		while(HK_Audio_Para.m_bAudioRunFlag){
			
			try{
				// This count is reset to 0 only after a first frame is stored, so it counts
				// consecutive attempts that stored no frame.
				m_voiceConnectNum++;
				if(m_voiceConnectNum>60)
				{
					  HK_LOG.getInstance().mLogInfo(strAudiodownTag,"audio download failed num is:"+m_voiceConnectNum);
				      HK_Audio_Para.m_bAudioRunFlag = false;
				      break;
				}
				// The socket goes into the shared field so mStopIlbcTalk and the other threads can
				// close it.
				HK_Audio_Para.m_recvSocket = HK_Tool.getInstance().mConnServerIP(ip, port, 8000, 8000);
				m_data_in = new DataInputStream(HK_Audio_Para.m_recvSocket.getInputStream());
				DataOutputStream out = new DataOutputStream(HK_Audio_Para.m_recvSocket.getOutputStream());
				out.write(m_HeadData);
				out.flush();
			}
			catch(IOException e)
			{
			    e.printStackTrace();
                HK_Audio_Tool.getInstance().mfreeRecvSocket();
			    mSleepTime();
			    HK_LOG.getInstance().mLogInfo(strAudiodownTag,"Conncet Server Failed:"+ip+" Port :"+port+"-"+e.toString());
				continue;
			}catch (NullPointerException e) {
				e.printStackTrace();
               HK_Audio_Tool.getInstance().mfreeRecvSocket();
				mSleepTime();
				HK_LOG.getInstance().mLogInfo(strAudiodownTag,"Conncet Server Failed:"+ip+" Port :"+"-"+port+e.toString());
				continue;
			}
			HK_LOG.getInstance().mLogInfo(strAudiodownTag,"Start Recive data");
			while(HK_Audio_Para.m_bAudioRunFlag)
			{
				m_headFoundFlag = false;
				try{
				    // A single read may return fewer than 42 bytes, and the marker is searched
				    // only within this one read.
				    m_Rec_Num = m_data_in.read(m_searchData);
				    HK_LOG.getInstance().mLogInfo(strAudiodownTag,"read data num:"+m_Rec_Num);
				}
				catch(IOException e)
				{
				    e.printStackTrace();
				    HK_LOG.getInstance().mLogInfo(strAudiodownTag,"read m_searchData break:"+m_voiceConnectNum+"-"+e.toString());
				    break;
				}
				if(m_Rec_Num == -1)
				{
				    HK_LOG.getInstance().mLogInfo(strAudiodownTag,"read m_searchData break -1:"+m_voiceConnectNum);
				    break;
				}
				if(m_Rec_Num>4)
				{
				    
					for(int i = 0;i<m_Rec_Num-4;i++)
					{
					    if((m_searchData[i] == m_voiceHead[0])&&(m_searchData[i+1] == m_voiceHead[1])&&
				        		(m_searchData[i+2] == m_voiceHead[2])&&(m_searchData[i+3] == m_voiceHead[3]))
				        {		        	
				            m_headFoundFlag = true;
				            // Example: a marker at i=10 in a 42-byte read gives a payload start of
				            // 14 and 28 payload bytes on hand, so 10 more are read below. A marker
				            // at i=0 leaves 0 to read.
				            m_i_num = i+4;		            
				            m_Left_Num = m_Rec_Num-i-4;
				            break;
				        }
				    }
				   if(!m_headFoundFlag)
				    {
					   HK_LOG.getInstance().mLogInfo(strAudiodownTag,"read m_searchData flag continue");
					   continue;
				    }
				}
				else
				{
					// Too few bytes for a marker: the search goes on with the next read.
					continue;
				}
				HK_LOG.getInstance().mLogInfo(strAudiodownTag,"start read last ILBC");
				m_Right_Num = 38-m_Left_Num;
		        m_Rec_Index = 0;
		    	// Loops because one read may return fewer bytes than requested.
		    	while(HK_Audio_Para.m_bAudioRunFlag&&(m_Rec_Index<m_Right_Num))
		    	{
		    		try{
		    			m_Rec_Num = m_data_in.read(m_Rec_data, m_Rec_Index, m_Right_Num-m_Rec_Index);
		    			HK_LOG.getInstance().mLogInfo(strAudiodownTag,"read data num:"+m_Rec_Num);
		    		}
		    		catch(IOException e)
		    		{
		    			e.printStackTrace();
		    			HK_LOG.getInstance().mLogInfo(strAudiodownTag,"start read last ILBC error:"+e.toString());
		    			m_Rec_Num = -1;
		    			break;
		    		}
		    		if(m_Rec_Num== -1)
		    			break;
		    		m_Rec_Index+=m_Rec_Num;
		    		
		    	}
		    	if((m_Rec_Num!=-1)&&(HK_Audio_Para.m_bAudioRunFlag))
		    	{
		    		synchronized(HK_Audio_Para.m_voice_play_obj)
		    		{
		    			// The first frame is stored in two pieces: the bytes after the marker,
		    			// then the bytes just read.
		    			HK_Audio_Para.m_DecodeData.write(m_searchData, m_i_num, m_Left_Num);
		    			HK_Audio_Para.m_DecodeData.write(m_Rec_data, 0, m_Right_Num);
		    		}
		    		m_voiceConnectNum = 0;
		    		HK_LOG.getInstance().mLogInfo(strAudiodownTag,"Start read Normal ILBC");
		    		while(HK_Audio_Para.m_bAudioRunFlag)
		    		{
		    			m_Rec_Index=0;
		    			m_Rec_Num = 0; 
		    			// Fills exactly 420 bytes, so packets stay aligned at 42-byte steps.
		    			while(HK_Audio_Para.m_bAudioRunFlag&&(m_Rec_Index<420))
		    			{
				    		try{
				    			m_Rec_Num = m_data_in.read(m_Rec_data, m_Rec_Index, 420-m_Rec_Index);
				    		}
				    		catch(IOException e)
				    		{
				    			e.printStackTrace();
				    			HK_LOG.getInstance().mLogInfo(strAudiodownTag,"read normal ilbc data error:"+e.toString());
				    			m_Rec_Num = -1;
				    			break;
				    		}
				    		HK_LOG.getInstance().mLogInfo(strAudiodownTag,"Read  normal ilbc data num:"+m_Rec_Num);
		    				if(m_Rec_Num == -1)
		    					break;
				    		m_Rec_Index+= m_Rec_Num;
		    			}
		    			if((m_Rec_Num!= -1)&&(HK_Audio_Para.m_bAudioRunFlag))
		    			{
		    				// Only the first byte of the block is checked. Payloads sit at offset
		    				// 4+42*i, so packet 9 covers bytes 382 to 419.
		    				if(m_Rec_data[0]==(byte)'H')
		    				{
		    					synchronized(HK_Audio_Para.m_voice_play_obj){
		    						// When the buffer holds more than 1000 bytes, the whole block
		    						// is skipped, which caps how much audio waits to be played.
		    						if(HK_Audio_Para.m_DecodeData.size()<=1000)
		    						{
			    						for(int i = 0;i<10;i++)
					    				{
											HK_Audio_Para.m_DecodeData.write(m_Rec_data, 4+42*i, 38);
										}
			    						HK_LOG.getInstance().mLogInfo(strAudiodownTag,"write data m_Rec_data[0]==((byte)'H'");
		    						}

		    						HK_LOG.getInstance().mLogInfo(strAudiodownTag,"drop the pkg");
		    					}	
				    		}
		    				else{
				    			HK_LOG.getInstance().mLogInfo(strAudiodownTag,"m_Rec_data[0]!=      'H'");
				    			// A misaligned block ends normal reading without -1, so the outer
				    			// loop searches for the marker again on the same connection.
				    			break;
			    			}
		    			}
		    			else
		    				break;
		    		}//已经读取正常的帧数据
		    		//m_Rec_Num == -1代表读取失败，需要重连网络
		    		if(m_Rec_Num==-1)
		    			break;
		    	}
		    	else
		    	{
		    		HK_LOG.getInstance().mLogInfo(strAudiodownTag,"break with m_Rec_Num == -1) ||(!HK_Audio_Para.m_bAudioRunFlag");
		    		break;
		    	}
			}
			//数据接收完毕
			HK_LOG.getInstance().mLogInfo(strAudiodownTag,"finish");
	 		HK_Audio_Tool.getInstance().mfreeRecvSocket();
	 		// Every second disconnect also closes the shared send socket.
	 		++cnum;
	 		if(cnum>1)
			{
				HK_Audio_Tool.getInstance().mfreeSendSocket();
				cnum = 0;
			}
			
		}
		HK_Audio_Tool.getInstance().mfreeRecvSocket();
	    HK_LOG.getInstance().mLogInfo(strAudiodownTag,"audio download normal finish");
	}
	public void mSleepTime()
	{
		// Does not sleep once the session is stopping, so shutdown is not delayed.
		if(HK_Audio_Para.m_bAudioRunFlag)
		{
			try 
			{
				Thread.sleep(SLEEPTIME);	
				HK_LOG.getInstance().mLogInfo(strAudiodownTag, "sleep time "+SLEEPTIME+"ms");
			} 
			catch (InterruptedException e1) 
			{
				e1.printStackTrace();
				HK_LOG.getInstance().mLogInfo(strAudiodownTag, "sleep error");
			}
			
			
		}
	}
}
