/*
 * Fills a grid of video cells from a list of VodDataInfo, setting each cell's title and asking the
 * ImageLoader for its poster by url. The list is held by reference, and changData swaps it and
 * redraws.
 */
package com.meltavel.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.vod.R;
import com.meltavel.vod.domain.VodDataInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of a video list: the poster, loaded through the ImageLoader, and the title.
 */
public class VodtypeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<VodDataInfo> datas;
	private ImageLoader imageLoader;

	public VodtypeAdapter(Context context, ArrayList<VodDataInfo> datas, ImageLoader imageLoader) {
		this.context = context;
		this.datas = datas;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells keep no holder, so each call looks up both views again.
			convertView = LayoutInflater.from(context).inflate(R.layout.type_details_item, parent, false);
		}
		VodDataInfo data = datas.get(position);
		((TextView) convertView.findViewById(R.id.video_name)).setText(data.getTitle());
		// Runs on every bind, recycled or not, so the cell is pointed at the poster of its current
		// position.
		imageLoader.displayImage(data.getPic(), (ImageView) convertView.findViewById(R.id.video_poster));
		return convertView;
	}

	public void changData(ArrayList<VodDataInfo> datas) {
		// VodTypeActivity passes the list this adapter already holds, so here the call only
		// redraws with the appended items.
		this.datas = datas;
		notifyDataSetChanged();
	}
}
