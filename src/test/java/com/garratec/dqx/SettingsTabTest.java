/*
 * Exercises MainActivity's settings tab: the intent or toast of each list row, quitting the
 * account, and the confirmation on the back key. start builds the activity and waits until either
 * board rows or a toast appear, so it also returns when loading fails. tap clicks a row of
 * mListView4 and returns the next started intent, or null when none was started. quit confirms the
 * quit dialog and returns the first toast shown after it. Rows are addressed by fixed positions,
 * so adding or moving a row shifts every tap below it.
 */
package com.garratec.dqx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.backend.BackendServer;

/*
 * 設定タブの各行、退会、戻るキーの終了確認
 */
public class SettingsTabTest extends AppTestBase {
	/**
	 * Opening of the quit-complete toast; the full text checked in the quit test appends further
	 * sentences.
	 */
	static final String QUIT_DONE = "「攻略掲示板 for ドラクエ10」の退会処理が完了しました。";

	// 掲示板の読み込みが終わる（行かトーストが出る）まで待つ
	static MainActivity start() {
		ShadowToast.reset();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without the toast condition, a start with no account or a failing backend would wait for
		// rows that never come.
		waitFor(() -> !a.mRoomItems.isEmpty() || ShadowToast.shownToastCount() > 0);
		return a;
	}

	static void openTab(MainActivity a, int child) {
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(child).performClick();
	}

	static Intent tap(MainActivity a, int position) {
		a.mListView4.performItemClick(null, position, 0);
		// getNextStartedActivity consumes the intent, so each tap sees only what its own click
		// started, or null when the row started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertScreen(Intent intent, Class<?> screen, String title, String url) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("HEADERTITLE"));
		assertEquals(url, intent.getStringExtra("URL"));
	}

