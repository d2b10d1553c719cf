/*
 * Serializable record of a live room: text fields, counters, flags, advert lists, replay entries
 * and share data, each reached through a plain getter and setter.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

public class LiveDetailBo implements Serializable{
	private static final long serialVersionUID = -515321303013421L;
	private Long roomID;//直播主房间ID
	private String roomTitle;//直播间标题
	private String roomPic;//直播间图片
	private String roomDescription;//直播间描述
	private Long playNum;//播放次数
	/**
	 * Integer wrappers for recordSort, isRecord and isPublic stay null until set, so comparing
	 * them with == against an int unboxes and can throw NullPointerException.
	 */
	private Integer recordSort;
	private Integer isRecord;//是否录制
	/**
	 * Stored and returned as given; this class neither checks nor transforms it.
	 */
	private String password;
	private Integer isPublic;//是否公开
	/**
	 * A Long wrapper like playNum, so it is null until the setter runs.
	 */
	private Long commendNum;
	/**
	 * An Integer that stays null until set, unlike the int comment flags below that default to 0.
	 */
	private Integer liveStatus;//直播状态
	private String lmVideoUrl;//录制视频路径
	private String timeDescription;//直播时间描述
	/**
	 * Kept as a String rather than a number, so no date parsing happens here.
	 */
	private String lmCreateTime;
	/**
	 * Replay entries; the list reference is stored as passed, with no copy.
	 */
	private List<LiveReplayBo> lives;
	/**
	 * Three separate AdvBo lists with independent setters; any of them may stay null while the
	 * others are set.
	 */
	private List<AdvBo> stopAdvs;
	private List<AdvBo> startAdvs;
	private List<AdvBo> endAdvs;
	private String shareUrl;
	private String liveUrl;
	/**
	 * Primitive ints read 0 until set; the class gives no other values a meaning.
	 */
	private int sale;
	/**
	 * The three comment settings are independent ints, and nothing here enforces any relation
	 * between them.
	 */
	private int lmAllowComment;
	private int lmCheckComment;
	private int lmAnonymousComment;
	/**
	 * The three share fields are plain strings with no defaults, so each is null until its setter
	 * runs.
	 */
	private String shareTitle;
	private String shareImage;
	private String shareBrief;
	public Long getCommendNum() {
		return commendNum;
	}
	public void setCommendNum(Long commendNum) {
		this.commendNum = commendNum;
	}
	public Integer getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public Integer getIsRecord() {
		return isRecord;
	}
	public void setIsRecord(Integer isRecord) {
		this.isRecord = isRecord;
	}
	public Integer getRecordSort() {
		return recordSort;
	}
	public void setRecordSort(Integer recordSort) {
		this.recordSort = recordSort;
	}
	public Long getPlayNum() {
		return playNum;
	}
	public void setPlayNum(Long playNum) {
		this.playNum = playNum;
	}
	public String getRoomDescription() {
		return roomDescription;
	}
	public void setRoomDescription(String roomDescription) {
		this.roomDescription = roomDescription;
	}
	public Long getRoomID() {
		return roomID;
	}
	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}
	public String getRoomPic() {
		return roomPic;
	}
	public void setRoomPic(String roomPic) {
		this.roomPic = roomPic;
	}
	public String getRoomTitle() {
		return roomTitle;
	}
	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}
	public Integer getLiveStatus() {
		return liveStatus;
	}
	public void setLiveStatus(Integer liveStatus) {
		this.liveStatus = liveStatus;
	}
	public String getTimeDescription() {
		return timeDescription;
	}
	public void setTimeDescription(String timeDescription) {
		this.timeDescription = timeDescription;
	}
	public List<LiveReplayBo> getLives() {
		return lives;
	}
	public void setLives(List<LiveReplayBo> lives) {
		this.lives = lives;
	}
	public List<AdvBo> getStopAdvs() {
		return stopAdvs;
	}
	public void setStopAdvs(List<AdvBo> stopAdvs) {
		this.stopAdvs = stopAdvs;
	}
	
	public List<AdvBo> getStartAdvs() {
		return startAdvs;
	}
	public void setStartAdvs(List<AdvBo> startAdvs) {
		this.startAdvs = startAdvs;
	}
	public List<AdvBo> getEndAdvs() {
		return endAdvs;
	}
	public void setEndAdvs(List<AdvBo> endAdvs) {
		this.endAdvs = endAdvs;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public int getSale() {
		return sale;
	}
	/**
	 * Any int is accepted; nothing checks its range.
	 */
	public void setSale(int sale) {
		this.sale = sale;
	}
	public String getLiveUrl() {
		return liveUrl;
	}
	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}
	public String getLmVideoUrl() {
		return lmVideoUrl;
	}
	public void setLmVideoUrl(String lmVideoUrl) {
		this.lmVideoUrl = lmVideoUrl;
	}
	public String getLmCreateTime() {
		return lmCreateTime;
	}
	public void setLmCreateTime(String lmCreateTime) {
		this.lmCreateTime = lmCreateTime;
	}
	public int getLmAllowComment() {
		return lmAllowComment;
	}
	public void setLmAllowComment(int lmAllowComment) {
		this.lmAllowComment = lmAllowComment;
	}
	public int getLmCheckComment() {
		return lmCheckComment;
	}
	public void setLmCheckComment(int lmCheckComment) {
		this.lmCheckComment = lmCheckComment;
	}
	public int getLmAnonymousComment() {
		return lmAnonymousComment;
	}
	public void setLmAnonymousComment(int lmAnonymousComment) {
		this.lmAnonymousComment = lmAnonymousComment;
	}
	/**
	 * The share accessors are declared out of order, but each getter returns only the field its
	 * setter writes.
	 */
	public String getShareImage() {
		return shareImage;
	}
	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareBrief(String shareBrief) {
		this.shareBrief = shareBrief;
	}
	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public String getShareBrief() {
		return shareBrief;
	}

}
