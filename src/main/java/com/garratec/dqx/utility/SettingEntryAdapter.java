package com.garratec.dqx.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratec.dqx.MainActivity;

import java.util.List;

/*
 * 設定画面のセクション付きリスト用アダプタ
 * 見出し行はタップ不可、項目行は左に項目名、右に現在の値を表示する
 */
public class SettingEntryAdapter extends ArrayAdapter<MultiPurposeItem> {
	// 値の表示に使うプリファレンス（FUNCTION）
	protected SharedPreferences pref;

	public SettingEntryAdapter(Context context, List<MultiPurposeItem> items) {
		super(context, 0, items);
		pref = context.getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiPurposeItem item = getItem(position);

		if (item.isSection()) {
			TextView sectionText = new TextView(getContext());
			sectionText.setTextSize(14);
			sectionText.setTypeface(MainActivity.COMMON_FONT_B);
			sectionText.setTextColor(Color.parseColor("#F7EDDB"));
			sectionText.setBackgroundColor(Color.parseColor("#7A5C3E"));
			sectionText.setPadding(10, 5, 10, 5);
			sectionText.setText(((SectionItem) item).title);
			return sectionText;
		}

		LinearLayout row = new LinearLayout(getContext());
		row.setPadding(10, 20, 10, 20);

		TextView titleText = new TextView(getContext());
		titleText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		titleText.setTextSize(16);
		titleText.setTypeface(MainActivity.COMMON_FONT);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(((EntryItem) item).title);
		row.addView(titleText);

		TextView valueText = new TextView(getContext());
		valueText.setTextSize(16);
		valueText.setTypeface(MainActivity.COMMON_FONT);
		valueText.setTextColor(Color.parseColor("#1E6FB8"));
		valueText.setText(getValue(position, (EntryItem) item));
		row.addView(valueText);

		return row;
	}

	/*
	 * 項目行の右側に表示する値
	 */
	public String getValue(int position, EntryItem item) {
		if (item.title.equals("現在のバージョン")) {
			try {
				return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				return "";
			}
		}
		return item.subtitle;
	}
}
