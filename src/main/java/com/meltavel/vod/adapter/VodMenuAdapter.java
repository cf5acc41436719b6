/*
 * Adapts a list of MediaInfo to rows showing each name, reusing row views through a holder kept in
 * the view's tag.
 */
package com.meltavel.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavel.vod.R;
import com.meltavel.vod.domain.MediaInfo;

import java.util.ArrayList;

/**
 * The player's menu: one row per media source of the episode.
 */
public class VodMenuAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MediaInfo> medias;

	public VodMenuAdapter(Context context, ArrayList<MediaInfo> medias) {
		this.context = context;
		// The list is held, not copied, so changes to it show after notifyDataSetChanged.
		this.medias = medias;
	}

	@Override
	public int getCount() {
		return medias.size();
	}

	@Override
	public Object getItem(int position) {
		return medias.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, which saves the findViewById call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.controler_menu_item, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_menu_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(medias.get(position).getName());
		return convertView;
	}
}
