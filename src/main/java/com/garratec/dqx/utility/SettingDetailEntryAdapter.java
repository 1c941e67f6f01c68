package com.garratec.dqx.utility;

import android.content.Context;

import java.util.List;

/*
 * ユーザー設定画面のリスト用アダプタ
 * 各項目の現在の値をプリファレンス（FUNCTION）から表示する
 */
public class SettingDetailEntryAdapter extends SettingEntryAdapter {
	public SettingDetailEntryAdapter(Context context, List<MultiPurposeItem> items) {
		super(context, items);
	}

	@Override
	public String getValue(int position, EntryItem item) {
		if (item.title.equals("ユーザーID")) {
			String userId = pref.getString("USER_ID", "");
			return userId.equals("") ? "未登録（タップで登録）" : userId;
		} else if (item.title.equals("パスワード")) {
			return pref.getString("USER_PASS", "").equals("") ? "未設定" : "設定済み";
		} else if (item.title.equals("登録日")) {
			return pref.getString("USER_TIME", "");
		} else if (item.title.equals("ニックネーム")) {
			return pref.getString("USER_NAME", "");
		} else if (item.title.equals("種族")) {
			return pref.getString("USER_AGE", "");
		} else if (item.title.equals("性別")) {
			return pref.getString("USER_SEX", "");
		} else if (item.title.equals("住居村")) {
			return pref.getString("USER_AREA", "");
		}
		return item.subtitle;
	}
}
