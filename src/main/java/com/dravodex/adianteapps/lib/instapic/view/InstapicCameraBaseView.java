/*
 * Stacks two full-size image views, the picture under the skin, and leaves the camera itself to
 * subclasses. replaceSkinList and setCurrentSkin load the chosen skin image from FileStorage into
 * skinBitmap and into the top view. A horizontal swipe in onTouchEvent steps to the neighbouring
 * skin and reports the new index through the listener. Subclasses set currentPicture and show it
 * in pictureView, and getCurrentMergedImage then draws skinBitmap over a copy of it. Both views
 * use FIT_XY, so skin and picture are stretched to the view's size whatever their proportions.
 */
package com.dravodex.adianteapps.lib.instapic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravodex.adianteapps.lib.core.storagemanager.storage.FileStorage;
import com.dravodex.adianteapps.lib.instapic.model.InstapicSkin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current skin over the camera or over the taken picture; a horizontal swipe moves to
 * the next or previous skin.
 */
public abstract class InstapicCameraBaseView extends FrameLayout {
	protected final InstapicCameraLayoutBaseListener listener;
	protected final ImageView pictureView;
	protected Bitmap currentPicture;
	private final ImageView skinView;
	/**
	 * Null whenever the current index has no skin in the list.
	 */
	private Bitmap skinBitmap;
	private List<InstapicSkin> skins = new ArrayList<InstapicSkin>();
	private int currentSkin = 0;
	/**
	 * X of the last ACTION_DOWN, kept so the matching ACTION_UP can measure the swipe.
	 */
	private float touchDownX;

	public interface InstapicCameraLayoutBaseListener {
		void onInstapicCameraError(Throwable t);

		void onPictureTaken(Bitmap bitmap);

		void onTakePictureError(Throwable t);

		void onCurrentSkinChanged(int currentSkin, int totalSkins);
	}

	public InstapicCameraBaseView(Context context, InstapicCameraLayoutBaseListener listener) {
		super(context);
		this.listener = listener;
		pictureView = new ImageView(context);
		pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		skinView = new ImageView(context);
		skinView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(skinView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public abstract void showCamera();

	public abstract void takePicture();

	public abstract void showPicture();

	public abstract void stopInstapicCamera();

	public void replaceSkinList(List<InstapicSkin> skins) {
		this.skins = skins;
		// Always restarts at the first skin, so an empty list leaves no skin shown.
		setCurrentSkin(0);
	}

	public void setCurrentSkin(int currentSkin) {
		this.currentSkin = currentSkin;
		skinBitmap = null;
		// An index at or past the end of the list, as with an empty list, leaves skinBitmap null
		// and clears the skin view.
		if (currentSkin < skins.size()) {
			InputStream skinImage = FileStorage.get(skins.get(currentSkin).getImageFileName());
			skinBitmap = BitmapFactory.decodeStream(skinImage);
			try {
				skinImage.close();
			} catch (IOException e) {}
		}
		skinView.setImageBitmap(skinBitmap);
	}

	public Bitmap getCurrentPicture() {
		return currentPicture;
	}

	/**
	 * @return a new bitmap of the picture under the current skin, for the caller to recycle; null
	 *         with no picture.
	 */
	public Bitmap getCurrentMergedImage() {
		if (currentPicture == null) {
			return null;
		}
		// The copy is mutable and ARGB_8888, so a Canvas can draw on it without touching
		// currentPicture.
		Bitmap merged = currentPicture.copy(Bitmap.Config.ARGB_8888, true);
		if (skinBitmap != null) {
			// A null source rect takes the whole skin and stretches it over the picture: a 500x500
			// skin over a 1000x1000 picture is drawn at double scale.
			new Canvas(merged).drawBitmap(skinBitmap, null, new Rect(0, 0, merged.getWidth(), merged.getHeight()), null);
		}
		return merged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float distance = event.getX() - touchDownX;
			// A leftward swipe (negative distance) goes to the next skin, and a rightward one to
			// the previous.
			int nextSkin = distance < 0 ? currentSkin + 1 : currentSkin - 1;
			// The move must exceed a quarter of the view width (integer division) and the target
			// must exist. At width 400, a move from x 300 to x 10 (-290) passes the threshold of
			// 100 and goes forward, while on the last skin it does nothing.
			if (Math.abs(distance) > getWidth() / 4 && nextSkin >= 0 && nextSkin < skins.size()) {
				setCurrentSkin(nextSkin);
				listener.onCurrentSkinChanged(nextSkin, skins.size());
			}
		}
		// Consuming ACTION_DOWN is what keeps the later ACTION_UP of the same gesture coming to
		// this view.
		return true;
	}
}
