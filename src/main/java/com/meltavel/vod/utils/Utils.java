/*
 * Gathers static helpers used across screens: dialogs and toasts, a single loading dialog that
 * each loadingShow replaces and loadingClose dismisses, version lookup, a download with progress,
 * a millisecond formatter and Base64. Nothing here switches threads, so the dialog and toast
 * helpers must be called on the UI thread and getFile off it.
 */
package com.meltavel.vod.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.vod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * The one loading dialog shared by all screens.
	 */
	private static ProgressDialog loadingDialog;

	public static void showInfoDialog(Context context, String message) {
		// The single button only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null).create().show();
	}

	public static void loadingShow(Context context, String title, String message) {
		// Closing first means a second loadingShow replaces the old dialog instead of leaving it
		// on screen with nothing referring to it.
		loadingClose();
		loadingDialog = ProgressDialog.show(context, title, message);
	}

	public static void loadingClose() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a later close does nothing.
		loadingDialog = null;
	}

	public static void showToast(Context context, String text, int iconRes) {
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_textview, null);
		((ImageView) layout.findViewById(R.id.iv_toast)).setImageResource(iconRes);
		((TextView) layout.findViewById(R.id.tv_toast)).setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Asks whether to quit; yes finishes the activity.
	 */
	public static void showAlertDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.str_exit_exception))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getFilename(String path) {
		// Takes everything after the last slash, so a/b/c.apk gives c.apk; a path with no slash
		// comes back whole, since lastIndexOf gives -1.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Downloads url into external storage, with the dialog's max and progress in bytes. Returns
	 * the file, or null when the download fails.
	 */
	public static File getFile(Context context, String url, String filename, ProgressDialog pd) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The max is the byte count the server announces, so progress reaches it when the body
			// is done.
			pd.setMax(conn.getContentLength());
			File file = new File(Environment.getExternalStorageDirectory(), filename);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len, total = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				// Progress is the running byte total: three full reads give 3072.
				pd.setProgress(total);
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			Logger.v("joychang", "download failed: " + e);
			return null;
		}
	}

	/**
	 * 毫秒转为 mm:ss，有小时时为 hh:mm:ss
	 */
	public static String toTime(int time) {
		// For example, 3725000 ms gives 3725 s, hour 1, minute 62 % 60 = 2 and second 5, so
		// 01:02:05, while 65000 ms gives 01:05.
		time /= 1000;
		int hour = time / 3600;
		int minute = time / 60 % 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	public static String encodeBase64String(String content) throws UnsupportedEncodingException {
		// Base64.DEFAULT breaks lines every 76 characters and ends with a newline.
		return Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
	}
}
