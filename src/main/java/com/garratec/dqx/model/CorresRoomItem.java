package com.garratec.dqx.model;

import java.io.Serializable;

/*
 * 自分の発言・個別連絡ルーム1件分のデータ
 */
public class CorresRoomItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String roomId;
	private String mainRoomId;
	private String mainComment;
	private String mainTime;
	private String mainUserId;
	private String fromUserId;
	private String fromUserName;
	private String toUserId;
	private String toUserName;
	private String fromAge;
	private String fromSex;
	private String fromArea;
	private String toAge;
	private String toSex;
	private String toArea;
	private String fromCategory;
	private String fromComment;
	private String fromTime;
	private boolean checkFlag;
	private boolean type;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getMainRoomId() {
		return mainRoomId;
	}

	public void setMainRoomId(String mainRoomId) {
		this.mainRoomId = mainRoomId;
	}

	public void setMainComment(String mainComment) {
		this.mainComment = mainComment;
	}

	public void setMainTime(String mainTime) {
		this.mainTime = mainTime;
	}

	public String getMainUserId() {
		return mainUserId;
	}

	public void setMainUserId(String mainUserId) {
		this.mainUserId = mainUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getFromAge() {
		return fromAge;
	}

	public void setFromAge(String fromAge) {
		this.fromAge = fromAge;
	}

	public void setFromSex(String fromSex) {
		this.fromSex = fromSex;
	}

	public String getFromArea() {
		return fromArea;
	}

	public void setFromArea(String fromArea) {
		this.fromArea = fromArea;
	}

	public void setToAge(String toAge) {
		this.toAge = toAge;
	}

	public void setToSex(String toSex) {
		this.toSex = toSex;
	}

	public void setToArea(String toArea) {
		this.toArea = toArea;
	}

	public void setFromCategory(String fromCategory) {
		this.fromCategory = fromCategory;
	}

	public String getFromComment() {
		return fromComment;
	}

	public void setFromComment(String fromComment) {
		this.fromComment = fromComment;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public boolean getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public boolean getType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}
}
