/*
 * Builds a horizontal bar in code: a back button, a title that takes the free width, and a 32 dip
 * progress wheel at the end. Back button and wheel both start GONE and are shown through their
 * methods. The colors set at construction can be replaced by forceCustomColor.
 */
package com.dravodex.adianteapps.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravodex.adianteapps.lib.R;
import com.dravodex.adianteapps.lib.core.helper.Configuration;

/**
 * The module screens' own action bar: a back button, hidden until asked for, the title and a
 * spinning wheel.
 */
public class ActionBarView extends LinearLayout {
	private final Button backButton;
	private final TextView titleView;
	private final ProgressBar spinningWheel;

	public ActionBarView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// At least 48 dips, converted with the screen density.
		setMinimumHeight(Configuration.fromDipToPixels(48));

		backButton = new Button(context);
		backButton.setText(R.string.action_bar_back);
		// GONE takes no space, so the title starts at the left edge until showBackButton.
		backButton.setVisibility(GONE);
		addView(backButton);

		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setPadding(Configuration.fromDipToPixels(12), 0, 0, 0);
		// Width 0 with weight 1 gives the title all the width the other children leave, pushing
		// the wheel to the right end.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		spinningWheel = new ProgressBar(context);
		spinningWheel.setVisibility(GONE);
		addView(spinningWheel, new LayoutParams(Configuration.fromDipToPixels(32), Configuration.fromDipToPixels(32)));

		// Default colors: dark blue background, white title.
		forceCustomColor(Color.rgb(33, 66, 120), Color.WHITE);
	}

	public void showBackButton(View.OnClickListener onClickListener) {
		backButton.setOnClickListener(onClickListener);
		// Calling it again replaces the listener.
		backButton.setVisibility(VISIBLE);
	}

	/**
	 * @param description read out for the wheel by accessibility services; may be null.
	 */
	public void showSpinningWheel(String description) {
		spinningWheel.setContentDescription(description);
		spinningWheel.setVisibility(VISIBLE);
	}

	public void hideSpinningWheel() {
		// GONE frees the wheel's space for the title.
		spinningWheel.setVisibility(GONE);
	}

	public void showTitle(String title) {
		titleView.setText(title);
	}

	public void forceCustomColor(int backgroundColor, int textColor) {
		setBackgroundColor(backgroundColor);
		// Only the title's text color changes; the back button keeps its own.
		titleView.setTextColor(textColor);
	}
}
