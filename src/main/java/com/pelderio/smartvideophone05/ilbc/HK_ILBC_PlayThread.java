/*
 * Drains the shared decode buffer that the download thread fills, decodes each 38-byte iLBC frame
 * to PCM, and writes it to an AudioTrack at 8 kHz mono 16-bit on the music stream. Without a
 * headset, each decoded frame is also given to the echo canceller as the far-end reference for the
 * encode thread. If the track cannot be set up, the thread clears the shared run flag, which stops
 * all talk threads.
 */
package com.pelderio.smartvideophone05.ilbc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pelderio.smartvideophone05.audio.HK_Audio_Para;
import com.pelderio.smartvideophone05.audio.HK_Audio_Tool;
import com.pelderio.smartvideophonev520.Codec;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.branodex.ns;

public class HK_ILBC_PlayThread extends Thread{

	protected AudioTrack m_out_trk = null;
	protected int m_out_buf_size;
	protected byte[] m_pcm_data = new byte[320];
	/**
	 * Bytes per encoded frame. For example, 100 buffered bytes give 2 frames, and the 24 left over
	 * are lost when the buffer is reset.
	 */
	protected int m_MinSize = 38;
	protected byte[] m_Decode;
	protected int m_Count = 0;
	short[] temp = new short[160];

	@Override
	public void run() {
		if(!InitPlay())
	    {
			HK_LOG.getInstance().mLogInfo("mAudioPlayThread:"+this.getId(), "failed");
		    HK_Audio_Para.m_bAudioRunFlag = false;
		    return;
	    }
	    HK_LOG.getInstance().mLogInfo("mAudioPlayThread:"+this.getId(), "start");
	    while(HK_Audio_Para.m_bAudioRunFlag){
	    	m_Count = 0;
	    	synchronized(HK_Audio_Para.m_voice_play_obj)
	    	{
	    	    if(HK_Audio_Para.m_DecodeData.size()>=m_MinSize){
			        m_Count = HK_Audio_Para.m_DecodeData.size()/m_MinSize;
			        m_Decode = HK_Audio_Para.m_DecodeData.toByteArray();
			        HK_Audio_Para.m_DecodeData.reset();
		        }
    	    }
	    	// In voice state 1, playback pauses for 500 ms, and the frames taken on this pass are
	    	// not played.
	    	if(HK_Audio_Para.m_iVoiceState == 1)
	    	{
	    		try {
					Thread.sleep(500);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		continue;
	    	}
	    	if(m_Count==0)
	    	{
	    		try {
					Thread.sleep(1);
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		
	    	}
		    int  m_Num = 0;
        	while((m_Num<m_Count)&&(HK_Audio_Para.m_bAudioRunFlag))
        	{   
        		// Decodes one frame into m_pcm_data and plays as many bytes as the decoder
        		// returns.
        		int EncNum = Codec.instance().decode(m_Decode,(m_MinSize*m_Num),m_MinSize,m_pcm_data,0);
        		if(!HK_Audio_Para.m_isHeadsetPlug){
        		    //发送远端数据
        			try{
        			    temp = ns.getInstance().charstoshorts(m_pcm_data, 160,0);
        			    // The canceller returned by farendBuffer replaces the shared one.
        			    HK_Audio_Tool.aecm = HK_Audio_Tool.aecm.farendBuffer(temp, 160);
        			}catch (Exception e) {
						e.printStackTrace();
					}
        		}
        	    m_out_trk.write(m_pcm_data, 0, EncNum);
        		m_Num++;
        	}    	         	       
        }
	    m_out_trk.stop();
	    m_out_trk.release();
	    m_out_trk = null;
	}
	public boolean  InitPlay()
	{
		try{
			
			m_out_buf_size = AudioTrack.getMinBufferSize(8000,AudioFormat.CHANNEL_OUT_MONO,
			    		AudioFormat.ENCODING_PCM_16BIT);
			HK_LOG.getInstance().mLogInfo("mAudioPlayerThread", " m_out_buf_size :"+m_out_buf_size);
			m_out_trk = new AudioTrack(
			    		AudioManager.STREAM_MUSIC,8000,AudioFormat.CHANNEL_OUT_MONO,
			    		AudioFormat.ENCODING_PCM_16BIT,m_out_buf_size*4,AudioTrack.MODE_STREAM);
			m_out_trk.play();
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		}
		catch(IllegalStateException e)
		{
		    m_out_trk.release();
		    m_out_trk = null;
		    return false;
		}
		// Reports the minimum buffer size, not the four-times-larger track buffer, for the
		// encoder's delay estimate.
		HK_Audio_Tool.deyplay = m_out_buf_size;
		return true;
	}
}
