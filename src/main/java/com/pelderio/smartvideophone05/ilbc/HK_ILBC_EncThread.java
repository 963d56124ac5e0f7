/*
 * Takes captured 8 kHz 16-bit PCM from the shared encode buffer, which the record thread fills. It
 * encodes the PCM in 320-byte (160-sample) chunks with Codec and appends "HDTK" plus each encoded
 * frame to the shared upload buffer. It polls about every millisecond and takes the data only once
 * more than 1024 bytes have built up. Without a headset, each chunk first goes through noise
 * processing and echo cancellation, and chunks in a window judged silent are not sent.
 */
package com.pelderio.smartvideophone05.ilbc;

import android.util.Log;

import com.pelderio.smartvideophone05.audio.HK_Audio_Para;
import com.pelderio.smartvideophone05.audio.HK_Audio_Tool;
import com.pelderio.smartvideophonev520.Codec;
import com.pelderio.smartvideophonev520.utils.HK_LOG;
import com.branodex.ns;

public class HK_ILBC_EncThread extends Thread{

	/**
	 * -1 means the volume is measured on the next batch. While the audio is not silent, batches
	 * are counted and the count is reset after 64000/length batches; for example, 1280-byte
	 * batches remeasure after 50.
	 */
	private long m_detect_time = -1l;
	private byte[] m_pcm_data;
	private int m_MinSize = 320;
	protected byte[] m_Encode_bytes = new byte[320];
	protected byte[] m_voiceHead = new byte[4];
	private boolean m_isSilence = false;
	@Override
	public void run() {
		m_voiceHead[0] = (byte)'H';
		m_voiceHead[1] = (byte)'D';
		m_voiceHead[2] = (byte)'T';
		m_voiceHead[3] = (byte)'K';
		int Count;
		int Num;
		int EncNum = 38;
		short[] input = new short[160];
		short[] output = new short[160];
		short[] webrtc_aecm_buffer = new short[160];
		byte[] temp = new byte[320];
		while(HK_Audio_Para.m_bAudioRunFlag){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			synchronized (HK_Audio_Para.m_voice_rec_obj) {
				if(HK_Audio_Para.m_EncodeData.size()<=1024)
					continue;
				// Copies and clears the buffer under the lock, so the record thread can keep
				// writing while encoding runs.
				m_pcm_data = HK_Audio_Para.m_EncodeData.toByteArray().clone();
				HK_Audio_Para.m_EncodeData.reset();
			}
			if(m_detect_time==-1)
			{
				Log.i("Valume", "valume len:"+m_pcm_data.length);
				long val = 0;
				for(int i = 0;i<m_pcm_data.length;i++)
				{
					// Averages the absolute values of bytes rather than samples, and a mean below
					// 30 counts as silence.
					val+=Math.abs(m_pcm_data[i]);
				}
				long volume = (val/m_pcm_data.length);
			    HK_LOG.getInstance().mLogInfo("Valume", "valume:"+volume);
			    if(volume<30)
			    {
			    	m_isSilence = true;
			   }
			    else
			    	m_isSilence = false;
			}
			if(!m_isSilence)
			{
				m_detect_time++;
				if(m_detect_time>64000/m_pcm_data.length)
				{
					HK_LOG.getInstance().mLogInfo("Valume", "time:"+m_detect_time);
					m_detect_time = -1;
				}
			}
			Log.i("mAudioRecordEncThread", "get data");
			if(m_pcm_data.length<1024)
				continue;
			else
				Count = m_pcm_data.length/m_MinSize;
		    Num = 0;
		    while(Num<Count&&HK_Audio_Para.m_bAudioRunFlag)
		    {
		    	int index = m_MinSize*Num;
		    	Num++; 
		    	if(!HK_Audio_Para.m_isHeadsetPlug)
		    	{
		    		input = ns.getInstance().charstoshorts(m_pcm_data, 160, index);
		    		output = ns.getInstance().HK_DataProcess(input).clone();
		    		// At a delay of 400 or more, cancellation is skipped and the unprocessed input
		    		// is encoded.
		    		int delay = (HK_Audio_Tool.deyplay+HK_Audio_Tool.deyrecd)/16;
		    		if(delay<400)
		    		{
		                try{
		                	HK_Audio_Tool.aecm.echoCancellation(input,output,webrtc_aecm_buffer,(short)160,(short)delay); 
		    		    }catch (Exception e) {
							e.printStackTrace();
						}
		    		    temp = ns.getInstance().shortstochars(webrtc_aecm_buffer, 320, 0);
		    		}
		    		else
		    			temp = ns.getInstance().shortstochars(input, 320, 0);
		    		// Silent chunks are skipped only on the speaker path; with a headset every
		    		// chunk is sent.
		    		if(m_isSilence)
		    			continue;
		    		EncNum = Codec.instance().encode(temp, 0, m_MinSize, m_Encode_bytes, 0);
		    	}else{
				    EncNum = Codec.instance().encode(m_pcm_data, index, m_MinSize, m_Encode_bytes, 0);
			    }
				synchronized(HK_Audio_Para.m_voice_enc_obj)
				{
				    // Each encoded frame is prefixed with the same marker the download side
				    // searches for.
				    HK_Audio_Para.m_UploadData.write(m_voiceHead, 0, 4);
				    HK_Audio_Para.m_UploadData.write(m_Encode_bytes, 0, EncNum);
				}
				Log.i("mAudioRecordEncThread", "add pkg");
	
		    }
		}
	}

}
