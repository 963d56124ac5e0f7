/*
 * Runs the iLBC talk path end to end against local stub servers. A shadowed microphone feeds
 * 16-bit PCM, and HK_Audio_Tool starts a talk whose uplink and downlink both go to one MediaServer
 * relay, so the uploaded voice comes back to the phone. The shadowed AudioTrack collects
 * everything the speaker plays. The encode and decode buffers, the sockets and the flags in
 * HK_Audio_Para are static, so setUp empties the buffers and logs a socket into the MessageServer
 * for the talk to report over. tearDown stops the talk and waits until no ilbc thread is left to
 * touch the next test's state.
 */
package com.pelderio.smartvideophone05.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelderio.smartvideophone05.ilbc.HK_ILBC_PlayThread;
import com.pelderio.smartvideophonev520.Codec;
import com.pelderio.smartvideophonev520.Recorder;
import com.pelderio.smartvideophonev520.handler.HK_Handler;
import com.pelderio.smartvideophonev520.utils.HK_Message_XP_Util;
import com.pelderio.smartvideophonev520.utils.HK_Message_XS_Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.MediaServer;
import stubs.MessageServer;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MediaServer relay;
	private MessageServer messages;
	private Socket msgSocket;
	/**
	 * Bytes written to any shadowed AudioTrack, appended by speaker on audio threads while the
	 * test thread reads them; speaker and playedEnergy lock on this object.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> {
		synchronized (played) {
			played.write(audio, 0, audio.length);
		}
	};

	/** The microphone: a 440 Hz tone, or silence, at the pace of an 8 kHz recorder. */
	private static void microphone(final boolean tone) {
		// A one-element array lets the anonymous source keep a running sample index across reads,
		// so the sine continues from call to call instead of restarting.
		final long[] sample = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int off, int len, boolean blocking) {
				// Rounds len down to whole 16-bit samples, e.g. 321 becomes 320, so no half sample
				// is written.
				len &= ~1;
				for (int i = 0; i < len; i += 2, sample[0]++) {
					// Amplitude 8000 out of 32767, with 440 cycles per 8000 samples; silence
					// writes zeros.
					short s = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0] / 8000)) : 0;
					// Little-endian: the low byte comes first, then the high byte.
					data[off + i] = (byte) s;
					data[off + i + 1] = (byte) (s >> 8);
				}
				try {
					// Paces reads like a real recorder: len bytes are len/2 samples at 8000 per
					// second, which is len/16 ms, e.g. 320 bytes (160 samples) sleeps 20 ms.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that the catch cleared, so the recorder thread
					// can still see it.
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		// each test is a process's first talk: no audio left from another
		HK_Audio_Para.m_EncodeData.reset();
		HK_Audio_Para.m_DecodeData.reset();
		// Port 0 lets the server take any free port, which is read back through getPort.
		relay = new MediaServer(0, tmp.newFolder());
		relay.start();
		messages = new MessageServer(0, null);
		messages.start();
		// the message link is up: its socket is shared
		msgSocket = new Socket("127.0.0.1", messages.getPort());
		msgSocket.getOutputStream().write(HK_Message_XS_Util.getInstance().mGetMsgLoginData("860000000000001"));
		// The socket is handed to HK_Message_XS_Util only after the server has counted the login,
		// so the talk reports over a logged-in link.
		Recorder.await(() -> messages.logins == 1);
		HK_Message_XS_Util.setMsgSocket(msgSocket);
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() throws Exception {
		// Also runs after a failed test: it stops any talk still running and waits for its
		// threads, because they would otherwise keep writing the static buffers.
		HK_Audio_Tool.getInstance().mStopIlbcTalk();
		awaitTalkThreadsEnd();
		// A static flag; left true, it would change the audio path of later tests.
		HK_Audio_Para.m_isHeadsetPlug = false;
		HK_Message_XS_Util.setMsgSocket(null);
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
		msgSocket.close();
		relay.close();
		messages.close();
	}

	/**
	 * The uplink packet carries "#talk" and the downlink 'd' packet "#listen", both sent to the
	 * same relay port. Returns mStartIlbcTalk's code, which the tests expect to be 0 for a fresh
	 * start and 1 while a talk already runs.
	 */
	private int start() {
		byte[] up = HK_Message_XP_Util.getInstance().mUpILBCRealAudio("860000000000001#talk");
		byte[] down = HK_Message_XP_Util.getInstance().mMsgData((byte) 'd', (byte) 2, (byte) 1, "860000000000001#listen");
		return HK_Audio_Tool.getInstance().mStartIlbcTalk("127.0.0.1", relay.getPort(), up, "127.0.0.1",
				relay.getPort(), down, new HK_Handler(), "dev");
	}

	/**
	 * Finds talk threads without holding references to them: any live thread with a stack frame
	 * from a class in the ilbc package counts.
	 */
	private static boolean talkThreadsRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith("com.pelderio.smartvideophone05.ilbc.")) return true;
			}
		}
		return false;
	}

	private static void awaitTalkThreadsEnd() throws InterruptedException {
		// Polls every 50 ms for up to 15 s and never fails by itself; callers assert afterwards.
		long end = System.currentTimeMillis() + 15000;
		while (talkThreadsRunning() && System.currentTimeMillis() < end) Thread.sleep(50);
	}

	private long playedEnergy() {
		synchronized (played) {
			byte[] pcm = played.toByteArray();
			long e = 0;
			// Mean absolute value of the played samples. The low byte is masked so its sign does
			// not spread, and an odd trailing byte is skipped; empty output returns 0 instead of
			// dividing by zero. A full sine of amplitude 8000 averages about 5093.
			for (int i = 0; i + 1 < pcm.length; i += 2) e += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
			return pcm.length == 0 ? 0 : e / (pcm.length / 2);
		}
	}

	private void talkCarriesTone() throws Exception {
		microphone(true);
		assertEquals(0, start());
		assertEquals(1, start()); // a second start while one runs
		// Requires at least 30 frames of 320 bytes (20 ms each) with a mean level above 500, so
		// decoded tone, not silence, has reached the speaker.
		Recorder.await(() -> played.size() >= 320 * 30 && playedEnergy() > 500);
		// The speaker is written in whole 320-byte frames only.
		assertEquals(0, played.size() % 320);
		// The talk reported on the message link; "dev" is the last argument start() passes.
		assertTrue(messages.received.contains("2#200#dev"));

		HK_Audio_Tool.getInstance().mStopIlbcTalk();
		awaitTalkThreadsEnd();
		assertFalse(talkThreadsRunning());
		// Stopping clears both static sockets.
		assertNull(HK_Audio_Para.m_sendSocket);
		assertNull(HK_Audio_Para.m_recvSocket);
	}

	@Test
	public void talkCarriesToneThroughRelayToSpeaker() throws Exception {
		talkCarriesTone();

		// again with a headset: no noise suppression or echo cancelling in the path
		played.reset();
		HK_Audio_Para.m_isHeadsetPlug = true;
		talkCarriesTone();
	}

	@Test
	public void lastSingleFrameQueuedIsPlayed() throws Exception {
		// Encodes one 320-byte block of silent PCM into a 38-byte frame.
		byte[] frame = new byte[38];
		Codec.instance().encode(new byte[320], 0, 320, frame, 0);
		HK_Audio_Para.m_isHeadsetPlug = true;
		// No talk is started here, so the run flag is set by hand and the play thread is started
		// on its own.
		HK_Audio_Para.m_bAudioRunFlag = true;
		synchronized (HK_Audio_Para.m_voice_play_obj) {
			HK_Audio_Para.m_DecodeData.write(frame, 0, 38);
		}
		new HK_ILBC_PlayThread().start();
		// Exactly one decoded frame must be played, so a single frame that is also the last one is
		// not held back.
		Recorder.await(() -> played.size() == 320);
	}

	@Test
	public void silentInputIsNotSent() throws Exception {
		microphone(false);
		// a listener of its own on the relay sees what the talk uploads
		Socket listener = new Socket("127.0.0.1", relay.getPort());
		OutputStream o = listener.getOutputStream();
		// The listen packet is sent before start(), so this socket is on the relay before the
		// first upload.
		o.write(HK_Message_XP_Util.getInstance().mMsgData((byte) 'd', (byte) 2, (byte) 1, "listen"));
		o.flush();
		assertEquals(0, start());
		DataInputStream in = new DataInputStream(listener.getInputStream());
		// 420 bytes are ten packets of 42 bytes.
		byte[] packet = new byte[420];
		in.readFully(packet);
		for (int f = 0; f < 10; f++) {
			// Each packet starts with 'H', and bytes 4 to 41 (38 bytes) are all zero, so silent
			// input goes out as zeroed frames.
			assertEquals('H', packet[42 * f]);
			for (int i = 4; i < 42; i++) assertEquals(0, packet[42 * f + i]);
		}
		listener.close();
	}

	@Test
	public void uploadHeadInAnotherStateEndsTalk() throws Exception {
		microphone(true);
		// The relay answers the upload with head state 5. The talk must then clear m_bAudioRunFlag
		// itself, end its threads and never send the 2#200 report.
		relay.headState = 5;
		assertEquals(0, start());
		Recorder.await(() -> !HK_Audio_Para.m_bAudioRunFlag);
		awaitTalkThreadsEnd();
		assertFalse(talkThreadsRunning());
		assertFalse(messages.received.contains("2#200#dev"));
	}
}
