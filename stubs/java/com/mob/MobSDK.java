// Stand-in for MobSDK: Mob's servers are not available here, so submitting the privacy-policy
// result fails with "not available" and init does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onFailure(new Throwable("not available"));
        }
    }

    public static void init(Context context) {
    }
}
