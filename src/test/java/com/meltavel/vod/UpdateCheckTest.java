/*
 * Checks the update offer made when the home screen starts. The server's updateVersion drives it:
 * at the default 1.0, or with no server, the home appears without a dialog, while 2.0 brings an
 * offer whose buttons download and install the package or skip it. Every test that changes the
 * version or the proxy relies on restore to set them back for the tests that follow. homeShown and
 * offer give the two states the home frame can be in: seven children with the first tile focused,
 * or six while the offer is open.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateCheckTest extends VodTestCase {

	@After
	public void restore() {
		// The server object and proxy setting are static and shared by all test classes, so both
		// must be reset after each test.
		server.updateVersion = "1.0";
		useProxyPort(server.port());
	}

	private static boolean homeShown(MainActivity activity) {
		FrameLayout frame = activity.findViewById(R.id.type_frame);
		return frame.getChildCount() == 7 && activity.findViewById(R.id.video_type_log_0).hasFocus();
	}

	private AlertDialog offer(MainActivity activity) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修复了若干问题，优化了播放体验", MainActivityTest.messageOf(dialog));
		// Six children, one short of the seven homeShown waits for, shows the home is not finished
		// while the offer is open.
		assertEquals(6, ((FrameLayout) activity.findViewById(R.id.type_frame)).getChildCount());
		return dialog;
	}

	@Test
	public void sameVersionOrNoServerShowsHomeWithoutDialog() throws Exception {
		final MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> homeShown(same));
		assertNull(ShadowDialog.getLatestDialog());

		// Closing a freshly bound port leaves nothing listening there, so the update check cannot
		// connect; the home must still appear with no dialog.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		useProxyPort(closed.getLocalPort());
		final MainActivity unreachable = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> homeShown(unreachable));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionDownloadsAndStartsInstaller() throws Exception {
		server.updateVersion = "2.0";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		offer(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("vod.apk", apk.getName());
		// The saved file must match the server's file byte count exactly, and the progress
		// dialog's max and final progress must equal that same count.
		long size = Files.size(Paths.get("stubs/data/vod.apk"));
		assertEquals(size, apk.length());
		ProgressDialog pd = null;
		// Of all shown dialogs, the last ProgressDialog is the one checked.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				pd = (ProgressDialog) d;
			}
		}
		assertEquals(size, pd.getMax());
		assertEquals(size, pd.getProgress());
	}

	@Test
	public void failedDownloadShowsHomeOnce() throws Exception {
		server.updateVersion = "2.0";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = offer(activity);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The proxy is broken only after the offer arrives, so just the download fails.
		useProxyPort(closed.getLocalPort());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A failed download shows the toast text asserted here, then the home appears and no
		// installer is started.
		assertEquals("SD卡不存在！！！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
		waitFor(() -> homeShown(activity));
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void laterShowsHome() throws Exception {
		server.updateVersion = "2.0";
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		offer(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> homeShown(activity));
		assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
	}
}
