/*
 * Exercises the thread screen, MainChatActivity, by opening threads from their board rows. The
 * tests use the header close button and the per-row delete, contact, report and block buttons,
 * each confirmed in a dialog. The static helpers are shared with CorresChatTest: open finds a room
 * by id, action picks a row button, confirm taps a button and then its dialog's positive button,
 * waitToast polls for a toast, and seed reloads the stub backend from the data file with one text
 * replaced. openFromBoard keeps one MainActivity controller in the field main, so a test can
 * reopen threads from the same board and cycle its lifecycle. Results are checked through the
 * screen's lists, the toasts, the preferences, and the requests the stub backend recorded.
 */
package com.garratec.dqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratec.dqx.model.RoomItem;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.backend.BackendServer;

/*
 * スレッドの画面（MainChatActivity）：掲示板から開いて表示、閉鎖、返信の削除・連絡・通報・ブロック
 */
public class MainChatTest extends AppTestBase {
	/**
	 * The UUID paired with dqxuser001 at login; other test classes reuse it.
	 */
	static final String UUID1 = "aaaaaaaa-0000-4000-8000-000000000001";

	/**
	 * Created by the first openFromBoard call in a test; JUnit builds a fresh instance for each
	 * test, so every test starts with null here.
	 */
	ActivityController<MainActivity> main;

	/**
	 * Reusing one board across calls lets later calls see the board after any lifecycle changes
	 * made in between.
	 */
	MainChatActivity openFromBoard(String roomId) {
		if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup();
		return open(main.get(), roomId);
	}

