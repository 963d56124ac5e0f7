/*
 * Runs the phone's update and web threads against local peers and checks what each run reports.
 * The peers are the UpdateServer from stubs, a hand-written ServerSocket that replies short or
 * truncated, and a JDK HttpServer for page fetches. The UpdateServer serves a temporary folder
 * holding a 300-byte 1.0.apk and a 20000-byte 1.2.apk. Each case starts one thread and compares
 * the exact list of code strings it expects with h.after(t), so the order of the codes counts as
 * much as their presence. Downloads are then compared byte for byte with the APK in the folder,
 * read back from PFYH on the shadowed external storage.
 */
package com.pelderio.smartvideophonev520.threads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.pelderio.smartvideophonev520.Recorder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndWebTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UpdateServer server;
	private final Recorder h = new Recorder();
	private final byte[] apk = new byte[20000];

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = tmp.newFolder();
		new Random(1).nextBytes(apk);
		Files.write(new File(folder, "1.0.apk").toPath(), new byte[300]);
		Files.write(new File(folder, "1.2.apk").toPath(), apk);
		server = new UpdateServer(0, folder);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}


	/**
	 * Where downloads are expected to land; for example, "1.2" gives the external storage
	 * directory plus /PFYH/1.2.apk.
	 */
	private static String apkPath(String version) {
		return Environment.getExternalStorageDirectory() + "/PFYH/" + version + ".apk";
	}

	@Test
	public void versionChecksReportNewerVersionOnly() throws Exception {
		// The newest file in the folder is 1.2, so a phone on 1.0 is expected to hear of it and a
		// phone on 1.2 to hear nothing.
		Thread t = new HK_GetLastInfoThread("127.0.0.1", server.getPort(), h, "1.0");
		t.start();
		assertEquals(List.of("15/1/40#1.2"), h.after(t));

		h.got.clear();
		t = new HK_GetLastInfoThread("127.0.0.1", server.getPort(), h, "1.2");
		t.start();
		assertEquals(List.of(), h.after(t));

		// a version that stops short until the read times out is not reported
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			t = new HK_GetLastInfoThread("127.0.0.1", s.getLocalPort(), h, "1.0");
			t.start();
			try (Socket c = s.accept()) {
				DataOutputStream out = new DataOutputStream(c.getOutputStream());
				// The leading int announces 11 but only 5 bytes follow (one byte and "1.2."). The
				// socket stays open through the assertion, so the thread can only end through its
				// read timeout.
				out.writeInt(11);
				out.write(40);
				out.write("1.2.".getBytes());
				out.flush();
				assertEquals(List.of(), h.after(t));
			}
		}

		t = new HK_GetSoftLastInfosThread("127.0.0.1", server.getPort(), h, "1.0");
		t.start();
		assertEquals(List.of("15/1/1#1.2"), h.after(t));

		h.got.clear();
		t = new HK_GetSoftLastInfosThread("127.0.0.1", server.getPort(), h, "1.2");
		t.start();
		assertEquals(List.of(), h.after(t)); // "201"
	}

	@Test
	public void downloadsWriteTheApkUnderStorage() throws Exception {
		Thread t = new HK_GetLastVesionThread("127.0.0.1", server.getPort(), h, "1.2");
		t.start();
		assertEquals(List.of("15/10", "15/11", "15/4/" + apkPath("1.2")), h.after(t));
		assertArrayEquals(apk, Files.readAllBytes(new File(apkPath("1.2")).toPath()));
		// Deleting the file makes the next check prove that HK_GetSoftLastFilesThread wrote it
		// again, rather than finding the file the first download left.
		new File(apkPath("1.2")).delete();

		h.got.clear();
		t = new HK_GetSoftLastFilesThread("127.0.0.1", server.getPort(), h, "1.2");
		t.start();
		assertEquals(List.of("15/10", "15/11", "15/4/" + apkPath("1.2")), h.after(t));
		assertArrayEquals(apk, Files.readAllBytes(new File(apkPath("1.2")).toPath()));

		h.got.clear();
		t = new HK_GetSoftLastFilesThread("127.0.0.1", server.getPort(), h, "9.9"); // "201"
		t.start();
		// A version the folder lacks gives the same codes as a truncated or unreachable download:
		// 15/12 between 15/10 and 15/11, and no path.
		assertEquals(List.of("15/10", "15/12", "15/11"), h.after(t));
	}

	@Test
	public void truncatedOrUnreachableDownloadFails() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// This peer reads one int-prefixed request and replies with an int of 5 and five bytes
			// (one byte and an int of 1000). It then reads five bytes back, sends only 500 bytes
			// and closes, so the body ends short of the 1000.
			Thread fake = new Thread(() -> {
				try (Socket c = s.accept()) {
					DataInputStream in = new DataInputStream(c.getInputStream());
					in.readFully(new byte[in.readInt()]);
					DataOutputStream out = new DataOutputStream(c.getOutputStream());
					out.writeInt(5);
					out.write(31);
					out.writeInt(1000);
					out.flush();
					in.readFully(new byte[5]);
					out.write(new byte[500]);
					out.flush();
				} catch (Exception e) {
					// the test fails on the codes
				}
			});
			fake.start();
			Thread t = new HK_GetLastVesionThread("127.0.0.1", s.getLocalPort(), h, "1.3");
			t.start();
			assertEquals(List.of("15/10", "15/12", "15/11"), h.after(t));
		}

		h.got.clear();
		// Recorder.downPort() is used wherever a case expects the connection to fail.
		Thread t = new HK_GetLastVesionThread("127.0.0.1", Recorder.downPort(), h, "1.2");
		t.start();
		assertEquals(List.of("15/10", "15/12", "15/11"), h.after(t));
	}

	@Test
	public void webFetchesReturnPageBodyOrNull() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/addr", x -> {
			// The echoed body carries Chinese text sent as UTF-8, so the expected strings also
			// check that the page is decoded as UTF-8.
			byte[] b = ("<addr>" + x.getRequestURI().getQuery() + " 长沙</addr>").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/addr?lng=112.9";
			Thread t = new HK_Web_URL_Thread(url, h);
			t.start();
			assertEquals(List.of("123/1", "123/3/<addr>lng=112.9 长沙</addr>", "123/2"), h.after(t));

			h.got.clear();
			t = new HK_GetPosAddrThread(url, h);
			t.start();
			assertEquals(List.of("131/1", "131/2/<addr>lng=112.9 长沙</addr>"), h.after(t));
		} finally {
			http.stop(0);
		}

		h.got.clear();
		// With no server to reach, 123/3 is expected without a body, still between 123/1 and
		// 123/2.
		Thread t = new HK_Web_URL_Thread("http://127.0.0.1:" + Recorder.downPort() + "/addr", h);
		t.start();
		assertEquals(List.of("123/1", "123/3", "123/2"), h.after(t));
	}
}
