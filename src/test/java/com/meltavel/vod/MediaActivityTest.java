/*
 * Checks the player screen: starting an episode from the details screen, key handling, moving
 * between episodes and sources, saving and resuming the place, failed source fetches, and the
 * CollectionRecord store. play hands a details activity's Play intent to a new MediaActivity and
 * keeps three fields in step, media for the activity, vv for its VideoView and player for that
 * view's shadow, so every helper acts on the latest player. Waits go through waitFor, while timer
 * ticks are advanced with idleFor on the main looper. Prepared and completion events are fired by
 * hand through the shadow's listeners.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavel.vod.db.CollectionRecord;
import com.meltavel.vod.domain.Album;
import com.meltavel.vod.view.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaActivityTest extends VodTestCase {
	private MediaActivity media;
	private VideoView vv;
	private ShadowVideoView player;

	/** Presses Play on the details screen, with source index checked, and waits for the media. */
	private Intent play(VodDetailsActivity details, int source, String media) throws Exception {
		RadioGroup group = details.findViewById(R.id.rg_video_details_resources);
		group.getChildAt(source).performClick();
		details.findViewById(R.id.b_details_play).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		// this.media is the activity field; the parameter of the same name is only the path that
		// playing waits for.
		this.media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		vv = this.media.findViewById(R.id.vv);
		// playing polls this shadow, so it must point at the new view before the wait starts.
		player = shadowOf(vv);
		playing(media);
		return intent;
	}

	private void playing(final String path) throws Exception {
		// The path is awaited first and START is asserted at once after, so a path set without
		// starting fails here instead of timing out.
		waitFor(() -> path.equals(player.getVideoPath()));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	/**
	 * Sends a down and then an up; steps that need the two apart, such as a held right arrow,
	 * dispatch them by hand.
	 */
	private void key(int keyCode) {
		media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * The controller and the source menu are both popup windows, so this returns whichever was
	 * shown last.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/**
	 * After the action a progress tick may read the old video's place. The shadow keeps that place
	 * for a new path, so it is set to 0 as a new video reports; the next video must stay there.
	 */
	private void nextStartsAtZero(Runnable action, String path) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		action.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		vv.seekTo(0);
		playing(path);
		// Firing prepared lets the app apply any saved place, as the resume test shows with 42000;
		// reading 0 after it proves none was carried over.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(0, vv.getCurrentPosition());
	}

	@Test
	public void episodePlaysAndKeysControlIt() throws Exception {
		String hd = "http://media.vodhost.example/d01/youku/%d-hd.mp4";
		play(VodDetailsActivityTest.details("DOCUMENTARY", "d01"), 0, String.format(hd, 1));
		// 125000 ms shows as 02:05 once prepared reports it, since 125 s is 2 minutes and 5
		// seconds.
		player.setDuration(125000);
		player.getOnPreparedListener().onPrepared(null);
		assertEquals("02:05", ((TextView) popup().getContentView().findViewById(R.id.tv_totalTime)).getText().toString());

		key(KeyEvent.KEYCODE_MENU);
		PopupWindow menu = popup();
		assertTrue(menu.isShowing());
		ListView sources = menu.getContentView().findViewById(R.id.media_controler_menu);
		// The two rows match the hd and sd links in the parse reply; row 1 switches to the sd file
		// of the same episode.
		assertEquals(2, sources.getAdapter().getCount());
		sources.performItemClick(null, 1, 1);
		playing("http://media.vodhost.example/d01/youku/1-sd.mp4");

		// Center toggles between pause and play; ENTER below does the same.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		// Two downs without an up move only the seek bar, 10000 ms each: 0 + 10000 + 10000 =
		// 20000, while the video stays at 0 until the up commits the seek.
		media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		SeekBar seekBar = popup().getContentView().findViewById(R.id.seekbar);
		assertEquals(20000, seekBar.getProgress());
		assertEquals(0, vv.getCurrentPosition());
		media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(20000, vv.getCurrentPosition());
		// A full left press steps back one 10000 ms step, from 20000 to 10000, and seeks at once.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(10000, vv.getCurrentPosition());

		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// A direct seek reaches the seek bar only after a second of looper time, when the progress
		// tick runs.
		vv.seekTo(15000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(15000, seekBar.getProgress());

		// Down needs two presses to change episode, the first only showing a toast; the next
		// episode then opens from the hd pattern, not the sd file picked from the menu.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("再按一次播放下一集", toast());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		playing(String.format(hd, 2));
		// Episode 2 is the last, so another down only shows a toast; up moves back after a single
		// press.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("已经是最后一集了！！！", toast());
		key(KeyEvent.KEYCODE_DPAD_UP);
		playing(String.format(hd, 1));
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("已经是第一集了！！！", toast());

		// Completion advances to the next episode, and completion of the last one finishes the
		// activity.
		player.getOnCompletionListener().onCompletion(null);
		playing(String.format(hd, 2));
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(media.isFinishing());
	}

	@Test
	public void leavingSavesThePlaceAndPlayResumesIt() throws Exception {
		String page = "http://media.vodhost.example/t01/qq/%d.mp4";
		// Source index 1 selects the second source, whose choice is saved along with the episode
		// and place.
		play(VodDetailsActivityTest.details("TVPALY", "t01"), 1, String.format(page, 1));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		playing(String.format(page, 2));
		player.getOnPreparedListener().onPrepared(null);
		vv.seekTo(42000);
		// Real time passes here, which idleFor does not advance; the place saved on leaving is
		// read back as 42000 below.
		Thread.sleep(2100);
		// Back, like down, takes two presses: the first only shows a toast and leaves the activity
		// running.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出播放...", toast());
		assertFalse(media.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(media.isFinishing());

		VodDetailsActivity details = VodDetailsActivityTest.details("TVPALY", "t01");
		RadioGroup group = details.findViewById(R.id.rg_video_details_resources);
		// The details screen comes back with the saved source checked instead of the first one.
		assertEquals(group.getChildAt(1).getId(), group.getCheckedRadioButtonId());
		details.findViewById(R.id.b_details_play).performClick();
		Intent resume = shadowOf(details).getNextStartedActivity();
		// playIndex counts from zero: 1 names episode 2, which was playing when the activity
		// finished.
		assertEquals(1, resume.getIntExtra("playIndex", -1));
		assertEquals(42000, resume.getIntExtra("collectionTime", -1));
		media = Robolectric.buildActivity(MediaActivity.class, resume).setup().get();
		vv = media.findViewById(R.id.vv);
		player = shadowOf(vv);
		playing(String.format(page, 2));
		// collectionTime 42000 becomes the position once prepared fires.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(42000, vv.getCurrentPosition());

		// A new episode reached by completion, or by two downs after seeking to 30000, must start
		// at 0 and not at the resumed or current place.
		nextStartsAtZero(() -> player.getOnCompletionListener().onCompletion(null), String.format(page, 3));
		vv.seekTo(30000);
		nextStartsAtZero(() -> {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}, String.format(page, 4));
	}

	@Test
	public void failedSourceFetchesAreReported() throws Exception {
		final String error = RuntimeEnvironment.getApplication().getString(R.string.str_data_loading_error);
		// The intent is kept so the same player can be started again later against the dead port.
		Intent intent = play(VodDetailsActivityTest.details("MOVIE", "m02"), 0, "http://media.vodhost.example/m02/tudou/1.mp4");
		// A port bound and then closed is very likely free, so connections through it as proxy are
		// refused and every fetch fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		useProxyPort(closed.getLocalPort());
		try {
			key(KeyEvent.KEYCODE_MENU);
			((ListView) popup().getContentView().findViewById(R.id.media_controler_menu)).performItemClick(null, 0, 0);
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			ShadowToast.reset();
			// A new start with the kept intent fails its first fetch the same way, and Menu is
			// still pressed after that failure.
			media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			key(KeyEvent.KEYCODE_MENU);
		} finally {
			useProxyPort(server.port());
		}
	}

	@Test
	public void collectionRecordAddsUpdatesGetsAndDeletes() {
		// open must return true before any other call on the record store.
		CollectionRecord record = new CollectionRecord();
		assertTrue(record.open(RuntimeEnvironment.getApplication()));
		for (String id : new String[] { "a", "b", "c", "d" }) {
			Album album = new Album();
			album.setAlbumId(id);
			album.setPlayIndex(1);
			assertTrue(record.addCollevtionRecord(album));
		}
		// Adding an id that already exists updates it: the getter then returns index 3 and time
		// 5000 instead of the first values.
		Album again = new Album();
		again.setAlbumId("a");
		again.setPlayIndex(3);
		again.setCollectionTime(5000);
		assertTrue(record.addCollevtionRecord(again));
		assertEquals(3, record.getCollevtionRecordById("a").getPlayIndex());
		assertEquals(5000, record.getCollevtionRecordById("a").getCollectionTime());

		assertTrue(record.deleteDataItem("a"));
		assertEquals(null, record.getCollevtionRecordById("a"));
		// Deleting a list removes each id in it and leaves the rest, here d, untouched.
		assertTrue(record.deleteDataItems(new ArrayList<String>(Arrays.asList("b", "c"))));
		assertEquals(null, record.getCollevtionRecordById("b"));
		assertEquals(null, record.getCollevtionRecordById("c"));
		assertEquals(1, record.getCollevtionRecordById("d").getPlayIndex());
		// queryCollectRecordById reports presence, true for d and false for the deleted a.
		assertTrue(record.queryCollectRecordById("d"));
		assertFalse(record.queryCollectRecordById("a"));
		record.close();
	}
}
