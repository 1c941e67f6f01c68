/*
 * Exercises UserSettingActivity through its list rows and the AlertDialogs they open. After each
 * action it checks the toast, the request captured by BackendServer and the row text. open builds
 * the activity into the shared field that every helper reads, so it must run before show, row,
 * click, send or choose. send fills whichever of four dialog inputs exist, in a fixed order, and
 * presses OK. press drains the main looper so button handlers run. Network results arrive later,
 * so tests wait for the toast text instead of reading it at once.
 */
package com.garratec.dqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.backend.BackendServer;

/*
 * ユーザー設定画面：アカウント登録・パスワード・ログイン・プロフィールの変更と入力チェック
 */
public class UserSettingTest extends AppTestBase {
	private static final String UUID1 = "aaaaaaaa-0000-4000-8000-000000000001";
	private static final String UUID3 = "aaaaaaaa-0000-4000-8000-000000000003";
	/**
	 * The same toast is expected both with no active network and when the server refuses or fails
	 * a request.
	 */
	private static final String NO_NETWORK = "ネットワークの接続状況を確認して、再度お試し下さい。";
	/**
	 * Set by open and by the first test; every helper reads it, so it must be built before any row
	 * is touched.
	 */
	private UserSettingActivity activity;

	private void open() {
		activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
	}

