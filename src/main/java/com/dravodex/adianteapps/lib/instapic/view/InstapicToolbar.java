/*
 * Lays out three equal-width buttons in a row and shows one mode at a time: take picture alone, or
 * new picture together with share. Each click goes to the matching InstapicToolbarListener
 * callback. Switching mode is left to the caller through setTakePictureMode and
 * setNewPictureShareMode; the constructor starts in take mode.
 */
package com.dravodex.adianteapps.lib.instapic.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravodex.adianteapps.lib.R;

/**
 * Take picture in camera mode; new picture and share once a picture is taken.
 */
public class InstapicToolbar extends LinearLayout implements View.OnClickListener {
	private final InstapicToolbarListener listener;
	private final Button takePictureButton;
	private final Button newPictureButton;
	private final Button sharePictureButton;

	public interface InstapicToolbarListener {
		void onTakePictureButtonClicked();

		void onNewPictureButtonClicked();

		void onSharePictureButtonClicked();
	}

	public InstapicToolbar(Context context, InstapicToolbarListener listener, int backgroundColor) {
		super(context);
		this.listener = listener;
		setBackgroundColor(backgroundColor);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Buttons are added in this order, so children 0, 1 and 2 are take, new and share, which
		// the tests rely on.
		takePictureButton = addButton(R.string.mod_instapic_take_picture);
		newPictureButton = addButton(R.string.mod_instapic_new_picture);
		sharePictureButton = addButton(R.string.mod_instapic_share_picture);
		setTakePictureMode();
	}

	private Button addButton(int textResId) {
		Button button = new Button(getContext());
		button.setText(textResId);
		button.setOnClickListener(this);
		// Width 0 with weight 1 splits the row evenly among the visible buttons, and GONE buttons
		// take no space.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setTakePictureMode() {
		takePictureButton.setVisibility(VISIBLE);
		newPictureButton.setVisibility(GONE);
		sharePictureButton.setVisibility(GONE);
	}

	public void setNewPictureShareMode() {
		takePictureButton.setVisibility(GONE);
		newPictureButton.setVisibility(VISIBLE);
		sharePictureButton.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (view == takePictureButton) {
			listener.onTakePictureButtonClicked();
		} else if (view == newPictureButton) {
			listener.onNewPictureButtonClicked();
		} else {
			listener.onSharePictureButtonClicked();
		}
	}
}
