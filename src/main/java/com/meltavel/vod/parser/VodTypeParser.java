/*
 * Builds a VodTypeInfo from a reply string with org.json. Every field is required, so a reply
 * missing any of them, or an item missing title, pic or nextlink, throws JSONException, which
 * NetUtil.post turns into null.
 */
package com.meltavel.vod.parser;

import com.meltavel.vod.domain.VodDataInfo;
import com.meltavel.vod.domain.VodTypeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a list or search reply: pageindex, videonum, totalpage and the page's videos in data.
 */
public class VodTypeParser extends BaseParser<VodTypeInfo> {

	@Override
	public VodTypeInfo parseJSON(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		VodTypeInfo info = new VodTypeInfo();
		// getInt also accepts a number sent as a string, such as "3".
		info.setPageindex(json.getInt("pageindex"));
		info.setVideonum(json.getInt("videonum"));
		info.setTotalpage(json.getInt("totalpage"));
		ArrayList<VodDataInfo> datas = new ArrayList<VodDataInfo>();
		JSONArray array = json.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			VodDataInfo data = new VodDataInfo();
			data.setTitle(item.getString("title"));
			data.setPic(item.getString("pic"));
			data.setNextlink(item.getString("nextlink"));
			datas.add(data);
		}
		info.setData(datas);
		return info;
	}
}
