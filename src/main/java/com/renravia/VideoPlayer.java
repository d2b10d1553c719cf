/*
 * Drives a native player that renders through SDL onto an Android surface, shared as one
 * reference-counted instance. Callers pair getInstance with release, and the last release stops
 * playback, quits both worker threads and shuts down the native side. A start request queues on
 * taskThread, which stops the previous run and then queues runPlayer on playThread. runPlayer
 * waits for a surface and starts the native player with a command line built from the loop flag,
 * the filter chain and extra options. Filter setters edit FilterGraph and rebuild the chain, and
 * each build sends the chain to native code; surface callbacks feed SDLView and keep the scale
 * filter sized to the surface, and native messages return to listeners as Event values.
 */
package com.renravia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.libsdl.SDLView;

/**
 * Implementing both callback interfaces lets the shared instance receive surface lifecycle calls
 * and native messages.
 */
public class VideoPlayer implements SurfaceHolder.Callback, SDLView.OnMessageHandler {
	public final static String VERSION="1.8.3";
	public final static int VERSION_CODE=21;

	/**
	 * At REPORT_OFF, log() drops every message; at REPORT_VERBOSE it raises every message to error
	 * priority; setLogLevel also passes the level to native code and SDLView.
	 */
	public final static int REPORT_OFF = 0;
	public final static int REPORT_ON = 1;
	public final static int REPORT_VERBOSE = 2;

	/**
	 * LOCK guards instance and refCount, which getInstance and release update together.
	 */
	static Object LOCK = new Object();
	static VideoPlayer instance = null;
	static int refCount = 0;

	private static int logLevel = 1;

	static String licenseName="";
	static String licenseKey="";
    static String appLabel = "";
    static Thread thread = null;
    SurfaceHolder surfaceHolder = null;

	private int surfaceWidth = 0, surfaceHeight = 0;
	private boolean scaleEnabled = true;
	private String ffplayOptions = "";

	/**
	 * Both libraries load when the class initializes, before any native method below can be
	 * called.
	 */
	static
	{
        System.loadLibrary("SDL2");
        System.loadLibrary("application");
	}


	List<EventListener> listeners = new ArrayList<>();
	FilterGraph filterGraph = new FilterGraph();

	/**
	 * setFilterPreset(n) picks entry n-1, so FilterIndex.CROP (1) selects index 0 and
	 * FilterIndex.PAD (6) selects index 5.
	 */
	String[] presetFilters = {
			// crop
			"crop=2/3*in_w:2/3*in_h",

			// fade=in
			"fade=in:0:30",
			//  in slow mode, e.g. fps = fps/8
			"framestep=8",
			// noise reduction. 0-255.
			"hqdn3d=20",
			"lutyuv='u=128:v=128'",
			// fitscreen
			"pad='3/2*iw:3/2*ih:(ow-iw)/2:(oh-ih)/2'"
	};

	public static class FilterIndex {
		public final static int NONE = 0;
		public final static int CROP = 1;
		public final static int FADE = 2;
		public final static int FRAMESTEP = 3;
		public final static int HQDN3D = 4;
		public final static int LUT_YUV = 5;
		public final static int PAD = 6;
	}

	public interface EventListener {
		void onEvent(Event event);

	}

	public enum Event {
		play,
		stop,
		pause,
		resume,
		buffer,
		buffer_finish,
	}

	HandlerThread taskThread = null;
	Handler taskHandler = null;

	HandlerThread playThread = null;
	Handler playHandler = null;

	/**
	 * Runs on playThread, so taskThread stays free to handle stop requests while a playback is in
	 * progress.
	 */
	Runnable playTask = new Runnable() {
		@Override
		public void run() {
			runPlayer();
		}
	};

	/**
	 * Runs on taskThread and drops any queued playTask before posting a new one, so repeated
	 * starts leave at most one pending.
	 */
	Runnable replayTask = new Runnable() {
		@Override
		public void run() {
			playHandler.removeCallbacks(playTask);
			playHandler.post(playTask);
		}
	};

