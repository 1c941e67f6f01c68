package com.garratec.dqx.utility;

/*
 * セクション付きリストの1行（セクション見出し、または項目）
 */
public interface MultiPurposeItem {
	public boolean isSection();
}
