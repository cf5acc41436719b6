/*
 * One video in a list reply: its title, poster url, and the nextlink url from which
 * VodDetailsActivity loads its details.
 */
package com.meltavel.vod.domain;

public class VodDataInfo {
	private String title;
	private String pic;
	private String nextlink;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getNextlink() {
		return nextlink;
	}

	public void setNextlink(String nextlink) {
		this.nextlink = nextlink;
	}
}
