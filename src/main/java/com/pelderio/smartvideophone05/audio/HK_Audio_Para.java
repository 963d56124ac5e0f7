/*
 * Static fields shared by the talk threads: a run flag, the upload and download sockets, one lock
 * per audio stage, and three growable buffers. The buffers carry PCM to the encoder, encoded
 * frames to the upload, and received frames to the decoder. The volatile flags can be read in
 * thread loops without taking any lock.
 */
package com.pelderio.smartvideophone05.audio;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

/**
 * State that the five iLBC talk threads share.
 */
public class HK_Audio_Para {

	// 对讲运行标志，清除后所有线程退出
	public static volatile boolean m_bAudioRunFlag = false;

	// 上传、下载连接
	public static Socket m_sendSocket = null;
	public static Socket m_recvSocket = null;

	// 录音缓冲、编码缓冲、解码缓冲各自的锁
	public static final Object m_voice_rec_obj = new Object();
	public static final Object m_voice_enc_obj = new Object();
	public static final Object m_voice_play_obj = new Object();

	// 待编码的 PCM、待上传的 iLBC 帧、待解码的 iLBC 帧
	public static ByteArrayOutputStream m_EncodeData = new ByteArrayOutputStream();
	public static ByteArrayOutputStream m_UploadData = new ByteArrayOutputStream();
	public static ByteArrayOutputStream m_DecodeData = new ByteArrayOutputStream();

	// 语音状态，1 时只发空白包、暂停播放
	public static volatile int m_iVoiceState = 0;

	// 耳机插入时不做降噪和回声消除
	public static volatile boolean m_isHeadsetPlug = false;
}
