/*
 * Subclasses the platform VideoView with only pass-through constructors, so layouts and tests use
 * it exactly like the platform widget.
 */
package com.meltavel.vod.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's view.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
