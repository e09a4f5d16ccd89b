/*
 * Stand-in for the Millennial Media ad SDK, which no registry here serves: an ad service is not
 * rebuilt. It only lets the screens initialise their banner; it opens no network connection.
 */
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

	private MMSDK() {
	}

	public static void initialize(Context context) {
	}
}
