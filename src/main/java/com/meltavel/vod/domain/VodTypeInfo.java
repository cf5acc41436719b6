/*
 * One page of a list reply as VodTypeParser fills it: the page number, video count, page count and
 * the page's videos.
 */
package com.meltavel.vod.domain;

import java.util.List;

public class VodTypeInfo {
	/**
	 * VodTypeActivity takes pageindex and totalpage as its paging state; it does not read
	 * videonum.
	 */
	private int pageindex;
	private int videonum;
	private int totalpage;
	private List<VodDataInfo> data;

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getVideonum() {
		return videonum;
	}

	public void setVideonum(int videonum) {
		this.videonum = videonum;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public List<VodDataInfo> getData() {
		return data;
	}

	public void setData(List<VodDataInfo> data) {
		this.data = data;
	}
}
