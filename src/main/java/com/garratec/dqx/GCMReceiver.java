/*
 * Records push-service broadcasts as entries in the FUNCTION preferences for other screens to
 * read. A registration broadcast with a non-empty registration_id stores it in PRE_DEVICE_TOKEN
 * and sets PRE_DEVICE_TOKEN_FLAG. Otherwise a type extra of "reply" or "corres" sets the flag for
 * the matching room, and any other broadcast changes nothing.
 */
package com.garratec.dqx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/*
 * プッシュ通知サービスのブロードキャストを受け取る（サービス本体はアプリの外）
 * 登録IDは次回起動時にサーバーへ送るためPRE_DEVICE_TOKENに保存し、
 * 返信（type=reply）・個別連絡（type=corres）の通知は自分の部屋のNEW表示用フラグにする
 */
public class GCMReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = context.getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");

			if (registrationId != null && !registrationId.equals("")) {
				pref.edit().putString("PRE_DEVICE_TOKEN", registrationId).commit();
				pref.edit().putBoolean("PRE_DEVICE_TOKEN_FLAG", true).commit();
			}
		} else if ("reply".equals(intent.getStringExtra("type"))) {
			//自分の部屋への返信
			pref.edit().putBoolean("PUSH_FOR_MYCHATROOM", true).commit();
		} else if ("corres".equals(intent.getStringExtra("type"))) {
			//個別連絡のメッセージ
			pref.edit().putBoolean("PUSH_FOR_MYCORRESROOM", true).commit();
		}
	}
}
