/*
 * Stand-in for the Millennial Media ad SDK's banner view. getAd() fetches nothing: once a request
 * is set, it shows a plain placeholder banner in place of an ad.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {

	private MMRequest request;

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	public void getAd() {
		if (request != null) {
			setBackgroundColor(Color.LTGRAY);
		}
	}
}
