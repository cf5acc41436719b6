/*
 * Lists the videos of the TYPE extra in a grid, growing it one page at a time. pageDown starts a
 * fetch on a pool thread, and the handler appends the parsed page to vodDatas and refreshes the
 * adapter. The loading flag, together with pageindex and totalpage from the last reply, decides
 * whether scrolling may start another request. Tapping a cell opens its details through nextlink,
 * and the menu entry opens the search.
 */
package com.meltavel.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.meltavel.vod.adapter.TypeDetailsSubMenuAdapter;
import com.meltavel.vod.adapter.VodtypeAdapter;
import com.meltavel.vod.domain.RequestVo;
import com.meltavel.vod.domain.VodDataInfo;
import com.meltavel.vod.domain.VodTypeInfo;
import com.meltavel.vod.newwork.NetUtil;
import com.meltavel.vod.parser.VodTypeParser;
import com.meltavel.vod.utils.Logger;
import com.meltavel.vod.utils.ThreadPoolManager;
import com.meltavel.vod.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The videos of one TYPE, 30 a page; the next page is asked for when the grid is scrolled to its
 * end. MENU shows the menu, whose entry opens the search for this TYPE.
 */
public class VodTypeActivity extends Activity {

	private GridView gv_type_details;
	private ListView lv_menu;
	private TypeDetailsSubMenuAdapter menuAdapter;
	private VodtypeAdapter vodtypeAdapter;
	/**
	 * Shared with the adapter, so appending here and notifying is enough to show a new page.
	 */
	private ArrayList<VodDataInfo> vodDatas = new ArrayList<VodDataInfo>();
	private String type;
	/**
	 * Starting at 0 of 1 lets the first pageDown pass its check and ask for page 1.
	 */
	private int pageindex = 0;
	private int totalpage = 1;
	/**
	 * True from request to reply, so repeated onScroll calls at the end of the grid start only one
	 * fetch.
	 */
	private boolean loading = false;

	private static final String PAGESIZE = "30";
	private String VOD_TYPE = "http://api.vodservice.example/app/app.php?nozzle=type&type=";
	private String VOD_TYPE_HAO123 = "http://api.vodservice.example/app/?nozzle=type&type=";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.loadingClose();
			// Cleared even on failure, so the next scroll to the end retries the same page.
			loading = false;
			VodTypeInfo info = (VodTypeInfo) msg.obj;
			if (info == null) {
				Utils.showToast(VodTypeActivity.this, getString(R.string.str_data_loading_error), R.drawable.toast_err);
				return;
			}
			// The server's page number replaces the local one: after page 2 of 5 the next request
			// is for page 3, and none is made once pageindex reaches totalpage.
			pageindex = info.getPageindex();
			totalpage = info.getTotalpage();
			vodDatas.addAll(info.getData());
			vodtypeAdapter.changData(vodDatas);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod);
		type = getIntent().getStringExtra("TYPE");
		gv_type_details = (GridView) findViewById(R.id.type_details_grid);
		lv_menu = (ListView) findViewById(R.id.type_details_menulayout);
		vodtypeAdapter = new VodtypeAdapter(this, vodDatas, ImageLoader.getInstance());
		gv_type_details.setAdapter(vodtypeAdapter);
		menuAdapter = new TypeDetailsSubMenuAdapter(this,
				Arrays.asList(getString(R.string.type_details_menu_tosearch)));
		lv_menu.setAdapter(menuAdapter);
		setListener();
		pageDown();
	}

	private void setListener() {
		gv_type_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VodTypeActivity.this, VodDetailsActivity.class);
				intent.putExtra("vodtype", type);
				intent.putExtra("nextlink", vodDatas.get(position).getNextlink());
				startActivity(intent);
			}
		});
		gv_type_details.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True when the last item is on screen: with 60 items and 12 visible,
				// firstVisibleItem 48 or more triggers. An empty grid never triggers, because
				// onCreate already asks for the first page.
				if (totalItemCount > 0 && firstVisibleItem >= totalItemCount - visibleItemCount) {
					pageDown();
				}
			}
		});
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuAdapter.setSelctItem(position);
				lv_menu.setVisibility(View.GONE);
				Intent intent = new Intent(VodTypeActivity.this, SearchActivity.class);
				intent.putExtra("TYPE", type);
				startActivity(intent);
			}
		});
	}

	/**
	 * Asks for the next page, unless one is on its way or the last one is held.
	 */
	private void pageDown() {
		if (loading || pageindex >= totalpage) {
			return;
		}
		loading = true;
		final RequestVo requestVo = new RequestVo();
		requestVo.context = this;
		// These three types use the first endpoint, as in SearchActivity.
		if (type.equals("MOVIE") || type.equals("DOCUMENTARY") || type.equals("TEACH")) {
			requestVo.requestUrl = VOD_TYPE + type;
		} else {
			requestVo.requestUrl = VOD_TYPE_HAO123 + type;
		}
		// Pages are numbered from 1, so the first request carries page=1&pagesize=30.
		requestVo.requestUrl += "&page=" + (pageindex + 1) + "&pagesize=" + PAGESIZE;
		requestVo.jsonParser = new VodTypeParser();
		Logger.v("joychang", "访问:::" + requestVo.requestUrl);
		Utils.loadingShow(this, "", getString(R.string.str_data_loading));
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				// NetUtil.post returns the parsed VodTypeInfo, or null on any failure, which the
				// handler shows as an error.
				handler.sendMessage(handler.obtainMessage(0, NetUtil.post(requestVo)));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu list is hidden again only after one of its items is chosen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			lv_menu.setVisibility(View.VISIBLE);
			lv_menu.requestFocus();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
