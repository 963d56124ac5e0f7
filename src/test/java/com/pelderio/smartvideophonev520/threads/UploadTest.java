/*
 * Runs the phone's upload and storage threads against the MediaServer from stubs, which saves each
 * upload in a temporary folder as upload-N.dat. It also runs them against one-connection peers
 * scripted by media(), for answers that are refused, missing or malformed. Offline captures are
 * first written by storeOffline with an "HDTK" trailer holding the request head. They are then
 * handed to the offline upload threads in a list that those threads are expected to empty. Files
 * that were sent or dropped are expected to be deleted, and files whose upload got no answer are
 * expected to stay. The upload flags in HK_PhonePara are static and shared by every case, so each
 * run sets the one it needs to true before starting its thread.
 */
package com.pelderio.smartvideophonev520.threads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelderio.smartvideophonev520.Recorder;
import com.pelderio.smartvideophonev520.constant.HK_PhonePara;
import com.pelderio.smartvideophonev520.utils.HK_File_util;
import com.pelderio.smartvideophonev520.utils.HK_Message_XP_Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.FutureTask;

import stubs.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MediaServer server;
	private File saved;
	private final Recorder h = new Recorder();
	private final HK_File_util files = HK_File_util.getInstance();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new MediaServer is made per case, so saved(k) reads the k-th upload of that case
		// (upload-1.dat, upload-2.dat and so on).
		saved = tmp.newFolder();
		server = new MediaServer(0, saved);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/**
	 * A fixed seed gives the same n bytes on every run, and distinct seeds keep the payloads
	 * within one case apart.
	 */
	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	private byte[] saved(int k) throws Exception {
		return Files.readAllBytes(new File(saved, "upload-" + k + ".dat").toPath());
	}

	/** Stores data with its trailer ("HDTK" and the request head) as the app stores offline captures. */
	private String storeOffline(String name, byte[] data, byte[] head) throws Exception {
		String path = files.mCreateVideoFile(name);
		// The trailer is the 4 bytes of "HDTK" followed by the head; for example, a 30-byte head
		// gives a 34-byte trailer.
		byte[] trailer = new byte[4 + head.length];
		System.arraycopy("HDTK".getBytes(), 0, trailer, 0, 4);
		System.arraycopy(head, 0, trailer, 4, head.length);
		Thread t = new HK_StoreOfflineFileThread(data, trailer, path, h);
		t.start();
		assertEquals(List.of("112/1", "112/5", "112/2"), h.after(t));
		h.got.clear();
		return path;
	}

	private static byte[] xp(int state) {
		// Eight bytes in the answer layout that MediaServer uses: '@', the digits 0003, type 'n',
		// function 1 and the given state. The count 0003 leaves 3 - 3 = 0 request bytes to follow,
		// as media() and MediaServer parse it.
		return new byte[] { '@', '0', '0', '0', '3', 'n', 1, (byte) state };
	}

	/**
	 * One connection as a test scripts it: takes the XP head and request, answers first (nothing if
	 * null) and, once body bytes are in, last (nothing if null). It hands on the bytes taken after
	 * the request until the phone closed the connection, or -1 if the phone still holds it 20 s on.
	 */
	private static FutureTask<Integer> media(ServerSocket ss, byte[] first, int body, byte[] last) {
		FutureTask<Integer> f = new FutureTask<Integer>(() -> {
			try (Socket c = ss.accept()) {
				// Twenty seconds bounds every read. A phone that neither sends nor closes in that
				// time makes the task return -1 instead of blocking the test.
				c.setSoTimeout(20000);
				DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
				byte[] head = new byte[8];
				in.readFully(head);
				// The four digits after '@' count type, function, state and request together, so 3
				// is taken off; for example, a head of "@0025" is followed by 22 request bytes.
				in.readFully(new byte[Integer.parseInt(new String(head, 1, 4)) - 3]);
				OutputStream out = c.getOutputStream();
				// The first answer goes out right after the request, before any body byte is read.
				if (first != null) out.write(first);
				int got = 0;
				try {
					while (in.read() != -1) {
						// last is written once, when exactly body bytes have come in. Bytes after
						// that are still counted, so the result also shows whether the phone sent
						// more than the body.
						if (++got == body && last != null) out.write(last);
					}
				} catch (SocketTimeoutException e) {
					return -1;
				}
				return got;
			}
		});
		new Thread(f).start();
		return f;
	}

	@Test
	public void photoUploadIsSavedWhole() throws Exception {
		byte[] photo = bytes(30000, 1);
		Thread t = new HK_UploadPhotoThread("127.0.0.1", server.getPort(), photo,
				HK_Message_XP_Util.getInstance().mUpRealFile("860000000000001#photo#" + photo.length), h);
		t.start();
		// The photo length is the last '#' field given to mUpRealFile. Where it ends the request,
		// MediaServer takes exactly that many bytes and answers in state 7, and the saved file
		// must equal the photo with nothing around it.
		assertEquals(List.of("125/1", "125/5/30000 bytes", "125/2"), h.after(t));
		assertArrayEquals(photo, saved(1));

		// the phone closes the connection once the upload is answered
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The peer answers the head in state 2, and in state 7 after 1000 body bytes. A result
			// of 1000 means the phone sent the body alone and then closed, while -1 would mean it
			// held the connection past 20 s.
			FutureTask<Integer> s = media(ss, xp(2), 1000, xp(7));
			t = new HK_UploadPhotoThread("127.0.0.1", ss.getLocalPort(), bytes(1000, 12),
					HK_Message_XP_Util.getInstance().mUpRealFile("dev#photo#1000"), h);
			t.start();
			assertEquals(1000, (int) s.get());
		}
	}

	@Test
	public void photoUploadToUnreachableServer() throws Exception {
		Thread t = new HK_UploadPhotoThread("127.0.0.1", Recorder.downPort(), bytes(10, 2),
				HK_Message_XP_Util.getInstance().mUpRealFile("dev#photo#10"), h);
		t.start();
		// Without a server, 125/3 is expected after 125/2, whereas on success 125/5 comes before
		// it.
		assertEquals(List.of("125/1", "125/2", "125/3/10 bytes"), h.after(t));
	}

	@Test
	public void videoFramesReachServerUntilStop() throws Exception {
		HK_UploadVideoThread t = new HK_UploadVideoThread();
		t.mSetPara("127.0.0.1", server.getPort(), HK_Message_XP_Util.getInstance().mUpILBCRealVideo("860000000000001#video"), h);
		t.start();
		// Frames go out only once 317/3 has been reported. mWriteVideoData can refuse a frame, and
		// the loop retries every 10 ms, so all 20 frames of 500 bytes (10000 bytes) are sent.
		Recorder.await(() -> h.got.contains("317/3"));
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (int i = 0; i < 20; i++) {
			byte[] frame = bytes(500, 10 + i);
			while (!t.mWriteVideoData(frame)) Thread.sleep(10);
			sent.write(frame);
			Thread.sleep(20);
		}
		Thread.sleep(300);
		t.mStopThread();
		assertEquals(List.of("317/1", "317/3", "317/4", "317/2"), h.after(t));
		// The last '#' field, "video", is not a number, so MediaServer reads until the phone
		// closes and writes upload-1.dat only then, which is why the wait follows the stop.
		Recorder.await(() -> new File(saved, "upload-1.dat").exists());
		assertArrayEquals(sent.toByteArray(), saved(1));

		// a connection whose answer is no XP head is closed before the next connect
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The answer starts with '#' instead of '@'. A result of 0 means the phone sent
			// nothing after its request and closed within the 20 s.
			FutureTask<Integer> s = media(ss, "#0003n12".getBytes(), 0, null);
			t = new HK_UploadVideoThread();
			t.mSetPara("127.0.0.1", ss.getLocalPort(), HK_Message_XP_Util.getInstance().mUpILBCRealVideo("dev#video"), h);
			t.start();
			assertEquals(0, (int) s.get());
			t.mStopThread();
			// The bounded join keeps a thread that does not stop from hanging the case.
			t.join(30000);
		}
	}

	@Test
	public void offlinePhotosAreSentAndDeletedAndBadFilesDropped() throws Exception {
		byte[] a = bytes(25000, 3), b = bytes(1000, 4);
		String fa = storeOffline("a.jpg", a, HK_Message_XP_Util.getInstance().mUpOffFile("dev#a#" + a.length));
		String fb = storeOffline("b.jpg", b, HK_Message_XP_Util.getInstance().mUpOffFile("dev#b#" + b.length));
		File unmarked = tmp.newFile("unmarked.jpg");
		Files.write(unmarked.toPath(), bytes(500, 5));
		File tiny = tmp.newFile("tiny.jpg");
		Files.write(tiny.toPath(), bytes(100, 6));
		// Only fa and fb carry a trailer. All four files are expected to be deleted, but only a
		// and b to reach the server, as upload-1 and upload-2, with no upload-3.
		List<String> list = new ArrayList<String>(List.of(unmarked.getPath(), fa, tiny.getPath(), fb));

		HK_PhonePara.m_bUploadPhoto = true;
		Thread t = new HK_offPhotoUpThread("127.0.0.1", server.getPort(), h, list);
		t.start();
		List<String> got = h.after(t);
		assertEquals("130/1", got.get(0));
		assertTrue(got.contains("130/3/25") && got.contains("130/3/75"));
		assertEquals(List.of("130/4", "130/2"), got.subList(got.size() - 2, got.size()));
		// The saved bodies equal the bare data, so the trailer that storeOffline wrote is not part
		// of what is sent.
		assertArrayEquals(a, saved(1));
		assertArrayEquals(b, saved(2));
		assertFalse(new File(saved, "upload-3.dat").exists());
		assertTrue(list.isEmpty());
		assertFalse(new File(fa).exists() || unmarked.exists() || tiny.exists());
	}

	@Test
	public void offlinePhotoRefusedOrUnreachableIsKept() throws Exception {
		byte[] a = bytes(5000, 7);
		String fa = storeOffline("a.jpg", a, HK_Message_XP_Util.getInstance().mUpOffFile("dev#a#" + a.length));
		List<String> list = new ArrayList<String>(List.of(fa));
		// In state 5, MediaServer answers the head and returns without reading a body, so nothing
		// is saved; the file and its list entry are expected to stay.
		server.headState = 5;
		HK_PhonePara.m_bUploadPhoto = true;
		Thread t = new HK_offPhotoUpThread("127.0.0.1", server.getPort(), h, list);
		t.start();
		assertEquals(List.of("130/1", "130/5", "130/2"), h.after(t));
		assertTrue(new File(fa).exists());
		assertEquals(1, list.size());

		h.got.clear();
		HK_PhonePara.m_bUploadPhoto = true;
		t = new HK_offPhotoUpThread("127.0.0.1", Recorder.downPort(), h, list);
		t.start();
		assertEquals(List.of("130/1", "130/5", "130/2"), h.after(t));
		assertTrue(new File(fa).exists());
	}

	@Test
	public void offlineUploadsWithoutAnAnswerInTimeKeepTheirFiles() throws Exception {
		byte[] a = bytes(5000, 13), v = bytes(6000, 14);
		String fa = storeOffline("a.jpg", a, HK_Message_XP_Util.getInstance().mUpOffFile("dev#a#" + a.length));
		String fv = storeOffline("v.264", v, HK_Message_XP_Util.getInstance().mUpOffVideo("dev#v#" + v.length));
		Recorder hv = new Recorder();
		// A backlog of 1 suffices because each round's media() task accepts one connection per
		// socket, and both sockets serve both rounds.
		try (ServerSocket sp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				ServerSocket sv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// no answer to the head: no body is sent; then no answer to the body
			for (boolean toHead : new boolean[] { true, false }) {
				// In the first round first is null, so no head is answered and each peer is
				// expected to count 0 body bytes. In the second round the head gets state 2 but no
				// state-7 answer follows the body, and each peer counts exactly the file length
				// before the phone closes.
				FutureTask<Integer> p = media(sp, toHead ? null : xp(2), a.length, null);
				FutureTask<Integer> q = media(sv, toHead ? null : xp(2), v.length, null);
				HK_PhonePara.m_bUploadPhoto = true;
				HK_PhonePara.m_bUploadVideo = true;
				Thread tp = new HK_offPhotoUpThread("127.0.0.1", sp.getLocalPort(), h, new ArrayList<String>(List.of(fa)));
				Thread tv = new HK_offVideoUpThread("127.0.0.1", sv.getLocalPort(), hv, new ArrayList<String>(List.of(fv)));
				tp.start();
				tv.start();
				assertEquals(toHead ? 0 : a.length, (int) p.get());
				assertEquals(toHead ? 0 : v.length, (int) q.get());
				List<String> got = h.after(tp), gotv = hv.after(tv);
				assertEquals(List.of("130/5", "130/2"), got.subList(got.size() - 2, got.size()));
				assertEquals(List.of("131/4", "131/2"), gotv.subList(gotv.size() - 2, gotv.size()));
				assertTrue(new File(fa).exists() && new File(fv).exists());
				h.got.clear();
				hv.got.clear();
			}
		}
	}

	@Test
	public void offlineVideosAreSentWithProgress() throws Exception {
		byte[] v = bytes(40000, 8);
		String fv = storeOffline("v.264", v, HK_Message_XP_Util.getInstance().mUpOffVideo("dev#v#" + v.length));
		File unmarked = tmp.newFile("unmarked.264");
		Files.write(unmarked.toPath(), bytes(800, 9));
		// Only the stored capture is expected here; unmarked.264 lives in the temporary folder,
		// not under storage.
		assertEquals(List.of(fv), files.mGetMp4FileList());
		List<String> list = new ArrayList<String>(List.of(unmarked.getPath(), fv));

		HK_PhonePara.m_bUploadVideo = true;
		Thread t = new HK_offVideoUpThread("127.0.0.1", server.getPort(), h, list);
		t.start();
		List<String> got = h.after(t);
		assertEquals("131/1", got.get(0));
		assertTrue(got.contains("131/5/100"));
		assertEquals(List.of("131/6", "131/2"), got.subList(got.size() - 2, got.size()));
		assertArrayEquals(v, saved(1));
		assertFalse(new File(fv).exists() || unmarked.exists());
	}

	@Test
	public void capturedFileIsStoredOnMountedStorageOnly() throws Exception {
		byte[] photo = bytes(3000, 11);
		String path = files.mCreatePicFile("p.jpg");
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/PFYH/Pic/"));
		Thread t = new HK_StoreFileThread(path, photo, h);
		t.start();
		assertEquals(List.of("10/1", "10/2", "10/5"), h.after(t));
		assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
		assertEquals(List.of(path), files.mGetJPGFileList());

		h.got.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(files.mCreatePicFile("q.jpg"));
		assertTrue(files.mGetJPGFileList().isEmpty());
		// Once storage is unmounted, mCreatePicFile gives null, so the thread is started with a
		// null path and is expected to report 10/4 where a stored file gives 10/2.
		t = new HK_StoreFileThread(files.mCreatePicFile("q.jpg"), photo, h);
		t.start();
		assertEquals(List.of("10/1", "10/4", "10/5"), h.after(t));
	}
}
