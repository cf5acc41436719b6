/*
 * Shows a full-screen grid of six video-category tiles, but only after an update check finishes.
 * onCreate registers a network-loss receiver and starts a background XML parse of the update
 * manifest. The parser's callbacks post messages to mainHandler, and onMessage runs on the main
 * thread. A parse error or a matching version builds the grid through loadMainUI; otherwise an
 * upgrade dialog offers a download that ends in installApk. Once the grid exists, focus changes
 * scale tiles, reveal their backgrounds and move whiteBorder, and clicks open VodTypeActivity with
 * a category extra.
 */
package com.meltavel.vod;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltavel.vod.domain.UpdateInfo;
import com.meltavel.vod.newwork.PullXmlParserCallback;
import com.meltavel.vod.newwork.PullXmlParserError;
import com.meltavel.vod.newwork.PullXmlParserThread;
import com.meltavel.vod.utils.Logger;
import com.meltavel.vod.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class MainActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener{

	
	/**
	 * Set to this activity in onCreate and read by the download thread, which has no activity
	 * reference of its own.
	 */
	private static Context context;
	private HorizontalScrollView hsScrollView;
	private ProgressDialog pd;
	private ImageView whiteBorder;
	private UpdateInfo updateinfo=null;//服务器返回的升级信息
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper.
	 * Messages from the parser and download threads are therefore handled where views may be
	 * touched.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onMessage(msg);

		}
	};

	/**
	 * Listens for connectivity broadcasts and warns with a dialog only when no active network
	 * exists or it is not connected; regaining a network does nothing.
	 */
	public BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager connectMgr=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo=connectMgr.getActiveNetworkInfo();
				if(networkInfo==null||!networkInfo.isConnected()){
					Utils.showInfoDialog(context,getString(R.string.str_networkInfo_error));
				}
			}
		}
		
	};
	
	
	/**
	 * Tile colour drawables that createRandom indexes into; its length bounds the random pick.
	 */
	private static int[] bgSelector={R.drawable.blue_no_shadow,R.drawable.green_no_shadow,
		R.drawable.dark_no_shadow,R.drawable.orange_no_shadow,R.drawable.pink_no_shadow};

	
	//动画执行的对象
	ScaleAnimEffect animEffect=new ScaleAnimEffect();
	
	/**
	 * Three slots, but initView looks up only posts[0] and posts[1].
	 */
	private ImageView posts[]=new ImageView[3];
	/**
	 * backGrounds, typeLogs and fls are parallel arrays indexed by tile number 0 to 5; the focus
	 * handlers pass one index to all three.
	 */
	private ImageView backGrounds[]=new ImageView[6];
	private ImageView typeLogs[]=new ImageView[6];
	private FrameLayout[] fls = new FrameLayout[6];
	
	/**
	 * Last value returned by createRandom, starting at -1 so the first pick is never rejected.
	 */
	private int randomTemp = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//register network status information
		IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver must stay registered until
		// then.
		registerReceiver(receiver, filter);
		// The grid is not built here: loadMainUI runs only after the parse result reaches
		// onMessage or the upgrade dialog is answered.
		loadMediaFromXml(MELTAVEL_UPDATE_URL);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	
	private static final String MELTAVEL_UPDATE_URL = "http://update.example/apk/movie.xml";
	/**
	 * Reached from several paths (parse error, same version, SD card missing, download failure,
	 * "later" button); each call runs initView again.
	 */
	private void loadMainUI() {
		initView();
	}
	
	private void initView() {
		fls[0]=(FrameLayout) findViewById(R.id.video_type_fl_0);
		fls[1]=(FrameLayout) findViewById(R.id.video_type_fl_1);
		fls[2]=(FrameLayout) findViewById(R.id.video_type_fl_2);
		fls[3]=(FrameLayout) findViewById(R.id.video_type_fl_3);
		fls[4]=(FrameLayout) findViewById(R.id.video_type_fl_4);
		fls[5]=(FrameLayout) findViewById(R.id.video_type_fl_5);
		posts[0] = (ImageView) findViewById(R.id.video_type_post_0);
		posts[1] = (ImageView) findViewById(R.id.video_type_post_1);
		typeLogs[0] = (ImageView) findViewById(R.id.video_type_log_0);
		typeLogs[1] = (ImageView) findViewById(R.id.video_type_log_1);
		typeLogs[2] = (ImageView) findViewById(R.id.video_type_log_2);
		typeLogs[3] = (ImageView) findViewById(R.id.video_type_log_3);
		typeLogs[4] = (ImageView) findViewById(R.id.video_type_log_4);
		typeLogs[5] = (ImageView) findViewById(R.id.video_type_log_5);
		
		backGrounds[0] = (ImageView) findViewById(R.id.video_type_bg_0);
		backGrounds[1] = (ImageView) findViewById(R.id.video_type_bg_1);
		backGrounds[2] = (ImageView) findViewById(R.id.video_type_bg_2);
		backGrounds[3] = (ImageView) findViewById(R.id.video_type_bg_3);
		backGrounds[4] = (ImageView) findViewById(R.id.video_type_bg_4);
		backGrounds[5] = (ImageView) findViewById(R.id.video_type_bg_5);
		// Every tile gets click and focus listeners so that onClick and onFocusChange can dispatch
		// on the view id.
		for (int i = 0; i < 6; i++) {
			Log.v("joychang", "i====="+i);
			typeLogs[i].setOnClickListener(this);
			typeLogs[i].setOnFocusChangeListener(this);
			// Tiles 2 and 5 keep their layout background; the others get a random colour.
			if (i!=2 && i!=5 && i!=8) {
				typeLogs[i].setBackgroundResource(bgSelector[createRandom(bgSelector.length)]);
			}
		}
		
		// Puts initial focus on the first tile's frame.
		fls[0].requestFocus();
		
		
		FrameLayout frame = (FrameLayout) findViewById(R.id.type_frame);
		whiteBorder = new ImageView(this);
		frame.addView(whiteBorder);
		whiteBorder.setBackgroundResource(R.drawable.white_border);
		// These size and margin values equal the border target for tile 0 in onFocusChange, so the
		// border starts around the first tile.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(220, 220);
		layoutParams.leftMargin = 158;
		layoutParams.topMargin = 10;
		whiteBorder.setLayoutParams(layoutParams);
	}
	
	/**
	 * Draws from 0 to length-1 and redraws while the result equals the previous pick, so two
	 * successive calls never return the same colour. Example with length 5: if the last pick was 3
	 * and nextInt returns 3, it draws again until it gets, say, 1, then stores 1 in randomTemp.
	 */
	private int createRandom(int length){
		Random random = new Random();
		int result = random.nextInt(length);
		while (result==randomTemp) {
			result = random.nextInt(length);
		}
		randomTemp = result;
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each tile id maps to its array index and to a border target given as width, height, x
		// and y. Losing focus only reverses the scale; the border moves when the next tile gains
		// focus.
		switch (v.getId()) {
		case R.id.video_type_log_0:
			if (hasFocus) {
				showOnFocusAnimation(0);
				flyWhiteBorder(220,220,158, 10);
			}else {
				showLooseFocusAinimation(0);
			}
			break;

		case R.id.video_type_log_1:
			if (hasFocus) {
				showOnFocusAnimation(1);
				flyWhiteBorder(220,220,158, 215);
			}else {
				showLooseFocusAinimation(1);
			}
			break;
		case R.id.video_type_log_2:
			if (hasFocus) {
				showOnFocusAnimation(2);
				flyWhiteBorder(445,220,466, 10);
			}else {
				showLooseFocusAinimation(2);
			}
			break;
		case R.id.video_type_log_3:
			if (hasFocus) {
				showOnFocusAnimation(3);
				flyWhiteBorder(220,220,364, 215);
			}else {
				showLooseFocusAinimation(3);
			}
			break;
		case R.id.video_type_log_4:
			if (hasFocus) {
				showOnFocusAnimation(4);
				flyWhiteBorder(220,220,569, 215);
			}else {
				showLooseFocusAinimation(4);
			}
			break;
		case R.id.video_type_log_5:
			if (hasFocus) {
				showOnFocusAnimation(5);
				flyWhiteBorder(300,448,810, 112);
			}else {
				showLooseFocusAinimation(5);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// One intent is built per click, and only the tile cases start it, with TYPE naming the
		// category.
		Intent intent = new Intent(MainActivity.this,VodTypeActivity.class);
		switch (v.getId()) {
		case R.id.video_type_log_0:
			intent.putExtra("TYPE", "TEACH");
			startActivity(intent);
			break;

		case R.id.video_type_log_1:
			intent.putExtra("TYPE", "DOCUMENTARY");
			startActivity(intent);
			break;
		case R.id.video_type_log_2:
			intent.putExtra("TYPE", "TVPALY");
			startActivity(intent);
			break;
		case R.id.video_type_log_3:
			intent.putExtra("TYPE", "MOVIE");
			startActivity(intent);
			break;
		case R.id.video_type_log_4:
			intent.putExtra("TYPE", "TVSHOW");
			startActivity(intent);
			break;
		case R.id.video_type_log_5:
			intent.putExtra("TYPE", "COMIC");
			startActivity(intent);
			break;
		default:
			break;
		}
		
		
	}

	
	/**
	 * Values for Message.what shared by the parser callback, the download thread and onMessage.
	 */
	private class WindowMessageID {
		public static final int ERROR = 4;
		public static final int REFRESH = 5;
		public static final int PROGRESS_CHANGED = 7;
		public static final int HIDE_CONTROLER = 8;
		private static final int DOWNLOAD_ERROR = 16;
		private static final int SERVER_URL_ERROR = 17;
		private static final int DOWNLOAD_SUCCESS = 18;
		private static final int GET_INFO_SUCCESS = 19;

	}
	private void showLooseFocusAinimation(int index) {
		// Scales from 1.1 back to 1 over 100 ms, the reverse of showOnFocusAnimation, and hides
		// the background that the focus listener revealed.
		animEffect.setAttributs(1.1f, 1f, 1.1f, 1f, 100);
		// The poster beside tile 2 is posts[0] and the one beside tile 5 is posts[1]; each shrinks
		// together with its tile.
		if (index == 2) {
			Animation peationAnim = animEffect.createAnimation();
			posts[0].startAnimation(peationAnim);
		}
		int i=1;
		Logger.v("joychang","i====="+i);
		ImageView imageView = typeLogs[index];
		Animation anim = animEffect.createAnimation();
		imageView.startAnimation(anim);
		backGrounds[index].setVisibility(ImageView.GONE);
		
		if (index == 5) {
			Animation anim2 = animEffect.createAnimation();
			posts[1].startAnimation(anim2);
		}
		if (index == 8) {
			Animation anim2 = animEffect.createAnimation();
			posts[2].startAnimation(anim2);
		}
		
	}
    @SuppressLint("NewApi")
	private void flyWhiteBorder(final int targetWidth,final int targetHeight,final float x, final float y) {
		if (null != whiteBorder) {
			int width = whiteBorder.getWidth();
			int height = whiteBorder.getHeight();
			ViewPropertyAnimator animate = whiteBorder.animate();
			animate.setDuration(200);
			float scaleX = (float) targetWidth /width;
			animate.scaleX(scaleX);
			float scaleY = (float) targetHeight /height;
			animate.scaleY(scaleY);
			animate.x(x);
			animate.y(y);
			animate.start();
		}
	}
    
    
	private void showOnFocusAnimation(final int index) {
		// Brings the tile's frame to the top of the z-order, so the enlarged tile is drawn over
		// its neighbours.
		fls[index].bringToFront();
		animEffect.setAttributs(1f, 1.1f, 1f, 1.1f, 100);
		Animation anim = animEffect.createAnimation();
		// The listener reveals the background only after the 1 to 1.1 scale ends.
		anim.setAnimationListener(new MyAnimListenter(index));
		typeLogs[index].startAnimation(anim);
		
		// The same Animation instance is started on the poster, so it grows in step with tile 2 or
		// 5.
		if (index == 2) {
			posts[0].startAnimation(anim);
		}else if (index == 5) {
			posts[1].startAnimation(anim);
		}else if (index == 8) {
			posts[2].startAnimation(anim);
		}
	}
	
	
	/**
	 * Holds the tile index so that onAnimationEnd knows which background to show.
	 */
	public class MyAnimListenter implements Animation.AnimationListener {
		private int position;

		public MyAnimListenter(int position) {
			super();
			this.position = position;
		}

		public void onAnimationEnd(Animation animation) {
			Logger.v("joychang", "onAnimationEnd");
			backGrounds[position].setVisibility(ImageView.VISIBLE);
			// Fades the background in from alpha 0 to 1 over 150 ms with no delay.
			backGrounds[position].startAnimation(animEffect.alphaAnimation(0.0f, 1.0f, 150, 0));

		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {

		}
	}
	
	
	
	
	private void loadMediaFromXml(String url) {
		// The callbacks run on the parser thread, so they only fill updateinfo and post messages;
		// all UI work happens in onMessage.
		PullXmlParserThread parserThread= new PullXmlParserThread(0,new PullXmlParserCallback() {
			
			// mdata and murl are set to 1 when their tag opens and to 0 when it closes.
			protected int mdata=-1;//判断 是不是进度mdata 的tag
			protected int murl=-1;
			@Override
			public void startFlag(String qName,Map<String, String> attrs) {
				if(qName.equals("data")){
					mdata=1;
				}else if(qName.equals("url")){
					murl=1;
					// A fresh UpdateInfo is made for each url tag, so when there are several, the
					// attributes of the last one win.
					updateinfo=new UpdateInfo();
					updateinfo.setVersion(attrs.get("version"));
					updateinfo.setApkurl(attrs.get("link"));
					updateinfo.setDescription(attrs.get("description"));
					
					Logger.v("joychang","version="+attrs.get("version")
							+"link="+attrs.get("link")
							+"description="+attrs.get("description"));
				}
			}
			
			@Override
			public void startDocument() {
			}
			
			@Override
			public void haveError(PullXmlParserError reason) {
				// A parse error is treated like a current version: onMessage just builds the main
				// UI.
				mainHandler.sendEmptyMessage(WindowMessageID.SERVER_URL_ERROR);
			}
			
			@Override
			public void endFlag(String qName) {
				if(qName.equals("data")){
					mdata=0;
				}else if(qName.equals("url")){
					murl=0;
				}
			}
			
			@Override
			public void endDocument() {
				// Posted at the end of the document whether or not a url tag was seen.
				mainHandler.sendEmptyMessage(WindowMessageID.GET_INFO_SUCCESS);
			}
			
			@Override
			public void text(String content) {

			}
		}, url);
		parserThread.start();
	}
	
	/**
	 * Runs on the main thread through mainHandler and switches on msg.what.
	 */
	private void onMessage(final Message msg) {
		if (msg == null)
			return;

		switch (msg.what) {
		case WindowMessageID.REFRESH:
			break;
		case WindowMessageID.ERROR:
				Toast.makeText(this,
						getString(R.string.str_data_loading_error),
						Toast.LENGTH_LONG).show();
				Utils.loadingClose();
			break;
			// Falls through so that a failed download still shows the main UI after the toast.
			case WindowMessageID.DOWNLOAD_ERROR:
				Utils.showToast(this, "SD卡不存在！！！",R.drawable.toast_err);
				// falls through
			case WindowMessageID.SERVER_URL_ERROR:
				loadMainUI();
				break;
			case WindowMessageID.DOWNLOAD_SUCCESS:
				// msg.obj is the downloaded File; toString yields its path for installApk.
				installApk(msg.obj.toString());
				break;
			case WindowMessageID.GET_INFO_SUCCESS:
				String currentversion = Utils.getVersion(this);
					String serverversion = updateinfo.getVersion();
					Logger.v("joychang","serverversion=="+serverversion);
					// The grid loads directly only when both versions exist and are equal; a null
					// server version or any difference opens the upgrade dialog.
					if (serverversion!=null&& 
							(currentversion.equals(serverversion))){//如果当前版本号和服务器版本号一致
						loadMainUI();
						return;
					}else{
						showUpdateDialog();
					}
				break;
			default:
				break;
		}

	}

	/**
	 * Builds the progress dialog in advance so the download thread can show and dismiss it. Both
	 * buttons end in loadMainUI, except a successful download, which goes to installApk instead.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.notification));
		builder.setTitle("升级提示");
		builder.setMessage(updateinfo.getDescription());
		pd=new ProgressDialog(this);//更新下载进度
		pd.setTitle("正在更新");
		pd.setMessage("正在下载,请稍后...");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download needs mounted external storage; without it the user gets a toast
				// and the main UI.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					pd.show();
					// The download runs off the main thread, and its outcome returns through
					// mainHandler as DOWNLOAD_SUCCESS with the file or as DOWNLOAD_ERROR.
					new Thread(){

						@Override
						public void run() {
							String path=updateinfo.getApkurl();
							String filename=Utils.getFilename(path);
							File file=Utils.getFile(context,path,filename,pd);
							if(file!=null){
								Message msg = Message.obtain();
								msg.what = WindowMessageID.DOWNLOAD_SUCCESS;
								msg.obj = file;
								mainHandler.sendMessage(msg);
							}else{
								Message msg = Message.obtain();
								msg.what = WindowMessageID.DOWNLOAD_ERROR;
								mainHandler.sendMessage(msg);
							}
							// Runs after either outcome, so the progress dialog closes on success
							// and on failure.
							pd.dismiss();
						}
					}.start();
				}else{
					Utils.showToast(MainActivity.this, "SD卡不可用", R.drawable.toast_err);
					loadMainUI();
				}
			}
		});
		builder.setNegativeButton("稍后提示", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadMainUI();
			}
		});
		builder.create().show();
	}
	 // 安装下载后的apk文件
	protected void installApk(String savePath) {
		File file = new File(savePath.trim());
		try {
			// Mode 604 gives the owner read/write and everyone else read access, so the package
			// installer can read the downloaded file. A failed chmod is only logged, and
			// installation is still attempted.
			String[] args1 = { "chmod", "604", file.getPath()};
			Runtime.getRuntime().exec(args1);
		} catch (IOException e) {

			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the package installer run as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive"); 
		startActivity(intent);
	}
	
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Key-up events are passed on untouched; only key-down events reach the back-key check.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			result = super.dispatchKeyEvent(event);
			return result;
		}
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Back shows the dialog from Utils.showAlertDialog, and the event is still passed to the
		// superclass afterwards.
		case KeyEvent.KEYCODE_BACK:
			Utils.showAlertDialog(this);
			break;
		default:
			break;
		}
		result = super.dispatchKeyEvent(event);
		return result;
    }


}
