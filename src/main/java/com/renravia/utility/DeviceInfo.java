/*
 * Returns a device code read from the secure settings through the given context's content
 * resolver, with no caching between calls.
 */
package com.renravia.utility;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

	public static class DeviceIdentity {
		/** 设备码：系统的 ANDROID_ID */
		public static String getDeviceCode(Context context) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}
}