	// 退会の確認で「はい」を押し、次に出たトーストを返す
	static String quit(MainActivity a) {
		// Counting toasts before tapping lets the wait below skip toasts already shown, such as
		// ones from loading the board.
		int shown = ShadowToast.shownToastCount();
		// Row 22 is the quit row; its confirmation becomes the latest AlertDialog.
		tap(a, 22);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachRowDoesWhatItNames() {
		login("dqxuser001", "aaaaaaaa-0000-4000-8000-000000000001");
		MainActivity a = start();
		openTab(a, 4);
		// Row 6 is built straight from the adapter because it only displays the version and starts
		// nothing.
		LinearLayout version = (LinearLayout) a.mListView4.getAdapter().getView(6, null, a.mListView4);
		assertEquals("1.0.0", ((TextView) version.getChildAt(1)).getText().toString());

		assertEquals(UserSettingActivity.class.getName(), tap(a, 1).getComponent().getClassName());
		assertEquals(BlockListActivity.class.getName(), tap(a, 4).getComponent().getClassName());
		assertScreen(tap(a, 7), InfoViewActivity.class, "更新情報", "http://board.example/0004_dqx1/get_info_update_for_android.php");
		assertScreen(tap(a, 8), InfoViewActivity.class, "障害情報", "http://board.example/0004_dqx1/get_info_failure_for_android.php");
		assertScreen(tap(a, 9), WebViewActivity.class, "公式ツイッター", "https://twitter.com/example_official");
		assertScreen(tap(a, 21), WebViewActivity.class, "利用規約", "http://board.example/0004_dqx1/sp/info_rules.php");

		Intent intent = tap(a, 11);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("http://twitter.com/share?text="));
		// The LINE row starts nothing when that app is missing and shows a toast instead.
		assertNull(tap(a, 12));
		assertEquals("LINEがインストールされておりません", ShadowToast.getTextOfLatestToast());
		intent = tap(a, 13);
		assertEquals("mailto:", intent.getDataString());
		assertEquals("おすすめアプリ！", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		intent = tap(a, 14);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.garratec.dqx"));
		assertEquals("https://play.google.com/store/apps/details?id=com.garratec.dqx", tap(a, 15).getDataString());

		String[] subjects = {"お問い合わせ", "ご意見・ご感想", "バグ報告"};
		// Rows 17 to 19 are the three mail rows and i picks the subject, so row 18 yields the
		// subject ending in ご意見・ご感想.
		for (int i = 0; i < 3; i++) {
			intent = tap(a, 17 + i);
			assertEquals(Intent.ACTION_SENDTO, intent.getAction());
			assertEquals("mailto:info@board.example", intent.getDataString());
			assertEquals("攻略掲示板forドラクエ10に関する" + subjects[i], intent.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = intent.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains("・アプリバージョン : 1.0.0\n") && text.contains("・ユーザーID : dqxuser001\n"));
		}
	}

	@Test
	public void quitClearsTheAccountAndReloadsBoardAndMyRoom() {
		login("dqxuser001", "aaaaaaaa-0000-4000-8000-000000000001");
		MainActivity a = start();
		openTab(a, 3);
		// Visiting my room first loads its 3 items, so the empty list later shows the quit cleared
		// it.
		waitFor(() -> a.mMyRoomItems.size() == 3);
		openTab(a, 4);
		// 完了のトーストのすぐ後に、ゲストでの自分の部屋の読み直しの結果が続くことがある
		quit(a);
		assertTrue(ShadowToast.showedToast(QUIT_DONE + "何かご不明な点や退会理由などがございましたら、メールにてお問い合わせください。\nこの度のご利用、誠にありがとうございました。"));
		assertEquals("dqxuser001", BackendServer.lastRequest("quit_dqx.php").get("user_id"));
		assertFalse(pref().contains("USER_ID") || pref().contains("UUID"));

		// 掲示板はゲストとして読み直し、自分の部屋は空になる
		waitFor(() -> a.mRoomItems.size() == 13 && "".equals(BackendServer.lastRequest("get_my_main_room.php").get("user_id")));
		assertEquals("", BackendServer.lastRequest("get_main_room.php").get("user_id"));
		assertTrue(a.mMyRoomItems.isEmpty());
		// Checking quit_dqx.php again confirms the guest reloads sent no further quit request.
		assertEquals("dqxuser001", BackendServer.lastRequest("quit_dqx.php").get("user_id"));
	}

	@Test
	public void quitWithoutAccountOrRefusedShowsItsToast() throws Exception {
		MainActivity a = start();
		openTab(a, 4);
		tap(a, 22);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With no account, no request is made, so draining the looper is enough and no waiting is
		// needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("アカウントが未登録であるか、すでに退会をしている可能性があります。", ShadowToast.getTextOfLatestToast());
		assertNull(BackendServer.lastRequest("quit_dqx.php"));

		// Each case reloads the backend from the seed file, sometimes with one flag flipped by
		// text replacement. It then logs in with the given user and UUID, quits, and expects the
		// toast to start with the given text.
		String seed = Files.readString(Paths.get("stubs/backend-data.txt"));
		// The last digit is appended per case, so dqxuser001 is also tried with a second UUID,
		// which yields the network toast.
		String uuid = "aaaaaaaa-0000-4000-8000-00000000000";
		String[][] cases = {
			{"dqxunknown", uuid + "1", seed, "ユーザー情報が存在しません。"},
			{"dqxuser001", uuid + "2", seed, "ネットワークに接続できません。"},
			{"dqxuser001", uuid + "1", seed.replace("maintenance\tN", "maintenance\tY"), "現在、メンテナンス中のため"},
			{"dqxuser001", uuid + "1", seed.replace("10:00:00\tN\tN", "10:00:00\tN\tY"), "お客様のアカウントは規約違反"},
			{"dqxuser005", uuid + "5", seed, "お客様のアカウントは退会済みです。"},
		};
		for (String[] c : cases) {
			BackendServer.load(c[2]);
			login(c[0], c[1]);
			MainActivity b = start();
			openTab(b, 4);
			String toast = quit(b);
			// A prefix check is used because several messages continue past the text listed in the
			// case.
			assertTrue(toast, toast.startsWith(c[3]));
		}
	}

	@Test
	public void backKeyAsksBeforeClosing() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The dialog is answered with negative, then neutral, then positive. The first two must
		// leave the activity running, and only the last finishes it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
			assertFalse(c.get().isFinishing());
			c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			// 確認を出したまま画面が作り直されても、確認は残る
			if (button == AlertDialog.BUTTON_POSITIVE) c.recreate();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("アプリを終了しますか？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.get().isFinishing());
	}
}
