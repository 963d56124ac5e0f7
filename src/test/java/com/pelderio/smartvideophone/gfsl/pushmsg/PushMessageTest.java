/*
 * Robolectric tests of the push-message feature from end to end. The boot broadcast starts the
 * service against a PushServer on a free port, messages reach the database and a notification, and
 * the screens list, open, mark and delete them. startServer writes the message lines and points
 * the settings at the server, and boot plays the system's part. store puts messages straight into
 * the database, and touch sends raw touch events. frame and acceptRequest speak the reply protocol
 * by hand to drive the receive thread directly.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelderio.smartvideophone.gfsl.R;
import com.pelderio.smartvideophonev520.Recorder;
import com.pelderio.smartvideophonev520.utils.HK_SP_Base_Util;
import com.pelderio.smartvideophonev520.zListView.HK_zList_SwipeItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final HK_PushMessageDB db = new HK_PushMessageDB(app);
	private PushServer server;
	private ServiceController<HK_PushMessageService> service;
	private File messages;

	@After
	public void tearDown() throws Exception {
		if (service != null) service.destroy();
		if (server != null) server.close();
	}

	private void startServer(int chunk, String... lines) throws Exception {
		messages = tmp.newFile();
		// A temporary file per test, so lines appended in one test don't reach another.
		Files.write(messages.toPath(), List.of(lines), StandardCharsets.UTF_8);
		server = new PushServer(0, messages, chunk);
		server.start();
		HK_SP_Base_Util sp = new HK_SP_Base_Util(app);
		sp.mStoreStringValue("SERVICE_IP", "127.0.0.1");
		// The service reads SERVICE_IP and SERVICE_PORT from these settings, so it connects to
		// this server instead of its default.
		sp.mStoreIntValue("SERVICE_PORT", server.getPort());
	}

	/** The host's part: BOOT_COMPLETED to the manifest's receiver, then the service it starts. */
	private void boot() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		// A fixed device id, so the id the server records can be asserted.
		shadowOf(tm).setDeviceId("860000000000001");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Fails here if the boot receiver started no service, or a different one.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HK_PushMessageService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(HK_PushMessageService.class, started).create().startCommand(0, 1);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and coordinates are in v's own space, since the
		// event goes straight to v's dispatchTouchEvent.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private HK_PushMessage store(String com, String tag, String url) {
		HK_PushMessage m = new HK_PushMessage();
		m.setMsgcom(com);
		m.setMsgtag(tag);
		m.setUrl(url);
		m.setDate("2026-12-15 10:00:00");
		db.addPushMessage(m);
		// Read back from the database, so the test gets the row with its assigned sequence.
		return db.getLastPushMessage();
	}

	@Test
	public void bootReceivesSplitMessagesStoresThemUnreadAndNotifies() throws Exception {
		// A chunk of 5 makes the server send each message in several small writes, so the
		// receiving side has to join the pieces.
		startServer(5, "汉德系统#1#系统升级通知，请及时更新", "交警支队#2#路况提醒");
		boot();
		Recorder.await(() -> db.getPushMessage().size() == 2);

		List<HK_PushMessage> stored = db.getPushMessage();
		// The list comes newest first: the second line was given sequence 2 and sits at index 0.
		assertEquals(2, stored.get(0).getSeque());
		assertEquals("交警支队", stored.get(0).getMsgcom());
		assertEquals("系统升级通知，请及时更新", stored.get(1).getMsgtag());
		assertEquals("0", stored.get(1).getMsgstatus());
		assertEquals("860000000000001", server.lastPhoneId);

		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2131099648);
		assertEquals("交警支队", shadowOf(n).getContentTitle().toString());
		assertEquals("路况提醒", shadowOf(n).getContentText().toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(R.drawable.notify_icon, n.icon);
		assertEquals(8, n.vibrate.length);
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HK_PushMessageComUI.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));

		// the tap opens the launcher, which clears the notification
		Robolectric.buildActivity(HK_PushMessageComUI.class, tap).setup();
		assertNull(shadowOf(nm).getNotification(2131099648));
	}

	@Test
	public void messageWithOtherThanFourFieldsIsDropped() throws Exception {
		// Of these three lines, only the last splits into three '#' fields; the others must never
		// be stored.
		startServer(1024, "汉德系统#1", "交警支队#2#路况#多余", "汉德系统#1#升级");
		boot();
		Recorder.await(() -> db.getPushMessage().size() == 1);
		// Waits past the first store and then runs pending main-thread work, so a late store of a
		// dropped line would show in the count check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, db.getPushMessage().size());
		// Sequence 3 shows the dropped lines still took sequences 1 and 2.
		assertEquals(3, db.getLastPushMessage().getSeque());
	}

	/** A reply frame: type 2, sign, sequence, state 0, length, then the GB2312 body. */
	private static byte[] frame(int sign, int seque, String body) throws IOException {
		// One Chinese character is 2 bytes in GB2312, so frame(0, 1, "旧") is a 9-byte head plus 2
		// bytes, 11 in all.
		byte[] b = body.getBytes("GB2312");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(2);
		out.write(sign);
		out.writeInt(seque);
		out.write(0);
		out.writeShort(b.length);
		out.write(b);
		return bytes.toByteArray();
	}

	private static Socket acceptRequest(ServerSocket ss) throws IOException {
		Socket s = ss.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[9];
		in.readFully(head);
		// Reads the thread's request: a 9-byte head whose last two bytes give the body length. For
		// example, 0x00 0x14 means a 20-byte body, which is read and thrown away.
		in.readFully(new byte[((head[7] & 0xff) << 8) | (head[8] & 0xff)]);
		return s;
	}

	@Test
	public void headOverTwoReadsIsKeptAndDroppedConnectionsFragmentIsNotPrepended() throws Exception {
		// Backlog 1 on loopback. The 40 s accept timeout outlasts the roughly 23 s wait before the
		// thread reconnects.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ss.setSoTimeout(40000);
			Recorder r = new Recorder();
			// The thread runs on its own, with no service or database, and r collects what it
			// passes on in r.got.
			HK_GetPushMessageThread t = new HK_GetPushMessageThread("127.0.0.1", ss.getLocalPort(), "860000000000001", r, 0);
			t.start();
			try {
				// the first part of a message, then the connection drops
				try (Socket s = acceptRequest(ss)) {
					s.getOutputStream().write(frame(0, 1, "旧"));
				}
				// after the reconnect wait (about 23 s) a whole message, its head in two pieces
				try (Socket s = acceptRequest(ss)) {
					byte[] f = frame(1, 2, "汉德系统#1#新");
					// Sending 4 of the 9 head bytes, pausing 300 ms, then sending the rest makes
					// the head arrive in two reads.
					s.getOutputStream().write(f, 0, 4);
					s.getOutputStream().flush();
					Thread.sleep(300);
					s.getOutputStream().write(f, 4, f.length - 4);
					Recorder.await(() -> !r.got.isEmpty());
				}
			} finally {
				t.mStopPushMessageThread();
			}
			// Only the second frame's body may appear. A leftover "旧" from the dropped connection
			// would show in front of it.
			assertEquals("200/1/2#汉德系统#1#新", r.got.get(0));
		}
	}

	@Test
	public void reconnectAsksFromLastStoredSequence() throws Exception {
		startServer(1024, "汉德系统#1#一", "汉德系统#1#二");
		boot();
		Recorder.await(() -> db.getPushMessage().size() == 2);
		// Ends the first service, so the second boot starts over and has to reconnect.
		service.destroy();
		Files.write(messages.toPath(), List.of("交警支队#2#三"), StandardCharsets.UTF_8, StandardOpenOption.APPEND);

		boot();
		// The new connection must ask from sequence 2, the last one stored, and fetch only the
		// appended line.
		Recorder.await(() -> server.lastRequestedSeque == 2 && db.getPushMessage().size() == 3);
		assertEquals("三", db.getPushMessage().get(0).getMsgtag());
	}

	@Test
	public void systemListShowsBadgesOpensSystemAndSwipeDeletes() throws Exception {
		store("汉德系统", "a", "");
		store("交警支队", "b", "");
		store("交警支队", "c", "");
		store("其他平台", "d", "");
		ActivityController<HK_PushMessageComUI> c = Robolectric.buildActivity(HK_PushMessageComUI.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		HK_PushMessageView list = c.get().findViewById(R.id.comListView);
		ListAdapter adapter = list.getAdapter();
		assertEquals(4, adapter.getCount()); // header and three systems

		// Child 0 is the header, so rows start at child 1. The badge counts the two unread
		// messages of that system.
		View police = list.getChildAt(2);
		assertEquals("交警支队", ((TextView) police.findViewById(R.id.com_name)).getText().toString());
		assertEquals("2", ((TextView) police.findViewById(R.id.num)).getText().toString());
		assertEquals(R.drawable.org_1, shadowOf(((ImageView) police.findViewById(R.id.msgimg)).getDrawable()).getCreatedFromResId());
		View other = list.getChildAt(1);
		assertEquals(R.drawable.org_flag, shadowOf(((ImageView) other.findViewById(R.id.msgimg)).getDrawable()).getCreatedFromResId());
		View sys = list.getChildAt(3);
		assertEquals(R.drawable.org_hk, shadowOf(((ImageView) sys.findViewById(R.id.msgimg)).getDrawable()).getCreatedFromResId());

		// a tap on a closed row opens that system's messages
		HK_zList_SwipeItem row = police.findViewById(R.id.swipe);
		// Down and up at the same point never pass the touch slop, so the row treats this as a tap
		// on a closed row.
		touch(row, MotionEvent.ACTION_DOWN, 100, 10);
		touch(row, MotionEvent.ACTION_UP, 100, 10);
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(HK_PushMessageListUI.class.getName(), opened.getComponent().getClassName());
		assertEquals("交警支队", opened.getStringExtra("MSG_COM_NAME"));

		// swiping the row open and tapping its delete part deletes all of that system's messages
		int w = row.getWidth();
		// Starts 20 px from the right edge and moves 200 px left. This passes the slop and drags
		// the surface left by up to the delete part's width. On release the row opens if more than
		// half of that part was uncovered.
		touch(row, MotionEvent.ACTION_DOWN, w - 20, 10);
		touch(row, MotionEvent.ACTION_MOVE, w - 120, 12);
		touch(row, MotionEvent.ACTION_MOVE, w - 220, 12);
		touch(row, MotionEvent.ACTION_UP, w - 220, 12);
		assertTrue(row.isOpen());
		// 10 px from the right edge lands on the uncovered delete part, and an open row lets that
		// part handle the gesture itself.
		touch(row, MotionEvent.ACTION_DOWN, w - 10, 10);
		touch(row, MotionEvent.ACTION_UP, w - 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
		Recorder.await(() -> db.getMessageByCom("交警支队").isEmpty());
		assertEquals(2, db.getPushMessage().size());
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(row.isOpen());
	}

	@Test
	public void messageListNewestFirstMarkedReadRefreshesAndLongPressDeletes() throws Exception {
		store("交警支队", "旧", "");
		store("交警支队", "新", "");
		store("汉德系统", "别的", "");
		Intent i = new Intent(app, HK_PushMessageListUI.class).putExtra("MSG_COM_NAME", "交警支队");
		ActivityController<HK_PushMessageListUI> c = Robolectric.buildActivity(HK_PushMessageListUI.class, i).setup();
		HK_PushMessageView list = c.get().findViewById(R.id.publicmsg_list_view);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新", ((HK_PushMessage) list.getAdapter().getItem(1)).getMsgtag());
		// Opening the list marks that system's messages read in the background, so the count is
		// waited for. The other system keeps its one unread message.
		Recorder.await(() -> db.mGetNoReadMessageNum("交警支队") == 0);
		assertEquals(1, db.mGetNoReadMessageNum("汉德系统"));

		// pulling the list down and letting go reloads it
		store("交警支队", "更新", "");
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		// Finger moves of 90 px and 150 px grow the header by 50 px and 83 px, 133 in all. That is
		// past the 60 px needed, so the release triggers a reload.
		touch(list, MotionEvent.ACTION_MOVE, 50, 100);
		touch(list, MotionEvent.ACTION_MOVE, 50, 250);
		touch(list, MotionEvent.ACTION_UP, 50, 250);
		Recorder.await(() -> list.getAdapter().getCount() == 4);
		assertEquals("更新", ((HK_PushMessage) list.getAdapter().getItem(1)).getMsgtag());

		// a long press is consumed (no click on release) and offers the dialog whose delete button deletes the message
		View row = list.getChildAt(2);
		assertEquals("新", ((TextView) row.findViewById(0x7f090011)).getText().toString());
		assertTrue(row.findViewById(0x7f090011).performLongClick());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(0x7f09000f).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals(2, db.getMessageByCom("交警支队").size());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void tapInListOpensDetailsLoadingThatMessagesUrlOrDetailsClosesWithoutId() {
		store("汉德系统", "a", "http://localhost/a.html");
		store("汉德系统", "b", "http://localhost/b.html");
		Intent i = new Intent(app, HK_PushMessageListUI.class).putExtra("MSG_COM_NAME", "汉德系统");
		HK_PushMessageListUI listUI = Robolectric.buildActivity(HK_PushMessageListUI.class, i).setup().get();
		HK_PushMessageView list = listUI.findViewById(R.id.publicmsg_list_view);
		assertEquals("b", ((TextView) list.getChildAt(1).findViewById(0x7f090011)).getText().toString());
		// Position 1 is the newest message, b, whose url the detail screen must load.
		list.getChildAt(1).findViewById(0x7f090011).performClick();
		Intent open = shadowOf(listUI).getNextStartedActivity();
		assertEquals(HK_PushMessageDetailsUI.class.getName(), open.getComponent().getClassName());
		HK_PushMessageDetailsUI ui = Robolectric.buildActivity(HK_PushMessageDetailsUI.class, open).setup().get();
		WebView wv = ui.findViewById(R.id.wv);
		assertEquals("http://localhost/b.html", shadowOf(wv).getLastLoadedUrl());

		// Built from an intent with no extras, so the screen shows the failure toast and finishes.
		HK_PushMessageDetailsUI none = Robolectric.buildActivity(HK_PushMessageDetailsUI.class,
				new Intent(app, HK_PushMessageDetailsUI.class)).setup().get();
		assertEquals("参数获取失败", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
