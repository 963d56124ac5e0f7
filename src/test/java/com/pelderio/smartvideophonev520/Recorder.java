/*
 * Serves as a test helper: a Handler on the main looper that records each message as text, plus
 * helpers that wait while pumping that looper. Background threads post to it, but under
 * Robolectric the messages are only delivered when the looper is idled, so tests read got through
 * await or after.
 */
package com.pelderio.smartvideophonev520;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The caller's Handler: keeps each message as "arg1/arg2" or "arg1/arg2/obj" ("N bytes" for a byte[]). */
public class Recorder extends Handler {
	/**
	 * Copy-on-write because test threads read the list while handleMessage appends to it.
	 */
	public final List<String> got = new CopyOnWriteArrayList<String>();

	public Recorder() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// E.g. arg1 103 and arg2 2 give "103/2"; with a 5-byte array as obj they give "103/2/5
		// bytes".
		Object o = msg.obj instanceof byte[] ? ((byte[]) msg.obj).length + " bytes" : msg.obj;
		got.add(msg.arg1 + "/" + msg.arg2 + (o != null ? "/" + o : ""));
	}

	/** Runs the main looper until done holds, 20 s at most. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Sleeps 20 ms, then delivers whatever was queued.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the loop, so a timeout fails with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}

	/** A loopback port that nothing listens on. */
	public static int downPort() throws java.io.IOException {
		// Binds a free port and closes it at once, so nothing is listening there afterwards.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Waits for the thread to end, then hands on what it sent. */
	public List<String> after(Thread t) throws InterruptedException {
		t.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
		return got;
	}
}
