package com.garratec.dqx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.backend.BackendServer;

/*
 * テスト共通：バックエンドの代替サーバーを種データで起動し、非同期処理の完了を待つ
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startBackend() {
		BackendServer.start();
		BackendServer.reset();
	}

	// 条件が満たされるまでメインスレッドのキューを回して待つ（最大10秒）
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("待ち時間を超えました");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// アプリのプリファレンス（FUNCTION）
	public static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
	}

	// 種データのアカウントでログインした状態にする
	public static void login(String userId, String uuid) {
		pref().edit().putString("USER_ID", userId).putString("UUID", uuid).commit();
	}
}
