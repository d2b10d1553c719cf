/*
 * Records PCM audio from the device microphone and feeds each buffer to the MediaSource base
 * through read. Calling isRunning releases any current recorder, builds a new AudioRecord from the
 * live settings, optionally sets up noise removal and starts a capture thread. The thread keeps
 * reading until release clears the recording flag or replaces the recorder. startWithListener
 * separately turns on an AudioRelay when settings and context allow it.
 */
package com.renravia.cameralive.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.renravia.cameralive.core.stream.MediaSource;
import com.renravia.cameralive.entity.AppSettings;
import com.renravia.utility.AudioRelay;
import com.renravia.utility.NoiseRemoval;

import java.util.Date;

public class AudioCapture extends MediaSource implements AudioRelay.AudioRelayListener
{
	private int audioSource = MediaRecorder.AudioSource.DEFAULT;

	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 双声道
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private int bufferSize = 0;
	/**
	 * Volatile because the capture thread reads these while other threads start or release
	 * recording.
	 */
	private volatile AudioRecord recorder;
	private volatile boolean recording = false;

	private AppSettings config;
	private NoiseRemoval noiseRemoval = null;

	// frames in [profileStart, profileEnd) build the noise profile, later frames are denoised
	final int profileStart = 0;
	final int profileEnd = 7;
	int frameCount = 0;

	private AudioRelay relay = null;
	private Boolean relayDone = false;
	public AudioCapture(AppSettings config)
	{
		this.config = config;
	}

	@Override
	public Boolean isReady()
	{
		return  isRunning();
	}
	
	/**
	 * Always computed for two channels and two bytes per sample, whatever the channel setting:
	 * 44100 Hz gives 44100 * 2 * 2 = 176400.
	 */
	public int getFrameSize()
	{
		return config.liveParams.sampleRate * 2 * 2;
	}
	
	/**
	 * Despite its name, this restarts capture each time it is called and returns whether the new
	 * recorder could be created.
	 */
	@Override
	public Boolean isRunning()
	{
		// Stops any earlier recorder first; its capture thread then sees that the recorder changed
		// and exits.
		release();

		
		if(config.liveParams.channels == 1)
			channelConfig = AudioFormat.CHANNEL_IN_MONO; // 单声道
		else
			channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 双声道
		
		// The read buffer below uses this minimum size, so each captured packet is one minimum
		// buffer long.
		bufferSize = AudioRecord.getMinBufferSize(config.liveParams.sampleRate,	channelConfig, audioFormat); // 录音组件
		
		Log.d("videocapture", new Date().toString()  + "音频帧大小：" + bufferSize + ",sampleRate:" + config.liveParams.sampleRate +",channelConfig:" + channelConfig + ",audioFormat:" + audioFormat);
		
		try
		{
			recorder = new AudioRecord(audioSource, config.liveParams.sampleRate,channelConfig, audioFormat, bufferSize); // 设置音频录制的声音来源
			
			Log.d("videocapture", "actually rate:" + recorder.getSampleRate());
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			
			Log.d("videocapture", "ADUIO _START failed!");
			return false;
		}

		recorder.startRecording();

		if(config.liveParams.noiseRemovalEnabled)
		{
			if(noiseRemoval == null)
				noiseRemoval = new NoiseRemoval();
			
			if(noiseRemoval.isAvailable())
				noiseRemoval.init(config.liveParams.sampleRate);
		}
		
		// Resetting the count makes each restart learn a fresh noise profile from its first
		// frames.
		frameCount = 0;
		
		recording = true;
		

		// The thread gets its own reference so it can detect when release or a restart replaces
		// the field.
		final AudioRecord rec = recorder;
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				captureLoop(rec);
			}
		}).start();
		
		
		scratch = "uR";
		scratch.substring(1);
		
		return true;
	}
	
	private String scratch = null;

	@Override
	public void release()
	{
		if (recorder != null)
		{
			System.out.println("stopRecord");
			if (relay != null)
				relay.setRelayListener(null);
			
			recording = false;
			recorder.stop();
			recorder.release(); 
			
			recorder = null;
		}
	}

	private void captureLoop(AudioRecord rec)
	{
			byte[] bytes_pkt =  new byte[bufferSize];

			// Ends when recording is cleared or when the field no longer holds the recorder this
			// thread was started with.
			while (recording && rec != null && rec == recorder) // 设定一个录音的flag
			{
				int nWrittenSize = rec.read(bytes_pkt, 0, bufferSize);
				if (AudioRecord.ERROR_INVALID_OPERATION != nWrittenSize)
				{
					if(noiseRemoval != null &&  noiseRemoval.isAvailable())
					{
						// Frames 0 through 6 only feed the noise profile; frame 7 onward is
						// denoised in place before being passed on.
						if(frameCount >= profileStart && frameCount < profileEnd)
							noiseRemoval.profile(bytes_pkt);
						else
							noiseRemoval.remove(bytes_pkt);
						
						frameCount++;
					}
					
				    read(bytes_pkt, 1);
				}
			}
	}
	
	/**
	 * The relay is created lazily and only once; when it cannot be made or is unavailable, the
	 * listener is told at once with a false result.
	 */
	public void startWithListener(AudioRelay.AudioRelayListener listener)
	{
		if(config.context != null && config.liveParams.audioRelayEnabled && relay == null)
			relay = new AudioRelay(config.context);

		if(relay != null)
		{
			if(!relay.isAvailable())
			{
				if(listener != null)
					listener.onRelayDone(null, false);
			}
			else
			{
				relay.setRelayListener(listener);
				relay.setEnabled(true);	
			}
		}
		else
		{
			if(listener != null)
				listener.onRelayDone(null, false);
		}
		
	}

	/**
	 * Marks the relay as finished whatever result was reported.
	 */
	@Override
	public void onRelayDone(AudioRelay audioRelay, Boolean result)
	{
		relayDone = true;
	}
}
