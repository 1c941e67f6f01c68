/*
 * Runs the app once as a launcher rather than a check. It does not extend AppTestBase, so
 * BackendServer.start is its only setup, and it has no assertions of its own. NATIVE graphics mode
 * lets the decor view draw real pixels into the bitmap.
 */
package com.garratec.dqx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garratec.dqx.model.RoomItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import example.backend.BackendServer;

/*
 * アプリの起動コマンド（README）：バックエンドの代替サーバーを起動し、MainActivityを開いて
 * 掲示板の読み込みを待ち、表示された行を出力して画面をtarget/screenshot.pngに保存する
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestBase.waitFor(() -> !activity.mRoomItems.isEmpty());

		// Rows whose live flag is false get a closed marker after the reply count.
		for (RoomItem item : activity.mRoomItems) {
			System.out.println("[" + item.getCategory() + "] " + item.getComment() + " / " + item.getUserName()
					+ " / " + item.getTime() + " / 返信" + item.getAnswerCount() + (item.getLiveFlag() ? "" : " (閉鎖)"));
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour plus
		// alpha.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("画面: target/screenshot.png");
	}
}
