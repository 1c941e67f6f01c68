/*
 * 広告SDK（インタースティシャル広告）の代わり。広告サービスは再現せず、何も表示しない。
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;

public class FluctInterstitial {
	public interface FluctInterstitialCallback {
		public void onReceiveAdInfo(int status);
	}

	public FluctInterstitial(Context context, String mediaId) {
	}

	/**
	 * The callback is dropped, so onReceiveAdInfo never fires, unlike the real SDK.
	 */
	public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
	}

	public void showIntersitialAd() {
	}
}
