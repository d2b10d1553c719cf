/*
 * Coordinates a live stream. An audio pipeline and a switchable media source push captured bytes
 * through read into the LiveStreamer while streaming is set. start2 and stop drive the session
 * after license checks. The controller registers itself as the streamer's event listener, updates
 * its allowStart, streaming and streamActive flags from each event, then forwards the event
 * outward. A "streaming" event starts an InfoPoster thread that polls encoder statistics each
 * second, posts them as "info" events and feeds them to a DynamicBitrateController, which may
 * lower the frame rate or change the bitrate through the streamer.
 */
package com.renravia.cameralive.core;

import android.util.Log;

import com.renravia.cameralive.core.stream.MediaSource;
import com.renravia.cameralive.entity.AppSettings;
import com.renravia.cameralive.entity.EncodeInfo;
import com.renravia.cameralive.entity.LiveParameters;
import com.renravia.utility.AudioRelay;

import java.util.concurrent.Semaphore;

public class StreamController implements NativeEngine.IEventListener, MediaSource.ReadCallback
{
	AudioCapture pipeline;
	CameraCapturer nativeSource;
	MediaSource customSource;
	MediaSource activeSource;
	LiveStreamer sinkHub;
	AppSettings config;
	NativeEngine.IEventListener eventListener = null;

	/**
	 * Gates start2; it is cleared once a start is under way and set again only by a "didstop" or
	 * "error" event.
	 */
	boolean allowStart = true;

	/**
	 * Set when the audio relay completes; it gates read and keeps the InfoPoster loop alive.
	 * streamActive is set by "didstart" or "streaming" and gates stop.
	 */
	boolean streaming;
	boolean streamActive = false;

	@Override
	public int read(byte[] data, int len) {
		if (streaming)
			return sinkHub.decode(data, len);
		return 0;
	}

	public byte[] readFrame(int quality) {
		// Only the built-in camera source can compress a frame; with a custom source this returns
		// null.
		if (activeSource instanceof CameraCapturer)
			return nativeSource.compressFrame(quality);
		return null;
	}

	public boolean isSourceReady() {
		// Delegates to the source's isRunning, which for a FrameSourceEngine restarts its frame
		// timer.
		return activeSource.isRunning();
	}

	public boolean isSourceRunning() {
		return activeSource.isReady();
	}

	public void pauseNativeSource() {
		if (activeSource instanceof CameraCapturer)
			nativeSource.applyParameters();
	}

	public boolean flushSource() {
		activeSource.release();
		return true;
	}

	public boolean start2() {
		// A server-rejected license reports "licenseexpired" and a missing local validation
		// reports "licenseinvalid", both returning false. Otherwise true is returned as soon as
		// the pipeline is asked to start; streaming only begins later, in the relay callback.
		if (allowStart)
		{
			if (LicenseChecker.isLicenseInvalid()) {
				if (eventListener != null)
					eventListener.onEvent(0, "licenseexpired", null);
				return false;
			}

			if (!LicenseChecker.isLicensed()) {
				if (eventListener != null)
					eventListener.onEvent(0, "licenseinvalid", null);
				return false;
			}

			pipeline.startWithListener(new AudioRelay.AudioRelayListener() {
				Boolean done = false;

				@Override
				public void onRelayDone(AudioRelay sender, Boolean hasMic) {
					// Acts only on the first relay notification, so a repeat cannot hand the
					// config to the streamer twice.
					if(done)
						return;
					done = true;
					// When a microphone is reported, audio is forced to 8000 Hz mono before the
					// config reaches the streamer.
					if(hasMic)
					{
						config.liveParams.sampleRate = 8000;
						config.liveParams.channels = 1;
					}
					// Cleared here, before any streamer event arrives, so a second start2 is
					// refused.
					allowStart = false;
					streaming = true;
					pipeline.isRunning();
					sinkHub.accept(config);
				}
			});
			return true;
		}
		return false;
	}

	public boolean stop()
	{
		// Acts only after "didstart" or "streaming" has set streamActive; streaming is cleared
		// last, after the pipeline is released.
		if(streamActive)
		{
			streamActive = false;
			sinkHub.run();
			pipeline.release();
			streaming = false;
			return true;
		}
		return false;
	}

	public StreamController(AppSettings config) {
		this.config = config;
		pipeline = new AudioCapture(config);
		nativeSource = new CameraCapturer(config);
		// The camera capturer is the default source; the pipeline and the source both report into
		// this controller's read.
		activeSource = nativeSource;
		sinkHub = new LiveStreamer();
		pipeline.setReadCallback(this);
		activeSource.setReadCallback(this);
	}

