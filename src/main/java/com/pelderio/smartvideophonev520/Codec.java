/*
 * Wraps one libjitsi iLBC encoder and decoder behind a lazily made singleton. The constructor
 * fixes both formats to 8 kHz 16-bit mono PCM and sets 20 ms mode, so 320 PCM bytes (8000
 * samples/s × 2 bytes × 0.02 s) map to one frame. encode and decode each lock their own codec and
 * share process. process wraps the arrays in JMF Buffers and copies any output back into the
 * caller's array.
 */
package com.pelderio.smartvideophonev520;

import org.jitsi.impl.neomedia.codec.audio.ilbc.JavaDecoder;
import org.jitsi.impl.neomedia.codec.audio.ilbc.JavaEncoder;
import org.jitsi.service.neomedia.codec.Constants;

import java.util.Collections;

import javax.media.Buffer;
import javax.media.PlugIn;
import javax.media.ResourceUnavailableException;
import javax.media.format.AudioFormat;

/**
 * iLBC in 20 ms frames: 320 bytes of 8 kHz 16-bit mono PCM to one 38-byte frame and back, handed
 * on to libjitsi's iLBC codec.
 */
public class Codec {
	private static Codec instance = null;

	private final JavaEncoder encoder = new JavaEncoder();
	private final JavaDecoder decoder = new JavaDecoder();

	/**
	 * One shared instance serves every caller. If opening the codecs throws, instance stays null
	 * and the next call tries again.
	 */
	public static synchronized Codec instance() {
		if (instance == null) {
			instance = new Codec();
		}
		return instance;
	}

	private final AudioFormat pcm;
	private final AudioFormat ilbc = new AudioFormat(Constants.ILBC_RTP, 8000, 16, 1);

	private Codec() {
		pcm = new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1,
				AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
		encoder.setInputFormat(pcm);
		encoder.setFormatParameters(Collections.singletonMap("mode", "20"));
		decoder.setInputFormat(ilbc);
		decoder.setOutputFormat(pcm);
		try {
			encoder.open();
			decoder.open();
		} catch (ResourceUnavailableException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encodes len bytes of PCM from data[offset] into out[outOffset]; returns the bytes written.
	 */
	public int encode(byte[] data, int offset, int len, byte[] out, int outOffset) {
		// Each codec is locked on its own object, so an encode and a decode may overlap, but two
		// encodes may not.
		synchronized (encoder) {
			return process(encoder, pcm, data, offset, len, out, outOffset);
		}
	}

	/**
	 * Decodes one iLBC frame of len bytes from data[offset] into out[outOffset]; returns the PCM
	 * bytes written.
	 */
	public int decode(byte[] data, int offset, int len, byte[] out, int outOffset) {
		synchronized (decoder) {
			return process(decoder, ilbc, data, offset, len, out, outOffset);
		}
	}

	private static int process(javax.media.Codec codec, AudioFormat format, byte[] data, int offset, int len, byte[] out, int outOffset) {
		Buffer in = new Buffer();
		in.setData(data);
		in.setOffset(offset);
		in.setLength(len);
		in.setFormat(format);
		Buffer res = new Buffer();
		int ret = codec.process(in, res);
		// A failed or empty result gives 0, so callers read 0 as "nothing produced".
		if ((ret & PlugIn.BUFFER_PROCESSED_FAILED) != 0 || res.getLength() <= 0) {
			return 0;
		}
		// out needs res.getLength() free bytes from outOffset, 320 for a decoded frame, or
		// arraycopy throws.
		System.arraycopy((byte[]) res.getData(), res.getOffset(), out, outOffset, res.getLength());
		return res.getLength();
	}
}
