/*
 * Stand-in for an ad banner, since no ad service is rebuilt here: a solid strip with the word "Ad".
 */
package com.dravodex.adianteapps.stubs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBannerView extends TextView {

	public AdBannerView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 193, 7));
		setTextColor(Color.BLACK);
		setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
	}
}