	public void setEventListener(NativeEngine.IEventListener listener)
	{
		// Places this controller between the streamer and the caller, so onEvent updates state
		// before forwarding.
		sinkHub.setEventListener(this);		//俺全截了
		this.eventListener = listener;
	}

	public void updateEncodeInfo(EncodeInfo info)
	{
		sinkHub.fillEncodeInfo(info);
	}

	public static class NativeBitrateProbe extends DynamicBitrateController
	{
		public NativeBitrateProbe(LiveParameters params, BitrateListener listener) {
			super(params, listener);
		}

		@Override
		int measureNetworkSpeed() {
			// Each measurement builds a fresh NativeEngine and runs its RTMP bitrate measurement
			// with fixed size and time arguments.
			NativeEngine helper = new NativeEngine();
			return helper.caculateRtmpNetworkBitrateWhenRunning(1024*300,3000);
		}
	}

	Thread streamThread;
	/**
	 * Lets a newer InfoPoster retire an older one without interrupting it.
	 */
	int threadGeneration = 0;

	class InfoPoster implements Runnable
	{
		DynamicBitrateController controller = null;
		EncodeInfo info = new EncodeInfo();

		public InfoPoster(DynamicBitrateController controller)
		{
			this.controller = controller;
		}

		@Override
		public void run()
		{
			// Each poster claims a new generation; an older poster notices the mismatch after its
			// next sleep and exits, leaving one poster adjusting.
			threadGeneration ++;
			int gen = threadGeneration;
			info.bitrateRatio = 1.f;
			while(gen == threadGeneration && streaming)
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sinkHub.fillEncodeInfo(info);

				if(eventListener != null)
					eventListener.onEvent(0, "info", info);

				// Adjustment waits until the streamer reports at least 1000 ms elapsed.
				if(info.elapsedMs < 1000)
					continue;

				controller.adjustBitrate(info);
			}
			// Clearing running and releasing the semaphore lets the blocked worker thread wake,
			// see running false and exit.
			controller.running = false;
			controller.wakeUp();
		}
	}

	@Override
	public int onEvent(int resultCode, String actionName, Object result)
	{
		// "willstart" and "willstop" mark the stream inactive and "didstart" and "streaming" mark
		// it active; all four block new starts. "didstop" and "error" reset every flag so start2
		// works again.
		if(actionName.equalsIgnoreCase("willstart"))
		{
			allowStart = false;
			streamActive = false;
		}
		else if(actionName.equalsIgnoreCase("didstart"))
		{
			allowStart = false;
			streamActive = true;
		}
		else if(actionName.equalsIgnoreCase("streaming"))
		{
			allowStart = false;
			streamActive = true;

			DynamicBitrateController.BitrateListener listener = new DynamicBitrateController.BitrateListener()
			{
				@Override
				public void onBitrateChanged(int fps, int bitrate) {
					// Zero for either value means leave that value unchanged.
					sinkHub.setVideoSize(fps,bitrate);
				}
			};

			// Every "streaming" event creates a new probe, whose constructor starts its own worker
			// thread, and a new poster.
			streamThread =  new Thread(new InfoPoster(new NativeBitrateProbe(config.liveParams, listener)));
			streamThread.start();
		}
		else if(actionName.equalsIgnoreCase("willstop"))
		{
			allowStart = false;
			streamActive = false;
		}
		else if(actionName.equalsIgnoreCase("didstop"))
		{
			streaming = false;
			allowStart = true;
			streamActive = false;
		}
		else if(actionName.equalsIgnoreCase("error"))
		{
			streaming = false;
			allowStart = true;
			streamActive = false;
		}

		// Returns the outer listener's value, or 0 when none is set.
		if(eventListener != null)
			return eventListener.onEvent(resultCode, actionName, result);
		return 0;
	}

	public void setSource(MediaSource audioSource)
	{
		// The previous source is detached before the new one is attached; a null argument restores
		// the camera source, while customSource keeps the last custom one.
		if(audioSource != null)
		{
			if(activeSource != null)
				activeSource.setReadCallback(null);
			this.customSource = audioSource;
			activeSource = customSource;
			activeSource.setReadCallback(this);
		}
		else
		{
			if(activeSource != null)
				activeSource.setReadCallback(null);
			activeSource = nativeSource;
			activeSource.setReadCallback(this);
		}
	}

	/**
	 * Turns once-a-second encoder statistics into frame-rate and bitrate changes; a worker thread
	 * measures network speed so the bitrate can be raised again after a drop.
	 */
	public static abstract class DynamicBitrateController
	{
		final static float UP_THRESHOLD = 0.8f;
		final static float LOW_RATIO = 0.2f;
		final static int NONE = 0;					//0 means did nothing
		final static int SAMPLE_INTERVAL = 10;
		final static int DOWN_HOLD_COUNT = 5;
		final static int UP_HOLD_COUNT = 6;
		final static int FPS_HOLD_COUNT = 20;
		final static int LATENCY_MARGIN_US = 40000;

		final static int MAX_WAIT = 100;

		Semaphore wakeSemaphore;

		public interface BitrateListener
		{
			// bitrate is 0 means do not adjust bitrate
			// fps is 0 means do not adjust fps
			public void onBitrateChanged(int fps, int bitrate);
		}

		boolean running;            //is thread running

		int fps;					//current fps
		int networkSpeed;			//measured network speed

		/**
		 * Bitrates are the parameter values multiplied by 1024.
		 */
		int currentBitrate;			//hold current bitrate
		int maxBitrate;             //max up bitrate
		int latencyBase;

		int downHold;               //adjust limit
		int fpsHold;
		int bitrateCooldown;
		int fpsCooldown;

		int lastLowBitrate;         //last lowered bitrate
		/**
		 * -1 disables measuring until wakeUp sets it to UP_HOLD_COUNT.
		 */
		int speedCountdown;         //countdown for check network speed
		int adjustCount = 0;

		boolean adaptiveEnabled = true;   //from params
		float lastQuality = 1.f;

		LiveParameters params;
		BitrateListener listener = null;

		public  DynamicBitrateController(LiveParameters params, BitrateListener listener)
		{
			downHold = DOWN_HOLD_COUNT;
			// Starts at DOWN_HOLD_COUNT, so the first frame-rate drop comes on the sixth
			// qualifying call; later resets use FPS_HOLD_COUNT.
			fpsHold = DOWN_HOLD_COUNT;
			adjustCount = 0;

			this.params = params;
			this.fps = this.params.frameRate;
			maxBitrate = this.params.bitrate * 1024;
			latencyBase = this.params.reservedBitrate * 1024;
			currentBitrate = maxBitrate;
			adaptiveEnabled = this.params.adaptiveBitrate;
			lastQuality = 1.0f;
			lastLowBitrate = 0;
			networkSpeed = 0;
			bitrateCooldown = 0;
			speedCountdown = -1;
			fpsCooldown = 0;
			running = true;

			startWorker();
			setListener(listener);
		}

		public void setListener(BitrateListener bitrateListener)
		{
			this.listener = bitrateListener;
		}

		abstract int measureNetworkSpeed();

		void notifyListener(int fps, int bitrate)
		{
			if(listener != null)
				listener.onBitrateChanged(fps,bitrate);
		}

		void wakeUp()
		{
			speedCountdown = UP_HOLD_COUNT;
			if(wakeSemaphore != null)
				wakeSemaphore.release();
		}

		/**
		 * The worker calls this once a second; after wakeUp sets 6, the network is measured on the
		 * seventh call and every seventh call after that.
		 */
		void updateNetworkSpeed()
		{
			if(speedCountdown == 0)
			{
				speedCountdown = UP_HOLD_COUNT;
				networkSpeed = measureNetworkSpeed();
				Log.d("DynamicVideoParam","network speed:" + networkSpeed);
			}
			else if(speedCountdown > 0)
				speedCountdown --;
		}

		void startWorker  ()
		{
			wakeSemaphore = new Semaphore(0);
			new Thread(){
				@Override
				public void run() {
					// Each wake polls once a second only while currentBitrate is below the
					// maximum; at the maximum it goes straight back to waiting.
					while (running) {
						try {
							wakeSemaphore.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						while(running && currentBitrate < maxBitrate)
						{
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							updateNetworkSpeed();
						}
					}
					wakeSemaphore = null;
				}
			}.start();
		}

		int computeBitrate(int netBitrate)
		{
			// With a maximum of 1,024,000, a net rate of 800,000 clears the 0.65 step but not the
			// 0.85 step, giving 614,400; anything below 0.45 of the maximum gives 0.2 of it.
			if(netBitrate >= maxBitrate*0.99)
				return maxBitrate;
			else if(netBitrate >= maxBitrate*0.85)
				return (int)(maxBitrate*0.8);
			else if(netBitrate >= maxBitrate*0.65)
				return (int)(maxBitrate*0.6);
			else if(netBitrate >= maxBitrate*0.45)
				return (int)(maxBitrate*0.4);
			else if(netBitrate >= maxBitrate*0.25)
				return (int)(maxBitrate*0.2);
			else
				return (int)(maxBitrate*0.2);
		}

		/**
		 * Returns the negated new frame rate, or the new bitrate, or NONE when nothing changed.
		 */
		int adjustBitrate(EncodeInfo info)
		{
			int bitrate = NONE;
			int fps = NONE;
			// True when the sent bitrate plus LATENCY_MARGIN_US stays below the encoded bitrate
			// minus latencyBase.
			boolean canDown = info.sentBitrate + LATENCY_MARGIN_US < info.encodedBitrate - latencyBase;
			// True when quality fell by more than 0.05 since the last call or is below 0.3.
			boolean qualityInc = adaptiveEnabled && ((lastQuality - info.quality > 0.05) || info.quality < 0.3);
			lastQuality = info.quality;
			// Quality below 0.1 blocks a frame-rate drop, leaving only a bitrate drop.
			boolean shouldDownFps = info.quality < 0.1 ? false : canDown;
			info.fps = this.fps;

			if(fpsCooldown ==0 && shouldDownFps && bitrateCooldown == 0)  //down fps before down bitrate
			{
				if(fpsHold == 0)
				{
					fpsHold = FPS_HOLD_COUNT;
					// Scales the frame rate by the sent share; at 30 fps with 500,000 sent against
					// 1,000,000, 30 × 0.5 − 1 gives 14, floored at 2.
					fps = (int)(this.fps * ((float)info.sentBitrate/(info.encodedBitrate - latencyBase)) - 1.f);
					if(fps < 2)
						fps = 2;

					if(fps == this.fps) {
						fps = NONE;
					}
					else
					{
						Log.d("DynamicVideoParam","(dynamicBitrate):Fps down to "+fps+",previouse fps is "+this.fps);
						this.fps = fps;
					}
				}
				fpsHold --;
			}
			else
			{
				fps = NONE;
				fpsHold = FPS_HOLD_COUNT;
			}

			if(fps != NONE)
				qualityInc = false;

			if(adaptiveEnabled)          //if allow dynamic adjust bitrate
			{
				if(qualityInc && bitrateCooldown ==0)	//down bit rate
				{
					// downHold counts 5 down to 0, so the drop happens on the sixth consecutive
					// qualifying call.
					if(downHold == 0)
					{
						downHold =DOWN_HOLD_COUNT;
						bitrate = computeBitrate(info.measuredBitrate);

						if(bitrate != currentBitrate)
						{
							Log.d("DynamicVideoParam",String.format("(dynamicBitrate):Bitrate down to %.1fKB/s,last low bitrate is %.1fKB/s",(double)bitrate/1024.0/8.0,(double)lastLowBitrate/1024.0/8.0));
							lastLowBitrate = bitrate;
						}
						else
							bitrate = NONE;
					}
					else
					{
						bitrate = NONE;
						downHold --;
					}
				}
				else
				{
					downHold = DOWN_HOLD_COUNT;
					// Raises only when 80% of measured speed minus latencyBase exceeds the current
					// bitrate: with latencyBase 0, speed 1,000,000 and current 614,400, 800,000
					// qualifies and computeBitrate gives 819,200.
					if(currentBitrate < maxBitrate && (networkSpeed-latencyBase)* (1.f-LOW_RATIO)  > currentBitrate )
					{
						bitrate = computeBitrate(networkSpeed-latencyBase);

						if(currentBitrate != bitrate)
						{
							Log.d("DynamicVideoParam",String.format("(dynamicBitrate):Bitrate up to %.1fKB/s",(double)bitrate/1024.0/8.0));
						}
						else
							bitrate = NONE;
					}
					else
						bitrate = NONE;
				}
			}

			int result;
			if(fps == NONE && bitrate == NONE)
			{
				result = NONE;
			}
			else
			{
				// currentBitrate is stored and networkSpeed reset only when a listener is present;
				// the reset makes the next raise wait for a fresh measurement.
				if (listener != null) {
					int bitrateOut = 0;
					if (bitrate != NONE)
						bitrateOut = this.currentBitrate = bitrate;
					listener.onBitrateChanged(fps, bitrateOut);
					networkSpeed = 0;
					wakeUp();
				}
				info.bitrateRatio = (float) currentBitrate / maxBitrate;
				fpsCooldown = 0;

				// The frame-rate change wins the return value when both changed.
				if(fps != NONE)
					result = -fps;
				else
					result = bitrate;
			}

			adjustCount ++;
			if(bitrateCooldown != 0)
				bitrateCooldown --;
			if (fpsCooldown != 0)
				fpsCooldown --;

			return result;
		}
	}

}
