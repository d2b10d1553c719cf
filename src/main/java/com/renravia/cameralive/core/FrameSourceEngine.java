/*
 * Paces caller-supplied frame bytes through the media-source read path: encodeFrame hands data to
 * a FrameTimer, whose timer thread calls onFrame, which passes the latest frame on to read.
 */
package com.renravia.cameralive.core;

import com.renravia.cameralive.core.stream.MediaSource;
import com.renravia.cameralive.entity.AppSettings;

public class FrameSourceEngine extends MediaSource implements FrameTimer.FrameConsumer
{
	FrameTimer capture = null;
	AppSettings config = null;

	public FrameSourceEngine(AppSettings settings)
	{
		this.config = settings;
	}

	/**
	 * Returns the timer's answer (1 accepted, 0 dropped or not running), or -1 when no timer
	 * exists yet.
	 */
	public int encodeFrame(byte[] data)
	{
		if(capture != null)
			return capture.offerFrame(data);
		return -1;
	}

	@Override
	public Boolean isRunning() {
		if(capture != null) {
			capture.stop();
			capture.setConsumer(null);
			capture = null;
		}
		capture = new FrameTimer();
		capture.setFps(config.liveParams.frameRate);
		capture.setConsumer(this);
		capture.start();
		return true;
	}

	@Override
	public void release()
	{
		if(capture != null) {
			capture.stop();
			capture.setConsumer(null);
		}
	}

	@Override
	public Boolean isReady() {
		return true;
	}

	@Override
	public int onFrame(byte[] data) {
		return read(data, 0);
	}
}
