/*
 * Plays one episode from a video list passed in the launching Intent, resolving each episode's
 * play address through a remote parse service before handing it to the VideoView. PrepareVodData
 * builds the parse request and loadMediaFromXml parses the reply into medialist and sourcetype;
 * mediaHandler then calls chooseSource and onCreateMenu. For sources other than "link",
 * chooseSource fetches the page, encodes it, posts it and plays the address that comes back.
 * Remote-control keys drive pause, ten-second seeks, episode switching and a double-press exit
 * that stores the position through CollectionRecord. The fields pose, playIndex and collectionTime
 * carry the playback place between these steps.
 */
package com.meltavel.vod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.vod.adapter.VodMenuAdapter;
import com.meltavel.vod.db.CollectionRecord;
import com.meltavel.vod.domain.Album;
import com.meltavel.vod.domain.MediaInfo;
import com.meltavel.vod.domain.VideoInfo;
import com.meltavel.vod.domain.VodUrl;
import com.meltavel.vod.newwork.NetUtil;
import com.meltavel.vod.newwork.PullXmlParserCallback;
import com.meltavel.vod.newwork.PullXmlParserError;
import com.meltavel.vod.newwork.PullXmlParserThread;
import com.meltavel.vod.utils.Logger;
import com.meltavel.vod.utils.Utils;
import com.meltavel.vod.view.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MediaActivity extends Activity {
	/**
	 * Used only to schedule updateThread, so removeCallbacks on it stops the progress loop without
	 * touching the controller's hide messages in mHandler.
	 */
	private Handler mProgressHandler = new Handler();

	/**
	 * Set by fastForward and rewind while a seek is pending; the next key-up applies pose with
	 * seekTo and clears it.
	 */
	private boolean isBack = false;
	// 判断电视屏幕的常数
	private static final int SCREEN_FULL = 0;
	/**
	 * Only setVideoScale reads these two flags, and initView passes SCREEN_FULL.
	 */
	private static final int SCREEN_DEFAULT = 1;

	// VideoView宽
	private int screenWidth;

	// VideoView高
	private int screenHeight;

	// messager id definitions for window
	private class WindowMessageID {
		public static final int SUCCESS = 1;
		public static final int NET_FAILED = 2;
		public static final int DATA_PREPARE_OK = 3;
		public static final int DATA_BASE64_PREPARE_OK = 4;
		/**
		 * ERROR has the same value as DATA_BASE64_PREPARE_OK, but the two are kept apart: ERROR is
		 * sent only to mHandler and DATA_BASE64_PREPARE_OK only to mediaHandler, and each handler
		 * switches on its own cases.
		 */
		public static final int ERROR = 4;
		public static final int PLAY = 6;
		public static final int PROGRESS_CHANGED = 7;
		public static final int HIDE_CONTROLER = 8;
	}

	// 控制条高度
	private static int controlHeight = 0;

	/**
	 * Runs ERROR and HIDE_CONTROLER on the thread that created it, passing each message to
	 * onMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onMessage(msg);
		}
	};

	private View controlView;
	private PopupWindow controler;
	private PopupWindow menupopupWindow;
	private TextView tv_currentTime;
	private TextView tv_totalTime;
	private TextView tv_mv_name;
	private ImageButton ib_fastForward;
	private ImageButton ib_rewind;
	private ImageButton ib_playStatus;
	/**
	 * Playback place in ms, shared by updateThread, the seek keys, chooseSource and mediaHandler;
	 * when a new source starts, a nonzero pose is sought before start.
	 */
	int pose = 0;
	int pose_start = 0;

	/**
	 * Delay in ms before the controller popup hides itself.
	 */
	private static final int TIME = 6000;

	private ListView menulist;
	private VodMenuAdapter vmAdapter;
	/**
	 * Static, so it is shared by every instance; onStop sets it back to 0.
	 */
	public static int menuposition = 0;
	/**
	 * Rebuilt by startDocument on every parse, so it holds only the sources of the episode
	 * requested last.
	 */
	private static ArrayList<MediaInfo> medialist;
	private MediaInfo mediainfo;
	/**
	 * Text of the type element nested in data; "link" means the parsed address is played directly.
	 */
	private String sourcetype;
	private String url;
	private String domain;
	private String sourceId;

	/**
	 * 
	 * 判断视频文件的当前的播放的时间
	 */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {

			// The runnable reschedules itself every 1000 ms until removeCallbacks is called, as in
			// onStop, ENTER, fastForward, rewind and PrepareVodData.
			pose = vv.getCurrentPosition();
			seekBar.setProgress(pose);
			mProgressHandler.postDelayed(updateThread, 1000);
			tv_currentTime.setText(Utils.toTime(pose));

		}
	};

	/**
	 * Handles the results of parsing and of the encoded-post thread on the thread that created it,
	 * so view calls made here stay off the worker threads.
	 */
	private Handler mediaHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Starts the first parsed source, then builds the source menu from the same medialist.
			case WindowMessageID.DATA_PREPARE_OK:
				chooseSource(0);
				onCreateMenu();
				break;
			case WindowMessageID.DATA_BASE64_PREPARE_OK: // 播放视屏
				VodUrl vodurl = (VodUrl) msg.obj;
				vv.setVideoPath(vodurl.getUrl());
				// A nonzero pose is the place kept from before a menu switch, so the new source
				// resumes there.
				if (pose != 0) {
					vv.seekTo(pose);
				}
				vv.start();
				Log.v("vodplayer", "MediaActivity播放了！" + vodurl.getUrl());
				break;
			// Forwarded to mHandler so that the toast and the closing of the loading dialog happen
			// in onMessage.
			case WindowMessageID.NET_FAILED:
				mHandler.sendEmptyMessage(WindowMessageID.ERROR);
				break;

			default:
				break;
			}
		}
	};

	private SeekBar seekBar;
	private VideoView vv;
	private boolean isControllerShow = false;

	private long mPostion = 0;
	/**
	 * Time of the last first press of BACK, UP or DOWN. All three keys share it, so a BACK at t=0
	 * followed by a DOWN at t=1500 gives 1500 > 2000 false, and the next episode plays.
	 */
	private long firstTime = 0;

	/**
	 * Toggled by both CENTER and ENTER, and chooses between start and pause.
	 */
	private boolean isPaused = false;

	private List<VideoInfo> videoInfo = null;

	private String videoId;

	private String URL_HEAD = "http://api.vodhost.example/app/parse.php?";
	private String POST_PHP = "http://api.vodhost.example/app/post.php";

	private String vodtype = null;

	private static final int DURATION_TIME =5 * 60 * 1000;
	private int videoLength;
	private String vodname;
	/**
	 * Index into videoInfo of the episode now playing; it comes from the Intent and defaults to 0.
	 */
	private int playIndex=0;
	/**
	 * Resume place in ms taken from the Intent and sought in onPrepared; on BACK it holds the
	 * place to be saved.
	 */
	private int collectionTime=0;
	
	/**
	 * Opened and closed around the single record write made on exit.
	 */
	private CollectionRecord cRecord=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mediaplayer);
		cRecord=new CollectionRecord();
		// initView has to run first, because initData writes to tv_mv_name, which initView looks
		// up.
		initView();
		initData();
		
	}


	/**
	 * The argument picks the url, while playIndex picks the title; every caller passes playIndex,
	 * so the two agree.
	 */
	private void PrepareVodData(int postion) {
		Utils.loadingShow(MediaActivity.this, "",
				getString(R.string.str_data_loading));
		// The old episode's place must not reach pose while the new one loads.
		mProgressHandler.removeCallbacks(updateThread);
		if (videoInfo != null && videoInfo.size() > 0&&videoInfo.size()>=playIndex) {
			// A MOVIE list with one entry shows the album name instead of the episode title.
			if (vodtype.equals("MOVIE") && videoInfo.size() == 1) {
				tv_mv_name.setText(vodname);
			} else {
				tv_mv_name.setText(videoInfo.get(playIndex).title);
			}
			url = videoInfo.get(postion).url;
			// The url is encoded, so its own query stays one value. For example, domain "a" and url
			// "b?c=1&d=2" give URL_HEAD + "domain=a&url=b%3Fc%3D1%26d%3D2".
			String vodUrl = URL_HEAD + "domain=" + domain + "&url=" + Uri.encode(url);

			Logger.v("vodplayer", "vodUrl==" + vodUrl);
			loadMediaFromXml(vodUrl);
		}

	}

	/**
	 * Requires the extras vodtype and videoinfo to be present, since both are dereferenced without
	 * a null check.
	 */
	private void initData() {
		Intent intent = getIntent();
		// This list is replaced at once by the one from the Intent.
		videoInfo = new ArrayList<VideoInfo>();
		videoInfo = intent.getParcelableArrayListExtra("videoinfo");
		vodtype = intent.getStringExtra("vodtype");
		videoId=intent.getStringExtra("videoId");
		vodname = intent.getStringExtra("vodname");
		domain=intent.getStringExtra("domain");
		sourceId=intent.getStringExtra("sourceId");
		playIndex=intent.getIntExtra("playIndex",0);
		collectionTime=intent.getIntExtra("collectionTime", 0);
		if (vodtype.equals("MOVIE") && videoInfo.size() == 1) {
			tv_mv_name.setText(vodname);
		} else {
			tv_mv_name.setText(videoInfo.get(playIndex).title);
		}
		PrepareVodData(playIndex);
	}

	/**
	 * getScreenSize sets controlHeight before it is used, and loadViewLayout must come before
	 * findViewById, because the controller views are looked up inside controlView.
	 */
	private void initView() {
		getScreenSize();
		loadViewLayout();
		findViewById();
		setvvListener();
		setVideoScale(SCREEN_FULL);
	}

	private void findViewById() {
		vv = (VideoView) findViewById(R.id.vv);
		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		tv_currentTime = (TextView) controlView
				.findViewById(R.id.tv_currentTime);
		tv_totalTime = (TextView) controlView.findViewById(R.id.tv_totalTime);
		tv_mv_name = (TextView) controlView.findViewById(R.id.tv_mv_name);
		ib_fastForward = (ImageButton) controlView
				.findViewById(R.id.ib_fastForward);
		ib_rewind = (ImageButton) controlView.findViewById(R.id.ib_rewind);
		ib_playStatus = (ImageButton) controlView
				.findViewById(R.id.ib_playStatus);

	}

	private void loadViewLayout() {

		controlView = getLayoutInflater().inflate(R.layout.media_controler,
				null);
		// The popup is created without a size; showController gives it one through update.
		controler = new PopupWindow(controlView);

	}

	private void setvvListener() {
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Stops playback and closes the loading dialog, then shows a dialog whose button
				// finishes the activity.
				vv.stopPlayback();
				Utils.loadingClose();
				AlertDialog.Builder builder = new AlertDialog.Builder(MediaActivity.this);
				builder.setMessage("对不起！服务器忙...");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						});
				builder.create().show();
				return false;
			}
		});

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Any nonzero collectionTime is sought on every prepare. Episode switches and the
				// move to the next episode reset it to 0, so only the first video resumes.
				if(collectionTime!=0)
					vv.seekTo(collectionTime);
				// chooseSource may already have called start before preparing finished, so start
				// is called only if playback is not running.
				if(!vv.isPlaying())
					vv.start();
				
				Logger.v("vodplayer","collectionTime==="+collectionTime);
				Logger.v("vodplayer","播放playIndex="+playIndex);
				// The duration is read here because it becomes known only once the media is
				// prepared.
				seekBarUpdate();
				
				if (!isControllerShow) {
					showController();
				}

			}
		});
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Moves to the next episode if there is one. With 3 episodes and playIndex 1, 3 >
				// 2 holds and index 2 plays; at index 2, 3 > 3 fails and the activity finishes.
				if(videoInfo.size()>playIndex+1){
						playIndex++;
						collectionTime=0;
						pose=0;
						PrepareVodData(playIndex);
				}else{
					vv.stopPlayback();
					finish();
				}
				
			}
		});
		vv.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start and end show and close the same loading dialog that
				// PrepareVodData opens.
				if(MediaPlayer.MEDIA_INFO_BUFFERING_START == what){
					Utils.loadingShow(MediaActivity.this, "",
							getString(R.string.str_data_loading));
				}else if(MediaPlayer.MEDIA_INFO_BUFFERING_END==what){
					Utils.loadingClose();
					Logger.v("vodplayer","缓冲结束");
				}
				return false;
			}
		});
	}

	private void seekBarUpdate() {
		// The seek bar's max is the duration in ms, so pose can be used as its progress without
		// any scaling.
		videoLength = vv.getDuration();
		seekBar.setMax(videoLength);
		tv_totalTime.setText(Utils.toTime(videoLength));

		hideControllerDelay();
		// Restarts the hide timer and starts the progress loop at once.
		mProgressHandler.post(updateThread);
	}

	private void setVideoScale(int flag) {
		switch (flag) {
		case SCREEN_FULL:
			screenWidth = vv.getWidth();
			screenHeight = vv.getHeight();
			LinearLayout.LayoutParams fl_full = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			fl_full.setMargins(0, 0, 0, 0);
			vv.setLayoutParams(fl_full);
			vv.setFocusable(true);
			vv.requestFocus();
			break;
		case SCREEN_DEFAULT:
			LinearLayout.LayoutParams fl_def = new LinearLayout.LayoutParams(
					screenWidth, screenHeight);
			// Fixed pixel margins place the smaller video; the size comes from screenWidth and
			// screenHeight.
			fl_def.setMargins(370, 80, 0, 0);
			vv.setLayoutParams(fl_def);
			vv.setFocusable(false);
			vv.setClickable(false);
			break;
		default:
			break;
		}
	}

	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// The controller takes a quarter of the display height, for example 720 / 4 = 180.
		controlHeight = screenHeight / 4;
	}

	private void showController() {
		controler.setAnimationStyle(R.style.AnimationFade);
		controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);

		// Fixed width of 1280 px with height controlHeight, anchored at the bottom of vv.
		controler.update(0, 0, 1280, controlHeight);
		isControllerShow = true;
		// The controller hides itself after TIME ms unless the pending message is removed first.
		mHandler.sendEmptyMessageDelayed(WindowMessageID.HIDE_CONTROLER, TIME);
	}

	private void hideController() {
		// Dismisses only a showing popup, so a late HIDE_CONTROLER message has no effect.
		if (controler.isShowing()) {
			controler.dismiss();
			isControllerShow = false;
		}
	}

	private void cancelDelayHide() {
		mHandler.removeMessages(WindowMessageID.HIDE_CONTROLER);
	}

	private void hideControllerDelay() {
		// Removes any pending hide first, so only one timer is live and it counts from now.
		cancelDelayHide();
		mHandler.sendEmptyMessageDelayed(WindowMessageID.HIDE_CONTROLER, TIME);
	}

	private void showMenu() {
		menupopupWindow.setAnimationStyle(R.style.AnimationMenu);
		// Requires menupopupWindow, which onCreateMenu creates after the first parse.
		menupopupWindow.showAtLocation(vv, Gravity.RIGHT | Gravity.TOP, 0, 0);

		menupopupWindow.update(0, 0, 350, 800);
	}

	private void hideMenu() {
		if (menupopupWindow.isShowing()) {
			menupopupWindow.dismiss();
		}
	}

	private void onMessage(Message msg) {
		// Ignores a null message; only ERROR and HIDE_CONTROLER do anything here.
		if (msg == null) {
			return;
		}

		switch (msg.what) {
		case WindowMessageID.ERROR:
			Toast.makeText(MediaActivity.this,
					getString(R.string.str_data_loading_error),
					Toast.LENGTH_LONG).show();
			Utils.loadingClose();
			break;
		case WindowMessageID.HIDE_CONTROLER:
			hideController();
			break;
		default:
			break;
		}
	}

	/**
	 * 按键事件
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean flag = true;
		// On key-up, a seek gathered from LEFT or RIGHT presses is applied once. For example, pose
		// 30000 and three RIGHT presses give 60000, and one seekTo(60000) runs here.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (isBack) {
				Utils.loadingShow(MediaActivity.this, "",
						getString(R.string.str_data_loading));
				hideControllerDelay();
				ib_rewind.setImageResource(R.drawable.media_rewind);
				ib_fastForward.setImageResource(R.drawable.media_fastforward);

				vv.seekTo(pose);
				Logger.v("vodplayer", "pose===" + pose);
				mProgressHandler.post(updateThread);
				isBack = false;
			}
			flag = super.dispatchKeyEvent(event);
		} else {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// The pending hide is cancelled before showController posts a new one, so repeated
				// presses leave only one hide pending.
				cancelDelayHide();
				showController();
				if (isPaused) {
					vv.start();
					ib_playStatus.setImageResource(R.drawable.media_pause);
				} else {
					vv.pause();
					ib_playStatus
							.setImageResource(R.drawable.media_playstatus);
				}
				isPaused = !isPaused;
				break;
			case KeyEvent.KEYCODE_ENTER:
				if (!isControllerShow) {
					showController();
				}
				// ENTER stops the progress updates while paused and restarts them on resume.
				mProgressHandler.removeCallbacks(updateThread);
				if (isPaused) {
					vv.start();
					mProgressHandler.post(updateThread);
					ib_playStatus.setImageResource(R.drawable.media_pause);
				} else {
					vv.pause();
					ib_playStatus
							.setImageResource(R.drawable.media_playstatus);
				}
				isPaused = !isPaused;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!isControllerShow) {
					showController();
				}
				ib_rewind.setImageResource(R.drawable.media_rewind_selector);
				rewind();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!isControllerShow) {
					showController();
				}
				ib_fastForward
						.setImageResource(R.drawable.media_fastforward_selector);
				fastForward();
				break;
			case KeyEvent.KEYCODE_BACK:
				// The first press shows a toast and returns without calling super, so the default
				// BACK handling does not finish the activity. A second press within 2000 ms saves
				// the album record and finishes.
				hideController();
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					Utils.showToast(MediaActivity.this, "再按一次退出播放...",
							R.drawable.toast_err);
					firstTime = secondTime;// 更新firstTime
					return flag;
				} else {
					// Read before onStop, while the video still reports its place.
					collectionTime=vv.getCurrentPosition();
					// Called directly to stop the progress loop and the hide timer and to reset
					// menuposition before the record is written.
					onStop();
					cRecord.open(this);
					Album album=new Album();
					album.setAlbumId(videoId);
					album.setAlbumSourceType(sourceId);
					album.setCollectionTime(collectionTime);
					album.setPlayIndex(playIndex);
					cRecord.addCollevtionRecord(album);
					cRecord.close();
					// sourceId must parse as an int resource id here; otherwise parseInt or
					// getString throws before finish runs.
					Logger.v("vodplayer", "存入数据库=+videoId"+videoId+"---sourceId="+getString(Integer.parseInt(sourceId))+"----collectionTime="+collectionTime);
					finish();
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				hideController();
				// The menu exists once the first source list has been parsed.
				if (menupopupWindow != null)
					showMenu();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				// UP uses the same two-press rule to go back one episode, and the resume place is
				// cleared so the earlier episode starts from 0.
				long thirstTime=System.currentTimeMillis();
				if (thirstTime - firstTime > 2000) {
					Utils.showToast(MediaActivity.this, "再按一次播放上一集",
							R.drawable.toast_smile);
					firstTime = thirstTime;// 更新firstTime
					return flag;
				} else {
					if(playIndex>0){
						playIndex--;
						collectionTime=0;
						pose=0;
						PrepareVodData(playIndex);
					}else{
						Utils.showToast(MediaActivity.this, "已经是第一集了！！！",
								R.drawable.toast_shut);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				
				long ssecondTime=System.currentTimeMillis();
				if (ssecondTime - firstTime > 2000) {
					Utils.showToast(MediaActivity.this, "再按一次播放下一集",
							R.drawable.toast_smile);
					firstTime = ssecondTime;// 更新firstTime
					return flag;
				} else {
					// Moves forward only while a later episode exists, as in onCompletion.
					if(videoInfo.size()>playIndex+1){
						playIndex++;
						collectionTime=0;
						pose=0;
						PrepareVodData(playIndex);
					}else{
						Utils.showToast(MediaActivity.this, "已经是最后一集了！！！",
								R.drawable.toast_shut);
					}
				}
				
				break;
			default:
				break;

			}
			// Every key-down that does not return early is still passed to super.
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * 快进
	 */
	private void fastForward() {
		// Adds 10 s unless fewer than 10 s remain, in which case pose becomes videoLength - 10000.
		// For example, videoLength 100000 and pose 50000 give 60000.
		if (videoLength - pose > 10000) {
			pose += 10000;
		} else {
			pose = videoLength - 10000;
		}
		isBack = true;
		cancelDelayHide();
		// The progress loop is stopped so it cannot overwrite pose before the key-up seek.
		mProgressHandler.removeCallbacks(updateThread);
		seekBar.setProgress(pose);
		tv_currentTime.setText(Utils.toTime(pose));
	}

	/**
	 * 快退
	 */
	private void rewind() {
		// Clamps at 0, so a pose of 7000 becomes 0.
		if (pose > 10000) {
			pose -= 10000;
		} else {
			pose = 0;
		}
		isBack = true;
		cancelDelayHide();
		mProgressHandler.removeCallbacks(updateThread);
		seekBar.setProgress(pose);
		tv_currentTime.setText(Utils.toTime(pose));
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped only if it is still running.
		if (vv.isPlaying()) {
			vv.stopPlayback();
		}
		super.onDestroy();
		Logger.d("vodplayer", "onDestroy");
	}

	@Override
	protected void onStop() {
		mProgressHandler.removeCallbacks(updateThread);
		mHandler.removeMessages(WindowMessageID.HIDE_CONTROLER);
		menuposition = 0;
		super.onStop();
		Logger.d("vodplayer", "onStop");
	}

	private void loadMediaFromXml(String url) {

		// The callback fills medialist with one MediaInfo per url element, using that element's
		// link and name attributes, and takes sourcetype from the text of type inside data.
		PullXmlParserThread parser = new PullXmlParserThread(0,
				new PullXmlParserCallback() {

					// Each flag is -1 before its element is seen, 1 while inside it and 0 after it
					// ends.
					protected int mdata = -1;
					protected int murl = -1;
					protected int mtype = -1;

					@Override
					public void startDocument() {
						medialist = new ArrayList<MediaInfo>();
					}

					@Override
					public void startFlag(String nodeName,
							Map<String, String> attribute) {
						if (nodeName.equals("data")) {
							mdata = 1;
						} else if (nodeName.equals("url")) {
							// The mediainfo field holds the url element being read until endFlag
							// adds it to medialist.
							mediainfo = new MediaInfo();
							mediainfo.setMediaurl(attribute.get("link"));
							mediainfo.setName(attribute.get("name"));
						} else if (nodeName.equals("type")) {
							mtype = 1;
						}
					}

					@Override
					public void endFlag(String nodeName) {
						if (nodeName.equals("data")) {
							mdata = 0;
						} else if (nodeName.equals("url")) {
							murl = 0;
							medialist.add(mediainfo);
							mediainfo = null;
						} else if (nodeName.equals("type")) {
							mtype = 0;
						}
					}

					@Override
					public void endDocument() {

						// Sending DATA_PREPARE_OK through mediaHandler moves the
						// follow-up from the parser thread to the thread that created the handler,
						// so chooseSource(0) and onCreateMenu() touch views on that thread.
						mediaHandler.sendEmptyMessage(WindowMessageID.DATA_PREPARE_OK);
					}

					@Override
					public void text(String text) {
						// Only the text of a type element nested in data sets sourcetype.
						if ((mdata == 1) && (mtype == 1)) {
							sourcetype = text;
							Logger.v("vodplayer", "数据源类型==" + sourcetype);
						}

					}

					@Override
					public void haveError(PullXmlParserError error) {
						// A parse failure is reported through mHandler as ERROR, which shows a
						// toast and closes the loading dialog.
						mHandler.sendEmptyMessage(WindowMessageID.ERROR);
					}
				}, url);
		parser.start();

	}

	/**
	 * index points into medialist. A "link" source is set and started on the calling thread; any
	 * other type is resolved on a new thread that posts its result to mediaHandler.
	 */
	private void chooseSource(final int index) {
		Logger.v("vodplayer", "medialist==" + medialist.size());
		Logger.v("vodplayer", "chooseSource后pose=" + pose);
		if (medialist != null && medialist.size() > 0) {
			if (sourcetype.equals("link")) {
				vv.setVideoPath(medialist.get(index).getMediaurl());

				if (pose != 0) {
					vv.seekTo(pose);
				}
				vv.start();
				Log.v("vodplayer", "MediaActivity播放了！"
						+ medialist.get(index).getMediaurl());
			} else {

				new Thread() {
					@Override
					public void run() {
						String vodUrl = medialist.get(index).getMediaurl();
						// The source address is fetched first, and the page text it returns is
						// what gets encoded.
						String Url = NetUtil.get(vodUrl);
						String baseUrl = null;
						Logger.v("vodplayer", "加密前路径=" + vodUrl);
						try {
							Logger.v("vodplayer", "加密数据=" + Url);
							// A page that could not be fetched or encoded leaves baseUrl null and
							// is reported as NET_FAILED instead of being posted.
							baseUrl = Utils.encodeBase64String(Url);

							Logger.v("vodplayer", "加密后的路径=" + baseUrl);

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (baseUrl == null) {
							mediaHandler.sendEmptyMessage(WindowMessageID.NET_FAILED);
							return;
						}
						// The post carries the source type, the original link and the encoded
						// page.
						List<NameValuePair> pairList = new ArrayList<NameValuePair>();
						NameValuePair basictype = new BasicNameValuePair("type",
								sourcetype);
						NameValuePair basiclink = new BasicNameValuePair(
								"link", vodUrl);

						NameValuePair basicdata = new BasicNameValuePair(
								"data", baseUrl);
						pairList.add(basictype);
						pairList.add(basiclink);
						pairList.add(basicdata);

						String result = NetUtil.post(POST_PHP, pairList);
						Logger.v("vodplayer", "base64返回后的新路径===" + result);
						// The reply body is used as the play address; null is reported as
						// NET_FAILED.
						if (result != null) {
							Message msg = new Message();
							VodUrl vodurl = new VodUrl();
							vodurl.setUrl(result);
							vodurl.setTitle(vodname);
							msg.obj = vodurl;

							msg.what = WindowMessageID.DATA_BASE64_PREPARE_OK;
							// Sent to mediaHandler so setVideoPath and start run on the handler's
							// thread, not on this worker.
							mediaHandler.sendMessage(msg);
						} else {
							mediaHandler.sendEmptyMessage(WindowMessageID.NET_FAILED);
						}
					}
				}.start();

			}

		}
	}

	public void onCreateMenu() {
		// A new popup and adapter are built after every parse, so the menu lists the current
		// medialist.
		View menuView = View.inflate(this, R.layout.controler_menu, null);
		menulist = (ListView) menuView.findViewById(R.id.media_controler_menu);
		menupopupWindow = new PopupWindow(menuView,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 点击外面消失
		menupopupWindow.setOutsideTouchable(true);
		// 设置菜单触摸
		menupopupWindow.setTouchable(true);
		// 获得焦点
		menupopupWindow.setFocusable(true);

		vmAdapter = new VodMenuAdapter(MediaActivity.this, medialist);
		menulist.setAdapter(vmAdapter);

		menulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The current place is kept so the chosen source resumes there. For example, at
				// 120000 ms pose becomes 120000 and the new source seeks to it.
				if (vv.isPlaying())
					pose = vv.getCurrentPosition();
				chooseSource(position);
				menuposition = position;
				hideMenu();
			}
		});

		// BACK closes the menu; returning false lets the event go on to other handlers.
		menulist.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					menupopupWindow.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

}