	// 掲示板の一覧からスレッドをタップして開き、読み込みを待つ
	static MainChatActivity open(MainActivity activity, String roomId) {
		// The board loads asynchronously, so scanning before it fills would find nothing.
		waitFor(() -> !activity.mRoomItems.isEmpty());
		// Finds the board index of roomId. The room must be on the board; a missing id runs past
		// the end of the list, and get throws.
		int position = 0;
		while (!activity.mRoomItems.get(position).getRoomId().equals(roomId)) position++;
		// The +1 skips the pull-down header at list position 0, so board index 2 is clicked as
		// position 3.
		activity.mListView1.performItemClick(null, position + 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MainChatActivity chat = Robolectric.buildActivity(MainChatActivity.class, intent).setup().get();
		// Returns only after the thread's items have loaded, so callers can read rows right away.
		waitFor(() -> !chat.mRoomItems.isEmpty());
		return chat;
	}

	// 行の操作ボタン（0:削除 1:連絡 2:通報 3:ブロック）
	static View action(MainChatActivity chat, int position, int which) {
		// Builds a fresh row view from the adapter instead of reading on-screen children, so it
		// works for any position.
		View row = chat.mAdapter1.getView(position, null, chat.mListView1);
		// Delete sits alone in the left menu; contact, report and block sit in the right menu, in
		// that order.
		ViewGroup menu = (ViewGroup) row.findViewById(which == 0 ? R.id.item_line_menu_left : R.id.item_line_menu_right);
		// Maps which to a child index: 0 stays child 0 of the left menu, while 1, 2 and 3 become
		// children 0, 1 and 2 of the right menu, so report (2) is right child 1.
		return menu.getChildAt(which == 0 ? 0 : which - 1);
	}

	// ボタンを押して確認ダイアログの「はい」を押す
	static void confirm(View button) {
		button.performClick();
		// Assumes the click opened a dialog; the positive button of the latest dialog carries out
		// the action.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void waitToast(String text) {
		// Only an exact match with the latest toast counts, so a caller expecting the same text as
		// the previous toast must reset ShadowToast first.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void seed(String from, String to) throws Exception {
		// Rereads the data file on every call, so earlier seed replacements are dropped; replace
		// changes every occurrence of from, and a from that is not found loads the file unchanged.
		BackendServer.load(new String(Files.readAllBytes(Paths.get("stubs/backend-data.txt")), "UTF-8").replace(from, to));
	}

	static String title(MainChatActivity chat) {
		// The title is the first child of the header's centre area.
		return ((TextView) ((LinearLayout) chat.findViewById(R.id.menu_header_center1)).getChildAt(0)).getText().toString();
	}

	/**
	 * Each header area holds its image as child 0.
	 */
	static View headerImage(Activity chat, int id) {
		return ((LinearLayout) chat.findViewById(id)).getChildAt(0);
	}

	@Test
	public void showsThreadFromBoard() {
		login("dqxuser002", "aaaaaaaa-0000-4000-8000-000000000002");
		MainChatActivity chat = openFromBoard("1");

		// The stub backend recorded the room id that the thread screen requested.
		assertEquals("1", BackendServer.lastRequest("get_main_chat.php").get("room_id"));
		assertEquals(4, chat.mListView1.getCount());
		assertEquals("スライム討伐のコツを教えてください", chat.mRoomItems.get(0).getComment());
		assertEquals("まずは防具を揃えましょう", chat.mRoomItems.get(1).getComment());
		// Opening the thread stores the thread owner's id under RECEIVEDUSERID.
		assertEquals("dqxuser001", pref().getString("RECEIVEDUSERID", ""));
		assertEquals("スレッド", title(chat));
		// dqxuser002 does not own thread 1, so the close button is hidden.
		assertEquals(View.GONE, headerImage(chat, R.id.menu_header_right1).getVisibility());

		headerImage(chat, R.id.menu_header_left1).performClick();
		assertTrue(chat.isFinishing());
		assertEquals(R.anim.slide_out_bottom, shadowOf(chat).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void ownerClosesThread() {
		login("dqxuser001", UUID1);
		MainChatActivity chat = openFromBoard("1");
		View close = headerImage(chat, R.id.menu_header_right1);
		// The owner, dqxuser001, sees the close button.
		assertEquals(View.VISIBLE, close.getVisibility());

		confirm(close);
		waitToast("スレッドを閉鎖しました");
		assertEquals("閉鎖済みスレッド", title(chat));
		assertEquals(View.GONE, close.getVisibility());
		// Closing stores a false flag and the closed room id in preferences for the board to pick
		// up.
		assertFalse(pref().getBoolean("CLOSEMYROOM_FLAG", true));
		assertEquals("1", pref().getString("CLOSEMYROOMID", ""));

		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.isFinishing());
		// Cycling the board's lifecycle applies the stored close, so room 1 is no longer live.
		main.pause().stop().restart().resume();
		assertFalse(main.get().mRoomItems.stream().filter(item -> item.getRoomId().equals("1")).findFirst().get().getLiveFlag());

		// 閉鎖済みのスレッドは持ち主にも閉鎖ボタンを出さない
		chat = openFromBoard("1");
		assertEquals("閉鎖済みスレッド", title(chat));
		// Once a thread is closed, even its owner gets no close button.
		assertEquals(View.GONE, headerImage(chat, R.id.menu_header_right1).getVisibility());
	}

	@Test
	public void replierDeletesOwnReply() {
		login("dqxuser001", UUID1);
		MainChatActivity chat = openFromBoard("2");
		assertEquals(2, chat.mRoomItems.size());
		View delete = action(chat, 1, 0);
		// In thread 2, dqxuser001's own reply at row 1 has a delete button with a background and a
		// contact button without one; these tests treat a background as the sign that a button is
		// active.
		assertNotNull(delete.getBackground());
		assertNull(action(chat, 1, 1).getBackground());

		confirm(delete);
		// After the delete, only the owner's opening post remains.
		waitFor(() -> chat.mRoomItems.size() == 1);
		assertEquals("フレンド募集！まったり遊べる方", chat.mRoomItems.get(0).getComment());
	}

	@Test
	public void ownerContactsReplierWithRoom() {
		login("dqxuser001", UUID1);
		MainChatActivity chat = openFromBoard("1");
		// Row 2's contact button has no background, while row 1's contact button has one.
		assertNull(action(chat, 2, 1).getBackground());
		View corres = action(chat, 1, 1);
		assertNotNull(corres.getBackground());

		confirm(corres);
		// The contact opens the conversation directly, carrying the room, both users and the
		// thread id as extras.
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(CorresChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("CORRESROOMID"));
		assertEquals("dqxuser001", intent.getStringExtra("MAINUSERID"));
		assertEquals("dqxuser002", intent.getStringExtra("TOUSERID"));
		assertEquals("1", intent.getStringExtra("MAINROOMID"));
	}

	@Test
	public void reportsUser() {
		login("dqxuser001", UUID1);
		MainChatActivity chat = openFromBoard("1");
		confirm(action(chat, 1, 2));
		waitToast("ミネア さんを通報しました");
		// The toast uses the display name, and the request sends the reported user's id as
		// report_id.
		assertEquals("dqxuser002", BackendServer.lastRequest("add_report_count.php").get("report_id"));
	}

	@Test
	public void blocksReplierThenOwner() {
		login("dqxuser001", UUID1);
		MainChatActivity chat = openFromBoard("1");
		// Row 2 is dqxuser003's reply; blocking it removes that user's rows, leaving 3 of the 4.
		confirm(action(chat, 2, 3));
		waitToast("名無しの盟友さん をブロックしました");
		assertEquals(3, chat.mRoomItems.size());
		for (RoomItem item : chat.mRoomItems) assertFalse(item.getUserId().equals("dqxuser003"));
		assertTrue(pref().getBoolean("BLOCKUSER_FLAG", false));
		// The first block sets the flag and stores a list with a single id.
		assertEquals("dqxuser003", pref().getString("BLOCKUSERLIST", ""));

		// 持ち主をブロックすると画面を閉じる
		MainChatActivity owned = openFromBoard("2");
		// In thread 2, row 0 is the owner's post, so blocking the owner closes the screen.
		confirm(action(owned, 0, 3));
		waitToast("ミネア さんをブロックしました");
		assertTrue(owned.isFinishing());
		// Each later id is appended after a comma, oldest first.
		assertEquals("dqxuser003,dqxuser002", pref().getString("BLOCKUSERLIST", ""));
	}

	@Test
	public void opensThreadFromMyRepliesAndPrivateRooms() {
		login("dqxuser001", UUID1);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		// Footer child 3 opens the my-room tab, and then segment child 1 switches to the user's
		// replies.
		waitFor(() -> !activity.mRoomItems.isEmpty());
		((ViewGroup) activity.findViewById(R.id.menu_footer)).getChildAt(3).performClick();
		waitFor(() -> !activity.mMyRoomItems.isEmpty());
		((ViewGroup) activity.findViewById(R.id.menu_header_sub_segment3)).getChildAt(1).performClick();
		// Waiting for the request as well keeps the test from reading the tab's first list.
		waitFor(() -> BackendServer.lastRequest("get_my_main_chat.php") != null && !activity.mMyRoomItems.isEmpty());
		// 自分の返信の一覧（新しい順）：先頭はスレッド6への返信8
		activity.mListView3.performItemClick(null, 1, 0);
		// Position 1 is the newest reply; its intent carries a MYCHATROOMITEM extra instead of a
		// board row.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent.getSerializableExtra("MYCHATROOMITEM"));
		MainChatActivity chat = Robolectric.buildActivity(MainChatActivity.class, intent).setup().get();
		waitFor(() -> !chat.mRoomItems.isEmpty());
		assertEquals("6", BackendServer.lastRequest("get_main_chat.php").get("room_id"));
		assertEquals("魔法の迷宮の周回仲間を探しています", chat.mRoomItems.get(0).getComment());

		// 個別連絡の一覧（新しい順）：先頭は部屋3、行のリンクボタンでもとのスレッド2を開く
		((ViewGroup) activity.findViewById(R.id.menu_header_sub_segment3)).getChildAt(2).performClick();
		waitFor(() -> BackendServer.lastRequest("get_my_corres_room.php") != null && !activity.mMyRoomItems.isEmpty());
		ViewGroup link = (ViewGroup) activity.mAdapter3.getView(0, null, activity.mListView3).findViewById(R.id.item_line4_right);
		// The link button is the last child in the row's right area.
		link.getChildAt(link.getChildCount() - 1).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent.getSerializableExtra("MYBASEROOMITEM"));
		MainChatActivity linked = Robolectric.buildActivity(MainChatActivity.class, intent).setup().get();
		waitFor(() -> !linked.mRoomItems.isEmpty());
		assertEquals("フレンド募集！まったり遊べる方", linked.mRoomItems.get(0).getComment());
	}

	@Test
	public void answersShowToasts() throws Exception {
		login("dqxuser001", UUID1);
		// 閉鎖済みのスレッド4（持ち主 dqxuser004、返信に自分）
		MainChatActivity chat = openFromBoard("4");
		// Thread 4 is closed, so the server refuses to delete dqxuser001's reply at row 1 and a
		// toast says why.
		confirm(action(chat, 1, 0));
		waitToast("このスレッドは閉鎖済みのため、コメントを削除できません。");

		// Adding a row in which dqxuser001 already blocks dqxuser004 makes the block of the owner
		// at row 0 answer "already blocked".
		seed("block\tdqxuser004\tdqxuser003", "block\tdqxuser004\tdqxuser003\nblock\tdqxuser001\tdqxuser004");
		confirm(action(chat, 0, 3));
		waitToast("このユーザーはブロック済みです");

		StringBuilder blocks = new StringBuilder();
		// Twenty seeded block rows for dqxuser001 replace the earlier extra row, because seed
		// starts from the file again, and they bring the limit toast.
		for (int i = 0; i < 20; i++) blocks.append("\nblock\tdqxuser001\tx").append(i);
		seed("block\tdqxuser004\tdqxuser003", "block\tdqxuser004\tdqxuser003" + blocks);
		confirm(action(chat, 0, 3));
		waitToast("ユーザーのブロック件数が上限に達しております。設定画面より他のユーザーのブロックを解除して調整してください");

		// Each seed below replaces only its own line, so the report button meets maintenance first
		// and then each account flag alone.
		seed("maintenance\tN", "maintenance\tY");
		confirm(action(chat, 0, 2));
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("現在、メンテナンス中"));
		// Flipping the last of the two flags on the seeded row brings the rule-violation toast;
		// flipping the first flag instead brings the withdrawn toast.
		seed("2026-01-10 10:00:00\tN\tN", "2026-01-10 10:00:00\tN\tY");
		confirm(action(chat, 0, 2));
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("お客様のアカウントは規約違反"));
		seed("2026-01-10 10:00:00\tN\tN", "2026-01-10 10:00:00\tY\tN");
		confirm(action(chat, 0, 2));
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("お客様のアカウントは退会済み"));
		BackendServer.reset();
		// A UUID that does not match the account makes the request end with the communication
		// error.
		pref().edit().putString("UUID", "wrong").commit();
		confirm(action(chat, 0, 2));
		waitToast("通信エラーが発生しました。\n電波の良い場所で再度お試しください");

		// サーバーの障害（HTTP 500）でも落ちずに通信エラーを出す
		pref().edit().putString("UUID", UUID1).commit();
		seed("maintenance\tN", "error\t500");
		// The previous toast had the same text, so it is cleared first; otherwise waitToast would
		// pass before the HTTP 500 answer arrives.
		ShadowToast.reset();
		confirm(action(chat, 0, 2));
		waitToast("通信エラーが発生しました。\n電波の良い場所で再度お試しください");
	}

	@Test
	public void threadViewErrors() throws Exception {
		login("dqxuser001", UUID1);
		MainChatActivity chat = openFromBoard("5");

		// 別の端末で閉鎖済み
		seed("2026-11-08 18:00:00\tY\tN", "2026-11-08 18:00:00\tN\tN");
		// The seed above flips the seeded row's first flag from Y to N, so this close request
		// fails and CLOSEMYROOMID stays unset.
		confirm(headerImage(chat, R.id.menu_header_right1));
		waitToast("スレッドを閉鎖できませんでした。");
		assertNull(pref().getString("CLOSEMYROOMID", null));

		seed("maintenance\tN", "maintenance\tY");
		// refreshForRoomItems reloads the thread directly, and this time the answer is
		// maintenance.
		chat.refreshForRoomItems();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("現在、メンテナンス中"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		chat.refreshForRoomItems();
		// Without a network, the refusal toast appears synchronously, so no wait is needed.
		assertEquals("ネットワークの接続状況を確認して、再度お試し下さい。", ShadowToast.getTextOfLatestToast());
	}
}