	/**
	 * Runs on taskThread; stopPlayback holds that thread until native code reports it is no longer
	 * playing, so later tasks on taskThread wait for the stop.
	 */
	Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			stopPlayback();
		}
	};

    PlayerConfig config = new PlayerConfig();

	/**
	 * fileName and loopSelected carry the current request into runPlayer; stopped is set by the
	 * final release and ends runPlayer's wait for a surface.
	 */
	class PlayerConfig {
		private final int SYNC_NONE = 0;
		private final int SYNC_AUDIO = 1;
		private final int SYNC_VIDEO = 2;

		private final int DROP_NONE = 0;
		private final int DROP_AUDIO = 1;
		private final int DROP_VIDEO = 2;

		private  int videoSyncMode=SYNC_NONE;
		private  int audioSyncMode=SYNC_NONE;
		private  int videoDropMode=DROP_AUDIO;
		private  int audioDropMode=DROP_AUDIO;

		private int videoMinBytes = 50*1024 ;
		private int videoMidBytes = 3*1024*1000 ;
		private int videoMaxBytes = 25600*1000 ;
		private int videoPacketBytes = 512*1024;

		private int audioMinBytes = 50*1024;
		private int audioMidBytes = 3*1024*1000;
		private int audioMaxBytes = 25600*1000;
		private int audioPacketBytes = 512*1024;

		public int videoEnabled = 1;
		public int audioEnabled = 0;
		public int subtitleEnabled = 0;

		public int videoOutput = 2;
		public int audioOutput = 0;
		public int subtitleOutput = 2;


		protected Boolean stopped = false;
		String fileName = "";
		protected int loopSelected = 0;

	}

	/**
	 * Example: at level 1, log(Log.INFO, t) goes to Log.i, while at REPORT_VERBOSE the same call
	 * goes to Log.e.
	 */
	static void log(int priority, String text) {
		if(logLevel == REPORT_OFF) return;

		if(logLevel == REPORT_VERBOSE) {
			priority = Log.ERROR;
		}

        switch (priority) {
            case Log.VERBOSE:
                Log.v("VideoPlayer", text);
                break;
            case Log.ERROR:
                Log.e("VideoPlayer", text);
                break;
            case Log.INFO:
                Log.i("VideoPlayer", text);
                break;
            case Log.DEBUG:
                Log.d("VideoPlayer", text);
                break;
            case Log.WARN:
                Log.w("VideoPlayer", text);
                break;
            case Log.ASSERT:
                Log.wtf("VideoPlayer", text);
                break;
			default:
                Log.d("VideoPlayer", text);
				break;
        }
	}

	/**
	 * Stages are joined in a fixed order: crop, input filters, overlay filters, preset. Input and
	 * overlay filters come out in hash order, not in the order they were added.
	 */
	class FilterGraph {
        String filterChain = null;

        Map<String, String> inputFilters = new ConcurrentHashMap();
        Map<String, String> overlayFilters = new ConcurrentHashMap();
        String cropFilter = null;
        String presetFilter = null;

        /**
         * Each stage reads the label the previous one wrote. With crop, one overlay and preset
         * hqdn3d=20, the result is
         * "[in]crop=…[in1];movie=…,[in1]overlay=…[in2];[in2]hqdn3d=20[out]".
         */
        public synchronized String build() {
            int i = 0;
            filterChain = "";

            if (cropFilter != null) {
                filterChain = cropFilter;
                i++;
            }

            // The first stage reads "[in]" and stage i reads "[in<i>]". "{i}" becomes the stage
            // index, so per-stage labels such as movie_0_{i} stay unique.
            for (String mask : inputFilters.values()) {
                String inputTag = "[in]";

                if (i != 0) {
                    inputTag = "[in" + i + "]";
                }

                if (filterChain.length() > 0)
                    filterChain += (inputTag + ";");

                filterChain += mask
                        .replace("[in]", inputTag)
                        .replace("{i}", i + "");
                i++;
            }

            for (String mask : overlayFilters.values()) {
                String inputTag = "[in]";

                if (i != 0) {
                    inputTag = "[in" + i + "]";
                }

                if (filterChain.length() > 0)
                    filterChain += (inputTag + ";");

                filterChain += mask
                        .replace("[in]", inputTag)
                        .replace("{i}", i + "");
                i++;
            }
            // The preset closes the chain with "[out]"; without a preset, "[out]" is appended to
            // any non-empty chain.
            if (presetFilter != null) {
                String inputTag = "[in]";
                String outputTag = "[out]";

                if (i != 0) {
                    inputTag = "[in" + i + "]";
                }

                if (filterChain.length() > 0)
                    filterChain += (inputTag + ";");

                filterChain += inputTag + presetFilter + outputTag;
            } else if (filterChain.length() != 0) {
                filterChain += "[out]";
            }

            // A null chain tells native code to use no filter, and runPlayer then leaves out
            // "-vf".
            if (filterChain.length() == 0)
                filterChain = null;

            log(Log.DEBUG, "SET FILTER:" + filterChain);
            native_setFilter(filterChain);
            return filterChain;
        }
    }

    private static native int native_enableReport(int level);

    private native  int native_start(String fileName);
    private native  int native_stop();
    private native int native_pause();
    private native int native_play();
    private native  int native_seek(int position);

    private native  int native_setFilter(String filter);

    private native  double native_getDuration();
    private native  double native_getTotalDuration();
    private native int native_init();
    private native int native_uninit();

    private static native int native_setLicenseInfo(String licenseName, String licenseKey, String appLabel);

    private native int native_isPlaying();
    private native int native_isPaused();

	/**
	 * Reachable only through getInstance, so native_init and the SDL message-handler registration
	 * happen once per live instance.
	 */
	private VideoPlayer() {
		Log.d("Test","new VideoPlayer");
		SDLView.ensureInit();
		SDLView.setMuted(false);

		native_init();

        SDLView.setMessageHandler(this);
	}

	static public VideoPlayer getInstance() {

		synchronized (LOCK)
		{
			// A new instance starts its count at zero, so counts from an instance already released
			// do not carry over.
			if(instance == null) {
				instance = new VideoPlayer();
				VideoPlayer.refCount = 0;
			}
			VideoPlayer.refCount++;
		}

		return instance;
	}

	public void release() {

		synchronized (LOCK)
		{
			// Cleanup runs only when the count reaches zero. Other holders keep the same object
			// working until they release it too.
			refCount--;
			if(refCount == 0)
			{
				instance = null;
                // 通知并等待线程安全退出
                config.stopped = true;
                stopPlayback();
				if (taskThread != null) taskThread.quit();
				if (playThread != null) playThread.quit();

				native_uninit();
			}
		}
	}

	/**
	 * Only stores the filter; the chain reaches native code at the next build(). Width and height
	 * stay 0 until surfaceChanged has run.
	 */
	void putScaleFilter(int w, int h) {
        filterGraph.overlayFilters.put("scale", "[in]scale=w=" + w + ":h=" + h + ":force_original_aspect_ratio=decrease" );
	}

	/**
	 * The rebuild runs only when the state flips; calling again with the current value changes
	 * nothing.
	 */
	public void setScaleEnabled(boolean enabled) {
		if(enabled != scaleEnabled)
		{
			if(enabled) putScaleFilter(surfaceWidth, surfaceHeight);
			else filterGraph.overlayFilters.remove("scale");

			filterGraph.build();
		}

		scaleEnabled = enabled;
	}

	public static void setLogLevel(int level) {
		VideoPlayer.logLevel = level;
		native_enableReport(logLevel);
		SDLView.setLogLevel(logLevel);
	}

	/**
	 * resume and pause only unmute or mute audio through SDLView; pausePlayback and resumePlayback
	 * control the native player itself.
	 */
	public void resume() {
		SDLView.setMuted(false);
	}

	public void pause() {
		SDLView.setMuted(true);
	}

	/**
	 * Setting the same holder twice does nothing; a new holder takes the callbacks over from the
	 * old one.
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		if(surfaceHolder == holder) return;

		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
		}

		surfaceHolder = holder;
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGB_565);

		Surface sf = surfaceHolder.getSurface();
		// If the surface already exists, it is handed to SDL directly: detach and pause first,
		// then attach, resize to the frame and resume.
		if(sf != null && sf.isValid())
		{
			SDLView.surface = null;
			SDLView.nativePause();
			SDLView.onNativeSurfaceDestroyed();
			SDLView.surface = sf;
			SDLView.onNativeSurfaceChanged();

			Rect r = surfaceHolder.getSurfaceFrame();
			SDLView.onNativeResize(r.width(), r.height(), 353701890); // SDL_PIXELFORMAT_RGB565

			SDLView.onNativeSurfaceChanged();
			SDLView.nativeResume();
		}
	}

	/**
	 * Static, so it can run before getInstance. If the label lookup fails, the stack trace is
	 * printed and appLabel keeps its previous value.
	 */
	public static int init(Context context, String licenseName, String licenseKey)
	{
		VideoPlayer.licenseName = licenseName;
		VideoPlayer.licenseKey = licenseKey;
        try {
            appLabel = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int ret =  native_setLicenseInfo(licenseName, licenseKey, appLabel);
		return ret;
	}

	@Override
	public void onMessage(String message) {
		log(Log.DEBUG, "onNativeMessage:" + message);
		// Enum.valueOf throws IllegalArgumentException for a message that names no Event constant.
		// The switch has only a default branch, so every event goes to every non-null listener.
		Event e = Enum.valueOf(Event.class, message);
		switch (e) {
			default:
				synchronized (listeners) {
					for (EventListener listener: listeners) {
						if (listener != null)
							listener.onEvent(e);
					}
				}
				break;
		}
	}

	public void addEventListener(EventListener listener) {
		synchronized (listeners) {
            listeners.add(listener);
        }
	}

	public void removeEventListener(EventListener listener) {
		synchronized (listeners) {
            listeners.remove(listener);
        }
	}

	/**
	 * overlayFilters is not cleared, so a scale filter set for the surface survives a reset.
	 */
	public void resetFilters() {
        filterGraph.cropFilter = null;
        filterGraph.presetFilter = null;
        filterGraph.filterChain = null;
        filterGraph.inputFilters.clear();
        filterGraph.build();
	}

	/**
	 * The crop is square (size by size) with its top-left corner at x,y; the method always returns
	 * 0.
	 */
	public int setCrop(int size, int x, int y) {
        String filter = String.format("[in]crop=w=%d:h=%d:x=%d:y=%d:auto_modify=1", size,size,x,y);
        filterGraph.cropFilter = filter;
        filterGraph.build();
		return 0;
	}

    /**
     * Builds "movie=file[,scale=…][,crop=…][,rotate=…],[in]overlay=position[:enable=…]", with
     * position defaulting to "0:0".
     */
    public int addMovieOverlay(String file, String scale, String crop, int rotateDegree, String position, String enable) {
        String filter;

        filter = "movie=" + file;

        if (scale != null) {
            filter += (",scale=" + scale);
        }
        if (crop != null) {
            filter += (",crop=" + crop);
        }
        // Example: 90 gives rotate='PI*90/180'. Setting the output width to the hypotenuse of the
        // input keeps the rotated image inside the frame.
        if (rotateDegree != 0) {
            filter += (",rotate='PI*" + rotateDegree + "/180':ow='hypot(iw,ih)':oh=ow");
        }

        filter += ",[in]overlay=";
        if (position != null) {
            filter += position;
        }
        else
        {
            filter += "0:0";
        }

        if (enable != null) {
            filter += (":enable=" + enable);
        }

        // Keyed by the File-normalized path, so adding the same file again replaces its filter,
        // and removeOverlay finds it under the same path.
        filterGraph.inputFilters.put(new File(file).getPath(), filter);
        filterGraph.build();
        return 0;
    }

    /**
     * Returns 1 without rebuilding when no input filter is stored under that path.
     */
    public int removeOverlay(String file) {
        String key = new File(file).getPath();
        if (filterGraph.inputFilters.containsKey(key)) {
            filterGraph.inputFilters.remove(key);
            filterGraph.build();
            return 0;
        }
        return 1;
    }

    /**
     * Negative offsets are clamped to 0. The overlay reads two movie sources, file and key, and
     * the map entry is keyed by file's path.
     */
    public int addDualOverlay(String key, String file, String enable, int w, int h) {
		w = w < 0 ? 0 : w;
		h = h < 0 ? 0 : h;

		String enableString = "";
		if (enable != null)
			enableString = ":enable=" + enable;

		filterGraph.inputFilters.put(new File(file).getPath(),
			String.format("movie=%s[movie_0_{i}];movie=%s[movie_1_{i}];[in][movie_0_{i}][movie_1_{i}]overlay=%d:%d:maskpad=2%s", file, key, w, h, enableString)
			);
		filterGraph.build();
		return 0;
	}

	/**
	 * Negative offsets are clamped to 0. For example, file "a.png" at 10,20 with no enable gives
	 * "movie=a.png,[in]overlay=10:20:maskpad=1".
	 */
	public int addOverlay(String file, String enable, int w, int h) {
		w = w < 0 ? 0 : w;
		h = h < 0 ? 0 : h;

		String enableString = "";
		if (enable != null)
			enableString = ":enable=" + enable;

		filterGraph.inputFilters.put(new File(file).getPath(), 
			String.format("movie=%s,[in]overlay=%d:%d:maskpad=1%s", file, w, h, enableString)
			);
		filterGraph.build();
		return 0;
	}

	/**
	 * Returns 1 for a value outside 0..6. 0 removes the preset; for example, 4 selects
	 * "hqdn3d=20".
	 */
	public int setFilterPreset(int preset) {
		if (preset < 0 || preset > 6)
			return 1;

		if (preset == 0)
			filterGraph.presetFilter = null;
		else
			filterGraph.presetFilter = presetFilters[preset-1];

		filterGraph.build();
		return 0;
	}

	/**
	 * Always restarts without looping, whatever loop flag the last start used.
	 */
	public void restart()
    {
        if (config.fileName!=null && config.fileName.length()>0)
            startPlayback(config.fileName, false);
    }

	public void playFile(String fileName) {
		startPlayback(fileName, false);
		return;
	}

	/**
	 * synchronized so that concurrent calls cannot both create the worker threads. The threads are
	 * created on the first call and reused until release.
	 */
	public synchronized void startPlayback(final String fileName, final boolean loop) {

        config.loopSelected = (loop ? 1 : 0);
		config.fileName = fileName;

		if (taskThread == null) {
			taskThread = new HandlerThread("taskThread");
			taskThread.start();
			taskHandler = new Handler(taskThread.getLooper());
		}

        if (playThread == null) {
            playThread = new HandlerThread("playThread");
            playThread.start();
            playHandler = new Handler(playThread.getLooper());
        }

		// stop last
		taskHandler.removeCallbacks(stopTask);
		taskHandler.post(stopTask);
		// setup loop flag
		taskHandler.post(new Runnable() {
            @Override
            public void run() {
        		// Set again here because stopPlayback, queued just before on the same thread,
        		// resets loopSelected to 0.
        		config.loopSelected = (loop ? 1 : 0);
            }
        });
		// restart player
		taskHandler.removeCallbacks(replayTask);
        taskHandler.post(replayTask);
	}

	
	/**
	 * Polls every 50 ms and re-sends stop until isPlaying is false. Clearing loopSelected each
	 * time keeps a looping run from starting its next pass.
	 */
	public void stopPlayback() {
		config.loopSelected = 0; // loop flag to 0  to ensure stop
        log(Log.DEBUG, "nativePlayerStop()" );
		native_stop();
        while (isPlaying()) {
            log(Log.DEBUG, "wait for stop!!!");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            native_stop();
            config.loopSelected = 0;

        }

        log(Log.DEBUG, "wait for stop!!! end");
	}

	public void pausePlayback(){
		native_pause();
	}

	public void resumePlayback(){
		native_play();
	}

	/**
	 * The native side takes ten-thousandths of a second, so 1.5 s is passed as 15000; the fraction
	 * below that unit is truncated.
	 */
	public void seekTo(float timeInSeconds) {
		log(Log.INFO, "Seek :" + timeInSeconds);
		native_seek((int)(timeInSeconds*10000));
	}

	public double getTotalDuration() {
		return native_getTotalDuration();
	}

	public double getDuration() {
		return native_getDuration();
	}

	public boolean isPlaying() {
		return native_isPlaying() != 0;
	}
	
	public boolean isPaused(){
		return native_isPaused() != 0;
	}

	public void setFfplayOptions(String options) {
		ffplayOptions = options;
	}

	/**
	 * Replaces any earlier options. Example: 200 gives " -fflags nobuffer -sync ext
	 * -buffer_time_ms 200 ". Options are read only when runPlayer starts the next playback.
	 */
	public void setBufferTime(int timeInMs) {
		setFfplayOptions(String.format(" -fflags nobuffer -sync ext -buffer_time_ms %d ", timeInMs));
	}

	/**
	 * Building the chain here also sends it to native code before the start, so filter changes
	 * made while stopped still apply.
	 */
	protected boolean runPlayer()
	{
		log(Log.INFO, "Player Filename:" + config.fileName);
        log(Log.DEBUG, "nativePlayerMain(NewPlayer.fileName:" + config.fileName + ", loopselected:" + config.loopSelected + ", audioFileType: 0);");
        String stageFilter = filterGraph.build();
        String command = "";

        if (stageFilter != null)
            command = "-vf " + stageFilter + " ";
        // Waits in 50 ms steps until SDLView.getSurface() is non-null, or until release() sets stopped.
        while (config.stopped == false) {
            if (SDLView.getSurface() != null) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Example: looping "a.mp4" with chain X gives roughly: ffplay -autoexit -fast -loop -vf X
        // "a.mp4". The file name is quoted so that spaces stay in one argument.
        int ret = native_start( "ffplay -autoexit  -fast "
        		+ ((config.loopSelected != 0) ? "-loop " : "")
				+ command + " " + ffplayOptions + " "
        		+ "\"" + config.fileName + "\"");
        // Only -1 gets an extra log line; every return value is logged afterwards.
        if(ret == -1){

            log(Log.DEBUG, "VideoPlayer Stop: 授权失败" );
        }
        log(Log.DEBUG, "VideoPlayer Stop:" + Integer.toString(ret));
		return true;
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		log(Log.DEBUG, "surfaceChanged()");
		// The default is used for formats without a case below: A_8, LA_88, L_8 and any unknown
		// format.
		int sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565
		
		switch (format) {
			case PixelFormat.A_8:
				log(Log.DEBUG, "pixel format A_8");
				break;
			case PixelFormat.LA_88:
				log(Log.DEBUG, "pixel format LA_88");
				break;
			case PixelFormat.L_8:
				log(Log.DEBUG, "pixel format L_8");
				break;
			case PixelFormat.RGBA_4444:
				log(Log.DEBUG, "pixel format RGBA_4444");
				sdlFormat = 0x15421002; // SDL_PIXELFORMAT_RGBA4444
				break;
			case PixelFormat.RGBA_5551:
				log(Log.DEBUG, "pixel format RGBA_5551");
				sdlFormat = 0x15441002; // SDL_PIXELFORMAT_RGBA5551
				break;
			case PixelFormat.RGBA_8888:
				log(Log.DEBUG, "pixel format RGBA_8888");
				sdlFormat = 0x16462004; // SDL_PIXELFORMAT_RGBA8888
				break;
			case PixelFormat.RGBX_8888:
				log(Log.DEBUG, "pixel format RGBX_8888");
				sdlFormat = 0x16261804; // SDL_PIXELFORMAT_RGBX8888
				break;
			case PixelFormat.RGB_332:
				log(Log.DEBUG, "pixel format RGB_332");
				sdlFormat = 0x14110801; // SDL_PIXELFORMAT_RGB332
				break;
			case PixelFormat.RGB_565:
				log(Log.DEBUG, "pixel format RGB_565");
				sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565
				break;
			case PixelFormat.RGB_888:
				log(Log.DEBUG, "pixel format RGB_888");
				// Not sure this is right, maybe SDL_PIXELFORMAT_RGB24 instead?
				sdlFormat = 0x16161804; // SDL_PIXELFORMAT_RGB888
				break;
			default:
				log(Log.DEBUG, "pixel format unknown " + format);
				break;
		}

        // The size is stored for setScaleEnabled; the refreshed scale filter is stored without a
        // build and is applied at the next build.
        surfaceWidth = w;
        surfaceHeight = h;

		// setup scale filter
		if (scaleEnabled) {
		    putScaleFilter(surfaceWidth, surfaceHeight);
        }

		SDLView.onNativeResize(w, h, sdlFormat);
		log(Log.DEBUG, "Window size:" + w + "x"+h);
		
		SDLView.onNativeSurfaceChanged();
		SDLView.nativeResume();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log(Log.DEBUG, "surfaceCreated()");
		// SDLView.surface set here is what runPlayer polls before it starts the native player.
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		SDLView.surface = holder.getSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is cleared before SDL pauses. The native player is stopped only if release
		// has already set stopped.
		SDLView.surface = null;
		SDLView.nativePause();
		log(Log.DEBUG, "surfaceDestroyed()");
		SDLView.onNativeSurfaceDestroyed();

		if (this.config.stopped) {
			native_stop();
		}
	}

}
