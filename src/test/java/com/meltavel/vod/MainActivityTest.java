/*
 * Drives the home screen end to end under Robolectric against the server VodTestCase starts.
 * startHome builds the activity and blocks until the tile frame holds seven children, which the
 * test takes as the home being ready. The one test goes through focus, the moving border, tile
 * clicks, the options menu, a lost-network broadcast and the Back-to-quit dialog in that order, so
 * each step starts from the state the one before left. messageOf reads a dialog's platform message
 * view and is shared with UpdateCheckTest.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltavel.vod.application.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainActivityTest extends VodTestCase {

	private MainActivity startHome() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The frame fills only after data arrives from the app's threads, so one idle is not
		// enough; waitFor keeps idling until the count reaches 7 or ten seconds pass.
		waitFor(() -> activity.findViewById(R.id.type_frame) != null
				&& ((FrameLayout) activity.findViewById(R.id.type_frame)).getChildCount() == 7);
		return activity;
	}

	@Test
	public void homeShowsTilesMovesBorderOpensCategoriesAndAsksToQuit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertTrue(ImageLoader.getInstance().isInited());

		MainActivity activity = startHome();
		// No dialog is expected here because the server's update version matches, as
		// UpdateCheckTest's same-version case shows.
		assertNull(ShadowDialog.getLatestDialog());
		FrameLayout frame = activity.findViewById(R.id.type_frame);
		View border = null;
		// The border is the one child that is not a FrameLayout; if there were several such
		// children, the last would be kept.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (!(frame.getChildAt(i) instanceof FrameLayout)) {
				border = frame.getChildAt(i);
			}
		}
		assertTrue(activity.findViewById(R.id.video_type_log_0).hasFocus());
		assertEquals(158, ((FrameLayout.LayoutParams) border.getLayoutParams()).leftMargin);

		View movie = activity.findViewById(R.id.video_type_log_3);
		movie.requestFocus();
		assertNotNull(movie.getAnimation());
		// The border's move is driven from the main looper, so its position is read only after 500
		// ms of looper time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(364f, border.getX(), 0.5f);
		assertEquals(215f, border.getY(), 0.5f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_type_bg_3).getVisibility());

		int[] tiles = { R.id.video_type_log_0, R.id.video_type_log_1, R.id.video_type_log_2,
				R.id.video_type_log_3, R.id.video_type_log_4, R.id.video_type_log_5 };
		String[] types = { "TEACH", "DOCUMENTARY", "TVPALY", "MOVIE", "TVSHOW", "COMIC" };
		// Tiles and type strings are paired by index: each click must start a VodTypeActivity
		// whose TYPE extra is the string at the same position.
		for (int i = 0; i < tiles.length; i++) {
			activity.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(VodTypeActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("TYPE"));
		}

		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(R.id.action_settings, menu.getItem(0).getItemId());

		// With no active network, the connectivity broadcast must bring up a dialog carrying the
		// network error text.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(activity.getString(R.string.str_networkInfo_error), messageOf(ShadowDialog.getLatestDialog()));

		// Back opens a second dialog, which becomes the latest one; its positive button must
		// finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.str_exit_exception), messageOf(quit));
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
	}

	/**
	 * Relies on the dialog using the platform message view, as AlertDialog does.
	 */
	static String messageOf(android.app.Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
