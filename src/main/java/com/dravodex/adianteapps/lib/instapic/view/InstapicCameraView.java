/*
 * Shows the first device camera's live preview on a SurfaceView beneath the picture and skin
 * views, and turns a captured JPEG into a centre-square currentPicture. showCamera opens the
 * camera and clears the picture. The preview then starts in showCamera or in surfaceCreated,
 * whichever runs second, with surfaceReady tracking which has happened. takePicture hands the
 * cropped bitmap to the listener, and stopInstapicCamera releases the camera so the next
 * showCamera opens it again.
 */
package com.dravodex.adianteapps.lib.instapic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The device's camera under the skin; pictures are cropped to their centre square.
 */
public class InstapicCameraView extends InstapicCameraBaseView implements SurfaceHolder.Callback {
	private final SurfaceView previewView;
	private Camera camera;
	private boolean surfaceReady = false;

	public InstapicCameraView(Context context, InstapicCameraLayoutBaseListener listener) {
		super(context, listener);
		previewView = new SurfaceView(context);
		previewView.getHolder().addCallback(this);
		// Index 0 puts the preview below the picture and skin views that the base constructor
		// added.
		addView(previewView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void showCamera() {
		currentPicture = null;
		// Clearing the picture view uncovers the preview beneath it.
		showPicture();
		try {
			if (camera == null) {
				camera = Camera.open(0);
			}
			// The preview cannot start before the surface exists; surfaceCreated starts it later
			// in that case.
			if (surfaceReady) {
				startPreview();
			}
		} catch (RuntimeException e) {
			listener.onInstapicCameraError(e);
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(previewView.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			listener.onInstapicCameraError(e);
		}
	}

	@Override
	public void takePicture() {
		try {
			// If no camera is open, the call on null throws a NullPointerException, which the
			// catch reports to onTakePictureError.
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					Bitmap jpeg = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (jpeg == null) {
						listener.onTakePictureError(new IllegalArgumentException("The camera's picture cannot be decoded"));
						return;
					}
					int side = Math.min(jpeg.getWidth(), jpeg.getHeight());
					// A 4000x3000 capture gives side 3000 and offsets 500 and 0, which cuts out
					// the centre 3000x3000 square.
					currentPicture = Bitmap.createBitmap(jpeg, (jpeg.getWidth() - side) / 2, (jpeg.getHeight() - side) / 2, side, side);
					showPicture();
					listener.onPictureTaken(currentPicture);
				}
			});
		} catch (RuntimeException e) {
			listener.onTakePictureError(e);
		}
	}

	@Override
	public void showPicture() {
		pictureView.setImageBitmap(currentPicture);
	}

	@Override
	public void stopInstapicCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// The preview starts only in camera mode; once a picture is taken, currentPicture is set
		// and the preview stays off.
		if (camera != null && currentPicture == null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag keeps showCamera from starting a preview on a surface that no longer
		// exists.
		surfaceReady = false;
	}
}
