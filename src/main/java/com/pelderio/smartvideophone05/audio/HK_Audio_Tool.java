/*
 * Starts and stops a two-way iLBC voice session made of five worker threads, which share state
 * through the static fields of HK_Audio_Para. mStartIlbcTalk builds a new echo canceller, raises
 * the shared run flag and launches the download, upload, encode, play and record threads. Every
 * thread loop checks that flag. mStopIlbcTalk lowers the flag and closes both shared sockets, so
 * the network threads also leave their blocking calls. The play and record threads report their
 * buffer sizes here, and the encode thread reads them back.
 */
package com.pelderio.smartvideophone05.audio;

import android.content.Context;
import android.media.AudioManager;

import com.pelderio.smartvideophone05.ilbc.HK_ILBC_DownloadThread;
import com.pelderio.smartvideophone05.ilbc.HK_ILBC_EncThread;
import com.pelderio.smartvideophone05.ilbc.HK_ILBC_PlayThread;
import com.pelderio.smartvideophone05.ilbc.HK_ILBC_RecThread;
import com.pelderio.smartvideophone05.ilbc.HK_ILBC_UploadThread;
import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.branodex.MobileAEC;

import java.io.IOException;

public class HK_Audio_Tool{

	
	/**
	 * Shared echo canceller. The play thread feeds it far-end frames and the encode thread runs
	 * cancellation on captured frames.
	 */
	public static MobileAEC aecm;
	/**
	 * Buffer sizes in bytes, set by the play and record threads. The encode thread divides their
	 * sum by 16 to get the delay passed to the canceller; for example, 640 + 640 gives 80.
	 */
	public static int deyplay = 0;
	public static int deyrecd = 0;
	public static void setAecm(){
		// Replaces any earlier canceller each time a session starts.
		aecm = new MobileAEC(null);
		aecm.setAecmMode(MobileAEC.AggressiveMode.MOST_AGGRESSIVE).prepare();
	}
    private static HK_Audio_Tool instance = null;
    public static synchronized HK_Audio_Tool getInstance() {
        if( instance == null ) {
            instance = new HK_Audio_Tool();
        }
        return instance;
    }
    
   public void SetMusicVolume(Context mContext)
   {
	    AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
	    int maxVolume = mAudioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);  
	    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  
	            maxVolume, AudioManager.FLAG_VIBRATE);
	   
   }
   
   /**
    * Returns 1 and does nothing while a session is already running, otherwise 0. The download
    * thread connects to sip/sport and sends sHeadData; the upload thread uses ip/port, mHeadData
    * and localIP.
    */
   public int mStartIlbcTalk(String ip, int port, byte[] mHeadData, String sip, int sport, byte[] sHeadData, 
		   HK_Handler mhandler,String localIP)
   {
	   
		if(HK_Audio_Para.m_bAudioRunFlag)
			return 1;
		
		setAecm();
		HK_Audio_Para.m_bAudioRunFlag = true;
	
		mSleepTime(20);
		new Thread(new HK_ILBC_DownloadThread(sip,sport,sHeadData)).start();	
		new Thread(new HK_ILBC_UploadThread(ip,port,mHeadData,localIP)).start();
		new Thread(new HK_ILBC_EncThread()).start();
		new Thread(new HK_ILBC_PlayThread()).start();
		new Thread(new HK_ILBC_RecThread()).start();
		return 0;
   }
   public void mSleepTime(long time)
   {
	  try
	  {
		   Thread.sleep(time);
	   }
	   catch(InterruptedException e)
	   {
		   e.printStackTrace();
	   }
   
   }
   
   public void mStopIlbcTalk(){
	   
	   // The flag is lowered before the sockets close, so threads woken by the close see it and
	   // exit instead of reconnecting.
	   HK_Audio_Para.m_bAudioRunFlag = false;
	   HK_Audio_Tool.getInstance().mfreeSendSocket();
	   HK_Audio_Tool.getInstance().mfreeRecvSocket();
   }
    
   public void mfreeSendSocket()
   {
	   // If close fails, the field keeps its old socket and the error is only logged.
	   if(HK_Audio_Para.m_sendSocket != null){
           try {
        	   HK_Audio_Para.m_sendSocket.close();
        	   HK_Audio_Para.m_sendSocket = null;
           }
           catch(IOException e) {
               
       	        HK_LOG.getInstance().mLogError("HK_Audio_Tool",e.toString());
               e.printStackTrace();
           }catch (NullPointerException e) {
	        	HK_LOG.getInstance().mLogError("HK_Audio_Tool",e.toString());
	        }catch (Exception e) {
	        	HK_LOG.getInstance().mLogError("HK_Audio_Tool",e.toString());
			}
   }
   }
   
   public void mfreeRecvSocket()
   {
	   if(HK_Audio_Para.m_recvSocket != null)
       {
           try {
        	   HK_Audio_Para.m_recvSocket.close();
        	   HK_Audio_Para.m_recvSocket = null;
        	   HK_LOG.getInstance().mLogError("HK_Audio_Tool","mfreeRecvSocket");
           }
           catch(IOException e) {
               e.printStackTrace();
               HK_LOG.getInstance().mLogError("HK_Audio_Tool",e.toString());
           }catch (NullPointerException e) {
		        	HK_LOG.getInstance().mLogError("HK_Audio_Tool",e.toString());
		        }catch (Exception e) {
			        	HK_LOG.getInstance().mLogError("HK_Audio_Tool",e.toString());
					}
       }
   }
}
