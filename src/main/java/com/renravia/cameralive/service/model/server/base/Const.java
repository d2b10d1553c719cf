/*
 * Holds the status, result and type constants for the server models as enums, some with Chinese
 * display text through getName. The three static lookups turn an int code into that text by
 * indexing values(), so the code is the constant's ordinal. Reordering or inserting constants in a
 * looked-up enum therefore changes which text each number yields.
 */
package com.renravia.cameralive.service.model.server.base;

/** 常量设置 */
public class Const {
	/** 返回错误信息 */
	public static String getServiceResultName(int serviceResult) {
		// Codes 0 to 15 are valid: 0 gives 成功 and 6 gives 数据不存在; any other value throws
		// ArrayIndexOutOfBoundsException.
		return ServiceResult.values()[serviceResult].getName();
	}

	/** 返回直播任务状态文本 */
	public static String getLiveTaskStateName(int liveTaskState) {
		// Valid codes are 0 to 4; for example, 3 gives 直播超时结束.
		return LiveTaskState.values()[liveTaskState].getName();
	}

	/** 获取房间当前状态 */
	public static String getRoomStatusName(int status) {
		// Valid codes are 0 (Wait), 1 (Live) and 2 (Vod).
		return RoomStatus.values()[status].getName();
	}

	/** 视频编码器状态枚举 */
	public static enum EncoderStatus {
		/**
		 * Ordinals run from Disconnect 0 to Stop 5; no int lookup exists for this enum, so its
		 * text is reached only by calling getName on a constant.
		 */
		Disconnect {
			public String getName() {
				return "断开";
			}
		},
		Standby {
			public String getName() {
				return "待机";
			}
		},
		StartPush {
			public String getName() {
				return "开始推流";
			}
		},
		Streaming {
			public String getName() {
				return "推流中";
			}
		},
		Error {
			public String getName() {
				return "出错";
			}
		},
		Stop {
			public String getName() {
				return "停止";
			}
		};

		/**
		 * Being abstract, it forces every constant to supply its own text, and a constant added
		 * without a body will not compile.
		 */
		public abstract String getName();
	}
	// 视频编码器状态枚举

	/** 房间状态枚举 */
	public static enum RoomStatus {
		/**
		 * The order here is the code order used by getRoomStatusName.
		 */
		Wait {
			public String getName() {
				return "未开始";
			}
		},
		Live {
			public String getName() {
				return "直播中";
			}
		},
		Vod {
			public String getName() {
				return "回放中";
			}
		};

		public abstract String getName();
	}
	// 房间状态枚举

	/** 房间状态类型标志常量 */
	public static class RoomStatusTypeFlag {
		// 公开
		public static final int OPEN = 1;

		// 需要密码
		public static final int PASSWORD = 2;

		// 正在录像
		public static final int RECORDING = 4;

		// 带水印
		public static final int WATERMARK = 8;
	}
	// 房间状态类型标志常量

	/** 推流类型枚举 */
	public static enum PushType {
		Active, Passive, Idle;
	}
	// 推流类型枚举

	/** 视频播放类型枚举 */
	public static enum PlayType {
		/**
		 * __ takes ordinal 0, so Live is 1 and Vod is 2, the same positions they hold in
		 * RoomStatus.
		 */
		__, Live, Vod;
	}
	// 视频播放类型枚举

	/** 水印类型枚举 */
	public static enum WatermarkType {
		Image, Text;
	}
	// 水印类型枚举

	/** 设备类型枚举 */
	public static enum DeviceType {
		Encoder, Camera;
	}
	// 设备类型枚举

	/** 直播计费类型枚举 */
	public static enum LiveBillType {
		None, Plane, Pack;
	}
	// 直播计费类型枚举

	/** 录像文件时间排序方式枚举 */
	public static enum RecordSort {
		Desc, Asc;
	}
	// 录像文件时间排序方式枚举

	/** 试看标志枚举 */
	public static enum TryFlag {
		Try, Public, NetworkTest;
	}
	// 试看标志枚举

	/** 水印位置类型枚举 */
	public static enum WatermarkPosition {
		/**
		 * __ takes ordinal 0, which leaves LeftTop at 1 through RightBottom at 4.
		 */
		__, LeftTop, LeftBottom, RightTop, RightBottom;
	}
	// 水印位置类型枚举

	/** 服务端得到的直播任务状态枚举 */
	public static enum LiveTaskState {
		/**
		 * The three End constants follow Streaming, so every code of 2 or more passed to
		 * getLiveTaskStateName names an ended task.
		 */
		Start {
			public String getName() {
				return "已开始（可能未有数据）";
			}
		},
		Streaming {
			public String getName() {
				return " 直播中，已开始发送媒体数据";
			}
		},
		End {
			public String getName() {
				return "直播正常结束";
			}
		},
		EndTimeout {
			public String getName() {
				return "直播超时结束";
			}
		},
		EndNostream {
			public String getName() {
				return "直播超时结束，未收到媒体数据";
			}
		};

		public abstract String getName();
	}
	// 服务端得到的直播任务状态枚举

	/**
	 * 服务端响应结果枚举 ServiceResult
	 */
	public static enum ServiceResult {

		/** 成功 */
		Succed {
			// As ordinal 0, Succed is what a result code of zero maps to.
			public String getName() {
				return "成功";
			}
		},

		/** 失败 */
		Error {
			public String getName() {
				return "失败";
			}
		},

		/** 未登录 */
		NoLogin {
			public String getName() {
				return "未登录";
			}
		},

		/** 登录被抢占 */
		LoginOffline {
			public String getName() {
				return "登录被抢占";
			}
		},

		/** 重复操作 */
		Redo {
			public String getName() {
				return "重复操作";
			}
		},

		/** 未知 */
		Unknow {
			public String getName() {
				return "未知";
			}
		},

		/** 数据不存在 */
		DataNotFound {
			public String getName() {
				return "数据不存在";
			}
		},

		/** 套餐过期 */
		PricePackageTimeout {
			public String getName() {
				return "套餐过期";
			}
		},

		/** IP获取地址位置信息失败 */
		IpAddressNotFound {
			public String getName() {
				return "IP获取地址位置信息失败";
			}
		},

		/** 服务器忙,请稍后再试 */
		Busy {
			public String getName() {
				return "服务器忙,请稍后再试";
			}
		},

		/** 房间不是公开的,需要输入密码 */
		RoomIsNoPublic {
			public String getName() {
				return "房间不是公开的,需要输入密码";
			}
		},

		/** 房间密码错误 */
		RoomPwdError {
			public String getName() {
				return "房间密码错误";
			}
		},

		/** 时间格式错误 */
		TimeFormatError {
			public String getName() {
				return "时间格式错误";
			}
		},

		/** 录像文件格式错误 */
		UploadFormatError {
			public String getName() {
				return "录像文件格式错误";
			}
		},

		/** 设备ID不存在 */
		HardEncoderNotFound {
			public String getName() {
				return "设备ID不存在";
			}
		},

		/** 当前观看人数过多,请稍后再试! */
		WatchFull {
			public String getName() {
				return "当前观看人数过多,请稍后再试!";
			}
		};

		public abstract String getName();

	}
	// 服务端响应结果枚举

	/** 服务端过程成功失败bool值枚举 */
	public static enum ServerBoolean {
		/**
		 * True has ordinal 0 and False has ordinal 1.
		 */
		True, False;
	}
	// 服务端过程成功失败bool值枚举
}
