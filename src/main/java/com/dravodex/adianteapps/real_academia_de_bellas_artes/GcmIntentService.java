/*
 * Supplies the base push-notification service with the launcher icon, both as a resource ID and as
 * a decoded bitmap, and uses the app name as the notification title.
 */
package com.dravodex.adianteapps.real_academia_de_bellas_artes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.network.GcmIntentBaseService;

public class GcmIntentService extends GcmIntentBaseService {

    @Override
	public int getNotificationsSmallIconResource() {
		return R.drawable.ic_launcher;
	}

	@Override
	public Bitmap getNotificationsLargeIconBitmap() {
		// The bitmap is decoded again on every call.
		return BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
	}

	@Override
	public String getNotificationsTitle() {
		return Configuration.getString(R.string.app_name);
	}

}
