/*
 * 広告SDK（アプリウォール）の代わり。広告サービスは再現せず、何も表示しない。
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;

public class ImobileSdkAd {
	/**
	 * The ids are ignored here, while the real SDK registers the spot for later ads.
	 */
	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void start(String spotId) {
	}

	public static void showAd(Activity activity, String spotId) {
	}

	public static void startAll() {
	}

	public static void stopAll() {
	}

	public static void activityDestory() {
	}
}
