package com.garratec.dqx.model;

import java.io.Serializable;

/*
 * スタンプ数のデータ
 */
public class RankItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String stamp1;
	private String stamp2;
	private String stamp3;

	public void setStamp1(String stamp1) {
		this.stamp1 = stamp1;
	}

	public void setStamp2(String stamp2) {
		this.stamp2 = stamp2;
	}

	public void setStamp3(String stamp3) {
		this.stamp3 = stamp3;
	}
}
