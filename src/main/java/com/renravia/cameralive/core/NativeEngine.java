/*
 * Declares the Java side of the native "cameralive" library, which is loaded when the class is
 * first used. It provides callback interfaces for events and logs, a set of bit-shift constants,
 * and native methods for setup, starting and ending with an RTMP URL, pushing data, encoder
 * settings and bitrate measurement.
 */
package com.renravia.cameralive.core;

import com.renravia.cameralive.entity.EncodeInfo;

public class NativeEngine
{
	static {
		// Loading fails with UnsatisfiedLinkError when the library is not packaged for the
		// device's ABI.
		System.loadLibrary("cameralive");
	}

	public interface IEventListener
	{
		public abstract int onEvent(int nEvent, String eventMessage, Object obj);
	}
	
	public interface ILogListener
	{
		public abstract int onLog(int nLevel, String text);
	}
	
		/**
		 * Shift amounts in whole bytes, each a multiple of 8 from -8 to 48.
		 */
		public static final int BIT_SHIFT_NEG8 = -8;
		public static final int BIT_SHIFT_0 = 0;
		public static final int BIT_SHIFT_8 = 1 * 8;
		public static final int BIT_SHIFT_16 = 2 * 8;
		public static final int BIT_SHIFT_24 = 3 * 8;
		public static final int BIT_SHIFT_32 = 4 * 8;
		public static final int BIT_SHIFT_40 = 5 * 8;	
		public static final int BIT_SHIFT_48 = 6 * 8;	
		
		public native int push_data(byte a[], int length);
		
		public native void set_event_callback(IEventListener listener);
		public native void set_log_callback(ILogListener listener);

		public native void set_log_level(int level);

	
		public native void init();
		
		public native void start(String rtmpUrl);
		public native void end();
		public native void encode_info(EncodeInfo encodeInfoObj);
		public native void reset_video_param(int newWidth, int newHeight);

		/**
		 * The RTMP URL is passed to the native side as is.
		 */
		public native long caculateRtmpNetworkBitrate(String rtmpUrl);

		public native int caculateRtmpNetworkBitrateWhenRunning(int nLastABitrate, int nLastVBitrate);

		public native long caculateMaxEncodePixelsPerMs();
		
		public native void kkk();
		
		
}
