/*
 * Base for every test class: a static block starts one VodServer per JVM on a free port and routes
 * HTTP through it, and shared helpers read the catalog file and wait on the main looper. Because
 * server and proxy are static, a test that changes them must set them back.
 */
package com.meltavel.vod;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vodserver.VodServer;

/**
 * Starts the stand-in server once and points the app's hosts at it through the JVM's proxy
 * setting, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VodTestCase {
	protected static VodServer server;

	static {
		try {
			// Port 0 lets the system pick a free port, which port() then gives to the proxy
			// setting.
			server = new VodServer(0);
			server.start();
		} catch (Exception e) {
			// A failed start aborts class initialisation, so every test in the class fails.
			throw new RuntimeException(e);
		}
		useProxyPort(server.port());
	}

	protected static void useProxyPort(int port) {
		// These are Java's standard HTTP proxy properties, read by the JDK's URL connections and
		// shared by the whole JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Titles of the stand-in's catalog whose type is one of types and whose initials start with zm. */
	protected static List<String> titles(String types, String zm) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("stubs/data/catalog.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			// Columns are id, type, title and a fourth compared as a prefix with zm; the row whose
			// id column reads id is the header and is skipped; types is matched as a substring, so
			// it holds space-separated type names.
			if (types.contains(f[1]) && f[3].startsWith(zm) && !f[0].equals("id")) {
				titles.add(f[2]);
			}
		}
		return titles;
	}

	/** Runs the main looper until condition holds, while the app's threads talk to the server. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Idles the looper before each check, every 20 ms, for at most ten seconds; a condition
		// already true still gets one idle first.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		Assert.fail("timed out");
	}
}
