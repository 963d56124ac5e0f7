/*
 * Covers small app components under Robolectric on one Activity: the elapsed-time thread, the
 * location helper, the custom dialog, and the push-message adapter with its swipe rows. The
 * components post their work to the main looper, so the tests pump it by hand with idle, or with
 * idleFor where time must pass. Static singletons such as HK_NetGPS.instance are cleared before
 * use, so a test starts from a new object.
 */
package com.pelderio.smartvideophonev520;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessage;
import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessageDB;
import com.pelderio.smartvideophonev520.threads.HK_TimeTickThread;
import com.pelderio.smartvideophonev520.utils.HK_NetGPS;
import com.pelderio.smartvideophonev520.views.CustomDialog;
import com.pelderio.smartvideophonev520.zListView.HK_PushMessageComAdapter;
import com.pelderio.smartvideophonev520.zListView.HK_zList_SwipeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit builds a new test object for every test method, so each test gets a fresh Activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void timeTickReportsElapsedTime() throws Exception {
		Recorder h = new Recorder();
		// A static run flag: it is set before start, and clearing it ends the thread.
		HK_TimeTickThread.m_bRunFlag = true;
		HK_TimeTickThread t = new HK_TimeTickThread(h);
		t.start();
		// Ticks arrive as arg1 2, arg2 3, with the elapsed time as HH:MM:SS; this waits for the
		// second one.
		Recorder.await(() -> h.got.contains("2/3/00:00:02"));
		HK_TimeTickThread.m_bRunFlag = false;
		List<String> got = h.after(t);
		// The run opens with 2/1. Its last three messages are the two ticks, then 2/2 once the
		// flag is cleared.
		assertEquals("2/1", got.get(0));
		assertEquals(List.of("2/3/00:00:01", "2/3/00:00:02", "2/2"), got.subList(got.size() - 3, got.size()));
	}

	@Test
	public void locationComesFromHostAfterFirstFix() throws Exception {
		// Clears the singleton so that getInstance builds a new one bound to this activity.
		HK_NetGPS.instance = null;
		HK_NetGPS gps = HK_NetGPS.getInstance(activity);
		gps.mInitGps();
		shadowOf(Looper.getMainLooper()).idle();
		// Before any fix, the location reads "0,0".
		assertEquals("0,0", gps.mGetBDLocation());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(112.98);
		fix.setLatitude(28.19);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Advances the looper clock by 5 s so delayed work posted by the helper runs and picks up
		// the last known fix. The result is longitude first, then latitude.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5000));
		assertEquals("112.98,28.19", gps.mGetBDLocation());
		gps.mStopGPS();
	}

	@Test
	public void customDialogShowsTextAndButtonsFireListeners() {
		List<Integer> clicked = new ArrayList<Integer>();
		DialogInterface.OnClickListener l = (d, which) -> clicked.add(which);
		CustomDialog d = new CustomDialog.Builder(activity).setTitle("提示").setMessage("确定退出？")
				.setposButton("确定", l).setnegButton("取消", l).create();
		d.show();
		assertEquals("提示", ((TextView) d.findViewById(com.pelderio.smartvideophonev520.R.id.dialog_text_title)).getText().toString());
		assertEquals("确定退出？", ((TextView) d.findViewById(com.pelderio.smartvideophonev520.R.id.dialog_text_context)).getText().toString());
		// left_btn fires the listener with BUTTON_POSITIVE and right_btn with BUTTON_NEGATIVE, in
		// the order clicked.
		d.findViewById(com.pelderio.smartvideophonev520.R.id.left_btn).performClick();
		d.findViewById(com.pelderio.smartvideophonev520.R.id.right_btn).performClick();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicked);

		// without a negative button it is hidden
		CustomDialog one = new CustomDialog.Builder(activity).setTitle("t").setMessage("m").setposButton("好", l).create();
		// create() alone sets this visibility; the dialog is never shown.
		assertEquals(View.GONE, one.findViewById(com.pelderio.smartvideophonev520.R.id.right_btn).getVisibility());
	}

	/**
	 * Sends a single touch at x, with y fixed at 10 and event time equal to down time; the event
	 * is recycled after dispatch.
	 */
	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void v520AdapterDrawsRowsWithIconsBadgesAndClosingDeletePart() {
		// One stored message for the first system and two for the second give badges 1 and 2; the
		// third system has none.
		HK_PushMessageDB db = new HK_PushMessageDB(activity);
		for (String com : new String[] { "汉德系统", "交警支队", "交警支队" }) {
			HK_PushMessage m = new HK_PushMessage();
			m.setMsgcom(com);
			db.addPushMessage(m);
		}
		ListView list = new ListView(activity);
		activity.setContentView(list);
		HK_PushMessageComAdapter adapter = new HK_PushMessageComAdapter(new ArrayList<String>(List.of("汉德系统", "交警支队", "其他")), activity);
		list.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();
		// The expected icon for each row, in order; each system name gets its own drawable.
		int[] icons = { com.pelderio.smartvideophonev520.R.drawable.message_sys,
				com.pelderio.smartvideophonev520.R.drawable.message_facing_light,
				com.pelderio.smartvideophonev520.R.drawable.message_company };
		// null means no badge.
		String[] badges = { "1", "2", null };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			ImageView icon = row.findViewById(com.pelderio.smartvideophonev520.R.id.hk_imageView_hunan_ugly_logo);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertBadge(row, badges[i]);
		}

		// a reused row of a system without unread messages shows no badge
		View first = list.getChildAt(0);
		// After updatedata, position 0 reuses the same row view for a system with no messages, so
		// that row's badge must switch from visible back to GONE.
		adapter.updatedata(new ArrayList<String>(List.of("其他", "交警支队")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first == list.getChildAt(0));
		assertBadge(first, null);
		assertBadge(list.getChildAt(1), "2");

		HK_zList_SwipeItem row = list.getChildAt(1).findViewById(com.pelderio.smartvideophonev520.R.id.swipe);
		int w = row.getWidth();
		// Drags left from 20 px to 250 px short of the right edge, a 230 px swipe, which leaves
		// the row open.
		touch(row, MotionEvent.ACTION_DOWN, w - 20);
		touch(row, MotionEvent.ACTION_MOVE, w - 150);
		touch(row, MotionEvent.ACTION_MOVE, w - 250);
		touch(row, MotionEvent.ACTION_UP, w - 250);
		assertTrue(row.isOpen());
		// A tap 10 px from the right edge lands on the open delete part: it toasts the row's
		// position (1) and closes the row.
		touch(row, MotionEvent.ACTION_DOWN, w - 10);
		touch(row, MotionEvent.ACTION_UP, w - 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除:1", ShadowToast.getTextOfLatestToast());
		assertFalse(row.isOpen());
	}

	/**
	 * The badge text and its dot are shown or hidden together; null expects both GONE.
	 */
	private static void assertBadge(View row, String count) {
		TextView badge = row.findViewById(com.pelderio.smartvideophonev520.R.id.hk_pushmessage_item_number);
		ImageView point = row.findViewById(com.pelderio.smartvideophonev520.R.id.hk_pushmessage_item_number_point);
		assertEquals(count == null ? View.GONE : View.VISIBLE, badge.getVisibility());
		assertEquals(count == null ? View.GONE : View.VISIBLE, point.getVisibility());
		if (count != null) assertEquals(count, badge.getText().toString());
	}
}
