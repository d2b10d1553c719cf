/*
 * Request changing a record's name and sort value, chosen by record ID. Each field stays null
 * until its setter runs.
 */
package com.renravia.cameralive.service.model.server;

import com.renravia.cameralive.service.model.server.base.RequestEntity;

/** 修改录像 */
public class RecordUpdateRequest extends RequestEntity {
	// 录像ID
	private Long recordID;
	// 录像名称
	private String recordName;
	// 排序
	private Integer sort;

	public void setRecordID(Long recordID) {
		this.recordID = recordID;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
