/*
 * Shows a list of strings as filter rows and marks the row at the selected position with a check
 * image and a highlighted background; setSelctItem moves the mark and redraws the list.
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

import java.util.ArrayList;
import java.util.List;

public class TypeDetailsSubMenuAdapter extends BaseAdapter {
	private List<String> lists;
	private Context context;
	/**
	 * -1 marks no row, since no position equals it.
	 */
	private int selcted = -1;

	public TypeDetailsSubMenuAdapter(Context context, List<String> lists) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (lists != null) {
			this.lists = lists;
		} else {
			this.lists = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call rather than reusing convertView; since only the
		// selected branch sets the mark, a reused row could keep it.
		View cvew = LayoutInflater.from(context).inflate(R.layout.type_details_filter_item, null);
		TextView filterName = (TextView) cvew.findViewById(R.id.filter_name);
		ImageView gou = (ImageView) cvew.findViewById(R.id.filter_gou);
		if(selcted == position){
			gou.setVisibility(View.VISIBLE);
			cvew.setBackgroundResource(R.drawable.filter_sleted);
		}
		String content = lists.get(position);
		filterName.setText(content);
		return cvew;
	}
	
	public void setSelctItem(int position){
		this.selcted = position;
		notifyDataSetChanged();
	}
}
