/*
 * Checks the news tab of MainActivity and the article screen ItemDetailActivity against the stub
 * backend. The tab loads items into mRssItems with an ad row, id ADXXXX, after each run of eight
 * items. It reloads on pull-down and through the header button, and adds older items when scrolled
 * to the bottom; tapping an item starts the article screen with its link, title and site name. The
 * article test drives the WebView through its shadow: menu actions, a text size kept for the next
 * article, back and forward images tied to history, a resource load with no app to handle it, and
 * the back key.
 */
package com.garratec.dqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratec.dqx.model.RssItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import example.backend.BackendServer;

/*
 * 最新記事タブと記事画面（ItemDetailActivity）
 */
public class NewsTest extends AppTestBase {
	/**
	 * Opens the news tab through footer child 1 and returns without waiting for the news itself.
	 */
	static MainActivity openNews() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !a.mRoomItems.isEmpty());	// 掲示板を読み終えてからタブを切り替える
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(1).performClick();
		return a;
	}

	static String news(int from, int to) {
		StringBuilder s = new StringBuilder();
		// Builds one tab-separated news line for each id from from to to, inclusive, with site,
		// title and link numbered by id and the day padded to two digits; news(14, 15) gives two
		// lines, ids 14 and 15.
		for (int i = from; i <= to; i++) s.append(String.format("news\t%d\tサイト%d\t記事%d\t0\t0\t0\thttp://news.example/%d.html\t2026-11-%02d 10:00:00\n", i, i, i, i, i));
		return s.toString();
	}

	static List<String> ids(MainActivity a) {
		List<String> out = new ArrayList<>();
		// Ad rows are included under the id ADXXXX.
		for (RssItem item : a.mRssItems) out.add(item.getNewsId());
		return out;
	}

	@Test
	public void newsLoadsWithAdRowsReloadsAndOpensAnArticle() throws Exception {
		// 最初の読み込みがサーバーの障害（HTTP 500）で失敗しても、更新ボタンで読み直せる
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !a.mRoomItems.isEmpty());
		// Appending an error line makes the next request answer HTTP 500.
		BackendServer.load(BoardTest.seed() + "error\t500\n");
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(1).performClick();
		MainChatTest.waitToast("通信エラーが発生しました。\n電波の良い場所で再度お試しください");
		BackendServer.load(BoardTest.seed());
		// Child 0 of the left header reloads the tab after the failed first load.
		a.mLinearLayoutForHeaderMenuLeft2.getChildAt(0).performClick();
		waitFor(() -> a.mRssItems != null && a.mRssItems.size() == 14);
		// The 13 seeded items plus one ad make 14 rows, with the ad at index 8, right after the
		// first eight items.
		assertEquals(List.of("13", "12", "11", "10", "9", "8", "7", "6", "ADXXXX", "5", "4", "3", "2", "1"), ids(a));
		// The ad row renders with a view whose id is webview.
		assertNotNull(a.mAdapter2.getView(8, null, a.mListView2).findViewById(R.id.webview));
		View row = a.mAdapter2.getView(0, null, a.mListView2);
		assertEquals("公式生放送の要点", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

		// 引っ張って更新・更新ボタンで読み直す
		BackendServer.load(BoardTest.seed().replace("公式生放送の要点", "生放送の要点（追記）"));
		// The pull-down reloads the list with the changed title in place and keeps 14 rows.
		BoardTest.pullDown(a.mListView2);
		waitFor(() -> a.mRssItems.size() == 14 && a.mRssItems.get(0).getTitle().equals("生放送の要点（追記）"));
		BackendServer.load(BoardTest.seed() + news(14, 14));
		a.mLinearLayoutForHeaderMenuLeft2.getChildAt(0).performClick();
		// One added item makes 14 items plus one ad, so 15 rows.
		waitFor(() -> a.mRssItems.size() == 15);

		// 記事をタップすると、そのリンク・題名・サイト名で記事画面を開く（位置0は引っ張り用のヘッダー行）
		a.mListView2.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://news.example/dqx/13.html 公式生放送の要点 アストルティア速報",
				next.getStringExtra("LINK") + " " + next.getStringExtra("TITLE") + " " + next.getStringExtra("NAME"));
	}

	@Test
	public void anAdRowFollowsEveryEightItems() throws Exception {
		// Removes every seeded news line and adds twenty, so 20 items and 2 ads make 22 rows.
		BackendServer.load(BoardTest.seed().replaceAll("(?m)^news\t.*$", "") + news(1, 20));
		MainActivity a = openNews();
		waitFor(() -> a.mRssItems != null && a.mRssItems.size() == 22);
		List<String> ids = ids(a);
		assertEquals(8, ids.indexOf("ADXXXX"));
		// The ads sit at 8 and 17: eight items fill 0 to 7, eight more fill 9 to 16, and the last
		// four, at 18 to 21, get no ad after them.
		assertEquals(17, ids.lastIndexOf("ADXXXX"));
	}

	@Test
	public void scrollingToTheBottomAddsOnlyOlderNews() throws Exception {
		MainActivity a = openNews();
		waitFor(() -> a.mRssItems != null && a.mRssItems.size() == 14);
		BackendServer.load(BoardTest.seed() + news(14, 15));	// 11月の古い記事が届いた
		// Calling the listener with first visible 0 and all 15 of 15 rows visible imitates
		// reaching the end of the list, which starts loading more items.
		shadowOf(a.mListView2).getOnScrollListener().onScroll(a.mListView2, 0, 15, 15);
		waitFor(() -> a.mRssItems.size() > 14);
		// Of the 16 rows, index 12 onward reads 2, 1, 15, 14: the two new items go after the
		// existing tail.
		assertEquals(List.of("2", "1", "15", "14"), ids(a).subList(12, ids(a).size()));
		// The request for older items carried the last_time parameter that the stub recorded.
		assertEquals("2026-12-03 09:00:00", BackendServer.lastRequest("get_latest.php").get("last_time"));
	}

	@Test
	public void articleLoadsStepsThroughHistoryMenuAndBackKey() {
		Intent intent = new Intent().putExtra("TITLE", "記事の題").putExtra("NAME", "サイト").putExtra("LINK", "http://news.example/1.html");
		ItemDetailActivity d = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
		WebView web = d.findViewById(R.id.WebView01);
		ShadowWebView shadow = shadowOf(web);
		// The link is loaded when the screen is created, and the title goes into the header.
		assertEquals("http://news.example/1.html", shadow.getLastLoadedUrl());
		assertEquals("記事の題", ((TextView) d.findViewById(R.id.header_title)).getText().toString());
		ImageView back = d.findViewById(R.id.back_button), forward = d.findViewById(R.id.forward_button);

		// メニュー：ブラウザで開く・共有・文字サイズ（次の記事でも同じ大きさ）
		shadowOf(d).clickMenuItem(0);
		// Menu item 0 opens the current page in a browser through ACTION_VIEW.
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://news.example/1.html", view.getAction() + " " + view.getDataString());
		shadowOf(d).clickMenuItem(1);
		// Sharing goes through a chooser, so the share intent is the EXTRA_INTENT of the started
		// one; its text joins the title, the link and a hashtag.
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("記事の題 http://news.example/1.html #攻略掲示板 for ドラクエ10", share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(d).clickMenuItem(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the size dialog picks zoom 200, which takes effect after the confirm and an
		// idle main looper.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, web.getSettings().getTextZoom());
		// A second article screen opens with the same size, so the choice outlives a single
		// activity.
		ItemDetailActivity d2 = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
		assertEquals(200, ((WebView) d2.findViewById(R.id.WebView01)).getSettings().getTextZoom());

		// 戻る・進むの画像は履歴があるときだけ出る
		shadow.getWebViewClient().onPageFinished(web, "http://news.example/1.html");
		// With no history, both images are cleared.
		assertNull(back.getDrawable());
		assertNull(forward.getDrawable());
		// The move to page 2 goes through shouldOverrideUrlLoading, and the pushed history leaves
		// a back entry only.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/2.html");
		shadow.pushEntryToHistory("http://news.example/1.html");
		shadow.pushEntryToHistory("http://news.example/2.html");
		shadow.getWebViewClient().onPageFinished(web, "http://news.example/2.html");
		shadowOf(d).clickMenuItem(0);
		// After the move, the browser action uses the new page.
		assertEquals("http://news.example/2.html", shadowOf(d).getNextStartedActivity().getDataString());
		assertEquals(R.drawable.back, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertNull(forward.getDrawable());
		back.performClick();
		// The back image calls goBack once; when page 1 finishes, history has only a forward
		// entry, so only the forward image shows.
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.getWebViewClient().onPageFinished(web, "http://news.example/1.html");
		assertNull(back.getDrawable());
		assertEquals(R.drawable.forward, shadowOf(forward.getDrawable()).getCreatedFromResId());
		forward.performClick();
		assertEquals(1, shadow.getGoForwardInvocations());

		// 埋め込み動画：動画のアプリがなくても落ちず、記事の読み込みを続ける
		shadowOf(d.getApplication()).checkActivities(true);
		// checkActivities(true) makes startActivity fail when no app can take an intent; a null
		// next activity shows the load went on without starting anything.
		shadow.getWebViewClient().onLoadResource(web, "http://www.youtube.com/get_video_info?video_id=abc");
		assertNull(shadowOf(d).getNextStartedActivity());

		// 戻るキーで閉じる
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key finishes the screen and clears the WebView cache.
		assertTrue(d.isFinishing() && shadow.wasClearCacheCalled());
	}
}
