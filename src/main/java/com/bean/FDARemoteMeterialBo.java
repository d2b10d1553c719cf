/*
 * Plain record of one study entry: course name and content, learn time, class hours, a video URL,
 * three comma-separated image lists, status, creation time and remark. Unlike most beans in this
 * package it implements no interface, and it offers getters only.
 */
package com.bean;

public class FDARemoteMeterialBo {
	private String recordId;
	private String className;	//课程名称
	private String classContent;	//学习内容
	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so 1000 s
	 * becomes 1,000,000 ms.
	 */
	private long learnTime;	//学习日期（秒）
	private int classHour;	//学时
	private String videoUrl;
	/**
	 * The getter returns the raw joined string; splitting on commas is left to the caller, and the
	 * same holds for the two image fields below.
	 */
	private String sceneImages;	//现场图片，逗号分隔
	private String signInImages;	//签到图片，逗号分隔
	private String formImages;	//表格图片，逗号分隔
	private int status;
	private String createTime;
	private String remark;

	public String getRecordId() {
		return recordId;
	}

	public String getClassName() {
		return className;
	}

	public String getClassContent() {
		return classContent;
	}

	public long getLearnTime() {
		return learnTime;
	}

	public int getClassHour() {
		return classHour;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getSceneImages() {
		return sceneImages;
	}

	public String getSignInImages() {
		return signInImages;
	}

	public String getFormImages() {
		return formImages;
	}

	public int getStatus() {
		return status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getRemark() {
		return remark;
	}
}
