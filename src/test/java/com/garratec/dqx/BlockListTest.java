package com.garratec.dqx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.backend.BackendServer;

/*
 * ブロックリスト：設定タブから開き、ブロックしたユーザーを一覧し、確認してブロックを解除する
 */
public class BlockListTest extends AppTestBase {
	// 解除後の一覧は空（get_block_listの9）
	@Test
	public void unblockAfterConfirmationEmptiesTheList() {
		login("dqxuser004", "aaaaaaaa-0000-4000-8000-000000000004");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !a.mRoomItems.isEmpty());
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(4).performClick();
		a.mListView4.performItemClick(null, 4, 4);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(BlockListActivity.class.getName(), intent.getComponent().getClassName());
		BlockListActivity b = Robolectric.buildActivity(BlockListActivity.class, intent).setup().get();
		ListView list = (ListView) b.findViewById(R.id.listview1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("名無しの盟友さん", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "ブロックを解除しました".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("dqxuser003", BackendServer.lastRequest("del_block_list.php").get("block_id"));
		assertEquals(0, list.getAdapter().getCount());

		// 掲示板に戻って更新すると解除したユーザーのスレッド（8）が出る
		((LinearLayout) a.findViewById(R.id.menu_footer)).getChildAt(0).performClick();
		((LinearLayout) a.findViewById(R.id.menu_header_left1)).getChildAt(0).performClick();
		waitFor(() -> a.mRoomItems.stream().anyMatch(r -> r.getRoomId().equals("8")));
	}
}
