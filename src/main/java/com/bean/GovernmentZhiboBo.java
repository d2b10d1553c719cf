/*
 * Serializable record of one live-room message: writer, avatar, text, publish time, a type code, a
 * status code, photos, a replied-to comment and optional video or card URLs. Identity rests on id
 * alone through equals and hashCode, so two instances with the same id are equal even when their
 * other fields differ, and they collapse to one entry in hash-based sets.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

public class GovernmentZhiboBo implements Serializable {
	private static final long serialVersionUID = -3058788307337272479L;
	private String id;
	private String title;
	private String brief;
	private String image;
	private String writer;	//发布人
	private String writerImage;	//发布人头像
	private String comment;	//文字内容
	private long pubTime;	//发布时间（毫秒）
	private int type;	//2图片 3/4视频 5卡片 6回复
	private int status;	//0未开始 1直播中 2已结束
	private List<String> photo;	//图片地址
	private LiveCommentBo review;	//被回复的评论
	private String videoUrl;
	private String cardUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getImage() {
		return image;
	}

	public String getWriter() {
		return writer;
	}

	public String getWriterImage() {
		return writerImage;
	}

	public String getComment() {
		return comment;
	}

	public long getPubTime() {
		return pubTime;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public List<String> getPhoto() {
		return photo;
	}

	public LiveCommentBo getReview() {
		return review;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getCardUrl() {
		return cardUrl;
	}

	/**
	 * 同一条消息按id判断，轮询时据此跳过已显示的消息
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GovernmentZhiboBo)) return false;
		// A null id never equals another instance, so messages without an id all stay distinct;
		// hashCode maps them to 0, which keeps it consistent with equals.
		return id != null && id.equals(((GovernmentZhiboBo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
