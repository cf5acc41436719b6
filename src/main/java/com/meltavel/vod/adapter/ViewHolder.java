/*
 * Holds a single TextView reference and no other state.
 */
package com.meltavel.vod.adapter;

import android.widget.TextView;

class ViewHolder {
	
	public TextView textView;
}
