/*
 * Request to start streaming in a room, describing the stream's video and audio settings. The room
 * ID and try flag are boxed numbers. Every video and audio setting is a String, so callers must
 * turn bitrates, sizes and rates into text themselves. All fields are write-only here and stay
 * null until set.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 开始直播 */
public class StartLiveRequest extends RequestEntity {
	// 房间ID
	private Long roomID;
	// 试播标志，Const.TryFlag
	private Integer tryFlag;
	// 视频码率
	private String videoBitrate;
	// 视频尺寸
	private String videoDimension;
	// 视频格式
	private String videoFormat;
	// 视频帧率
	private String videoFPS;
	// 音频码率
	private String audioBitrate;
	// 声道数
	private String audioChannelCount;
	// 音频格式
	private String audioFormat;
	// 音频采样率
	private String audioSampleRate;

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}

	public void setTryFlag(Integer tryFlag) {
		this.tryFlag = tryFlag;
	}

	public void setVideoBitrate(String videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	/**
	 * The dimension is a single string, so the caller must join width and height into one value.
	 */
	public void setVideoDimension(String videoDimension) {
		this.videoDimension = videoDimension;
	}

	public void setVideoFormat(String videoFormat) {
		this.videoFormat = videoFormat;
	}

	public void setVideoFPS(String videoFPS) {
		this.videoFPS = videoFPS;
	}

	public void setAudioBitrate(String audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public void setAudioChannelCount(String audioChannelCount) {
		this.audioChannelCount = audioChannelCount;
	}

	public void setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
	}

	public void setAudioSampleRate(String audioSampleRate) {
		this.audioSampleRate = audioSampleRate;
	}
}
