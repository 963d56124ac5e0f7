/*
 * Checks the phone's settings helpers and its file and log helpers on the Robolectric application.
 * HK_SP_Log_Util, HK_StoreSP_Util and HK_SP_Base_Util read and write one settings file, while
 * HK_SP_Config_Util keeps its own. The HK_LOG daily log and the HK_File_util folders are written
 * only while external storage is mounted.
 */
package com.pelderio.smartvideophonev520.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pelderio.smartvideophonev520.constant.HK_PhonePara;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsFilesAndLogTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// HK_LOG is one instance from getInstance() that every case shares, so the log is closed
		// after each case.
		HK_LOG.getInstance().mCloseLog();
	}

	@Test
	public void settingsAreKeptAndReadBack() {
		HK_SP_Log_Util log = new HK_SP_Log_Util(app);
		log.mStoreUserName("alice");
		log.mStoreMsgPort(9000);
		log.mStoreDownPhotoP(9100);
		log.mStoreDownAudioP(9200);
		assertEquals("alice", log.mGetUserName());
		assertEquals(9100, log.mGetDownPhotoP());
		assertEquals(9200, log.mGetDownAudioP());
		assertTrue(log.mGetFirstLogin());

		// HK_StoreSP_Util and HK_SP_Base_Util read the same "STORE_INFO" file
		HK_StoreSP_Util store = new HK_StoreSP_Util(app);
		// Before any setWebServerPort, the value read back equals HK_PhonePara.m_webPort, which
		// therefore serves as the default.
		assertEquals(HK_PhonePara.m_webPort, store.getWebServerPort());
		store.setWebServerPort(8181);
		HK_SP_Base_Util base = new HK_SP_Base_Util(app);
		assertEquals(8181, base.mGetIntValue("WEB_PORT", 0));
		// MSG_PORT was stored through HK_SP_Log_Util, so that class writes the shared file as
		// well.
		assertEquals(9000, base.mGetIntValue("MSG_PORT", 0));

		// video settings keep a file of their own
		HK_SP_Config_Util config = new HK_SP_Config_Util(app);
		config.setServerIP("127.0.0.1");
		config.setUserName("bob", 2);
		assertEquals("127.0.0.1", config.getServerIP(""));
		assertEquals("bob", config.getUserName(2));
		assertEquals("", base.mGetStringValue("SERVER_IP", ""));
	}

	@Test
	public void dailyLogIsWrittenOnMountedStorageWhenLoggingIsOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file name is the current date as yyyyMMdd in the default locale followed by log.txt,
		// under PFYH.
		File daily = new File(Environment.getExternalStorageDirectory(), "PFYH/"
				+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + "log.txt");
		HK_LOG.getInstance().mLogInfo("Tag", "off");
		// While the log flag is unset, logging is expected to create no file.
		assertFalse(daily.exists());

		HK_LOG.getInstance().mSetLogFlag(true);
		HK_LOG.getInstance().mLogInfo("Tag", "第一行");
		HK_LOG.getInstance().mLogError("Tag", "坏了");
		String text = new String(Files.readAllBytes(daily.toPath()));
		// Lines are expected to end in " : Tag--" plus the message and a CRLF; errors get "Error:"
		// before the message.
		assertTrue(text, text.contains(" : Tag--第一行\r\n"));
		assertTrue(text, text.contains(" : Tag--Error:坏了\r\n"));

		String folder = HK_File_util.getInstance().mGetFileFolder("RevFile");
		assertTrue(new File(folder).isDirectory());
		HK_File_util.getInstance().mAppendFile(HK_File_util.getInstance().mGetTxtFileName("note"), "一");
		assertEquals(1, HK_File_util.getInstance().mGetTXTFileList().size());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the file helpers fail: mLogInfo and mWriteFile give false, and
		// mGetFileFolder gives null.
		assertFalse(HK_File_util.getInstance().mLogInfo("unmounted"));
		assertFalse(HK_File_util.getInstance().mWriteFile("x.bin", new byte[] { 1 }, 1));
		assertEquals(null, HK_File_util.getInstance().mGetFileFolder("RevFile"));
	}
}
