/*
 * Drives the one-to-one messaging screens against the stub backend. A message is written from a
 * thread row or from a conversation into CorresInputActivity, and the tests check that it lands in
 * the recipient's private-room list and conversation. The helpers send and input build the input
 * screen, and login switches the signed-in account between steps, so both sides of one exchange
 * run in a single test. The other tests cover the input screen's refusals, an unknown recipient, a
 * message time in an unusual form, and a room the signed-in user is not part of.
 */
package com.garratec.dqx;

import static com.garratec.dqx.MainChatTest.UUID1;
import static com.garratec.dqx.MainChatTest.action;
import static com.garratec.dqx.MainChatTest.confirm;
import static com.garratec.dqx.MainChatTest.headerImage;
import static com.garratec.dqx.MainChatTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.garratec.dqx.model.CorresRoomItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import example.backend.BackendServer;

/*
 * 個別連絡（CorresChatActivity、CorresInputActivity）：スレッドから送って相手の部屋に届き、返信が会話に出る
 */
public class CorresChatTest extends AppTestBase {
	// メッセージを入力して送信し、画面が閉じるのを確かめる
	static void send(Intent intent, String comment) {
		// The thread screen and the conversation screen both build this intent, so this check also
		// confirms that each of them points at the input screen.
		assertEquals(CorresInputActivity.class.getName(), intent.getComponent().getClassName());
		CorresInputActivity input = Robolectric.buildActivity(CorresInputActivity.class, intent).setup().get();
		input.inputText.setText(comment);
		// Clearing toasts first stops a success toast from an earlier send from satisfying
		// waitToast before this send finishes; the first test sends twice and gets the same toast
		// both times.
		ShadowToast.reset();
		headerImage(input, R.id.menu_header_right1).performClick();
		waitToast("メッセージを送信しました");
		// A finished send closes the input screen, so isFinishing works as the success check.
		assertTrue(input.isFinishing());
	}

	/**
	 * Builds the same extras the other screens pass: the recipient under TOUSERID and the
	 * originating thread under MAINROOMID.
	 */
	static Intent input(String toUserId, String mainRoomId) {
		return new Intent(RuntimeEnvironment.getApplication(), CorresInputActivity.class)
				.putExtra("TOUSERID", toUserId).putExtra("MAINROOMID", mainRoomId);
	}

	@Test
	public void messageFromThreadReachesOtherUserAndReplyShows() {
		// dqxuser001 がスレッド5の返信者 dqxuser004 に連絡（まだ部屋がない）
		login("dqxuser001", UUID1);
		// Thread 5 is opened from the board; row 1 is dqxuser004's reply, and action 1 is its
		// contact button, confirmed through the dialog.
		MainChatActivity chat = MainChatTest.open(Robolectric.buildActivity(MainActivity.class).setup().get(), "5");
		confirm(action(chat, 1, 1));
		// The contact step answers asynchronously, so the started activity is polled rather than
		// read at once.
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals("dqxuser004", intent.getStringExtra("TOUSERID"));
		assertEquals("5", intent.getStringExtra("MAINROOMID"));
		send(intent, "はじめまして、チームに入りませんか");

		// dqxuser004 の自分の部屋（個別連絡）に届いている
		login("dqxuser004", "aaaaaaaa-0000-4000-8000-000000000004");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Footer child 3 opens the my-room tab; the wait on get_my_main_room.php below keeps the
		// test from reading a list that is still the board's.
		waitFor(() -> !main.mRoomItems.isEmpty());
		((ViewGroup) main.findViewById(R.id.menu_footer)).getChildAt(3).performClick();
		waitFor(() -> BackendServer.lastRequest("get_my_main_room.php") != null && !main.mMyRoomItems.isEmpty());
		((ViewGroup) main.findViewById(R.id.menu_header_sub_segment3)).getChildAt(2).performClick();
		// Segment child 2 switches the tab to private rooms, newest first, so the new room is at
		// index 0.
		waitFor(() -> BackendServer.lastRequest("get_my_corres_room.php") != null && !main.mMyRoomItems.isEmpty());
		assertEquals("はじめまして、チームに入りませんか", ((CorresRoomItem) main.mMyRoomItems.get(0)).getFromComment());
		// List position 1 is the first room, because position 0 is the pull-down header.
		main.mListView3.performItemClick(null, 1, 0);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals("dqxuser001", intent.getStringExtra("TOUSERID"));

		ActivityController<CorresChatActivity> controller = Robolectric.buildActivity(CorresChatActivity.class, intent).setup();
		CorresChatActivity corres = controller.get();
		// The conversation loads by itself after setup; a count of one means only the first
		// message is there.
		waitFor(() -> corres.mListView1.getCount() == 1);
		assertEquals("dqxuser001", corres.mCorresRoomItems.get(0).getFromUserId());

		// 会話から返信すると、戻ったときに会話に出る
		((ViewGroup) corres.findViewById(R.id.menu_footer)).getChildAt(0).performClick();
		// Footer child 0 of the conversation starts a reply, addressed back to dqxuser001 and
		// still tied to thread 5.
		intent = shadowOf(corres).getNextStartedActivity();
		assertEquals("dqxuser001", intent.getStringExtra("TOUSERID"));
		assertEquals("5", intent.getStringExtra("MAINROOMID"));
		// Pausing before the send and resuming after it stands in for leaving to the input screen
		// and coming back; the test then waits for the list to reload after the resume.
		controller.pause();
		send(intent, "ぜひお願いします");
		controller.resume();
		// Two rows means the original message plus the reply, which is appended at index 1 and
		// credited to dqxuser004.
		waitFor(() -> corres.mListView1.getCount() == 2);
		assertEquals("ぜひお願いします", corres.mCorresRoomItems.get(1).getFromComment());
		assertEquals("dqxuser004", corres.mCorresRoomItems.get(1).getFromUserId());
	}

