/*
 * Builds an intent for the system crop action, then grants every activity that can handle it read
 * and write access to the output Uri, so the caller only needs to start the returned intent.
 */
package com.eltaria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class PicUtil {

    /**
     * 系统裁剪：1:1，输出 300x300 JPEG 写入 output
     */
    public static Intent createCropIntent(Context context, Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false the cropped bitmap is not put in the result, and the caller reads
        // it from output instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // These flags apply to the source Uri set as the intent data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 裁剪程序需要写入 output 的权限
        for (ResolveInfo info : context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // If no activity matches, no grant is made and the intent is still returned.
            context.grantUriPermission(info.activityInfo.packageName, output,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }
}
