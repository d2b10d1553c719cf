// Stand-in for iFlytek MSC: the SDK entry point; the app id has no iFlytek cloud to go to here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
