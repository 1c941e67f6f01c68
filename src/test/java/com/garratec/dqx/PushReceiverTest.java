/*
 * Drives push handling by sending broadcasts in the push service's registration and receive forms
 * before MainActivity starts, then checks what the next start does with them. push delivers one
 * broadcast. start logs in, builds MainActivity and waits for the board. image reports which
 * drawable resource an ImageView was created from. One test follows a registration ID into the
 * add_device_token.php request and preferences. The other follows reply and corres notices into
 * the NEW marks on the footer and my-room buttons.
 */
package com.garratec.dqx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.backend.BackendServer;

/*
 * プッシュ通知の受信：登録IDを次回起動時にサーバーへ送り、返信・個別連絡の通知で自分の部屋にNEWを表示する
 */
public class PushReceiverTest extends AppTestBase {
	// プッシュ通知サービスからのブロードキャスト（マニフェストの受信先に届く）
	static void push(String action, String key, String value) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory("com.garratec.dqx")
				.setPackage("com.garratec.dqx").putExtra(key, value);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receiver now, so whatever it stores exists before the
		// activity is built.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity start() {
		login("dqxuser001", "aaaaaaaa-0000-4000-8000-000000000001");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !a.mRoomItems.isEmpty());
		return a;
	}

	static int image(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void registrationIdIsSentAtTheNextStart() {
		push("REGISTRATION", "registration_id", "APA91b-token1");
		start();
		assertEquals("APA91b-token1", BackendServer.lastRequest("add_device_token.php").get("device_token"));
		assertEquals("dqxuser001", BackendServer.lastRequest("add_device_token.php").get("user_id"));
		assertEquals("APA91b-token1", pref().getString("DEVICE_TOKEN", ""));
	}

	@Test
	public void replyAndMessageShowNewUntilTheirButtonIsTapped() {
		push("RECEIVE", "type", "reply");
		push("RECEIVE", "type", "corres");
		MainActivity a = start();
		LinearLayout footer = (LinearLayout) a.findViewById(R.id.menu_footer);
		// A LayerDrawable on the fourth footer button is taken as the NEW mark shown while a
		// notice is pending.
		assertTrue(((ImageView) footer.getChildAt(3)).getDrawable() instanceof LayerDrawable);

		footer.getChildAt(3).performClick();
		waitFor(() -> a.mMyRoomItems.size() == 3);
		LinearLayout segments = (LinearLayout) a.findViewById(R.id.menu_header_sub_segment3);
		assertEquals(R.drawable.myroom_btn01_on_new, image((ImageView) segments.getChildAt(0)));
		assertEquals(R.drawable.myroom_btn03_off_new, image((ImageView) segments.getChildAt(2)));

		// Opening the third segment clears the corres flag and drops the list from 3 to 2 items.
		// That button loses NEW while the first segment still shows it.
		segments.getChildAt(2).performClick();
		waitFor(() -> a.mMyRoomItems.size() == 2);
		assertFalse(pref().getBoolean("PUSH_FOR_MYCORRESROOM", true));
		assertEquals(R.drawable.myroom_btn03_on, image((ImageView) segments.getChildAt(2)));
		assertEquals(R.drawable.myroom_btn01_off_new, image((ImageView) segments.getChildAt(0)));

		segments.getChildAt(0).performClick();
		waitFor(() -> a.mMyRoomItems.size() == 3);
		assertFalse(pref().getBoolean("PUSH_FOR_MYCHATROOM", true));
		assertEquals(R.drawable.myroom_btn03_off, image((ImageView) segments.getChildAt(2)));
	}
}
