package com.garratec.dqx.model;

import java.io.Serializable;

/*
 * 掲示板のスレッド・発言1件分のデータ
 */
public class RoomItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String roomId;
	private String number;
	private String userId;
	private String userName;
	private String age;
	private String sex;
	private String area;
	private String category;
	private String comment;
	private String time;
	private String answerCount;
	private boolean liveFlag;
	private boolean checkFlag;
	private boolean corresFlag;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(String answerCount) {
		this.answerCount = answerCount;
	}

	public boolean getLiveFlag() {
		return liveFlag;
	}

	public void setLiveFlag(boolean liveFlag) {
		this.liveFlag = liveFlag;
	}

	public boolean getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public boolean getCorresFlag() {
		return corresFlag;
	}

	public void setCorresFlag(boolean corresFlag) {
		this.corresFlag = corresFlag;
	}
}
