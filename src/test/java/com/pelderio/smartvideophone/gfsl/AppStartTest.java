/*
 * Runs the whole start path under Robolectric in one test. A PushServer on a free port is fed the
 * messages file, and its port is stored in the settings the service reads. The boot broadcast is
 * delivered so the manifest's receiver asks for the service, which is then built from that intent
 * and run. Once the stored count matches the file, the launcher activity is built and print
 * collects its visible text. The count and the shown title are asserted together.
 */
package com.pelderio.smartvideophone.gfsl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessageComUI;
import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessageDB;
import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessageService;
import com.pelderio.smartvideophonev520.Recorder;
import com.pelderio.smartvideophonev520.utils.HK_SP_Base_Util;
import com.pelderio.smartvideophonev520.zListView.HK_zList_SwipeItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URISyntaxException;

import stubs.PushServer;

/**
 * Starts the app as a phone would: BOOT_COMPLETED through the manifest, the push service that the
 * receiver asks for, against the push-server stand-in fed with push_messages.txt (or the file in
 * -Dpush.messages), then the launcher through its launcher intent, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private PushServer server;
	private ServiceController<HK_PushMessageService> service;

	@After
	public void tearDown() throws Exception {
		// Either may be null when the test failed before creating it.
		if (service != null) service.destroy();
		if (server != null) server.close();
	}

	@Test
	public void bootStartsPushServiceAndLauncherShowsSystems() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// -Dpush.messages swaps in another messages file without changing the test.
		File messages = System.getProperty("push.messages") != null ? new File(System.getProperty("push.messages"))
				: new File(AppStartTest.class.getResource("/push_messages.txt").toURI());
		server = new PushServer(0, messages, 1024);
		server.start();
		HK_SP_Base_Util sp = new HK_SP_Base_Util(app);
		sp.mStoreStringValue("SERVICE_IP", "127.0.0.1");
		sp.mStoreIntValue("SERVICE_PORT", server.getPort());

		// the host: boot broadcast to the receivers in the manifest, then the service they start
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcast delivery is queued on the main looper; idling it runs the receivers before the
		// started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getComponent().getClassName().equals(HK_PushMessageService.class.getName()));
		service = Robolectric.buildService(HK_PushMessageService.class, started).create().startCommand(0, 1);

		// the handler drops a line without three fields
		int expected = (int) java.nio.file.Files.readAllLines(messages.toPath()).stream()
				.filter(line -> line.split("#").length == 3).count();
		HK_PushMessageDB db = new HK_PushMessageDB(app);
		// Messages are stored by the service's threads, so the count is waited for. expected
		// counts lines that split into exactly three fields. String.split drops trailing empty
		// fields, so a line like "a#1#" gives two and is not expected.
		Recorder.await(() -> db.getPushMessage().size() == expected);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(HK_PushMessageComUI.class, launch).setup().get();
		StringBuilder shown = new StringBuilder();
		print(screen.getWindow().getDecorView(), shown);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + shown);
		assertTrue(shown.toString(), db.getPushMessage().size() == expected && shown.indexOf("信息发布") >= 0);
	}

	private static void print(View v, StringBuilder out) {
		// Hidden and zero-height views are skipped along with their whole subtree, so only text on
		// screen is printed.
		if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) return;
		// a closed row's delete part is under its surface
		if (v.getParent() instanceof HK_zList_SwipeItem && !((HK_zList_SwipeItem) v.getParent()).isOpen()
				&& v == ((HK_zList_SwipeItem) v.getParent()).getBottomView()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), out);
		}
	}
}
