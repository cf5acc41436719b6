/*
 * Builds a search keyword from on-screen key taps, requests results for it on every change, and
 * shows the videos found in a grid that loads further pages when scrolled to its end. doClick
 * edits the shared StringBuilder and calls readyToSearch, which starts SearchDatas. Both
 * SearchDatas and processLogic pass a RequestVo to getDataFromServer, which runs a SearchTask on
 * the thread pool and posts its Message to a BaseHandler on the main thread. The handler passes a
 * non-null result to dataCallBack, which replaces the grid's list for a first page or appends to
 * it for a later one. Paging state and the search counter are shared across these steps, and type
 * must be read from the intent before any search.
 */
package com.meltavel.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltavel.vod.adapter.VodtypeAdapter;
import com.meltavel.vod.domain.RequestVo;
import com.meltavel.vod.domain.VodDataInfo;
import com.meltavel.vod.domain.VodTypeInfo;
import com.meltavel.vod.newwork.NetUtil;
import com.meltavel.vod.parser.VodTypeParser;
import com.meltavel.vod.utils.Logger;
import com.meltavel.vod.utils.ThreadPoolManager;
import com.meltavel.vod.utils.Utils;

import java.util.ArrayList;

/**
 * 
 * <dl>
 *      <dt><b>Desc:</b></dt>
 *      <dd>搜索</dd>
 * </dl>                                 
 *
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText search_keybord_input;
	private TextView tv_search;
	private LinearLayout search_keybord_full_layout;
	
	
	private GridView gv_search_result;
	private TextView tv_search_empty_text;
	private ArrayList<VodDataInfo> vodDatas;
	private VodtypeAdapter vodtypeAdapter;
	
	protected ThreadPoolManager threadPoolManager;
	private Context context;
	private VodTypeInfo vodtypeinfo;
	/**
	 * totalpage comes from the first page's reply, and vodpageindex is the number of full pages of
	 * PAGESIZE items held; pageDown compares both with pageindex, the last page requested.
	 */
	private int videonum, vodpageindex, totalpage;
	
	/**
	 * Kept as a string because it goes into the request URL; the callback parses it to count full
	 * pages.
	 */
	private static final String PAGESIZE = "30";
	/**
	 * Runs on the main thread from BaseHandler. A null or empty vodDatas, as SearchDatas leaves
	 * it, marks the reply as page one, which replaces the grid; otherwise the reply's items are
	 * appended.
	 */
	private DataCallback<VodTypeInfo> dataCallBack = new DataCallback<VodTypeInfo>() {
		
		@Override
		public void processData(VodTypeInfo datas, boolean isSuccess) {
			if(datas != null) {
				if(vodDatas != null && vodDatas.size() > 0) {
					vodtypeinfo = datas;
					ArrayList<VodDataInfo> items = (ArrayList<VodDataInfo>) datas.getData();
					if(items != null && items.size() > 0){
						vodDatas.addAll(items);
						
						// Integer division counts only full pages: 60 items give 2 and allow page
						// 3 to be requested, while 45 items give 1, so a short page stops further
						// requests.
						vodpageindex = vodDatas.size()/Integer.parseInt(PAGESIZE);
						vodtypeAdapter.changData(vodDatas);
					}
				} else {
					// A fresh page one sets vodpageindex to 1 whatever its size, so pageDown can
					// request page 2 when totalpage is above 1.
					vodpageindex = 1;
					vodtypeinfo = datas;
					Logger.v("joychang", "vodtypeinfo" + vodtypeinfo.getPageindex() + "...." + vodtypeinfo.getVideonum());
					totalpage = vodtypeinfo.getTotalpage();
					ArrayList<VodDataInfo> items = (ArrayList<VodDataInfo>) datas.getData();
					if(items != null){
						// An empty page one empties the grid too, so no earlier result stays to be
						// clicked; the empty list still marks the next reply as page one.
						vodDatas = items;
						vodtypeAdapter = new VodtypeAdapter(context, vodDatas, imageLoader);
						gv_search_result.setAdapter(vodtypeAdapter);
					}
				}
			}else{
				vodDatas = new ArrayList<VodDataInfo>();
				vodtypeAdapter = new VodtypeAdapter(context, vodDatas, imageLoader);
				gv_search_result.setAdapter(vodtypeAdapter);
			}
			
		}
	};
	
	/**
	 * The shared singleton is handed to each new grid adapter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private int pageindex = 1;
	/** Counts searches, so that a reply to an earlier one is dropped. */
	private int searchId = 0;
	
	private String type = null;
	private String VOD_TYPE = "http://api.vodservice.example/app/app.php?nozzle=character&zm=";
	private String VOD_TYPE_HAO123 = "http://api.vodservice.example/app/?nozzle=character&zm=";
	private String VOD_URL = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_new);
		context = this;
		threadPoolManager = ThreadPoolManager.getInstance();
		initIntent();
		initView();
	}
	
	/**
	 * 设置显示布局
	 */
	private void initView() {
		findViewById();
		loadViewLayout();
		setListener();

	}

	/**
	 * 绑定资源文件
	 */
	private void findViewById() {

		// Created before any key tap, since doClick appends to it and deletes from it without a
		// null check.
		sb = new StringBuilder();
		
		search_keybord_input = (EditText) findViewById(R.id.search_keybord_input);
		tv_search = (TextView) findViewById(R.id.search_keybord_hint);
		tv_search_empty_text = (TextView) findViewById(R.id.search_empty_text);
		search_keybord_full_layout = (LinearLayout) findViewById(R.id.search_keybord_full_layout);

		gv_search_result = (GridView) findViewById(R.id.search_result);
		gv_search_result.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * layout资源文件赋值
	 */
	private void loadViewLayout() {
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		gv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						VodDetailsActivity.class);
				// If a VodDetailsActivity is already in the task, the activities above it are
				// finished and it receives this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("vodtype", type);
				// vodDatas is the list the current adapter shows, so position indexes the same
				// item.
				intent.putExtra("nextlink", vodDatas.get(position)
						.getNextlink());
				startActivity(intent);
			}
		});
		
		gv_search_result.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int i;
				// i is the first-visible index at which the last item is on screen: with 30 items
				// and 12 visible, reaching item 18 calls pageDown. onScroll fires repeatedly, so
				// pageDown's checks keep it from sending a request on every call.
				i = totalItemCount - visibleItemCount;

				if (firstVisibleItem < i) {
					Logger.v("joychang", "<<<firstVisibleItem=" + firstVisibleItem + "....."
							+ "i=" + i);
				} else {
					pageDown();
				}
			}
		});

	}


	private void initIntent() {
		type = getIntent().getStringExtra("TYPE");
	}

	@Override
	public void onClick(View v) {


	}

	/**
	 * The clear and delete keys are told apart by id; any other view appends its tag, so each
	 * character key carries its character as its tag. Every branch starts a new search, even a
	 * delete on an empty keyword.
	 */
	public void doClick(View view) {
		int id = view.getId();
		if (id == R.id.search_keybord_full_clear) {
			sb = new StringBuilder();
			readyToSearch();
		} else if (id == R.id.search_keybord_full_del) {
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			readyToSearch();
		} else {
			Object tag = view.getTag();
			sb.append(tag);
			readyToSearch();
		}
	}

	private StringBuilder sb;

	private void readyToSearch() {
		String search_sentence = sb.toString();
		search_keybord_input.setText(search_sentence);
		Logger.v("joychang", "搜索====" + search_sentence);

		SearchDatas(search_sentence);
	}
	
	/**
	 * 页面滚动事件
	 */
	private void pageDown() {
		Logger.v("joychang", "pageindex=" + pageindex + "....vodpageindex=" + vodpageindex);
		// pageindex <= vodpageindex holds only once the last requested page has come back full:
		// after page 2 is requested with 30 items held, vodpageindex is 1, so later scroll events
		// wait until the reply raises it to 2.
		if(pageindex < totalpage){
			if (pageindex <= vodpageindex) {
				pageindex++;
				Logger.v("joychang", "请求页数===" + pageindex);
				processLogic();
			}
		}
	}
	
	/**
	 * Needs a prior SearchDatas to set VOD_URL; later pages add page and pagesize parameters that
	 * the first request leaves out.
	 */
	protected void processLogic() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = VOD_URL + "&page="
				+ pageindex + "&pagesize=" + PAGESIZE;
		Logger.v("joychang", "访问:::"+VOD_URL + "&page="
				+ pageindex + "&pagesize=" + PAGESIZE);
		requestVo.jsonParser = new VodTypeParser();
		getDataFromServer(requestVo, dataCallBack);
	}
	
	/**
	 * 搜索视频
	 * @param keyword
	 */
	protected void SearchDatas(String keyword) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		// Clearing vodDatas sends the next reply down the page-one branch of dataCallBack, and the
		// bumped searchId makes handlers of earlier requests drop their replies.
		vodDatas = null;
		searchId++;
		pageindex = 1;
		// Precondition: type comes from the TYPE extra and must not be null. Three types use the
		// first endpoint; all others use the second.
		if(type.equals("MOVIE") || type.equals("DOCUMENTARY") || type.equals("TEACH")) {
			VOD_URL = VOD_TYPE + keyword;
			requestVo.requestUrl = VOD_URL;
			Logger.v("joychang", "访问:::"+VOD_TYPE + keyword);
		}else{
			VOD_URL = VOD_TYPE_HAO123 + keyword;
			requestVo.requestUrl = VOD_URL;
			Logger.v("joychang", "访问:::"+VOD_TYPE_HAO123 + keyword);
		}
		requestVo.jsonParser = new VodTypeParser();
		getDataFromServer(requestVo, dataCallBack);
	}
	
	/**
	 * 从网络获取数据
	 * @param reqVo
	 * @param dataCallBack 数据处理接口
	 */
	protected void getDataFromServer(RequestVo reqVo,
			DataCallback dataCallBack) {
		// Each request opens the loading dialog, and the matching BaseHandler closes it.
		showProgressDialog();
		// Built here on the main thread, so its messages are handled on that thread's looper,
		// where views can be changed.
		BaseHandler mHandler = new BaseHandler(this, dataCallBack, reqVo);
		SearchTask taskThread = new SearchTask(this, reqVo, mHandler);
		threadPoolManager.addTask(taskThread);
	}
	
	/**
	 * 显示加载框
	 */
	protected void showProgressDialog() {
		Utils.loadingShow(this, "", getString(R.string.str_data_loading));
	}
		
		/**
		 * 关闭加载框
		 */
	protected void closeProgressDialog() {
			Utils.loadingClose();
		}

	class BaseHandler extends Handler {

		private Context context;
		private DataCallback callBack;
		private RequestVo reqVo;
		/**
		 * Captured when the handler is built, after SearchDatas has bumped searchId; page requests
		 * from processLogic keep the same id, so their replies are accepted.
		 */
		private int search = searchId;

		public BaseHandler(Context context, DataCallback callBack,
				RequestVo reqVo) {
			this.context = context;
			this.callBack = callBack;
			this.reqVo = reqVo;
		}

		@Override
		public void handleMessage(Message msg) {
			// A reply to an earlier search is dropped. Every other reply closes the dialog opened
			// in getDataFromServer, whatever the outcome.
			if (search != searchId) {
				return;
			}
			closeProgressDialog();
			if (msg.what == WindowMessageID.SUCCESS) {
				Object result = msg.obj;
				// A successful request with no parsed result empties the grid and shows a
				// no-results toast instead of calling the callback.
				if (result == null) {
					Utils.showToast(context, "亲，没有搜索到相关内容！", R.drawable.toast_err);
					vodDatas = new ArrayList<VodDataInfo>();
					vodtypeAdapter = new VodtypeAdapter(context, vodDatas, imageLoader);
					gv_search_result.setAdapter(vodtypeAdapter);
				} else {
					callBack.processData(result, true);
				}
			} else if (msg.what == WindowMessageID.NET_FAILED) {
				Utils.showToast(context, getString(R.string.str_data_loading_error), R.drawable.toast_err);
			}
		}
	}
	
	class SearchTask implements Runnable {
		private Context context;
		private RequestVo reqVo;
		private Handler handler;

		public SearchTask(Context context, RequestVo reqVo, Handler handler) {
			this.context = context;
			this.reqVo = reqVo;
			this.handler = handler;
		}

		/**
		 * Runs on a pool thread: with no network it posts NET_FAILED with a null result, otherwise
		 * SUCCESS with whatever NetUtil.post returned, null included.
		 */
		@Override
		public void run() {
			Object result = null;
			Message msg = new Message();
			if (NetUtil.hasNetwork(context)) {
				result = NetUtil.post(reqVo);
				msg.what = WindowMessageID.SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);

			} else {
				msg.what = WindowMessageID.NET_FAILED;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Values of Message.what sent from SearchTask to BaseHandler.
	 */
	private class WindowMessageID {
		public final static int SUCCESS = 1;
		public final static int NET_FAILED = 2;
	}
	
}
