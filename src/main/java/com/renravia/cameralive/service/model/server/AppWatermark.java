/*
 * Carries one watermark as the server describes it. id and modifyDatetime are public fields, the
 * rest are read through getters, and only roomId and content can be set.
 */
package com.renravia.cameralive.service.model.server;

/** 水印 */
public class AppWatermark {
	// 水印ID
	public Long id;
	// 修改时间，与缓存比较判断是否需要更新
	public String modifyDatetime;
	// 房间ID
	private Long roomId;
	// 水印类型，Const.WatermarkType 的序号
	private int type;
	// 位置，Const.WatermarkPosition 的序号
	private int position;
	// 状态
	private int status;
	// 内容：文字，或图片地址
	private String content;
	/**
	 * Position and size are strings, not numbers, so any code that lays the watermark out must
	 * parse them and handle null.
	 */
	private String xcoordinate;
	private String ycoordinate;
	private String width;
	private String height;

	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}

	public int getType() {
		return type;
	}

	public int getPosition() {
		return position;
	}

	public int getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getXcoordinate() {
		return xcoordinate;
	}

	public String getYcoordinate() {
		return ycoordinate;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}
}
