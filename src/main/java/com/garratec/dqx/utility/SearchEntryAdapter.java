package com.garratec.dqx.utility;

import android.content.Context;

import java.util.List;

/*
 * 検索画面のリスト用アダプタ
 * 各項目に検索条件（SEARCH_CATE番号）のチェック状態を表示する
 */
public class SearchEntryAdapter extends SettingEntryAdapter {
	public SearchEntryAdapter(Context context, List<MultiPurposeItem> items) {
		super(context, items);
	}

	@Override
	public String getValue(int position, EntryItem item) {
		// SearchActivity.onItemClickと同じく、11番目と12番目は互いの番号で保存されている
		int itemNumber = position;
		if (itemNumber == 11) {
			itemNumber = 12;
		} else if (itemNumber == 12) {
			itemNumber = 11;
		}
		return pref.getBoolean("SEARCH_CATE" + itemNumber, true) ? "✔" : "";
	}
}
