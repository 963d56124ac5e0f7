/*
 * Drives the sign-in and registration threads against a stub SignInServer. The server speaks one
 * of "xp", "wf-login" or "wf-reg" and reads accounts from a temporary file. Each thread posts its
 * progress to a Recorder as arg1/arg2 codes, with a start code first and an end code last, and the
 * tests compare the whole sequence after the thread ends. The wf threads take two servers and must
 * fall back to the second when the first is down; Recorder.downPort supplies a port with no
 * listener.
 */
package com.pelderio.smartvideophonev520.threads;

import static org.junit.Assert.assertEquals;

import com.pelderio.smartvideophonev520.Recorder;
import com.pelderio.smartvideophonev520.constant.HK_PhonePara;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File accounts;
	private SignInServer server;
	private final Recorder h = new Recorder();

	@Before
	public void setUp() throws Exception {
		accounts = tmp.newFile();
		// One account line for the server, holding a name, a password and a reply text separated
		// by '#'.
		Files.write(accounts.toPath(), List.of("alice#secret#欢迎 alice"), StandardCharsets.UTF_8);
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) server.close();
	}

	private SignInServer start(String protocol) throws Exception {
		server = new SignInServer(protocol, 0, accounts);
		server.start();
		return server;
	}


	@Test
	public void xpLoginPassesReplyOnMatchAndMapsWrongPassword() throws Exception {
		start("xp");
		Thread t = new HK_XP_UserLogThread("127.0.0.1", server.getPort(), h, "alice#secret#860000000000001");
		t.start();
		// xp login: 1 at start, then 2 with the account's reply text on a match, then 6 at the
		// end.
		assertEquals(List.of("103/1", "103/2/欢迎 alice", "103/6"), h.after(t));
		// The server saw the request string exactly as passed to the thread.
		assertEquals("alice#secret#860000000000001", server.lastRequest);

		h.got.clear();
		t = new HK_XP_UserLogThread("127.0.0.1", server.getPort(), h, "alice#wrong");
		t.start();
		// A wrong password maps to 7.
		assertEquals(List.of("103/1", "103/7", "103/6"), h.after(t));
	}

	@Test
	public void wfLoginFallsBackToSecondServerWhenFirstIsDown() throws Exception {
		start("wf-login");
		HK_PhonePara.setM_bLogrun_flag(true); // the caller marks a login in progress
		// The first server is down and the second is up. The fallback succeeds with code 10
		// carrying "[0]" and the reply text, then 4 at the end.
		Thread t = new HK_WF_UserLogThread(h, "127.0.0.1", Recorder.downPort(), "127.0.0.1", server.getPort(), "alice#secret");
		t.start();
		assertEquals(List.of("101/1", "101/10/[0]欢迎 alice", "101/4"), h.after(t));

		h.got.clear();
		HK_PhonePara.setM_bLogrun_flag(true);
		// The first server is up and answers a wrong password, which gives 12, so the down second
		// server is never needed.
		t = new HK_WF_UserLogThread(h, "127.0.0.1", server.getPort(), "127.0.0.1", Recorder.downPort(), "alice#bad");
		t.start();
		assertEquals(List.of("101/1", "101/12", "101/4"), h.after(t));
	}

	@Test
	public void wfLoginWithBothServersDownReportsConnectFailure() throws Exception {
		Thread t = new HK_WF_UserLogThread(h, "127.0.0.1", Recorder.downPort(), "127.0.0.1", Recorder.downPort(), "alice#secret");
		t.start();
		// Both servers down gives 3 between start 1 and end 4.
		assertEquals(List.of("101/1", "101/3", "101/4"), h.after(t));
	}

	@Test
	public void wfLoginRejectsReplyLengthOutOfRange() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread fake = new Thread(() -> {
				try (Socket c = s.accept()) {
					c.getInputStream().read(new byte[64]);
					DataOutputStream out = new DataOutputStream(c.getOutputStream());
					// Reads the request, then sends a 4-byte head and a length field of 8 + 4096.
					// The thread must reject it and report 3, the same code as a failed connect.
					out.write(new byte[] { 1, 1, 1, 1 });
					out.writeInt(8 + 4096);
					out.flush();
				} catch (Exception e) {
					// the test fails on the codes
				}
			});
			fake.start();
			HK_PhonePara.setM_bLogrun_flag(true);
			Thread t = new HK_WF_UserLogThread(h, "127.0.0.1", s.getLocalPort(), "127.0.0.1", Recorder.downPort(), "alice#secret");
			t.start();
			assertEquals(List.of("101/1", "101/3", "101/4"), h.after(t));
		}
	}

	@Test
	public void wfRegistrationAddsNewUserAndRefusesKnownOne() throws Exception {
		start("wf-reg");
		Thread t = new HK_WF_UserRegThread(h, "127.0.0.1", server.getPort(), "127.0.0.1", Recorder.downPort(), (byte) 2, "bob#pw");
		t.start();
		// A new user gives 10 with "[9]" and the name, then 2 at the end; registering the same
		// name again gives 5 with 1.
		assertEquals(List.of("151/1", "151/10/[9]bob", "151/2"), h.after(t));

		h.got.clear();
		t = new HK_WF_UserRegThread(h, "127.0.0.1", server.getPort(), "127.0.0.1", Recorder.downPort(), (byte) 2, "bob#other");
		t.start();
		assertEquals(List.of("151/1", "151/5/1", "151/2"), h.after(t));
	}

	@Test
	public void xpRegistrationAddsNewUserAndRefusesKnownOne() throws Exception {
		start("xp");
		Thread t = new HK_XP_UserRegThread("127.0.0.1", server.getPort(), "carol#pw", h);
		t.start();
		// xp registration gives 5 for a new name and 6 with 114 for a name already in the file.
		assertEquals(List.of("20/1", "20/5", "20/2"), h.after(t));

		h.got.clear();
		t = new HK_XP_UserRegThread("127.0.0.1", server.getPort(), "alice#pw", h);
		t.start();
		assertEquals(List.of("20/1", "20/6/114", "20/2"), h.after(t));
	}
}
