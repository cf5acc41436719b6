/*
 * Makes an episode's title and url parcelable so a list of them can travel in an intent extra, as
 * VodDetailsActivity sends them to the player.
 */
package com.meltavel.vod.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a source: its title and its page url.
 */
public class VideoInfo implements Parcelable {
	public String title;
	public String url;

	public VideoInfo(String title, String url) {
		this.title = title;
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads in this same order, title then url, since Java evaluates its
		// arguments left to right; changing one order without the other swaps them.
		dest.writeString(title);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {

		@Override
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source.readString(), source.readString());
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
