/*
 * Opens each of the four web-page rows of the settings tab and builds the started activity from
 * its intent. It checks that the header shows the title and that the WebView last loaded the
 * intent's URL. The first two rows open InfoViewActivity, and the last two open WebViewActivity.
 * The first page is closed by its header back button and the rest by the back key. Each must
 * finish with the slide-out-bottom exit animation.
 */
package com.garratec.dqx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/*
 * 設定タブの更新情報・障害情報・公式ツイッター・利用規約：見出しとWebViewに渡すURL、戻る
 */
public class WebViewTest extends AppTestBase {
	@Test
	public void settingRowsOpenTheirPageAndBackCloses() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !a.mRoomItems.isEmpty());
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(4).performClick();
		int[] positions = { 7, 8, 9, 21 };
		String[] titles = { "更新情報", "障害情報", "公式ツイッター", "利用規約" };
		for (int i = 0; i < positions.length; i++) {
			// Taking the intent from the shadow consumes it, so the next pass sees only the one
			// its own click started.
			a.mListView4.performItemClick(null, positions[i], positions[i]);
			Intent intent = shadowOf(a).getNextStartedActivity();
			Class<? extends Activity> c = i < 2 ? InfoViewActivity.class : WebViewActivity.class;
			assertEquals(c.getName(), intent.getComponent().getClassName());
			Activity web = Robolectric.buildActivity(c, intent).setup().get();

			LinearLayout center = (LinearLayout) web.findViewById(R.id.menu_header_center1);
			assertEquals(titles[i], ((TextView) center.getChildAt(0)).getText().toString());
			WebView view = (WebView) web.findViewById(R.id.webview1);
			assertEquals(intent.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());

			if (i == 0) {
				((LinearLayout) web.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
			} else {
				web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(web.isFinishing());
			assertEquals(R.anim.slide_out_bottom, shadowOf(web).getPendingTransitionExitAnimationResourceId());
		}
	}
}
