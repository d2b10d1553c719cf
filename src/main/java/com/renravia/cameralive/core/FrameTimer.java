package com.renravia.cameralive.core;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Frame timer to manage FPS at Java level <br>
 * <p/>
 * Usage: <br>
 * 1. Call <em>start</em> to start the timer <br>
 * 2. Delivery is done by the method <em>FrameConsumer.onFrame(...)</em> <br>
 * 3. Poll statistics by <em>getStats</em> <br>
 * 4. Call <em>stop</em> to stop the timer and reset statistics <br>
 * 5. Call <em>offerFrame</em> and <em>setConsumer</em> in any order any time <br>
 * They do not have to to be called before <em>start</em>
 */
public class FrameTimer
{
	private FrameConsumer consumer;

	/**
	 * Delivery consumer
	 */
	public interface FrameConsumer
	{
		/**
		 * Call delivery frame whenever a frame is ready with proper FPS
		 *
		 * @param data
		 *            a frame delivered to outside
		 * @return 0 means no error occurred
		 */
		public int onFrame(byte[] data);
	}

	/**
	 * Frame statistics
	 */
	public class FrameStats
	{
		/**
		 * Frames since last stats
		 */
		public long framesSinceLast = 0;
		/**
		 * Frames per second
		 */
		public double fpsValue = 0d;
		/**
		 * Delivered frames since start
		 */

		public long deliveredFrames = 0;
		/**
		 * Rejected frames since start
		 */
		public long rejectedFrames = 0;
		/**
		 * Key frames since start
		 */
		public long keyFrames = 0;
		/**
		 * Error frames since start
		 */
		public long errorFrames = 0;
		public long queuedFrames = 0;
		public long droppedFrames = 0;
		public long bytesSent = 0;
		public int width = 0;
		public int height = 0;
		public int bitrateKbps = 0;
		public boolean isActive = false;
	}

	/**
	 * Poll statistics
	 *
	 * @return current statistics
	 */
	public FrameStats getStats()
	{
		FrameStats s = stats;
		stats.framesSinceLast = framesSinceStart;
		framesSinceStart = 0;
		// fps
		stats.fpsValue = (double) stats.deliveredFrames
				/ ((double) (System.currentTimeMillis() - startTimeMs) / 1000);
		return s;
	}

	/*
	 * Statistics
	 */
	FrameStats stats = new FrameStats();
	private long lastTickNs = 0;
	private long driftNs = 0;
	private long framesSinceStart = 0;// framesSinceLast
	private long startTimeMs = 0; // To show FPS since the beginning

	private boolean running = false;
	private boolean acceptNext = true;
	/*
	 * Drop and jitter info
	 */
	private long framePeriodNs = 0;   // period of frame

	private long tickCount = 0;         // ticks since last drift check
	private long fps = 0;               // frames per second
	private ScheduledFuture<?> tickFuture;
	private Runnable tickTask = null;
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	private volatile byte[] lastFrame = null;

	private void onTick()
	{
		tickCount++;                // tick count
		if(tickCount < fps) {
			deliverFrame();
			return;
		}
		tickCount = 0;
		long thisRun = System.nanoTime();
		deliverFrame();         	// at least one frame
		/*
		 * Jitter
		 */
		if(lastTickNs == 0) {
			// Initiate
			lastTickNs = thisRun - 1000000000;
		}
		long expectedRun = lastTickNs + 1000000000;
		driftNs += thisRun - expectedRun;
		lastTickNs = thisRun;
		/*
		 * Adjust
		 */
		if(driftNs > framePeriodNs || driftNs < -framePeriodNs) {
			// catch up on late frames
			while(driftNs > 0) {
				deliverFrame();
				driftNs -= framePeriodNs;
			}
			Log.v("videocapture", Long.toString(driftNs));
			// cancel old timer
			tickFuture.cancel(false);
			tickTask = new Runnable() {
				public void run()
				{
					onTick();
				}
			};
			tickFuture = executor.scheduleAtFixedRate(tickTask, -driftNs, framePeriodNs,
													  TimeUnit.NANOSECONDS);
			driftNs = 0;
		}
	}

	private void deliverFrame()
	{
		if(consumer != null && lastFrame != null) {
			if(startTimeMs == 0)
				startTimeMs = System.currentTimeMillis();
			// deliver
			int result = consumer.onFrame(lastFrame);
			if(result != 0) {
				// error
				stats.errorFrames++;
			} else {
				// Delivered
				stats.deliveredFrames++;
				framesSinceStart++;
				if(acceptNext) {
					stats.keyFrames++;
				}
			}
			acceptNext = true;
		}
	}

	/**
	 * Start the frame timer
	 *
	 * @return 1 if the frame timer started, 0 if no FPS was set
	 */
	public int start()
	{
		if(framePeriodNs <= 0)
			return 0;
		lastFrame = null;
		running = true;
		tickTask = new Runnable() {
			@Override
			public void run()
			{
				onTick();
			}
		};
		tickFuture = executor.scheduleAtFixedRate(tickTask, 0, framePeriodNs, TimeUnit.NANOSECONDS);
		return 1;
	}

	/**
	 * Stop frame timer
	 *
	 * @return 1 if the timer started and stopped successfully<br> 0 if the timer
	 *         not started or already stopped
	 */
	public int stop()
	{
		if(!running)
			return 0;
		tickFuture.cancel(false);
		executor.shutdown();
		executor = new ScheduledThreadPoolExecutor(1);

		fps = 0;
		framePeriodNs = 0;
		tickCount = 0;
		lastTickNs = 0;
		driftNs = 0;
		tickFuture = null;
		tickTask = null;
		stats = new FrameStats();
		framesSinceStart = 0;
		startTimeMs = 0;
		running = false;
		acceptNext = true;
		lastFrame = null;
		return 1;
	}

	/**
	 * Offer frame
	 *
	 * @param data
	 *            the frame to offer
	 * @return 1 if the input frame was accepted by the timer<br> 0 if the frame
	 *         was dropped, is null or the timer not started
	 */

	public int offerFrame(byte[] data)
	{
		if(!running)
			return 0;
		if(data == null)
			return 0;
		if(acceptNext) {
			acceptNext = false;
			byte[] frame = new byte[data.length];
			System.arraycopy(data, 0, frame, 0, data.length);
			lastFrame = frame;
			return 1;
		} else {
			stats.rejectedFrames++;
			return 0;
		}
	}

	/**
	 * Set the frame delivery consumer
	 *
	 * @param consumer
	 */
	public void setConsumer(FrameConsumer consumer)
	{
		this.consumer = consumer;
	}

	/**
	 * Set frames per second (FPS)
	 *
	 * @param fpsValue
	 *            frames per second, must be > 0
	 * @return 1 if success
	 */

	public int setFps(int fpsValue)
	{
		if(fpsValue > 0) {
			// compute fps and cancel old
			long lastFramePeriodNs = framePeriodNs;
			fps = fpsValue;
			framePeriodNs = (long) (1000000000 / fps);
			if(running) {
				if(lastFramePeriodNs != framePeriodNs) {
					// revoke old
					tickFuture.cancel(false);
					tickTask = new Runnable() {
						@Override
						public void run()
						{
							onTick();
						}
					};
					// restart
					tickFuture = executor.scheduleAtFixedRate(tickTask, 0, framePeriodNs,
															  TimeUnit.NANOSECONDS);
				}
			}
			return 1;
		}
		return 0;
	}
}
