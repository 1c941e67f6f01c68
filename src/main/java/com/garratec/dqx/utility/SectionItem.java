package com.garratec.dqx.utility;

/*
 * セクション付きリストの見出し行
 */
public class SectionItem implements MultiPurposeItem {
	public final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public boolean isSection() {
		return true;
	}
}
