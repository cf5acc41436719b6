/*
 * Tests the details screen and supplies details, the helper MediaActivityTest uses to reach a
 * playable screen. details starts the activity with a type and a details link and waits until
 * either sources appear as radio buttons or a toast reports a failure, so it returns on both
 * paths. The tests check the fields shown for a known video, the extras handed to MediaActivity
 * for the checked source, and the empty result for an unknown id.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltavel.vod.domain.VideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class VodDetailsActivityTest extends VodTestCase {

	/** Opens the details of id, as a category grid does, and waits for its sources. */
	static VodDetailsActivity details(String type, String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodDetailsActivity.class)
				.putExtra("vodtype", type)
				.putExtra("nextlink", "http://api.vodservice.example/app/?nozzle=details&id=" + id);
		final VodDetailsActivity activity = Robolectric.buildActivity(VodDetailsActivity.class, intent).setup().get();
		// A toast also ends the wait, so callers must check the group themselves when loading can
		// fail.
		waitFor(() -> ShadowToast.getLatestToast() != null
				|| ((RadioGroup) activity.findViewById(R.id.rg_video_details_resources)).getChildCount() > 0);
		return activity;
	}

	static String text(VodDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsFieldsAndSourcesAndPlaysCheckedSource() throws Exception {
		VodDetailsActivity activity = details("TVPALY", "t01");
		RadioGroup group = activity.findViewById(R.id.rg_video_details_resources);
		assertEquals(2, group.getChildCount());
		assertEquals("长街故事", text(activity, R.id.tv_details_name));
		assertTrue(text(activity, R.id.tv_details_director).contains("常街"));
		assertTrue(text(activity, R.id.tv_details_actors).contains("街坊甲、街坊乙"));
		assertTrue(text(activity, R.id.tv_details_year).contains("2013"));
		assertEquals("一条老街上几户人家的悲欢离合。", text(activity, R.id.tv_details_video_introduce));
		RadioButton youku = (RadioButton) group.getChildAt(0);
		RadioButton qq = (RadioButton) group.getChildAt(1);
		assertEquals("优酷", youku.getText().toString());
		assertEquals("腾讯", qq.getText().toString());
		// The first source is checked by default.
		assertTrue(youku.isChecked());

		qq.performClick();
		activity.findViewById(R.id.b_details_play).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), play.getComponent().getClassName());
		// All four episodes of the chosen source are handed over, each with its title and page
		// link for that source.
		ArrayList<VideoInfo> episodes = play.getParcelableArrayListExtra("videoinfo");
		assertEquals(4, episodes.size());
		assertEquals("第1集", episodes.get(0).title);
		assertEquals("http://www.qq.example/v/t01-1.html", episodes.get(0).url);
		assertEquals("TVPALY", play.getStringExtra("vodtype"));
		assertEquals("t01", play.getStringExtra("videoId"));
		assertEquals("长街故事", play.getStringExtra("vodname"));
		// domain names the chosen source, and sourceId is the string form of its label's resource
		// id, not the label text.
		assertEquals("qq", play.getStringExtra("domain"));
		assertEquals(String.valueOf(R.string.vod_qq), play.getStringExtra("sourceId"));
		// A first play carries no playIndex; MediaActivityTest shows it appearing once a place has
		// been saved.
		assertFalse(play.hasExtra("playIndex"));
	}

	@Test
	public void unknownVideoShowsLoadingError() throws Exception {
		VodDetailsActivity activity = details("TVPALY", "nothing");
		assertEquals(activity.getString(R.string.str_data_loading_error),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
		// On failure no source buttons are added.
		assertEquals(0, ((RadioGroup) activity.findViewById(R.id.rg_video_details_resources)).getChildCount());
	}
}
