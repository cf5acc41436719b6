/*
 * Tests the on-screen keyboard search: keys narrow the result grid by the catalog's fourth column,
 * results page in batches of 30, and a result opens the details screen. open starts a
 * SearchActivity for a type and caches its grid, which the other helpers read. Expected titles
 * come from VodTestCase.titles, filtered by the group of types a search covers.
 */
package com.meltavel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.meltavel.vod.domain.VodDataInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityTest extends VodTestCase {
	private SearchActivity search;
	private GridView grid;

	private void open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("TYPE", type);
		search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		grid = search.findViewById(R.id.search_result);
	}

	/**
	 * Integer keys are view ids and are clicked directly; any other key is looked up by tag inside
	 * the full keyboard, so letters are passed as strings.
	 */
	private void press(Object key) {
		if (key instanceof Integer) {
			search.findViewById((Integer) key).performClick();
		} else {
			search.findViewById(R.id.search_keybord_full_layout).findViewWithTag(key).performClick();
		}
	}

	/** Waits for the grid to hold expected and checks the input shows query. */
	private void expect(String query, final List<String> expected) throws Exception {
		assertEquals(query, ((EditText) search.findViewById(R.id.search_keybord_input)).getText().toString());
		waitFor(() -> shown().equals(expected));
	}

	private List<String> shown() {
		List<String> titles = new ArrayList<String>();
		// An absent adapter counts as no results instead of an error.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			titles.add(((VodDataInfo) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** True while a search task still holds a pool thread. */
	private static boolean searching() {
		// A search counts as running while any live thread has a frame of that task class.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("SearchActivity$SearchTask")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void keysSearchByInitialsPageAndOpenDetails() throws Exception {
		String movies = "MOVIE DOCUMENTARY TEACH";
		open("MOVIE");
		press("X");
		press("H");
		// Both letter searches must finish first, so neither result can land after the XH check.
		waitFor(() -> !searching());
		expect("XH", titles(movies, "XH"));
		press(R.id.search_keybord_full_del);
		expect("X", titles(movies, "X"));
		press(R.id.search_keybord_full_clear);
		List<String> all = titles(movies, "");
		assertTrue(all.size() > 30);
		expect("", all.subList(0, 30));
		// Selecting item 29, the last of the first 30, loads the next page, after which the grid
		// holds every match.
		grid.setSelection(29);
		expect("", all);

		// No match starts with V, so the grid empties and the no-results toast shows.
		press("V");
		expect("V", new ArrayList<String>());
		assertEquals("亲，没有搜索到相关内容！",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

		// Deleting back to an empty query shows only the first page again.
		press(R.id.search_keybord_full_del);
		expect("", all.subList(0, 30));
		// Position 1 is the second match, m02, and the intent carries the search's type.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("MOVIE", details.getStringExtra("vodtype"));
		assertTrue(details.getStringExtra("nextlink").endsWith("id=m02"));

		// A TVPALY search also covers TVSHOW and COMIC titles.
		open("TVPALY");
		press("X");
		expect("X", titles("TVPALY TVSHOW COMIC", "X"));
	}
}
