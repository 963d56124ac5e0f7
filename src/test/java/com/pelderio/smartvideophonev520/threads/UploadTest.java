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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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
		saved = tmp.newFolder();
		server = new MediaServer(0, saved);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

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
		byte[] trailer = new byte[4 + head.length];
		System.arraycopy("HDTK".getBytes(), 0, trailer, 0, 4);
		System.arraycopy(head, 0, trailer, 4, head.length);
		Thread t = new HK_StoreOfflineFileThread(data, trailer, path, h);
		t.start();
		assertEquals(List.of("112/1", "112/5", "112/2"), h.after(t));
		h.got.clear();
		return path;
	}


	@Test
	public void photoUploadIsSavedWhole() throws Exception {
		byte[] photo = bytes(30000, 1);
		Thread t = new HK_UploadPhotoThread("127.0.0.1", server.getPort(), photo,
				HK_Message_XP_Util.getInstance().mUpRealFile("860000000000001#photo#" + photo.length), h);
		t.start();
		assertEquals(List.of("125/1", "125/5/30000 bytes", "125/2"), h.after(t));
		assertArrayEquals(photo, saved(1));
	}

	@Test
	public void photoUploadToUnreachableServer() throws Exception {
		Thread t = new HK_UploadPhotoThread("127.0.0.1", Recorder.downPort(), bytes(10, 2),
				HK_Message_XP_Util.getInstance().mUpRealFile("dev#photo#10"), h);
		t.start();
		assertEquals(List.of("125/1", "125/2", "125/3/10 bytes"), h.after(t));
	}

	@Test
	public void videoFramesReachServerUntilStop() throws Exception {
		HK_UploadVideoThread t = new HK_UploadVideoThread();
		t.mSetPara("127.0.0.1", server.getPort(), HK_Message_XP_Util.getInstance().mUpILBCRealVideo("860000000000001#video"), h);
		t.start();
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
		Recorder.await(() -> new File(saved, "upload-1.dat").exists());
		assertArrayEquals(sent.toByteArray(), saved(1));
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
		List<String> list = new ArrayList<String>(List.of(unmarked.getPath(), fa, tiny.getPath(), fb));

		HK_PhonePara.m_bUploadPhoto = true;
		Thread t = new HK_offPhotoUpThread("127.0.0.1", server.getPort(), h, list);
		t.start();
		List<String> got = h.after(t);
		assertEquals("130/1", got.get(0));
		assertTrue(got.contains("130/3/25") && got.contains("130/3/75"));
		assertEquals(List.of("130/4", "130/2"), got.subList(got.size() - 2, got.size()));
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
	public void offlineVideosAreSentWithProgress() throws Exception {
		byte[] v = bytes(40000, 8);
		String fv = storeOffline("v.264", v, HK_Message_XP_Util.getInstance().mUpOffVideo("dev#v#" + v.length));
		File unmarked = tmp.newFile("unmarked.264");
		Files.write(unmarked.toPath(), bytes(800, 9));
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
		t = new HK_StoreFileThread(files.mCreatePicFile("q.jpg"), photo, h);
		t.start();
		assertEquals(List.of("10/1", "10/4", "10/5"), h.after(t));
	}
}
