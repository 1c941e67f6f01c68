/*
 * Tests the my-room tab of MainActivity, where mMyRoomItems holds RoomItem rows for the user's
 * threads and CorresRoomItem rows for replies and private rooms, switched by three sub-segment
 * buttons. The helpers start the board as dqxuser001, open the tab, switch segments, render rows
 * to read ids and the NEW mark, and tap rows to capture the started intent. Other tests reload the
 * list with the button and by pulling down. They also return to the board through lifecycle calls
 * after setting the close and block preferences that the thread screen writes.
 */
package com.garratec.dqx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.model.RoomItem;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import example.backend.BackendServer;

/*
 * 自分の部屋タブ：3つのサブメニューの一覧とNEWマーク、更新、行のタップと元スレッドへのリンク、
 * スレッド画面から戻ったときのクローズ・ブロックの反映
 */
public class MyRoomTest extends AppTestBase {
	// dqxuser001でログインして掲示板を読み込む
	static ActivityController<MainActivity> startBoard() {
		login("dqxuser001", "aaaaaaaa-0000-4000-8000-000000000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !c.get().mRoomItems.isEmpty());
		return c;
	}

	// 自分の部屋タブ（フッターの4つ目）を開く
	static void openMyRoomTab(MainActivity a) {
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(3).performClick();
		// The thread segment shows first, and dqxuser001 has three threads.
		waitFor(() -> a.mMyRoomItems.size() == 3);
	}

	static ActivityController<MainActivity> openMyRoom() {
		ActivityController<MainActivity> c = startBoard();
		openMyRoomTab(c.get());
		return c;
	}

	static void tapSegment(MainActivity a, int i, int rows) {
		((LinearLayout) a.findViewById(R.id.menu_header_sub_segment3)).getChildAt(i).performClick();
		// Segments 0 and 1 both hold three rows, so size alone would pass on the old list;
		// requiring a first row that is not a RoomItem waits until the reply or private-room list
		// has replaced the thread list.
		waitFor(() -> a.mMyRoomItems.size() == rows && !(a.mMyRoomItems.get(0) instanceof RoomItem));
	}

	static String ids(MainActivity a) {
		String s = "";
		for (Object o : a.mMyRoomItems) {
			// Joins room ids with a trailing comma, so three threads read as "10,5,1,";
			// CorresRoomItem rows give their own room id.
			s += (o instanceof RoomItem ? ((RoomItem) o).getRoomId() : ((CorresRoomItem) o).getRoomId()) + ",";
		}
		return s;
	}

	// リストの行（0はプルダウンのヘッダー）
	static View row(MainActivity a, int position) {
		// Position 0 is the pull-down header, so list item i is at position i+1.
		return a.mListView3.getAdapter().getView(position, null, a.mListView3);
	}

	// 行の左上（スレッドはカテゴリ、個別連絡は矢印）がNEWマークか
	static boolean isNew(MainActivity a, int position) {
		View mark = ((LinearLayout) row(a, position).findViewById(R.id.item_line1_left)).getChildAt(0);
		// A row counts as NEW when its mark's background was built from new01.
		return shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.new01;
	}

	static Intent tapRow(MainActivity a, int position, Class<?> screen) {
		a.mListView3.performItemClick(null, position, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void threadsRepliesAndPrivateRooms() {
		MainActivity a = openMyRoom().get();
		// Newest first: position 2 is thread 5, which has the NEW mark, and position 1 is thread
		// 10, which does not.
		assertEquals("10,5,1,", ids(a));
		assertTrue(isNew(a, 2));
		assertFalse(isNew(a, 1));
		Intent intent = tapRow(a, 2, MainChatActivity.class);
		assertEquals("5", ((RoomItem) intent.getSerializableExtra("ROOMITEM")).getRoomId());
		// Opening a row clears its NEW mark.
		assertFalse(isNew(a, 2));

		// 他人のスレッドへの自分の返信
		tapSegment(a, 1, 3);
		// In the replies list, position 1 is reply 8, and its intent names thread 6 as its main
		// room.
		assertEquals("8,6,4,", ids(a));
		intent = tapRow(a, 1, MainChatActivity.class);
		assertEquals("6", ((CorresRoomItem) intent.getSerializableExtra("MYCHATROOMITEM")).getMainRoomId());

		// 個別連絡 どちらもdqxuser002からの未読あり
		tapSegment(a, 2, 2);
		assertEquals("3,1,", ids(a));
		// Both private rooms start as NEW; opening position 2 (room 1) clears only that room's
		// mark.
		assertTrue(isNew(a, 1) && isNew(a, 2));
		intent = tapRow(a, 2, CorresChatActivity.class);
		assertEquals("1", intent.getStringExtra("CORRESROOMID"));
		assertEquals("dqxuser002", intent.getStringExtra("TOUSERID"));
		assertEquals("1", intent.getStringExtra("MAINROOMID"));
		assertFalse(isNew(a, 2));
		assertTrue(isNew(a, 1));

		// リンクボタンで元のスレッドへ
		((LinearLayout) row(a, 1).findViewById(R.id.item_line4_right)).getChildAt(0).performClick();
		// The link button in row 1 (room 3) opens the thread that room came from, thread 2.
		intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MainChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", ((CorresRoomItem) intent.getSerializableExtra("MYBASEROOMITEM")).getMainRoomId());
	}

	@Test
	public void refreshButtonAndPullDownReloadTheSelectedList() throws Exception {
		MainActivity a = startBoard().get();
		// The base seed is read once, so each load below appends to a clean copy.
		String seed = Files.readString(Paths.get("stubs/backend-data.txt"));
		// 最初の読み込みがサーバーの障害（HTTP 500）で失敗しても、更新ボタンで読み直せる
		BackendServer.load(seed + "error\t500\n");
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(3).performClick();
		// The appended error line makes this first load fail with HTTP 500 and show the
		// communication toast.
		MainChatTest.waitToast("通信エラーが発生しました。\n電波の良い場所で再度お試しください");
		BackendServer.load(seed);
		((LinearLayout) a.findViewById(R.id.menu_header_left3)).getChildAt(0).performClick();
		// After the seed is restored, the left header button reloads the thread segment back to
		// three rows.
		waitFor(() -> a.mMyRoomItems.size() == 3);

		tapSegment(a, 1, 3);
		// One more reply by dqxuser001 makes the replies list four long, newest first, so reply 11
		// leads.
		String reply1 = "reply\t11\t9\tdqxuser001\t行きます\t2026-12-02 10:00:00\tY\n";
		BackendServer.load(seed + reply1);
		((LinearLayout) a.findViewById(R.id.menu_header_left3)).getChildAt(0).performClick();
		waitFor(() -> a.mMyRoomItems.size() == 4);
		assertEquals("11,8,6,4,", ids(a));

		BackendServer.load(seed + reply1 + "reply\t12\t13\tdqxuser001\t金色でした\t2026-12-16 10:00:00\tN\n");
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, then MOVE and UP at y 300, all at x 50, drag the list 290 pixels downward
		// from the top, which triggers the pull-down reload.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
			a.mListView3.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// The second added reply, 12, joins at the front.
		waitFor(() -> a.mMyRoomItems.size() == 5);
		assertEquals("12,11,8,6,4,", ids(a));
	}

	@Test
	public void returningFromTheThreadAppliesCloseAndBlock() {
		ActivityController<MainActivity> c = startBoard();
		MainActivity a = c.get();
		// The board holds 13 threads once loaded.
		waitFor(() -> a.mRoomItems.size() == 13);

		// 自分の部屋を開く前にdqxuser002をブロックし、解除して掲示板を更新すると、次に戻っても行は消えない
		pref().edit().putBoolean("BLOCKUSER_FLAG", true).putString("BLOCKUSERLIST", "dqxuser002").commit();
		// This resume applies the block and hides dqxuser002's 4 threads. After the refresh brings
		// all 13 back, the next resume leaves them, which fits the flag being removed once
		// applied, as checked at the end.
		c.pause().stop().restart().start().resume();
		assertEquals(9, a.mRoomItems.size());
		BoardTest.refreshButton(a);
		waitFor(() -> a.mRoomItems.size() == 13);
		c.pause().stop().restart().start().resume();
		assertEquals(13, a.mRoomItems.size());

		openMyRoomTab(a);

		// 持ち主がスレッド10を閉じた
		pref().edit().putBoolean("CLOSEMYROOM_FLAG", false).putString("CLOSEMYROOMID", "10").commit();
		// Thread 10 is marked closed the way its thread screen would mark it; the resume then
		// marks it not live on the board and in the my-room list.
		c.pause().stop().restart().start().resume();
		String closed = "";
		for (RoomItem item : a.mRoomItems) {
			closed += item.getLiveFlag() ? "" : item.getRoomId() + ",";
		}
		// Threads 7 and 4 come closed from the seed; 10 comes from the preference.
		assertEquals("10,7,4,", closed);
		assertFalse(((RoomItem) a.mMyRoomItems.get(0)).getLiveFlag());
		assertTrue(((RoomItem) a.mMyRoomItems.get(1)).getLiveFlag());

		// 個別連絡の相手dqxuser002をブロックした
		tapSegment(a, 2, 2);
		// With the private rooms showing, blocking dqxuser002 empties the list, because both rooms
		// are with that user, and also removes that user's board threads.
		pref().edit().putBoolean("BLOCKUSER_FLAG", true).putString("BLOCKUSERLIST", "dqxuser002").commit();
		c.pause().stop().restart().start().resume();
		assertEquals(9, a.mRoomItems.size());
		for (RoomItem item : a.mRoomItems) {
			assertNotEquals("dqxuser002", item.getUserId());
		}
		assertTrue(a.mMyRoomItems.isEmpty());
		// The flag is gone after being applied, so later resumes do not apply the block again.
		assertFalse(pref().contains("BLOCKUSER_FLAG"));
	}
}
