/*
 * Tests a category screen reached from a home tile: its grid pages in 30 titles at a time, a title
 * opens details, and the menu opens search for the same type. chooseTile returns the intent a tile
 * click starts, so the category screen is built exactly as the home screen asks for it. Expected
 * titles come from VodTestCase.titles.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavel.vod.domain.VodDataInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class VodTypeActivityTest extends VodTestCase {

	private Intent chooseTile(int tile) throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the tile to be focusable and the first tile to hold focus before the click.
		waitFor(() -> home.findViewById(tile).isFocusable() && home.findViewById(R.id.video_type_log_0).hasFocus());
		home.findViewById(tile).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static List<String> shown(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((VodDataInfo) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void tileListsItsVideosPageByPageAndOpensDetailsAndSearch() throws Exception {
		final VodTypeActivity movies = Robolectric.buildActivity(VodTypeActivity.class,
				chooseTile(R.id.video_type_log_3)).setup().get();
		final GridView grid = movies.findViewById(R.id.type_details_grid);
		final List<String> all = titles("MOVIE", "");
		waitFor(() -> grid.getAdapter().getCount() == 30);
		assertEquals(all.subList(0, 30), shown(grid));
		assertEquals(all.get(0), ((TextView) grid.getChildAt(0).findViewById(R.id.video_name)).getText().toString());

		// Selecting the 30th item loads the next page; the wait ends when the grid holds every
		// movie.
		grid.setSelection(29);
		waitFor(() -> grid.getAdapter().getCount() == all.size());
		assertEquals(all, shown(grid));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent details = shadowOf(movies).getNextStartedActivity();
		assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("MOVIE", details.getStringExtra("vodtype"));
		// Position 0 is m01, the first movie.
		assertTrue(details.getStringExtra("nextlink").endsWith("nozzle=details&id=m01"));

		movies.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ListView menu = movies.findViewById(R.id.type_details_menulayout);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The menu's single row appears later, so its child count is awaited before it is clicked.
		waitFor(() -> menu.getChildCount() == 1);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent search = shadowOf(movies).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("MOVIE", search.getStringExtra("TYPE"));
		// A row built fresh from the adapter shows its filter_gou view after being chosen.
		assertEquals(View.VISIBLE, menu.getAdapter().getView(0, null, menu).findViewById(R.id.filter_gou).getVisibility());

		final VodTypeActivity series = Robolectric.buildActivity(VodTypeActivity.class,
				chooseTile(R.id.video_type_log_2)).setup().get();
		final GridView seriesGrid = series.findViewById(R.id.type_details_grid);
		waitFor(() -> seriesGrid.getAdapter().getCount() > 0);
		// The series list is compared whole, without scrolling.
		assertEquals(titles("TVPALY", ""), shown(seriesGrid));
	}
}
