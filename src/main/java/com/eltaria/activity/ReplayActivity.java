/*
 * Plays a replay video from a URL in the intent. It sets the source only when the network type is
 * 1; otherwise the Play event opens a dialog asking whether to continue. onLiveVideoEvent reacts
 * to player events to hide the progress bar, enable seeking, track fullscreen state and release
 * the player. Back and click leave fullscreen first, and release and close only when not
 * fullscreen.
 */
package com.eltaria.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.eltaria.utils.NetUtils;
import com.velneria.baseblock.util.ToastUtil;
import com.gmedia.dayooapp.R;
import com.renravia.liveplayersdk.LiveVideoView;

/**
 * @ClassName: ReplayActivity 
 * @Description: 
 *  视频播放类
 */
public class ReplayActivity extends BaseActivity implements LiveVideoView.EventCallback {
	LiveVideoView videoView;

	/**
	 * Set from the player's enter and exit fullscreen events. click reads it to choose between
	 * leaving fullscreen and closing.
	 */
	private boolean fullscreen;   
	// 视频url 
	String replayUrl; 
	private ProgressBar progressBar;
	// 是否允许播放
	boolean allowPlay = true;

	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay);
		
		videoView = (LiveVideoView) findViewById(R.id.lv_video);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		videoView.setEventCallback(this);

		Intent intent = getIntent();
		replayUrl = intent.getStringExtra("replayUrl");
		// 获取网络类型
		int netWorkState = NetUtils.getNetworkType(this);
		// Only type 1 is treated as wifi. For any other type the URI stays unset and allowPlay
		// becomes false.
		if (netWorkState != 1) {
			// 当前为非wifi网络
			allowPlay = false;
		} else {
			videoView.setVideoURI(Uri.parse(replayUrl));
			videoView.requestFocus();
		}

		videoView.start();
	}

	public void click(View view) {
		if (fullscreen) {
			videoView.setFullscreen(false);
		} else {
			videoView.release();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through click with a null view, which click never reads.
		click(null);
	}

	@Override
	public boolean onLiveVideoEvent(LiveVideoView.Event event, Object o) {
		switch (event) {
		case Play:
			if (!allowPlay) {
				// 询问用户是否继续播放
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new AlertDialog
								.Builder(ReplayActivity.this)
								.setTitle(getString(R.string.is_no_allowed_play))
								.setMessage(getString(R.string.current_state_network_environment_is_wifi))
								.setNegativeButton(getString(R.string.pause_play), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										allowPlay = false;
										
									}
								})
								.setPositiveButton(getString(R.string.continue_play), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
							            allowPlay = true;
							            // The URI was never set in onCreate off wifi, so it is set
							            // here before start is called again.
							            videoView.setVideoURI(Uri.parse(replayUrl));
							            videoView.start();
									}
								}).create().show();
						
					}
				});
				 
				// Only this branch returns true. Every other event, including Play while allowed,
				// falls through to return false.
				return true;
			}

			break;
		case LiveDidStart:
			// Once the stream starts, the spinner is hidden and seeking is enabled.
			progressBar.setVisibility(View.GONE);
			videoView.setCanSeek(true);
			break;
		case LiveDidStop:
			// The player is released as soon as the stream stops.
			videoView.release(); 
			break;
		case Error:
			progressBar.setVisibility(View.GONE);
			ToastUtil.showToast(ReplayActivity.this.getString(R.string.load_failed_please_again_later));
			break;
		case EnterFullScreen:
			fullscreen = true;
			break;
		case ExitFullScreen:
			fullscreen = false; 
			break;
		default:  
			break;
		}

		return false;
	}
}
