/*
 * Runs the message-link threads against a stub MessageServer. The receive thread logs in,
 * publishes its socket through HK_Message_XS_Util, and hands each incoming message to a method of
 * the main handler chosen by type. The beat thread sends keep-alives over that shared socket. The
 * flag in HK_PhonePara keeps both threads running, and tearDown clears it even when a test fails.
 */
package com.pelderio.smartvideophonev520.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelderio.smartvideophonev520.Recorder;
import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.handler.HK_UI_MainMsgHandler;
import com.pelderio.smartvideophonev520.utils.HK_Message_XS_Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.MessageServer;

@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest {
	private MessageServer server;

	/** The app's handler: each message by the method it reaches. */
	static class Handler extends HK_UI_MainMsgHandler {
		final List<String> got = new CopyOnWriteArrayList<String>();

		public void mParaStartAudio(int t, int s, String m) { got.add("startAudio:" + m); }
		public void mParaGps(int t, int s, String m) { got.add("gps:" + m); }
		public void mParaKeepAlive(int t, int s, String m) { got.add("keepAlive:" + m); }
		public void mParaUserLog(int t, int s, String m) { got.add("userLog:" + s + ":" + m); }
		public void mParaTranferMsgByAudio(int t, int s, String m) { got.add("tranfer:" + m); }
		public void mParaStartVideo(int t, int s, String m) { got.add("startVideo:" + m); }
		public void mParaStopVideo(int t, int s, String m) { got.add("stopVideo:" + m); }
		public void mParaStopAudio(int t, int s, String m) { got.add("stopAudio:" + m); }
		public void mParaXml(int t, int s, String m) { got.add("xml:" + m); }
	}

	@After
	public void tearDown() throws Exception {
		HK_PhonePara.setM_bmsgrun_flag(false);
		if (server != null) server.close();
	}

	@Test
	public void recvThreadLogsInDeliversByTypeBeatsAndReconnects() throws Exception {
		server = new MessageServer(0, null);
		server.start();
		Handler h = new Handler();
		HK_PhonePara.setM_bmsgrun_flag(true);
		HK_MsgRecvThread_V1 recv = new HK_MsgRecvThread_V1("860000000000001", "", "127.0.0.1", server.getPort(), h);
		recv.start();
		// Login counts as done once the server has counted it and the socket is published.
		Recorder.await(() -> server.logins == 1 && HK_Message_XS_Util.getMsgSocket() != null);
		// The login line is type 11, then the phone id.
		assertEquals("11#860000000000001", server.received.get(0));

		// Type 2 must reach mParaStartAudio, type 30 mParaXml and type 5 mParaGps.
		server.send(2, 0, "192.168.0.0#开始对讲");
		server.send(30, 1, "<xml/>");
		server.send(5, 0, "定位");
		Recorder.await(() -> h.got.size() == 4);
		// The first entry, userLog with status 0 and the phone id, comes from the login; the three
		// sent messages follow in send order.
		assertEquals(List.of("userLog:0:860000000000001", "startAudio:192.168.0.0#开始对讲", "xml:<xml/>", "gps:定位"), h.got);

		HK_MsgBeatThread_V1 beat = new HK_MsgBeatThread_V1("860000000000001");
		// A beat interval of 1 makes a beat go out within the wait. The beat is type 9, and the
		// reply reaches mParaKeepAlive.
		beat.mSetBeatTime(1);
		beat.start();
		Recorder.await(() -> server.received.contains("9#860000000000001") && h.got.contains("keepAlive:860000000000001"));

		// the server drops the phone: it logs in again
		server.dropPhone();
		// A second login shows that the receive thread reconnected by itself.
		Recorder.await(() -> server.logins == 2);

		HK_PhonePara.setM_bmsgrun_flag(false);
		// After the flag is cleared and the shared socket closed, both threads must end within 5 s
		// and leave the published socket null.
		HK_Message_XS_Util.getMsgSocket().close();
		recv.join(5000);
		beat.join(5000);
		assertFalse(recv.isAlive());
		assertFalse(beat.isAlive());
		assertTrue(HK_Message_XS_Util.getMsgSocket() == null);
	}
}
