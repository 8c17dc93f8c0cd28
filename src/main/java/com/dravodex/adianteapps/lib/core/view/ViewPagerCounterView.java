/*
 * A white, centered TextView of full width and a fixed pixel height that shows a position count.
 */
package com.dravodex.adianteapps.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows which item of how many is on screen, as "current / total".
 */
public class ViewPagerCounterView extends TextView {

	public ViewPagerCounterView(Context context, int heightPixels) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setCurrentViewPagerItem(int current, int total) {
		// The numbers are shown as passed, so the caller decides whether counting starts at 0 or
		// 1; current 3 of 10 reads "3 / 10".
		setText(current + " / " + total);
	}
}
