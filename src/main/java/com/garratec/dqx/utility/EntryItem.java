package com.garratec.dqx.utility;

/*
 * セクション付きリストの項目行
 */
public class EntryItem implements MultiPurposeItem {
	public final String title;
	public final String subtitle;

	public EntryItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public boolean isSection() {
		return false;
	}
}
