/*
 * Response holding the watermark list; getWatermarks returns the stored list itself, or null if
 * nothing ever filled it.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.ResponseEntity;
import java.util.List;

/** 水印列表 */
public class CheckWatermarkResponse extends ResponseEntity {
	// 水印
	private List<AppWatermark> watermarks;

	public List<AppWatermark> getWatermarks() {
		return watermarks;
	}
}