	@Test
	public void inputRefusesEmptyNoAccountNoNetwork() {
		// No login has happened yet, so the account toast appears before the text or the network
		// is looked at.
		CorresInputActivity input = Robolectric.buildActivity(CorresInputActivity.class, input("dqxuser004", "5")).setup().get();
		headerImage(input, R.id.menu_header_right1).performClick();
		assertEquals("アカウントが未登録であるか、すでに退会をしている可能性があります。", ShadowToast.getTextOfLatestToast());

		login("dqxuser001", UUID1);
		// A half-width space and a full-width space together count as an empty message.
		input.inputText.setText(" 　");
		headerImage(input, R.id.menu_header_right1).performClick();
		assertEquals("メッセージを入力してください", ShadowToast.getTextOfLatestToast());

		input.inputText.setText("こんにちは");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network cleared, the send stops before any add_corres_chat.php request
		// reaches the stub, and the screen stays open.
		shadowOf(cm).setActiveNetworkInfo(null);
		headerImage(input, R.id.menu_header_right1).performClick();
		assertEquals("ネットワークの接続状況を確認して、再度お試し下さい。", ShadowToast.getTextOfLatestToast());
		assertNull(BackendServer.lastRequest("add_corres_chat.php"));
		assertFalse(input.isFinishing());

		// The back key closes the screen with the slide-out-bottom exit animation.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(input.isFinishing());
		assertEquals(R.anim.slide_out_bottom, shadowOf(input).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void unknownRecipientIsRefused() {
		login("dqxuser001", UUID1);
		// A send to the recipient id "nobody" ends with the generic communication error, and the
		// input screen stays open.
		CorresInputActivity input = Robolectric.buildActivity(CorresInputActivity.class, input("nobody", "5")).setup().get();
		input.inputText.setText("こんにちは");
		headerImage(input, R.id.menu_header_right1).performClick();
		waitToast("通信エラーが発生しました。\n電波の良い場所で再度お試しください");
		assertFalse(input.isFinishing());
	}

	@Test
	public void aMessageTimeInAnotherFormShowsAsItIs() throws Exception {
		// 時刻が読めない形のメッセージも落ちずに、その文字のまま出す
		MainChatTest.seed("了解です\t2026-11-03 22:05:00", "了解です\t2026/11/03 22:05");
		login("dqxuser003", "aaaaaaaa-0000-4000-8000-000000000003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorresChatActivity.class).putExtra("CORRESROOMID", "2")
				.putExtra("MAINUSERID", "dqxuser003").putExtra("TOUSERID", "dqxuser004").putExtra("MAINROOMID", "3");
		CorresChatActivity corres = Robolectric.buildActivity(CorresChatActivity.class, intent).setup().get();
		// Room 2 holds two messages between dqxuser003 and dqxuser004; both rows are rendered and
		// their texts gathered into one list.
		waitFor(() -> corres.mListView1.getCount() == 2);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < 2; i++) BoardTest.texts(corres.mAdapter1.getView(i, null, corres.mListView1), texts);
		// The seed call rewrote the stored time into slash form without seconds, and that text
		// must appear exactly as stored; texts.toString() as the message shows what was actually
		// rendered.
		assertTrue(texts.toString(), texts.contains("2026/11/03 22:05"));
	}

	@Test
	public void otherUsersRoomShowsNothingAndBackCloses() throws Exception {
		// 部屋2は dqxuser003 と dqxuser004 の部屋
		login("dqxuser001", UUID1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorresChatActivity.class).putExtra("CORRESROOMID", "2")
				.putExtra("MAINUSERID", "dqxuser003").putExtra("TOUSERID", "dqxuser004").putExtra("MAINROOMID", "3");
		ActivityController<CorresChatActivity> controller = Robolectric.buildActivity(CorresChatActivity.class, intent).setup();
		CorresChatActivity corres = controller.get();
		// The test polls connectResult1 until it equals "9", then idles the main looper so any
		// posted list or toast work has run before the emptiness check.
		waitFor(() -> "9".equals(corres.connectResult1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, corres.mListView1.getCount());
		// Nothing is shown and no toast appears for a room the user is not part of.
		assertNull(ShadowToast.getTextOfLatestToast());

		// Setting the seed's maintenance line to Y and then cycling pause and resume makes the
		// screen request again and show the maintenance toast.
		MainChatTest.seed("maintenance\tN", "maintenance\tY");
		controller.pause().resume();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("現在、メンテナンス中"));

		// The header's left image closes the conversation with the same exit animation as the back
		// key.
		headerImage(corres, R.id.menu_header_left1).performClick();
		assertTrue(corres.isFinishing());
		assertEquals(R.anim.slide_out_bottom, shadowOf(corres).getPendingTransitionExitAnimationResourceId());
	}
}
