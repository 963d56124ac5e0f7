/*
 * Captures microphone audio at 8 kHz mono 16-bit and appends each read to the shared encode buffer
 * under m_voice_rec_obj, where the encode thread collects it. Its buffer size is published through
 * deyrecd for the echo-canceller delay. The recorder is released when the shared run flag drops.
 */
package com.pelderio.smartvideophone05.ilbc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pelderio.smartvideophone05.audio.HK_Audio_Para;
import com.pelderio.smartvideophone05.audio.HK_Audio_Tool;

public class HK_ILBC_RecThread extends Thread{

	protected AudioRecord m_Au_Rec = null;
	protected int m_in_buf_size;
	protected byte[] m_in_bytes;
	protected int m_Rec_Size = 0;
	@Override
	public void run() {
		try {
			initRec();
			m_Au_Rec.startRecording();
		} catch (RuntimeException e) {
			// A busy or refused microphone: as in the play thread, a failed setup clears the shared
			// flag, which stops all the talk threads.
			e.printStackTrace();
			HK_Audio_Para.m_bAudioRunFlag = false;
			if (m_Au_Rec != null) {
				m_Au_Rec.release();
				m_Au_Rec = null;
			}
			return;
		}
		synchronized (HK_Audio_Para.m_voice_rec_obj) {
			// Drops captured audio left over from an earlier session.
			HK_Audio_Para.m_EncodeData.reset();
		}
		while(HK_Audio_Para.m_bAudioRunFlag){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_Rec_Size = m_Au_Rec.read(m_in_bytes, 0, m_in_buf_size);
			// Zero or negative results (error codes) are not written.
			if(m_Rec_Size>0){
				synchronized(HK_Audio_Para.m_voice_rec_obj)
				{
					HK_Audio_Para.m_EncodeData.write(m_in_bytes, 0, m_Rec_Size);
				}
			}
		}
		freeRec();

	}
	/**
	 * The read buffer matches the recorder's internal buffer size, so one read takes at most one
	 * buffer's worth.
	 */
	public void initRec(){
        m_in_buf_size = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        m_Au_Rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, 
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size); 
        m_in_bytes = new byte[m_in_buf_size];
        HK_Audio_Tool.deyrecd = m_in_buf_size;
	}
   protected void freeRec()
   {
	   m_Au_Rec.stop();
	   m_Au_Rec.release();
	   m_Au_Rec = null;
   }
}
