/*
 * Covers posting a new thread from MainInputActivity. open loads the board, taps footer child 2 to
 * start the input screen, and hands the board back through a one-element array so a test can
 * refresh it afterwards. The tests check that a post reaches the board with its category and
 * poster name. They also check that the screen refuses to send without an account, with blank text
 * or offline, and that it stays open when the server refuses.
 */
package com.garratec.dqx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import example.backend.BackendServer;

/*
 * 新規スレッド投稿：フッターのキーボードボタンから開き、カテゴリとコメントを送る
 */
public class MainInputTest extends AppTestBase {
	// 掲示板を読み込み、フッターのキーボードボタンで投稿画面を開く
	private static MainInputActivity open(MainActivity[] main) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !a.mRoomItems.isEmpty());
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(2).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MainInputActivity.class.getName(), intent.getComponent().getClassName());
		// The array acts as a second return value: the board the input screen was opened from.
		main[0] = a;
		return Robolectric.buildActivity(MainInputActivity.class, intent).setup().get();
	}

	private static void send(MainInputActivity in, String comment) {
		((EditText) in.findViewById(R.id.edittext1)).setText(comment);
		// Button 1 sends whatever is in the comment field and does not wait, so callers check the
		// result themselves.
		in.findViewById(R.id.button1).performClick();
	}

	@Test
	public void postedThreadIsOnTheBoardAfterRefresh() {
		login("dqxuser002", "aaaaaaaa-0000-4000-8000-000000000002");
		MainActivity[] main = new MainActivity[1];
		MainInputActivity in = open(main);
		((Spinner) in.findViewById(R.id.spinner1)).setSelection(10);		// 不思議の魔塔
		// Spinner index 10 is stored as category "12", as the board check below confirms.
		send(in, "魔塔いっしょに行きませんか");
		// A successful post finishes the screen asynchronously, so the wait comes before the toast
		// check.
		waitFor(in::isFinishing);
		assertEquals("投稿が完了しました", ShadowToast.getTextOfLatestToast());
		assertEquals(R.anim.slide_out_bottom, shadowOf(in).getPendingTransitionExitAnimationResourceId());

		// The board is refreshed through child 0 of its left header and polled until the new post
		// heads the list.
		MainActivity a = main[0];
		((LinearLayout) a.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
		waitFor(() -> !a.mRoomItems.isEmpty() && a.mRoomItems.get(0).getComment().equals("魔塔いっしょに行きませんか"));
		assertEquals("12", a.mRoomItems.get(0).getCategory());
		assertEquals("ミネア", a.mRoomItems.get(0).getUserName());
	}

	@Test
	public void emptyCommentNoAccountOrNoNetworkSendNothing() {
		MainActivity[] main = new MainActivity[1];
		MainInputActivity in = open(main);
		// Before any login, the account check fails first.
		send(in, "本文");
		assertEquals("アカウントが未登録であるか、すでに退会をしている可能性があります。", ShadowToast.getTextOfLatestToast());

		login("dqxuser002", "aaaaaaaa-0000-4000-8000-000000000002");
		// Spaces and a newline count as an empty comment.
		send(in, " 　\n");
		assertEquals("コメントを入力してください", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		send(in, "本文");
		assertEquals("ネットワークの接続状況を確認して、再度お試し下さい。", ShadowToast.getTextOfLatestToast());
		// None of the three refusals sent add_main_room.php, and the screen is still open.
		assertNull(BackendServer.lastRequest("add_main_room.php"));
		assertFalse(in.isFinishing());
	}

	@Test
	public void refusedPostShowsTheReasonAndStays() {
		MainActivity[] main = new MainActivity[1];
		MainInputActivity in = open(main);
		// The login happens after the screen opens, so the account in use is the one present when
		// the send is made.
		login("dqxuser005", "aaaaaaaa-0000-4000-8000-000000000005");		// 退会済み
		send(in, "本文");
		// The refusal comes from the server's answer, so the test waits for both the request and
		// the toast.
		waitFor(() -> BackendServer.lastRequest("add_main_room.php") != null && ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("お客様のアカウントは退会済みです"));
		assertFalse(in.isFinishing());
	}
}
