package com.garratec.dqx.model;

import java.io.Serializable;

/*
 * 最新記事1件分のデータ
 */
public class RssItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String newsId;
	private String name;
	private String title;
	private String usrRank;
	private String fbRank;
	private String twRank;
	private String link;
	private String dateAndTime;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsrRank() {
		return usrRank;
	}

	public void setUsrRank(String usrRank) {
		this.usrRank = usrRank;
	}

	public String getFbRank() {
		return fbRank;
	}

	public void setFbRank(String fbRank) {
		this.fbRank = fbRank;
	}

	public String getTwRank() {
		return twRank;
	}

	public void setTwRank(String twRank) {
		this.twRank = twRank;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}
}