	// リストの行を画面に出して返す
	private ViewGroup show(int position) {
		ListView list = activity.findViewById(R.id.listview1);
		// setSelection scrolls the row into the visible window, and idling lays it out so
		// getChildAt can find it.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Children cover only visible rows, so the index is offset by the first visible one: with
		// row 3 first visible, row 6 is child 3.
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// 画面に表示されている行の値
	private String row(int position) {
		return ((TextView) show(position).getChildAt(1)).getText().toString();
	}

	private void click(int position) {
		// Resetting toasts first means a later check sees only what this tap produced.
		ShadowToast.reset();
		ListView list = activity.findViewById(R.id.listview1);
		// The laid-out row view is passed as the clicked view, and the position doubles as the
		// item id.
		list.performItemClick(show(position), position, position);
	}

	// ダイアログのボタンを押す（ボタンの処理はメインスレッドのキューから動く）
	private void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// 開いているダイアログの入力欄に順に入れて、決定を押す
	private void send(String... texts) {
		ShadowToast.reset();
		int i = 0;
		// Only ids present in the open dialog take text, in this order, so the same call fits
		// dialogs with two or three fields.
		for (int id : new int[] { R.id.customDlg_id, R.id.customDlg_pass, R.id.customDlg_pass1, R.id.customDlg_pass2 }) {
			EditText e = dialog().findViewById(id);
			if (e != null) e.setText(texts[i++]);
		}
		// Fails when the test passed more texts than the dialog has fields; passing too few fails
		// earlier with an index error.
		assertEquals(texts.length, i);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	// 選択ダイアログで項目を選んで決定を押す
	private void choose(int position, int item) {
		click(position);
		// clickOnItem marks the choice, and the positive press then submits it.
		shadowOf(dialog()).clickOnItem(item);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private static void waitToast(String text) {
		// The result toast is posted after the request completes, so the check repeats until the
		// text matches.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void 設定タブから開きユーザーIDが未登録なら登録し登録済みならコピーする() {
		pref().edit().putString("UUID", "bbbbbbbb-0000-4000-8000-000000000009").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !main.mRoomItems.isEmpty());
		// The fixed clock makes row 3 show a known registration date.
		SystemClock.setCurrentTimeMillis(1772640000000L);	// 2026-03-05 01:00 (日本時間)
		((ViewGroup) main.findViewById(R.id.menu_footer)).getChildAt(4).performClick();
		((ListView) main.findViewById(R.id.listview4)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
		// While unregistered, tapping row 1 registers at once using the stored UUID.
		assertEquals("未登録（タップで登録）", row(1));

		click(1);
		waitToast("アカウント登録が完了しました");
		assertEquals("bbbbbbbb-0000-4000-8000-000000000009", BackendServer.lastRequest("add_new_account.php").get("uuid"));
		String id = pref().getString("USER_ID", "");
		// The new user ID is ten lowercase letters or digits, and row 1 then shows it.
		assertTrue(id.matches("[a-z0-9]{10}"));
		assertEquals(id, row(1));
		assertEquals("2026年3月5日", row(3));
		assertEquals("未設定", row(2));

		// Once registered, the same row copies the ID to the clipboard instead.
		click(1);
		assertEquals("ユーザーIDをクリップボードにコピーしました", ShadowToast.getTextOfLatestToast());
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(id, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void パスワードは未設定なら設定し設定済みなら変更する() {
		login("dqxuser003", UUID3);
		open();
		click(2);
		// With no password set, the dialog has new and confirm fields. After one is set, a change
		// takes current, new and confirm.
		send("newpw1", "newpw1");
		waitToast("パスワードを変更しました");
		assertEquals("newpw1", BackendServer.lastRequest("mod_user_info_pass.php").get("user_pass"));
		assertEquals("設定済み", row(2));

		click(2);
		send("newpw1", "newpw22", "newpw22");
		waitToast("パスワードを変更しました");
		assertEquals("newpw22", BackendServer.lastRequest("mod_user_info_pass.php").get("user_pass"));
		assertEquals("newpw22", pref().getString("USER_PASS", ""));
	}

	@Test
	public void パスワードを忘れた場合は仮パスワードを発行して保存する() {
		login("dqxuser003", UUID3);
		open();
		click(2);
		// The neutral button opens the temporary-password dialog, which has a single address
		// field.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("仮パスワード発行", shadowOf(dialog()).getTitle());
		// An empty address is refused locally, and no request is sent.
		send("");
		assertEquals("メールアドレスを入力してください", ShadowToast.getTextOfLatestToast());
		assertNull(BackendServer.lastRequest("req_user_info_pass.php"));

		send("user3@example.com");
		waitToast("仮パスワードを発行しました\n指定したメールアドレスをご確認ください");
		assertEquals("user3@example.com", BackendServer.lastRequest("req_user_info_pass.php").get("mail_address"));
		// The issued password is stored locally as eight characters from a–z and 2–9.
		assertTrue(pref().getString("USER_PASS", "").matches("[a-z2-9]{8}"));
		assertEquals("設定済み", row(2));

		// 変更ダイアログからも開く
		click(2);
		assertEquals("パスワード変更", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("仮パスワード発行", shadowOf(dialog()).getTitle());
	}

	@Test
	public void 他のアカウントでログインするとその値をすべて引き継ぐ() {
		login("dqxuser003", UUID3);
		open();
		click(4);
		// A wrong password gives the same toast as a network failure and leaves the current
		// account in row 1.
		send("dqxuser002", "wrong99");
		waitToast(NO_NETWORK);
		assertEquals("dqxuser003", row(1));

		click(4);
		send("dqxuser002", "bravo456");
		waitToast("別のアカウントでログインしました");
		assertEquals(UUID3, BackendServer.lastRequest("login_old_account.php").get("uuid"));
		// shown and rows are parallel: row 3 is the registration date, and rows 6 to 9 are
		// nickname, race, sex and home village.
		String[] shown = { "dqxuser002", "設定済み", "2026年02月14日", "ミネア", "ウェディ", "女性", "[ジ]うるわしの浜辺地区" };
		int[] rows = { 1, 2, 3, 6, 7, 8, 9 };
		for (int i = 0; i < rows.length; i++) assertEquals(shown[i], row(rows[i]));
	}

	@Test
	public void ニックネームを変更して表示する() {
		login("dqxuser001", UUID1);
		// The nickname change asks for the password, and sending the stored one is accepted.
		pref().edit().putString("USER_PASS", "alpha123").putString("USER_NAME", "アルス").commit();
		open();
		click(6);
		send("ゼシカ", "alpha123");
		waitToast("ニックネームを変更しました");
		assertEquals("ゼシカ", BackendServer.lastRequest("mod_user_info_name.php").get("user_name"));
		assertEquals("ゼシカ", row(6));
	}

	@Test
	public void 種族と性別と住居村は選んだ値を送って表示する() {
		login("dqxuser003", UUID3);
		open();
		// Each case holds the row, item index, endpoint, parameter, value sent, toast and
		// displayed text. For example, item 2 on row 8 sends F and shows 女性.
		String[][] cases = { { "7", "4", "mod_user_info_age.php", "user_age", "4", "種族を変更しました", "エルフ" },
				{ "8", "2", "mod_user_info_sex.php", "user_sex", "F", "性別を変更しました", "女性" },
				{ "9", "4", "mod_user_info_area.php", "user_area", "[ガ]採掘現場地区", "住居村を変更しました", "[ガ]採掘現場地区" } };
		for (String[] c : cases) {
			choose(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
			waitToast(c[5]);
			assertEquals(c[4], BackendServer.lastRequest(c[2]).get(c[3]));
			assertEquals(c[6], row(Integer.parseInt(c[0])));
		}
		// 選ばずに決定すると、いまの住居村を送る
		click(9);
		press(AlertDialog.BUTTON_POSITIVE);
		waitToast("住居村を変更しました");
		assertEquals("[ガ]採掘現場地区", BackendServer.lastRequest("mod_user_info_area.php").get("user_area"));
		assertEquals("[ガ]採掘現場地区", row(9));
	}

	@Test
	public void 通信なしとアカウント未登録とサーバーの失敗はトーストを出す() throws Exception {
		// There is a UUID but no user ID, so the nickname change is refused locally as
		// unregistered.
		pref().edit().putString("UUID", UUID3).commit();
		open();
		click(6);
		send("ゼシカ", "");
		assertEquals("アカウントが未登録であるか、すでに退会をしている可能性があります。", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, registration and login stop before any request, as the null
		// checks below confirm.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(1);
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		login("dqxuser003", UUID3);
		click(4);
		send("dqxuser002", "bravo456");
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		assertNull(BackendServer.lastRequest("add_new_account.php"));
		assertNull(BackendServer.lastRequest("login_old_account.php"));
		// Restoring the saved network info lets the following server cases reach BackendServer.
		shadowOf(cm).setActiveNetworkInfo(network);

		// メンテナンス中はサーバーが失敗を返す
		BackendServer.load(new String(Files.readAllBytes(Paths.get("stubs/backend-data.txt")), "UTF-8")
				.replace("maintenance\tN", "maintenance\tY"));
		open();
		choose(8, 2);
		waitToast(NO_NETWORK);
		// The request was still sent and recorded, but the server refused it, so row 8 stays
		// empty.
		assertEquals("F", BackendServer.lastRequest("mod_user_info_sex.php").get("user_sex"));
		assertEquals("", row(8));

		// サーバーの障害（HTTP 500）でも落ちずに同じトーストを出す
		BackendServer.load(new String(Files.readAllBytes(Paths.get("stubs/backend-data.txt")), "UTF-8") + "error\t500\n");
		// A different item on the failing server still leaves row 8 empty.
		choose(8, 1);
		waitToast(NO_NETWORK);
		assertEquals("", row(8));
	}

	@Test
	public void checkInputTextはパスワードの不備を拒み何も送らない() {
		login("dqxuser001", UUID1);
		open();
		// Each case is new password, confirmation and expected toast, for the two-field dialog
		// used while no password is stored.
		String[][] set = { { "", "", "パスワードを入力してください" }, { "abcd", "abce", "同じパスワードを入力してください" },
				{ "ａｂｃｄ", "ａｂｃｄ", "全角文字は入力できません" }, { "ｱｲｳｴ", "ｱｲｳｴ", "不正な文字が入力されています\n4～10文字の英数字で入力してください" },
				{ "abc", "abc", "パスワードが短いです\n4～10文字の英数字で入力してください" },
				{ "abcde12345x", "abcde12345x", "パスワードが長過ぎます\n4～10文字の英数字で入力してください" } };
		for (String[] c : set) {
			click(2);
			send(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Storing a password switches the dialog to three fields: current, new and confirm.
		pref().edit().putString("USER_PASS", "alpha123").commit();
		String[][] change = { { "alpha12", "abcd", "abcd", "現在のパスワードが違います" },
				{ "alpha123", "", "", "新しいパスワードを入力してください" }, { "alpha123", "abcd", "", "新しいパスワード(確認用)を入力してください" },
				{ "alpha123", "alpha123", "alpha123", "パスワードに変更がありません" }, { "alpha123", "abcd", "abce", "同じパスワードを入力してください" },
				{ "alpha123", "ａｂｃｄ", "ａｂｃｄ", "全角文字は入力できません" },
				{ "alpha123", "ab-cd", "ab-cd", "不正な文字が入力されています\n4～10文字の英数字で入力してください" },
				{ "alpha123", "abc", "abc", "パスワードが短いです\n4～10文字の英数字で入力してください" },
				{ "alpha123", "abcde12345x", "abcde12345x", "パスワードが長過ぎます\n4～10文字の英数字で入力してください" } };
		for (String[] c : change) {
			click(2);
			send(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the fifteen rejected inputs reached the server.
		assertNull(BackendServer.lastRequest("mod_user_info_pass.php"));
	}

	@Test
	public void checkInputTextはニックネームとログインの不備を拒み何も送らない() {
		login("dqxuser001", UUID1);
		pref().edit().putString("USER_NAME", "アルス").commit();
		open();
		// While no password is stored, a non-empty password is refused with a hint to leave it
		// blank.
		String[][] name = { { "ゼシカ", "alpha123", "パスワードが違います\n未設定の場合は空白のまま送信してください" } };
		String[][] nameWithPass = { { "ゼシカ", "alpha12", "パスワードが違います" }, { "アルス", "alpha123", "新しいニックネームを入力してください" },
				{ "", "alpha123", "新しいニックネームを入力してください" }, { "ゼシカゼシカゼシカ", "alpha123", "ニックネームが長過ぎます\n全角半角8文字以内で入力してください" },
				{ "   ", "alpha123", "空白のみのニックネームは設定できません" }, { "　　", "alpha123", "空白のみのニックネームは設定できません" } };
		String[][] login = { { "dqxuser02", "bravo456", "ユーザーIDは10文字の英数字で入力してください" },
				{ "ｄｑｘｕｓｅｒ００２", "bravo456", "ユーザーIDは10文字の英数字で入力してください" },
				{ "dqxuser_02", "bravo456", "ユーザーIDは10文字の英数字で入力してください" },
				{ "dqxuser002", "ｂｒａｖｏ", "パスワードに全角文字は入力できません" },
				{ "dqxuser002", "bra vo", "パスワードに不正な文字が入力されています\n4～10文字の英数字で入力してください" },
				{ "dqxuser002", "bra", "パスワードが短いです\n4～10文字の英数字で入力してください" },
				{ "dqxuser002", "bravo456789", "パスワードが長過ぎます\n4～10文字の英数字で入力してください" } };
		for (String[][] cases : new String[][][] { name, nameWithPass, login }) {
			// The password is stored only from the second group on, since the first group needs
			// none stored.
			if (cases == nameWithPass) pref().edit().putString("USER_PASS", "alpha123").commit();
			for (String[] c : cases) {
				// Login cases use row 4, and nickname cases use row 6.
				click(cases == login ? 4 : 6);
				send(c[0], c[1]);
				assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			}
		}
		assertNull(BackendServer.lastRequest("mod_user_info_name.php"));
		assertNull(BackendServer.lastRequest("login_old_account.php"));
	}

	@Test
	public void checkHankakuとcheckAlphaNumericは対象外の文字を拒む() {
		open();
		// The accepted strings sit at the ends of each allowed range: space and tilde, U+00A5 and
		// U+203E, and U+FF61 to U+FF9F. The rejected ones lie just outside those ranges, or are
		// full-width.
		for (String s : new String[] { " ~", "\u00A5\u203E", "\uFF61\uFF9F" }) assertTrue(s, activity.checkHankaku(s));
		for (String s : new String[] { "\u007F", "\u00A4", "\uFF60", "\uFFA0", "あ" }) assertFalse(s, activity.checkHankaku(s));
		assertTrue(activity.checkAlphaNumeric("09azAZ"));
		// Rejects an empty string, inner whitespace, a trailing newline and a full-width letter.
		for (String s : new String[] { "", "ab c", "abc\n", "ａ" }) assertFalse(s, activity.checkAlphaNumeric(s));
	}
}
