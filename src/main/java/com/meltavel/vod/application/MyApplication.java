/*
 * Sets up process-wide state when the app starts. onCreate resolves the image cache directory,
 * runs init() to set up the crash handler, then configures the shared ImageLoader singleton. The
 * static cacheDir is written in onCreate and read by initImageLoader, so the loader must be
 * configured only after onCreate has assigned it. The onPlay string stays null until setOnPlay is
 * called, and anything holding the application object can read it.
 */
package com.meltavel.vod.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

@SuppressLint("NewApi")
@TargetApi(9)
public final class MyApplication extends Application
{
	private static final String TAG = "MyApplication";
	private String onPlay=null;
	private static File cacheDir;
	
	public static class Config 
	{
		public static final boolean DEVELOPER_MODE = false;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// This is resolved before initImageLoader runs, because the disc cache built there is
		// created from this static field.
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"UniversalImageLoader/Cache");
		
		this.init();
		
		initImageLoader(getApplicationContext());
	}
	
	public void setOnPlay(String onPlay){
		this.onPlay=onPlay;
	}
	
	public String getOnPlay(){
		return onPlay;
	}
	
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void init()
	{
		Log.d(TAG, "init() start");
		
		CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
	}
	
	 /**
	  * Images load on three worker threads at priority 3 (NORM_PRIORITY 5 minus 2). The memory
	  * cache is 10 MB (10 * 1024 * 1024 = 10,485,760 bytes) and keeps one decoded size per image.
	  * Disc files are named by MD5 hash. LIFO order loads the most recently requested image first.
	  */
	 public static void initImageLoader(Context context) {
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .threadPoolSize(3)
	                .denyCacheImageMultipleSizesInMemory()
	                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
	                .discCache(new UnlimitedDiscCache(cacheDir))
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .writeDebugLogs()
	                .build();
	        ImageLoader.getInstance().init(config);
	    }
	
	protected void _finish()
	{
		Log.d(TAG, "_finish() start");
		
		Log.d(TAG, "_finish() end");
	}
}
