package com.dravodex.adianteapps.lib.instapic.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravodex.adianteapps.lib.R;
import com.dravodex.adianteapps.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.adianteapps.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.view.ViewPagerCounterView;
import com.dravodex.adianteapps.lib.instapic.model.AppModuleInstapic;
import com.dravodex.adianteapps.lib.instapic.model.InstapicSkin;
import com.dravodex.adianteapps.lib.instapic.storagemanager.InstapicSkinsStorageManager;
import com.dravodex.adianteapps.lib.instapic.view.InstapicCameraBaseView;
import com.dravodex.adianteapps.lib.instapic.view.InstapicCameraView;
import com.dravodex.adianteapps.lib.instapic.view.InstapicToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Instapic activity
 * 
 */
public class InstapicActivity extends AppModuleStartBaseActivity
      implements InstapicSkinsStorageManager.InstapicSkinsStorageManagerListener, InstapicCameraBaseView.InstapicCameraLayoutBaseListener, InstapicToolbar.InstapicToolbarListener {

    /**
     * Activity status enum
     *
     */
    private enum Status {
        /** Idle - Nothing asked to asynchronous tasks. */
        Idle,
        /** Retrieving First Page - First page of skins is being retrieved. */
        RetrievingFirstPage,
        /** Retrieving New Page - A new page (after scroll) of skins is being retrieved. */
        RetrievingNewPage,
    }

    private AppModuleInstapic appModuleInstapic;
    private InstapicSkinsStorageManager instapicSkinsStorageManager;
    private InstapicCameraBaseView instapicCamera;
    private InstapicToolbar instapicToolbar;
    private ViewPagerCounterView viewPagerCounter;
    private Status status = Status.Idle;
    /**
     * Zero-based index of the selected skin; the counter shows it plus one.
     */
    private int currentInstapicSkin = 0;
    private boolean isShowingTakenPicture = false;
    /**
     * Reset whenever the picture or skin changes, since either changes the merged image.
     */
    private boolean pictureWasStored = false;
    private String storedPictureLocation = null;
    private boolean isTakingPicture = false;
    /**
     * Callbacks whose token differs from this value are ignored, so each new request makes replies
     * to earlier pending requests stale.
     */
    private int storageManagerAsyncToken = 0;             // Token of currently pending asynchronous storage manager request.

    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);

        // Wrap the app module as an instapic module
        appModuleInstapic = new AppModuleInstapic(appModule);

        // Ads are not shown initially
        initiallyShowAds = false;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        buildUi();
    }

    @Override
    protected void onPostCreateActivity(Bundle savedInstanceState) {
        super.onPostCreateActivity(savedInstanceState);

        // isShowingTakenPicture may be set again later from saved state in onRestoreInstanceState.
        isShowingTakenPicture = false;
        pictureWasStored = false;

        // Subscribe to instapic skins storage manager
        instapicSkinsStorageManager = InstapicSkinsStorageManager.getInstance();
        // Registered before startDownloadData so the update started and finished notifications it
        // triggers reach this activity.
        instapicSkinsStorageManager.registerListener(this);

        // If data is being downloaded now, show it as it was Network's onStart call
        if (instapicSkinsStorageManager.isDataDownloading(appModuleId)) {
            // A download already in progress announced its start before this listener was
            // registered, so the spinner is shown here instead.
            onUpdateDataStarted(appModuleId);
        }

        // Call instapic skins storage manager, it will trigger its requests to update data from network if this is needed
        instapicSkinsStorageManager.startDownloadData(appModuleId, appModuleInstapic.getVersionServiceUrl(), appModuleInstapic.getDataServiceUrl());

        // Get first instapic skins page
        startRetrievingFirstPage();
    }

    @Override
    protected void onResume() {
        boolean pictureWasShown = false;

        super.onResume();

        // If must show taken picture, show it
        if (isShowingTakenPicture && instapicCamera != null && instapicCamera.getCurrentPicture() != null
              && instapicToolbar != null) {
            // Picture mode is restored only if the camera view still holds the picture;
            // otherwise the camera is shown and the taken-picture flag is cleared.
            instapicToolbar.setNewPictureShareMode();
            instapicCamera.showPicture();
            pictureWasShown = true;
        }

        // Otherwise, show camera
        if (!pictureWasShown) {
            // showInstapicCamera also sets isShowingTakenPicture to false.
            showInstapicCamera();
        }
    }

    @Override
    protected void onPause() {
        // Try to store pending taken picture, if any
        storePicture();

        // Stop camera, if present
        if (instapicCamera != null) {
            // Camera is released while paused; onResume shows it again.
            instapicCamera.stopInstapicCamera();
        }

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Get current instapic skin
        if (savedInstanceState.containsKey("current_instapic_skin")) {
            // Zero-based index, reapplied once the first skins page arrives.
            currentInstapicSkin = savedInstanceState.getInt("current_instapic_skin", 0);
        }

        // Get if the picture was taken
        if (savedInstanceState.containsKey("must_resume_with_taken_picture")) {
            // Makes onResume try to show the taken picture instead of the camera.
            isShowingTakenPicture = savedInstanceState.getBoolean("must_resume_with_taken_picture", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Current instapic skin
        if (currentInstapicSkin > 0) {
            // Index 0 is the default, so it is not saved; with no key, onRestoreInstanceState
            // leaves currentInstapicSkin at 0.
            outState.putInt("current_instapic_skin", currentInstapicSkin);
        }

        // See if must return showing taken pictures
        outState.putBoolean("must_resume_with_taken_picture", isShowingTakenPicture);

        // Values are put before super so they are part of the saved state.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribe from instapic skins storage manager
        if (instapicSkinsStorageManager != null) {
            instapicSkinsStorageManager.unregisterListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In new picture mode, go back to instapic mode
        if (isShowingTakenPicture) {
            // Back first stores the shown picture and returns to the camera; only in camera mode
            // does it leave the activity.
            prepareForNewPicture();
        }

        // In camera mode, exit as usual
        else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the user interface programmatically.
     */
    private void buildUi() {
        RelativeLayout instapicContainer, imageContainer, toolbarActivityToolbarContainer, viewpagerCounterContainer;
        RelativeLayout toolbarActivityMainContainer;
        LinearLayout toolbarActivityContainer;
        Point displaySize;
        int imageSize, forcedActionBarColor;

        // Inflate toolbar activity
        toolbarActivityContainer = (LinearLayout) View.inflate(this, R.layout.toolbar_activity, null);
        toolbarActivityContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Add toolbar activity into main container
        appModuleBaseActivityMainContainer.addView(toolbarActivityContainer);

        // Get toolbar activity main container
        toolbarActivityMainContainer = toolbarActivityContainer.findViewById(R.id.toolbar_activity_main_container);

        // Get toolbar activity top toolbar container
        toolbarActivityToolbarContainer = toolbarActivityContainer.findViewById(R.id.toolbar_activity_toolbar_container);

        // Inflate layout
        instapicContainer = (RelativeLayout) View.inflate(this, R.layout.instapic_activity, null);

        // Set background to black
        instapicContainer.setBackgroundColor(Color.BLACK);

        // Get image container
        imageContainer = instapicContainer.findViewById(R.id.instapic_activity_image_container);

        // Set container size to min(display size)
        displaySize = new Point();
        Configuration.getDisplaySize(displaySize);
        // The image area is a square whose side is the shorter display side, e.g. 1080 x 1920
        // gives 1080 x 1080.
        imageSize = Math.min(displaySize.x, displaySize.y);
        imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));

        // Put instapic camera into container
        instapicCamera = new InstapicCameraView(this, this);
        imageContainer.addView(instapicCamera);

        // Get viewpager counter container
        viewpagerCounterContainer = instapicContainer.findViewById(R.id.instapic_activity_viewpager_counter_container);

        // Put pager counter into its container
        viewPagerCounter = new ViewPagerCounterView(this, Configuration.fromDipToPixels(40));
        // Alpha 200 of 255 gives a mostly opaque black behind the counter.
        viewPagerCounter.setBackgroundColor(Color.argb(200, 0, 0, 0));
        viewpagerCounterContainer.addView(viewPagerCounter);

        // Put instapic container into main container
        toolbarActivityMainContainer.addView(instapicContainer);

        // Get forced action bar color
        forcedActionBarColor = Color.parseColor("#FF1A1A1A");

        // Set action bar forced colors
        actionBar.forceCustomColor(forcedActionBarColor, Color.WHITE);

        // Put toolbar into bottom container
        instapicToolbar = new InstapicToolbar(this, this, forcedActionBarColor);
        // The toolbar uses the same forced colour as the action bar so both bars match.
        toolbarActivityToolbarContainer.addView(instapicToolbar);
    }

    /**
     * Start retrieving first page of Instapic skins.
     */
    private void startRetrievingFirstPage() {
        // Change status
        status = Status.RetrievingFirstPage;

        // Ask storage manager to give data
        storageManagerAsyncToken = instapicSkinsStorageManager.asyncGetInstapicSkins(appModuleId, 0, instapicSkinsStorageManager.getInstapicSkinsCount(appModuleId));
    }

    /**
     * Show camera and toolbar in camera mode.
     */
    private void showInstapicCamera() {
        // Show camera
        if (instapicCamera != null) {
            instapicCamera.showCamera();
        }

        // Change toolbar to camera mode
        if (instapicToolbar != null) {
            instapicToolbar.setTakePictureMode();
        }

        // Mark as not taken picture
        isShowingTakenPicture = false;
    }

    /**
     * Stop showing picture, store current and go back to camera for retaking a new picture.
     */
    private void prepareForNewPicture() {
        // Store above picture, if any
        storePicture();

        // Show camera again
        showInstapicCamera();
    }

    /**
     * Save taken picture to a file.
     */
    private void storePicture() {
        // Runs at most once per picture and skin: onPictureTaken and onCurrentSkinChanged reset
        // pictureWasStored, so repeated pause, share or back presses reuse the stored location
        // instead of writing duplicates. On failure the flag stays false and the location null, so
        // the next call retries.
        File storeFile;
        Bitmap mergedImage;
        File storeDirectory;
        FileOutputStream outputStream;

        // Must not be already stored
        if (!pictureWasStored) {
            // Clear stored picture location
            storedPictureLocation = null;

            // Must have a taken picture
            if (instapicCamera.getCurrentPicture() != null) {
                // Retrieve edited image
                mergedImage = instapicCamera.getCurrentMergedImage();

                // If cannot retrieve it, show error
                if (mergedImage == null) {
                    Toast.makeText(this, R.string.mod_instapic_image_cannot_store, Toast.LENGTH_SHORT).show();
                }

                // Store it to storage
                else {
                    try {
                        // Get public storage directory
                        storeDirectory = Configuration.getApplicationPublicDataDirectory();

                        // If there is no directory, insert it into android content provider
                        if (storeDirectory == null) {
                            storeFile = null;
                            // Without a public directory the image goes through the media store,
                            // which returns a content URI string, or null if the insert fails.
                            storedPictureLocation = MediaStore.Images.Media.insertImage(getContentResolver(), mergedImage, "", "");
                            if (storedPictureLocation == null) {
                                throw new IOException("The media store did not take the image");
                            }
                        }

                        // Otherwise, store it as a file
                        else {
                            // Create a temporary file
                            storeFile = File.createTempFile("img", ".jpg", storeDirectory);

                            // Store image into that output stream
                            outputStream = new FileOutputStream(storeFile);
                            try {
                                // JPEG at quality 90 of 100.
                                mergedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                outputStream.flush();
                            }
                            finally {
                                outputStream.close();
                            }

                            // Set stored file location
                            storedPictureLocation = "file://" + storeFile.getAbsolutePath();
                        }

                        // Recycle image
                        mergedImage.recycle();

                        // Mark it as stored
                        pictureWasStored = true;

                        // If stored into a file, tell android to scan it for showing it into the gallery
                        if (storeFile != null) {
                            // Scanning failures are only logged
                            try {
                                // Only files written directly need scanning; media store inserts
                                // are already indexed.
                                MediaScannerConnection.scanFile(this, new String[] { storeFile.getAbsolutePath() }, null, null);
                            }
                            catch (Throwable t) {
                                Log.e("AdianteApps", "Error telling android to scan new stored image", t);
                            }
                        }
                    }
                    catch (Throwable t) {
                        // Any storing failure leaves pictureWasStored false and
                        // storedPictureLocation null, so sharing is skipped and a later call tries
                        // again.
                        Log.e("AdianteApps", "Error storing image", t);
                        Toast.makeText(this, R.string.mod_instapic_image_cannot_store, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetInstapicSkinsOk(int token, int appModuleId, List<InstapicSkin> instapicSkins, boolean thereAreMore) {
        // Check everything is going as expected
        if (token == storageManagerAsyncToken && appModuleId == this.appModuleId && (status == Status.RetrievingFirstPage || status == Status.RetrievingNewPage)) {
            // If we are retrieving first page, replace all list
            if (status == Status.RetrievingFirstPage) {
                // Replace skins list
                instapicCamera.replaceSkinList(instapicSkins);

                // Set current skin
                if (currentInstapicSkin > 0) {
                    // Index 0 needs no change. The counter is one-based: index 2 of 5 skins shows
                    // 3 of 5.
                    instapicCamera.setCurrentSkin(currentInstapicSkin);
                }

                // Update viewpager counter
                viewPagerCounter.setCurrentViewPagerItem(currentInstapicSkin + 1, instapicSkins.size());
            }

            // If we are retrieving a new page, nothing is done
            else if (status == Status.RetrievingNewPage) {
                /*Nothing for now*/
            }

            // Change status
            status = Status.Idle;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGetInstapicSkinsError(int token, int appModuleId) {
        // Check everything is going as expected
        if (token == storageManagerAsyncToken && appModuleId == this.appModuleId && (status == Status.RetrievingFirstPage || status == Status.RetrievingNewPage)) {
            // Go to idle state
            status = Status.Idle;

            // Show the error
            Log.e("AdianteApps", "InstapicActivity: Error retrieving skins from local storage");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdateDataStarted(int appModuleId) {
        if (appModuleId == this.appModuleId) {
            // Only this module's updates affect the spinner, since the storage manager serves
            // several modules.
            actionBar.showSpinningWheel(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdateDataFinished(int appModuleId) {
        // Hide spinning wheel
        if (appModuleId == this.appModuleId) {
            // Skins are re-read from local storage once new data is in; the new request token
            // makes any earlier pending reply stale.
            actionBar.hideSpinningWheel();

            // Start retrieving first instapic skins page
            startRetrievingFirstPage();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdateDataError(int appModuleId) {
        // Hide spinning wheel
        if (appModuleId == this.appModuleId) {
            actionBar.hideSpinningWheel();

            // If have not downloaded data, we have nothing to do, so show a network error
            if (instapicSkinsStorageManager != null && !instapicSkinsStorageManager.hasDataDownloaded(appModuleId)) {
                // With data already stored locally the skins stay usable, so the network error is
                // only shown when nothing was ever downloaded.
                Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInstapicCameraError(Throwable t) {
        // Go to idle
        isTakingPicture = false;

        // Show a message
        Toast.makeText(this, R.string.mod_instapic_error_connecting_camera, Toast.LENGTH_SHORT).show();

        // Stop camera
        if (instapicCamera != null) {
            // A camera error is not recoverable here: the camera is released and the activity
            // closes.
            instapicCamera.stopInstapicCamera();
        }

        // Finish activity
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // Go to idle
        isTakingPicture = false;

        // Mark as taken picture
        isShowingTakenPicture = true;

        // Clear picture was stored
        pictureWasStored = false;

        // Show new picture / share toolbar
        instapicToolbar.setNewPictureShareMode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTakePictureError(Throwable t) {
        // Go to idle
        isTakingPicture = false;

        // Show message
        Toast.makeText(this, R.string.mod_instapic_error_taking_picture, Toast.LENGTH_SHORT).show();

        // Prepare for a new picture
        prepareForNewPicture();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCurrentSkinChanged(int currentSkin, int totalSkins) {
        // Clear picture was stored
        pictureWasStored = false;

        // Set current skin
        currentInstapicSkin = currentSkin;

        // Update viewpager counter
        viewPagerCounter.setCurrentViewPagerItem(currentInstapicSkin + 1, totalSkins);
    }

    /**
     * isTakingPicture blocks repeated taps while a capture is pending; onPictureTaken,
     * onTakePictureError and onInstapicCameraError clear it.
     */
    @Override
    public void onTakePictureButtonClicked() {
        // Must not be taking another picture
        if (!isTakingPicture) {
            // Ask camera to take a picture
            isTakingPicture = true;
            instapicCamera.takePicture();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNewPictureButtonClicked() {
        // Prepare for a new picture
        prepareForNewPicture();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSharePictureButtonClicked() {
        // Store picture, if not already stored
        storePicture();

        // Share picture
        if (storedPictureLocation != null) {
            // storePicture returns without writing if already stored, so repeated shares reuse
            // the same location; nothing is shared if storing failed.
            ActivityLauncherHelper.shareImage(this, storedPictureLocation);
        }
    }
}
