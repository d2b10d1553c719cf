package com.renravia.utility;

/**
 * Stands in for the native noise-removal engine: it is never available and leaves the audio as it
 * is.
 */
public class NoiseRemoval {

	public boolean isAvailable() {
		return false;
	}

	public void init(int sampleRate) {
	}

	public void profile(byte[] data) {
	}

	public void remove(byte[] data) {
	}
}
