package com.renravia.utility;

import android.content.Context;

/**
 * Stands in for the native audio relay (an external microphone device): no relay device is
 * available, so enabling it reports done without a microphone.
 */
public class AudioRelay {

	public interface AudioRelayListener {
		void onRelayDone(AudioRelay sender, Boolean hasMic);
	}

	private AudioRelayListener listener;

	public AudioRelay(Context context) {
	}

	public boolean isAvailable() {
		return false;
	}

	public void setRelayListener(AudioRelayListener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		AudioRelayListener l = listener;
		if (enabled && l != null)
			l.onRelayDone(this, false);
	}
}
