package com.callerix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

/** The backend stand-in, started once for all tests, and a wait that runs the main looper. */
public final class Backend {

	/** What a test waits for. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	private static BackendServer server;

	/** The test (its application) the server was seeded for. */
	private static Object seededFor;

	private Backend() {
	}

	/**
	 * Starts the stand-in on a free port, freshly seeded for each test, and points the app's HTTP
	 * at it; threads left over from an earlier test find that test's server gone.
	 */
	public static synchronized BackendServer start() throws IOException {
		if (server == null || seededFor != RuntimeEnvironment.getApplication()) {
			if (server != null) {
				server.stop();
			}
			server = BackendServer.start(0);
			seededFor = RuntimeEnvironment.getApplication();
		}
		System.setProperty("backend.url", server.baseUrl());
		return server;
	}

	/** Points the app's HTTP at a port nobody listens on, so requests fail; start() points it back. */
	public static void down() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("backend.url", "http://127.0.0.1:" + socket.getLocalPort());
	}

	/** Runs the main looper until no thread runs the app's work and nothing is left to run now. */
	public static void settle(String what) throws Exception {
		waitFor(what, new Condition() {
			@Override
			public boolean holds() {
				return !Leftovers.busy() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
