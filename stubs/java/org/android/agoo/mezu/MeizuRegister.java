// Stand-in for the Umeng Meizu push channel: no vendor push service here, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String meizuAppId, String meizuAppKey) {
    }
}
