/*
 * Pairs a media url with the name the player's menu shows for it; VodMenuAdapter reads only the
 * name.
 */
package com.meltavel.vod.domain;

public class MediaInfo {
	private String mediaurl;
	private String name;

	public String getMediaurl() {
		return mediaurl;
	}

	public void setMediaurl(String mediaurl) {
		this.mediaurl = mediaurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
